// Stand-in for Minecraft's PlayerList: joins, leaves and respawns; saved player data is kept by name.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** What a player who left had: the entity, kept to restore inventory, position, mode and capabilities. */
    private final Map<String, ServerPlayer> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer get(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        player.m_6021_(0.5, 64, 0.5);
        // Saved state is found in memory by the exact name; Minecraft reads the player's data
        // file, keyed by UUID.
        ServerPlayer old = saved.remove(name);
        if (old != null) {
            copyState(old, player, true);
            copyCaps(old, player);
            player.m_6021_(old.m_20185_(), old.m_20186_(), old.m_20189_());
            player.m_21153_(old.health());
        }
        players.add(player);
        server.m_129783_().m_7967_(player);
        Minecraft.m_91087_().onJoin(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_146870_();
        saved.put(player.m_36316_().getName(), player);
        Minecraft.m_91087_().onLeave(player);
    }

    /** A new entity for the player: Clone (death) and PlayerRespawnEvent are posted; the game mode stays. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        // Items carry over only from a spectator; Minecraft also keeps them under the
        // keepInventory rule, which is not read here.
        copyState(old, player, old.m_5833_());
        // Always this fixed point, ignoring beds, respawn anchors and the world spawn that
        // Minecraft uses.
        player.m_6021_(0.5, 64, 0.5);
        old.invalidateCaps();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        players.set(players.indexOf(old), player);
        old.m_146870_();
        server.m_129783_().entities().remove(old);
        server.m_129783_().m_7967_(player);
        Minecraft.m_91087_().onJoin(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    private static void copyState(ServerPlayer from, ServerPlayer to, boolean withItems) {
        to.m_143403_(from.f_8941_.m_9290_());
        if (!withItems) return;
        for (int c = 0; c < 3; c++) {
            List<ItemStack> src = from.m_150109_().compartments().get(c), dst = to.m_150109_().compartments().get(c);
            for (int i = 0; i < src.size(); i++) dst.set(i, src.get(i).m_41777_());
        }
        to.m_150109_().f_35977_ = from.m_150109_().f_35977_;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void copyCaps(Player from, Player to) {
        List<ICapabilityProvider> a = from.capabilityProviders(), b = to.capabilityProviders();
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            if (a.get(i) instanceof ICapabilitySerializable sa && b.get(i) instanceof ICapabilitySerializable sb) {
                sb.deserializeNBT((CompoundTag) sa.serializeNBT());
            }
        }
    }
}
