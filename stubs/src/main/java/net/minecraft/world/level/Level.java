// Stand-in for Minecraft's Level: flat ground (solid below y 64), placed blocks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

import standin.Console;

public abstract class Level {
    protected final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;

    protected Level(Map<BlockPos, BlockState> blocks, List<Entity> entities) {
        this.blocks = blocks;
        this.entities = entities;
    }

    public abstract MinecraftServer server();

    public Scoreboard scoreboard() { return server().m_129896_(); }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.m_123342_() < 64 ? Blocks.GRASS_BLOCK : Blocks.f_50016_).m_49966_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        // Always succeeds and notifies no neighbours, unlike Minecraft.
        return true;
    }

    /**
     * Ignores the heightmap type and never goes below 64, the flat ground's top; stone placed at y
     * 70 gives 71.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = 64;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && e.getValue().m_60734_() != Blocks.f_50016_) top = Math.max(top, p.m_123342_() + 1);
        }
        return top;
    }

    public int m_141937_() { return -64; }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id && !e.m_213877_()) return e;
        return null;
    }

    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        return entities.add(entity);
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logs the sound, unlike Minecraft, where it plays for nearby players.
        Console.line("[world] sound " + sound + " at " + pos);
    }

    public List<Entity> entities() { return entities; }

    public Map<BlockPos, BlockState> blocksView() { return blocks; }
}
