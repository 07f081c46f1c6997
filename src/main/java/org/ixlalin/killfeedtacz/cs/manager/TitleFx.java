/*
 * Package-private helpers that send title, subtitle and action-bar packets straight through each
 * player's connection, plus broadcast variants that loop over a list and skip null players.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

final class TitleFx {
    private TitleFx() {}

    static void send(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        if (player == null) return;
        // The timing packet goes first so the title that follows uses these fade-in, stay and
        // fade-out values, which are in ticks.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        // A null or blank subtitle is not sent at all.
        if (subtitle != null && !subtitle.getString().isBlank()) {
            player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
        }
        // The title text goes last, after the timing and any subtitle have been sent.
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    static void broadcast(List<ServerPlayer> players, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        for (ServerPlayer player : players) send(player, title, subtitle, fadeIn, stay, fadeOut);
    }

    static void actionBar(ServerPlayer player, Component text) {
        // Null players and null or blank text are dropped without sending anything.
        if (player == null || text == null || text.getString().isBlank()) return;
        player.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(text));
    }

    static void broadcastActionBar(List<ServerPlayer> players, Component text) {
        for (ServerPlayer player : players) actionBar(player, text);
    }
}
