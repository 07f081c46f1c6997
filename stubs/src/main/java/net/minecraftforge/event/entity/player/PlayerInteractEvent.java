// Stand-in for Forge's PlayerInteractEvent: right-clicks with the main hand.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    /**
     * Always the main-hand stack; Forge's event carries a hand and returns that hand's item.
     */
    public ItemStack getItemStack() { return getEntity().m_21205_(); }

    public Level getLevel() { return getEntity().m_9236_(); }

    public BlockPos getPos() { return pos; }

    public static class RightClickBlock extends PlayerInteractEvent {
        private Result useItem = Result.DEFAULT;
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }

        public void setUseItem(Result result) { useItem = result; }

        public Result getUseItem() { return useItem; }

        public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

        public InteractionResult getCancellationResult() { return cancellationResult; }
    }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player, player.m_20183_()); }
    }
}
