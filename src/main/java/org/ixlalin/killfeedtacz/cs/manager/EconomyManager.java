/*
 * Turns round events into money changes on each player's money capability and strips round-only
 * gear between rounds. Every reward or penalty works out an amount and goes through the
 * three-argument addMoney, which changes the balance and then syncs the capability to the client.
 * setMoney takes the same path but replaces the balance.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.ixlalin.killfeedtacz.cs.CsConstants;
import org.ixlalin.killfeedtacz.cs.capability.CapabilityHandler;

public final class EconomyManager {
    private EconomyManager() {}

    public static void rewardWin(ServerPlayer player) {
        addMoney(player, 1400, "за победу раунда");
    }

    public static void rewardLose(ServerPlayer player, int streak) {
        // The loss streak is clamped to 0..3 and each step adds 200: streak 2 gives 800 + 400 =
        // 1200, streak 5 is capped at 1400, and a negative streak gives 800.
        int value = 800 + Math.max(0, Math.min(3, streak)) * 200;
        addMoney(player, value, "за проигранный раунд");
    }

    public static void rewardKill(ServerPlayer player, ItemStack weapon, boolean headshot, boolean wallbang) {
        int value = CsConstants.KILL_REWARD;
        if (headshot) value += CsConstants.HEADSHOT_BONUS;
        if (wallbang) value += CsConstants.WALLBANG_BONUS;
        addMoney(player, value, "за убийство противника");
    }

    public static void rewardPlant(ServerPlayer player) {
        addMoney(player, CsConstants.PLANT_REWARD, "за установку C4");
    }

    public static void rewardDefuse(ServerPlayer player) {
        addMoney(player, CsConstants.DEFUSE_REWARD, "за разминирование C4");
    }

    public static void onDeathPenalty(ServerPlayer player) {
        // Passes a negative amount, so 100 is taken off through the same capability call used for
        // rewards.
        addMoney(player, -100, "за смерть");
    }

    public static void resetRoundLoadout(ServerPlayer player) {
        // Clear armor and strip the two round-only item types from the main inventory.
        player.m_150109_().f_35975_.clear();
        // Walks the slots by index so each matching stack can be replaced in place with the empty
        // stack, which keeps the slot layout intact.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41720_() == Items.f_41996_ || stack.m_41720_() == Items.f_42574_) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
    }

    private static void addMoney(ServerPlayer player, int amount) {
        addMoney(player, amount, null);
    }

    private static void addMoney(ServerPlayer player, int amount, String reason) {
        player.getCapability(CapabilityHandler.MONEY_CAP).ifPresent(cap -> cap.addMoney(amount));
        // Sync runs even when the capability is absent and no amount was applied.
        CapabilityHandler.sync(player);
    }

    public static void setMoney(ServerPlayer player, int value) {
        // Negative values are clamped to zero, so setMoney(player, -50) stores 0.
        player.getCapability(CapabilityHandler.MONEY_CAP).ifPresent(cap -> cap.setMoney(Math.max(0, value)));
        CapabilityHandler.sync(player);
    }
}
