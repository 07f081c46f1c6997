/*
 * On a ServerPlayer's death, stores a tab-list name "name | death message" under the player's
 * m_20148_, switches the player to SPECTATOR with the camera on themselves, and records a follow
 * deadline FOLLOW_DELAY_MS ahead. While the stored name is present, the tab-list event shows it in
 * place of the normal name. Respawn, or a direct clearDeadMarker call, removes both entries and
 * refreshes the name; logout only removes them. On each player tick, a spectator is held on their
 * own camera until the deadline, then kept on another player from the getAliveTargets list, which
 * cycleTarget also steps through.
 */
package org.ixlalin.killfeedtacz.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class SpectatorEnforcer {
    /**
     * Compared with System.currentTimeMillis, so the delay is wall-clock time and does not depend
     * on the tick rate.
     */
    private static final long FOLLOW_DELAY_MS = 1000L;
    /**
     * Static, so all instances share both maps. An entry lasts until respawn, clearDeadMarker, or
     * logout.
     */
    private static final Map<UUID, Component> DEAD_TAB_NAMES = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> FOLLOW_DELAY_UNTIL = new ConcurrentHashMap<>();

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        // The reason text is captured once at death, so the tab name does not change afterwards.
        String reason = victim.m_21231_().m_19293_().getString();
        Component tabName = Component.m_237113_(victim.m_36316_().getName())
                .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237113_(reason).m_130940_(ChatFormatting.GRAY));

        DEAD_TAB_NAMES.put(victim.m_20148_(), tabName);
        // The refresh comes after the put, so onTabListName finds the new entry when the name is
        // rebuilt.
        victim.refreshTabListName();

        // This runs for every ServerPlayer death, not only kills that reach the kill feed. Setting
        // the camera to self and recording the deadline stop the tick handler from moving the
        // camera at once.
        victim.m_143403_(GameType.SPECTATOR);
        victim.m_9213_(victim);
        FOLLOW_DELAY_UNTIL.put(victim.m_20148_(), System.currentTimeMillis() + FOLLOW_DELAY_MS);
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        clearDeadMarker(player);
    }

    /**
     * Null is ignored. The refresh makes the tab list fall back to the normal name.
     */
    public static void clearDeadMarker(ServerPlayer player) {
        if (player == null) {
            return;
        }

        DEAD_TAB_NAMES.remove(player.m_20148_());
        FOLLOW_DELAY_UNTIL.remove(player.m_20148_());
        player.refreshTabListName();
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Removes both entries so the maps do not keep players who have left.
        DEAD_TAB_NAMES.remove(player.m_20148_());
        FOLLOW_DELAY_UNTIL.remove(player.m_20148_());
    }

    @SubscribeEvent
    public void onTabListName(PlayerEvent.TabListNameFormat event) {
        // Without a stored entry, the event's display name is left unchanged.
        Component custom = DEAD_TAB_NAMES.get(event.getEntity().m_20148_());
        if (custom != null) {
            event.setDisplayName(custom);
        }
    }

    @SubscribeEvent
    public void onServerPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase means each tick is processed once rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer spectator)) {
            return;
        }

        if (spectator.f_8941_.m_9290_() != GameType.SPECTATOR) {
            return;
        }

        // 0 means no pending delay. Example: death at 10,000 ms sets 11,000. A tick at 10,500 puts
        // the camera back on self and returns. The first tick at or after 11,000 removes the entry
        // and goes on to the target check.
        long until = FOLLOW_DELAY_UNTIL.getOrDefault(spectator.m_20148_(), 0L);
        if (until > 0L) {
            if (System.currentTimeMillis() < until) {
                if (spectator.m_8954_() != spectator) {
                    spectator.m_9213_(spectator);
                }
                return;
            }
            FOLLOW_DELAY_UNTIL.remove(spectator.m_20148_());
        }

        Entity camera = spectator.m_8954_();
        // Retargets when the camera is not another ServerPlayer, or its m_5833_ is true, or its
        // m_6084_ is false.
        if (!(camera instanceof ServerPlayer camPlayer) || camPlayer == spectator || camPlayer.m_5833_() || !camPlayer.m_6084_()) {
            lockToAliveTarget(spectator);
        }
    }

    /**
     * A non-negative direction steps forward and a negative one steps back. If the camera is not
     * in the list, idx becomes 0, so forward lands on index 1. The modulo wraps around: with 3
     * targets, idx 0 and step -1 give (0 - 1 + 3) % 3 = 2.
     */
    public static void cycleTarget(ServerPlayer spectator, int direction) {
        if (spectator.f_8941_.m_9290_() != GameType.SPECTATOR) {
            return;
        }

        List<ServerPlayer> alive = getAliveTargets(spectator);
        if (alive.isEmpty()) {
            return;
        }

        ServerPlayer current = spectator.m_8954_() instanceof ServerPlayer currentPlayer ? currentPlayer : null;
        int idx = alive.indexOf(current);
        if (idx < 0) {
            idx = 0;
        }

        int step = direction >= 0 ? 1 : -1;
        int next = (idx + step + alive.size()) % alive.size();
        spectator.m_9213_(alive.get(next));
    }

    /**
     * Takes the first entry in m_6907_ order. With no candidates the camera is left alone, and the
     * tick handler tries again on the next tick.
     */
    private static void lockToAliveTarget(ServerPlayer spectator) {
        List<ServerPlayer> alive = getAliveTargets(spectator);
        if (!alive.isEmpty()) {
            spectator.m_9213_(alive.get(0));
        }
    }

    /**
     * Builds a new list each call, skipping the spectator, players whose m_6084_ is false, and
     * players whose m_5833_ is true.
     */
    private static List<ServerPlayer> getAliveTargets(ServerPlayer spectator) {
        List<ServerPlayer> players = spectator.m_284548_().m_6907_();
        List<ServerPlayer> alive = new ArrayList<>();
        for (ServerPlayer candidate : players) {
            if (candidate == spectator || !candidate.m_6084_() || candidate.m_5833_()) {
                continue;
            }
            alive.add(candidate);
        }
        return alive;
    }
}
