// Stand-in for Minecraft's ServerLevel: the server's one level, which owns the blocks and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import standin.Console;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(new HashMap<>(), new ArrayList<>());
        this.server = server;
    }

    @Override public MinecraftServer server() { return server; }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.m_213877_()) players.add(p);
        return players;
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only prints the sound and its position, ignoring the player, source, volume and pitch;
        // Minecraft's ServerLevel sends the sound to nearby players.
        Console.line(String.format(java.util.Locale.ROOT, "[world] sound %s at %.1f %.1f %.1f", sound, x, y, z));
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = m_45976_(type, box);
        found.removeIf(e -> !filter.test(e));
        return found;
    }

    /** Ticks every entity that is not a player, then forgets the removed ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) if (!(e instanceof Player) && !e.m_213877_()) e.tick();
        entities.removeIf(Entity::m_213877_);
    }
}
