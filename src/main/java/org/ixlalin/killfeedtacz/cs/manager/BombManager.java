/*
 * Runs the server-side bomb of a round: it hands the bomb item to a random attacker, turns
 * repeated plant input into a block at a site, and counts the fuse down. From there, defuse input
 * either ends the bomb or tick reports the fuse running out, after which explode and
 * onExplodeCleanup run. The input handlers only stamp currentTick and claim a player. tryPlantTick
 * and tryDefuseTick, called once per tick, advance progress only while that stamp is fresh, so
 * advanceTick must run every tick for the 6- and 14-tick windows to mean ticks. Timings and site
 * points are static and shared by every instance; the rest is per-instance round state.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.ixlalin.killfeedtacz.cs.CsConstants;
import org.ixlalin.killfeedtacz.cs.content.CsBlocks;
import org.ixlalin.killfeedtacz.cs.content.CsItems;

public class BombManager {
    private static final double PLANT_RADIUS_BLOCKS = 5.0D;
    private static final double BOMB_KILL_RADIUS_BLOCKS = 30.0D;
    private static final double DEFUSE_MOVE_TOLERANCE = 0.85D;
    /**
     * Ticks a defuse claim survives without fresh input; planting uses a fixed 6-tick window
     * instead.
     */
    private static final int INPUT_GRACE_TICKS = 14;

    /**
     * Static settings, changed through setTiming and setBombDurationSeconds and shared by every
     * instance. All are in ticks except the bomb duration, which tryPlantTick multiplies by 20.
     */
    private static int cfgPlantTicks = 80;      // ~4 sec
    private static int cfgDefuseTicks = 300;    // ~15 sec
    private static int cfgDefuseKitTicks = 140; // ~7 sec
    private static int cfgBombDurationSeconds = CsConstants.BOMB_SECONDS;

    private boolean planted;
    private UUID planter;
    private int bombTicksLeft;
    private int plantProgress;
    private int defuseProgress;
    private UUID defuser;
    private UUID planterCandidate;
    /**
     * Vec3.f_82478_ serves as an unset marker and is compared by reference, so only the constant
     * itself counts as unset, not a fresh vector equal to it.
     */
    private Vec3 planterAnchor = Vec3.f_82478_;
    private Vec3 defuseAnchor = Vec3.f_82478_;
    /**
     * -9999 makes currentTick minus the stamp larger than either input window, so no claim is live
     * before the first input.
     */
    private int lastPlantInputTick = -9999;
    private int lastDefuseInputTick = -9999;
    private int currentTick;
    private BlockPos bombPos;
    /**
     * The block that stood at bombPos before planting, put back by removeBombBlock.
     */
    private BlockState previousBombState;

    private int activeSiteIndex = 1;
    /**
     * Site centres are static and replaced by setSitePoint. activeSite keeps the object it was
     * given, so a site moved mid-round reaches activeSite only at the next reset or plant.
     */
    private static BlockPos SITE_A = new BlockPos(0, 64, 0);
    private static BlockPos SITE_B = new BlockPos(10, 64, 0);
    private BlockPos activeSite = SITE_A;

    /**
     * Clears plant and defuse state, then picks a carrier with (int)(Math.random() * size), an
     * index in 0..size-1; with 4 attackers a roll of 0.9 gives index 3. An empty list leaves
     * nobody with the bomb.
     */
    public void resetForRound(List<ServerPlayer> attackers) {
        planted = false;
        planter = null;
        bombTicksLeft = 0;
        plantProgress = 0;
        defuseProgress = 0;
        defuser = null;
        planterCandidate = null;
        defuseAnchor = Vec3.f_82478_;
        lastPlantInputTick = -9999;
        lastDefuseInputTick = -9999;
        bombPos = null;
        activeSite = SITE_A;
        activeSiteIndex = 1;
        if (!attackers.isEmpty()) {
            ServerPlayer carrier = attackers.get((int) (Math.random() * attackers.size()));
            giveBomb(carrier);
        }
    }

    public void giveBombToRandomT(List<ServerPlayer> attackers) {
        if (attackers.isEmpty()) {
            return;
        }
        ServerPlayer carrier = attackers.get((int) (Math.random() * attackers.size()));
        giveBomb(carrier);
    }

    public boolean isPlanted() {
        return planted;
    }

    /**
     * Whole seconds by integer division at 20 ticks per second, so 799 ticks reads as 39. The
     * clamp at 0 is needed because tick keeps decrementing while planted.
     */
    public int getBombSecondsLeft() {
        return Math.max(0, bombTicksLeft / 20);
    }

    public int getActiveSiteIndex() {
        return activeSiteIndex;
    }

    /**
     * Only the item is checked, so any stack of CsItems.C4 counts whether or not it carries the
     * tag that giveBomb sets.
     */
    public static boolean isBombStack(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() == CsItems.C4.get();
    }

    /**
     * Empties every slot in the scanned list that holds the bomb; a null player is ignored.
     */
    public static void clearBombFromInventory(ServerPlayer player) {
        if (player == null) return;
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isBombStack(stack)) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
    }

    public void clearBombFromPlayers(List<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            clearBombFromInventory(p);
        }
    }

    public boolean dropBombFromPlayer(ServerPlayer player) {
        return dropBombFromPlayer(player, null);
    }

    /**
     * Only the first bomb slot is handled. That slot is emptied and a one-count copy is spawned
     * 0.3 above dropPos, or above the player when dropPos is null, with its motion set to zero.
     * Returns false when the player is null or holds no bomb.
     */
    public boolean dropBombFromPlayer(ServerPlayer player, Vec3 dropPos) {
        if (player == null) return false;
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (!isBombStack(stack)) {
                continue;
            }
            ItemStack drop = stack.m_41777_();
            drop.m_41764_(1);
            player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            double x = dropPos != null ? dropPos.f_82479_ : player.m_20185_();
            double y = dropPos != null ? dropPos.f_82480_ : player.m_20186_();
            double z = dropPos != null ? dropPos.f_82481_ : player.m_20189_();
            ItemEntity itemEntity = new ItemEntity(player.m_9236_(), x, y + 0.3D, z, drop);
            itemEntity.m_32060_();
            itemEntity.m_20256_(Vec3.f_82478_);
            player.m_9236_().m_7967_(itemEntity);
            return true;
        }
        return false;
    }

    /**
     * Meant to be called once per tick per player. Progress grows only while that player is the
     * candidate stamped by onPlantInput within the last 6 ticks, carries a bomb, stands in a site
     * radius and stays within 0.12 of the anchor. With the default 80 ticks, planting needs 80
     * such calls in a row. A stale stamp, leaving the site or moving past 0.12 sets progress back
     * to 0.
     */
    public boolean tryPlantTick(ServerPlayer player) {
        BlockPos site = siteFor(player.m_20183_());
        if (planted) {
            return false;
        }
        if (!hasBomb(player) || site == null) {
            // Only the candidate's own progress is reset, so a bombless player passing through
            // cannot clear another player's plant.
            if (planterCandidate != null && planterCandidate.equals(player.m_20148_())) {
                plantProgress = 0;
                planterCandidate = null;
                planterAnchor = Vec3.f_82478_;
            }
            return false;
        }
        if (planterCandidate != null && !planterCandidate.equals(player.m_20148_())) {
            return false;
        }
        // A gap of more than 6 ticks since the last plant input drops the candidate entirely.
        if (currentTick - lastPlantInputTick > 6) {
            plantProgress = 0;
            planterCandidate = null;
            planterAnchor = Vec3.f_82478_;
            return false;
        }
        if (planterCandidate == null || !Objects.equals(planterCandidate, player.m_20148_())) {
            plantProgress = 0;
            planterAnchor = Vec3.f_82478_;
            return false;
        }
        // On the first qualifying tick after input, the anchor is pinned at the current position.
        if (planterAnchor == Vec3.f_82478_) {
            planterAnchor = player.m_20182_();
        }
        if (player.m_20182_().m_82554_(planterAnchor) > 0.12D) {
            plantProgress = 0;
            planterAnchor = player.m_20182_();
            return false;
        }
        plantProgress++;
        // activeSite is set before placeBombBlock, which places the block at the site centre
        // rather than where the player stands. The fuse is seconds times 20, so 40 seconds gives
        // 800 ticks.
        if (plantProgress >= cfgPlantTicks) {
            planted = true;
            planter = player.m_20148_();
            activeSite = site;
            // Any site other than SITE_B reports index 1.
            activeSiteIndex = site.equals(SITE_B) ? 2 : 1;
            bombTicksLeft = cfgBombDurationSeconds * 20;
            consumeBomb(player);
            placeBombBlock(player);
            plantProgress = 0;
            planterCandidate = null;
            planterAnchor = Vec3.f_82478_;
            EconomyManager.rewardPlant(player);
            return true;
        }
        return false;
    }

    /**
     * Any player holding the bomb takes over candidacy, replacing a previous candidate. The anchor
     * moves only when unset or more than 0.12 away, so small jitter keeps progress.
     */
    public void onPlantInput(ServerPlayer player) {
        if (!hasBomb(player)) {
            return;
        }
        planterCandidate = player.m_20148_();
        if (planterAnchor == Vec3.f_82478_ || player.m_20182_().m_82554_(planterAnchor) > 0.12D) {
            planterAnchor = player.m_20182_();
        }
        lastPlantInputTick = currentTick;
    }

    /**
     * The click must pass the m_123314_ test of 2.0 around bombPos. A new player can take over a
     * claim only after the holder's stamp is older than INPUT_GRACE_TICKS.
     */
    public void onDefuseInput(ServerPlayer player, BlockPos clickedPos) {
        if (!planted || bombPos == null) {
            return;
        }
        if (clickedPos == null || !clickedPos.m_123314_(bombPos, 2.0D)) {
            return;
        }
        // Another player's claim holds until its input grace runs out.
        if (defuser != null && !defuser.equals(player.m_20148_()) && currentTick - lastDefuseInputTick <= INPUT_GRACE_TICKS) {
            return;
        }
        defuser = player.m_20148_();
        if (defuseAnchor == Vec3.f_82478_ || player.m_20182_().m_82554_(defuseAnchor) > 0.12D) {
            defuseAnchor = player.m_20182_();
        }
        lastDefuseInputTick = currentTick;
    }

    /**
     * Casts a 5-block ray from the player; a block hit near the bomb counts as a click on that
     * block. Otherwise, standing within the 3.0 test around bombPos counts as clicking bombPos
     * itself.
     */
    public void onDefuseAim(ServerPlayer player) {
        if (!planted || bombPos == null || player == null) {
            return;
        }
        HitResult hr = player.m_19907_(5.0D, 0.0F, false);
        if (hr instanceof BlockHitResult blockHit
                && blockHit.m_6662_() == HitResult.Type.BLOCK
                && blockHit.m_82425_().m_123314_(bombPos, 2.0D)) {
            onDefuseInput(player, blockHit.m_82425_());
            return;
        }
        if (player.m_20183_().m_123314_(bombPos, 3.0D)) {
            onDefuseInput(player, bombPos);
        }
    }

    /**
     * Meant to be called once per tick. Progress grows only for the claiming defuser while within
     * 3 blocks of the bomb (squared distance 9), with a fresh input stamp, and within 0.85 of the
     * anchor.
     */
    public boolean tryDefuseTick(ServerPlayer player) {
        if (!planted || bombPos == null) {
            defuseProgress = 0;
            defuser = null;
            defuseAnchor = Vec3.f_82478_;
            return false;
        }
        if (defuser != null && !defuser.equals(player.m_20148_())) {
            return false;
        }
        // Being too far or unclaimed zeros progress. The claim itself stays until the grace window
        // runs out, so another player cannot take over during that window.
        if (defuser == null || player.m_20183_().m_123331_(bombPos) > 9.0D
                || currentTick - lastDefuseInputTick > INPUT_GRACE_TICKS) {
            defuseProgress = 0;
            // The defuser is only released once the input grace window has run out.
            if (currentTick - lastDefuseInputTick > INPUT_GRACE_TICKS) {
                defuser = null;
                defuseAnchor = Vec3.f_82478_;
            }
            return false;
        }
        // The movement tolerance here is looser than the 0.12 used for planting.
        if (defuseAnchor != Vec3.f_82478_ && player.m_20182_().m_82554_(defuseAnchor) > DEFUSE_MOVE_TOLERANCE) {
            defuseProgress = 0;
            defuseAnchor = player.m_20182_();
            return false;
        }
        // With the defaults this is 300 ticks, or 140 when the m_36063_ check for Items.f_42574_
        // succeeds. min keeps the kit from making a defuse slower if the kit time is configured
        // higher.
        int need = hasKit(player) ? Math.min(cfgDefuseTicks, cfgDefuseKitTicks) : cfgDefuseTicks;
        defuseProgress++;
        // Defusing clears planted and the block, so the next call takes the reset branch at the
        // top.
        if (defuseProgress >= need) {
            planted = false;
            bombTicksLeft = 0;
            removeBombBlock(player);
            defuser = null;
            defuseAnchor = Vec3.f_82478_;
            lastDefuseInputTick = -9999;
            EconomyManager.rewardDefuse(player);
            return true;
        }
        return false;
    }

    /**
     * Kept apart from tick so the input windows keep counting whether or not a bomb is planted.
     */
    public void advanceTick() {
        currentTick++;
    }

    /**
     * Returns true on every call once the fuse reaches 0 while still planted, so the caller has to
     * run explode and onExplodeCleanup to stop it.
     */
    public boolean tick() {
        if (!planted) {
            return false;
        }
        bombTicksLeft--;
        return bombTicksLeft <= 0;
    }

    /**
     * Must run before onExplodeCleanup, which nulls bombPos through removeBombBlock and would make
     * this return early. Sounds play at the block centre. m_6074_ is called on every player in the
     * level that passes m_6084_, fails m_5833_ and is within 30 blocks, compared as squared
     * distance 900.
     */
    public void explode(ServerPlayer anyOnlinePlayer) {
        if (anyOnlinePlayer == null || bombPos == null) return;
        ServerLevel level = anyOnlinePlayer.m_284548_();
        double bx = bombPos.m_123341_() + 0.5D;
        double by = bombPos.m_123342_() + 0.5D;
        double bz = bombPos.m_123343_() + 0.5D;

        level.m_6263_(null, bx, by, bz, SoundEvents.f_12512_, SoundSource.BLOCKS, 1.4f, 0.8f);
        level.m_6263_(null, bx, by, bz, SoundEvents.f_11913_, SoundSource.BLOCKS, 2.0f, 1.0f);

        double radiusSqr = BOMB_KILL_RADIUS_BLOCKS * BOMB_KILL_RADIUS_BLOCKS;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_()) continue;
            if (player.m_5833_()) continue;
            if (player.m_20275_(bx, by, bz) > radiusSqr) continue;
            player.m_6074_();
        }
    }

    /**
     * With a null player the block and bombPos stay in place, while the rest of the state is still
     * cleared.
     */
    public void onExplodeCleanup(ServerPlayer anyOnlinePlayer) {
        if (anyOnlinePlayer != null) {
            removeBombBlock(anyOnlinePlayer);
        }
        planted = false;
        bombTicksLeft = 0;
        defuseProgress = 0;
        plantProgress = 0;
        defuser = null;
        planterCandidate = null;
        defuseAnchor = Vec3.f_82478_;
        planterAnchor = Vec3.f_82478_;
    }

    /**
     * SITE_A is tested first, so where both radii overlap a position counts for site A.
     */
    private static BlockPos siteFor(BlockPos pos) {
        if (isInsidePlantRadius(pos, SITE_A)) {
            return SITE_A;
        }
        if (isInsidePlantRadius(pos, SITE_B)) {
            return SITE_B;
        }
        return null;
    }

    /**
     * Allows up to 3 blocks of height difference, then a horizontal circle of radius 5. For
     * example, dx=3, dz=4 gives 25 and counts; dx=4, dz=4 gives 32 and does not.
     */
    private static boolean isInsidePlantRadius(BlockPos pos, BlockPos site) {
        if (Math.abs(pos.m_123342_() - site.m_123342_()) > 3) {
            return false;
        }
        int dx = pos.m_123341_() - site.m_123341_();
        int dz = pos.m_123343_() - site.m_123343_();
        return (dx * dx + dz * dz) <= PLANT_RADIUS_BLOCKS * PLANT_RADIUS_BLOCKS;
    }

    private static boolean hasBomb(ServerPlayer player) {
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (isBombStack(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasKit(ServerPlayer player) {
        return player.m_150109_().m_36063_(new ItemStack(Items.f_42574_));
    }

    /**
     * Removes only the first bomb slot found, unlike clearBombFromInventory.
     */
    private static void consumeBomb(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack s = player.m_150109_().f_35974_.get(i);
            if (isBombStack(s)) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                return;
            }
        }
    }

    /**
     * The custom name and the killfeedtacz_c4 tag are set on the stack, but isBombStack checks
     * only the item.
     */
    private static void giveBomb(ServerPlayer player) {
        ItemStack bomb = new ItemStack(CsItems.C4.get());
        bomb.m_41714_(Component.m_237113_("C4"));
        bomb.m_41784_().m_128379_("killfeedtacz_c4", true);
        player.m_150109_().m_36054_(bomb);
    }

    /**
     * Keys match ignoring case and unknown keys are ignored. Each value is clamped, so
     * setTiming("defuse", 10) stores 20, while plant and defusekit floor at 5.
     */
    public static void setTiming(String key, int value) {
        if ("plant".equalsIgnoreCase(key)) cfgPlantTicks = Math.max(5, value);
        if ("defuse".equalsIgnoreCase(key)) cfgDefuseTicks = Math.max(20, value);
        if ("defusekit".equalsIgnoreCase(key)) cfgDefuseKitTicks = Math.max(5, value);
    }

    /**
     * Clamped to at least 5 seconds; it takes effect at the next plant, when it becomes the fuse.
     */
    public static void setBombDurationSeconds(int seconds) {
        cfgBombDurationSeconds = Math.max(5, seconds);
    }

    public static int getPlantTicks() {
        return cfgPlantTicks;
    }

    public static int getDefuseTicks() {
        return cfgDefuseTicks;
    }

    public static int getDefuseKitTicks() {
        return cfgDefuseKitTicks;
    }

    /**
     * Reports 0 to anyone but the current candidate, so only the candidate gets a non-zero value.
     */
    public int getPlantProgressFor(ServerPlayer player) {
        if (planterCandidate == null || player == null || !planterCandidate.equals(player.m_20148_())) {
            return 0;
        }
        return Math.max(0, plantProgress);
    }

    public int getDefuseProgressFor(ServerPlayer player) {
        if (defuser == null || player == null || !defuser.equals(player.m_20148_())) {
            return 0;
        }
        return Math.max(0, defuseProgress);
    }

    /**
     * At least 1, so a progress-over-total ratio never divides by zero.
     */
    public int getPlantTotal() {
        return Math.max(1, cfgPlantTicks);
    }

    /**
     * Mirrors the need computed in tryDefuseTick, so it matches what a defuse actually takes for
     * this player.
     */
    public int getDefuseTotalFor(ServerPlayer player) {
        if (player == null) {
            return Math.max(1, cfgDefuseTicks);
        }
        return hasKit(player) ? Math.max(1, Math.min(cfgDefuseTicks, cfgDefuseKitTicks)) : Math.max(1, cfgDefuseTicks);
    }

    /**
     * Stores a copy from m_7949_; indexes other than 1 and 2 are ignored.
     */
    public static void setSitePoint(int index, BlockPos pos) {
        if (index == 1) {
            SITE_A = pos.m_7949_();
        }
        if (index == 2) {
            SITE_B = pos.m_7949_();
        }
    }

    /**
     * Saves the block previously at the site centre so removeBombBlock can put it back.
     */
    private void placeBombBlock(ServerPlayer player) {
        bombPos = activeSite.m_7949_();
        previousBombState = player.m_9236_().m_8055_(bombPos);
        player.m_9236_().m_46597_(bombPos, CsBlocks.C4_PLANTED.get().m_49966_());
    }

    /**
     * Falls back to the default state of Blocks.f_50016_ when nothing was saved, and does nothing
     * when no bomb is placed.
     */
    private void removeBombBlock(ServerPlayer player) {
        if (bombPos == null) return;
        BlockState restore = previousBombState == null ? Blocks.f_50016_.m_49966_() : previousBombState;
        player.m_9236_().m_46597_(bombPos, restore);
        bombPos = null;
        previousBombState = null;
    }
}
