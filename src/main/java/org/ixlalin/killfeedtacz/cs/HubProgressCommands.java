/*
 * Registers two player-facing roots: rank, with a top subcommand, and hubmoney. Both print
 * HubProgressManager snapshots as chat lines. No requires predicate is set, so any source can run
 * them. showSelf and showMoney need the source entity to be a ServerPlayer and return 0 with an
 * error otherwise. showTop works from any source because it reads only the ranked list.
 */
package org.ixlalin.killfeedtacz.cs;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.cs.manager.HubProgressManager;

@Mod.EventBusSubscriber(modid = "killfeedtacz")
public final class HubProgressCommands {
    private HubProgressCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Bare rank shows the caller's own totals. rank top defaults to 10 entries, and an
        // explicit count is limited to 1..30 at parse time.
        event.getDispatcher().register(
                Commands.m_82127_("rank")
                        .executes(ctx -> showSelf(ctx.getSource()))
                        .then(Commands.m_82127_("top")
                                .executes(ctx -> showTop(ctx.getSource(), 10))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 30))
                                        .executes(ctx -> showTop(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))))
        );

        // hubmoney is a separate root, not a child of rank.
        event.getDispatcher().register(
                Commands.m_82127_("hubmoney")
                        .executes(ctx -> showMoney(ctx.getSource()))
        );
    }

    private static int showSelf(CommandSourceStack source) {
        // The pattern binds player only when the source entity is a ServerPlayer; otherwise the
        // error is sent and 0 is returned before any snapshot is taken.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }
        HubProgressManager.Snapshot s = HubProgressManager.snapshot(player);
        // KD arrives as preformatted text from kdText, so its rounding and its handling of zero
        // deaths are decided by the snapshot, not here.
        source.m_288197_(() -> Component.m_237113_("ALL-TIME  K:" + s.kills() + " D:" + s.deaths()
                + " KD:" + s.kdText() + "  WINS:" + s.wins() + "  HUB$:" + s.hubMoney()).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int showMoney(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }
        HubProgressManager.Snapshot s = HubProgressManager.snapshot(player);
        source.m_288197_(() -> Component.m_237113_("HUB MONEY: $" + s.hubMoney()).m_130940_(ChatFormatting.GOLD), false);
        return 1;
    }

    private static int showTop(CommandSourceStack source, int count) {
        // The loop prints however many entries come back, which need not equal count.
        List<HubProgressManager.Snapshot> top = HubProgressManager.topByKills(count);
        // The header is sent before the empty check, so an empty board prints the header followed
        // by "No data yet."
        source.m_288197_(() -> Component.m_237113_("TOP KILLS").m_130940_(ChatFormatting.YELLOW), false);
        if (top.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No data yet."), false);
            return 1;
        }
        for (int i = 0; i < top.size(); i++) {
            HubProgressManager.Snapshot s = top.get(i);
            // pos is copied into a fresh local because the changing counter i cannot be captured
            // by the message lambda; positions start at #1.
            int pos = i + 1;
            source.m_288197_(() -> Component.m_237113_("#" + pos + " " + s.name()
                    + "  K:" + s.kills()
                    + " D:" + s.deaths()
                    + " KD:" + s.kdText()
                    + " W:" + s.wins()
                    + " HUB$:" + s.hubMoney()), false);
        }
        return 1;
    }
}
