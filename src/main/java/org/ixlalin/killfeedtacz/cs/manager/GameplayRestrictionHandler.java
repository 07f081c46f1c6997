/*
 * While hub mode is on, this handler cancels block breaking, block placing and most right-click
 * use of blocks, except for players who pass the m_20310_(2) check. When hub mode is off, every
 * event passes through untouched. The Forge event bus registers the handlers through the class
 * annotation.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "killfeedtacz")
public final class GameplayRestrictionHandler {
    private GameplayRestrictionHandler() {}

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!RoundManager.isHubEnabled()) return;
        // A break event with no player is cancelled too, because only a non-null player who passes
        // the check returns early.
        if (event.getPlayer() != null && event.getPlayer().m_20310_(2)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!RoundManager.isHubEnabled()) return;
        // A placement by any entity that is not a server player is always cancelled.
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_20310_(2)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!RoundManager.isHubEnabled()) return;
        if (event.getEntity() instanceof ServerPlayer sp && sp.m_20310_(2)) return;
        // This check comes before the door test, so holding a block item cancels even a click on a
        // door, and FAIL marks the click as failed.
        if (event.getItemStack().m_41720_() instanceof BlockItem) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        BlockState state = event.getLevel().m_8055_(event.getPos());
        boolean allowedInteract = state.m_60734_() instanceof DoorBlock || state.m_60734_() instanceof TrapDoorBlock;
        // Doors and trapdoors can be used with any item that is not a block item.
        if (allowedInteract) return;
        // An empty hand may right-click any block.
        if (event.getItemStack().m_41619_()) return;
        // Any other item is kept from being used on the block.
        event.setCanceled(true);
    }
}
