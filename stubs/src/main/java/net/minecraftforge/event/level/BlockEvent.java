// Stand-in for Forge's BlockEvent: a block broken or placed (cancel to stop it).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries only a position; Forge's also carries the level and block state.
 */
public class BlockEvent extends Event {
    private final BlockPos pos;

    public BlockEvent(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }

    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(BlockPos pos, Player player) {
            super(pos);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(BlockPos pos, Entity entity) {
            super(pos);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }
}
