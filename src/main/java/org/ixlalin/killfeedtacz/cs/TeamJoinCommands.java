/*
 * Registers three commands, joinct, joint and joinspec, that differ only in the fixed team key
 * they pass to RoundManager.handleTeamSelect along with the caller. Only a caller whose source
 * entity is a ServerPlayer is handed on. Any other source is skipped but still gets a result of 1.
 */
package org.ixlalin.killfeedtacz.cs;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.cs.manager.RoundManager;

@Mod.EventBusSubscriber(modid = "killfeedtacz")
public final class TeamJoinCommands {
    private TeamJoinCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("joinct").executes(ctx -> {
            Entity entity = ctx.getSource().m_81373_();
            if (entity instanceof ServerPlayer sp) RoundManager.handleTeamSelect(sp, "ct");
            return 1;
        }));
        event.getDispatcher().register(Commands.m_82127_("joint").executes(ctx -> {
            Entity entity = ctx.getSource().m_81373_();
            if (entity instanceof ServerPlayer sp) RoundManager.handleTeamSelect(sp, "t");
            return 1;
        }));
        event.getDispatcher().register(Commands.m_82127_("joinspec").executes(ctx -> {
            Entity entity = ctx.getSource().m_81373_();
            if (entity instanceof ServerPlayer sp) RoundManager.handleTeamSelect(sp, "spec");
            return 1;
        }));
    }
}
