/*
 * Registers a "money" command with "set", "give" and "take" branches, each taking a player and an
 * amount. It changes that player's balance through the money capability and then sends the new
 * values to that player's client. The three branches parse the same two arguments, so they differ
 * only in the Mode they pass to apply.
 */
package org.ixlalin.killfeedtacz.cs;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.cs.capability.CapabilityHandler;

@Mod.EventBusSubscriber(modid = "killfeedtacz")
public final class MoneyCommands {
    private MoneyCommands() {}

    /**
     * Chooses which balance update apply performs. All three modes share the same non-negative
     * amount.
     */
    private enum Mode { SET, GIVE, TAKE }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // A source that fails this requires predicate can run none of the subcommands below.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("money")
                .requires(src -> src.m_6761_(2));

        root.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> apply(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"), Mode.SET)))));

        root.then(Commands.m_82127_("give")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> apply(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"), Mode.GIVE)))));

        root.then(Commands.m_82127_("take")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> apply(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"), Mode.TAKE)))));

        event.getDispatcher().register(root);
    }

    private static int apply(CommandSourceStack src, ServerPlayer target, int amount, Mode mode) {
        // If the target has no money capability, nothing changes, yet sync still runs and the
        // command still returns 1. TAKE adds the negated amount and MoneyData clamps at zero, so
        // taking 800 from 500 gives -300, stored as 0.
        target.getCapability(CapabilityHandler.MONEY_CAP).ifPresent(cap -> {
            if (mode == Mode.SET) {
                cap.setMoney(amount);
            } else if (mode == Mode.GIVE) {
                cap.addMoney(amount);
            } else {
                cap.addMoney(-amount);
            }
        });
        // Runs after every mode so the player's client receives the updated balance.
        CapabilityHandler.sync(target);
        return 1;
    }
}
