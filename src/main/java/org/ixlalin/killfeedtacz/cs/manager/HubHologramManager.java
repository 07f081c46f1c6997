/*
 * Builds a kill leaderboard as a column of armor stands whose visible names are the text lines,
 * filled from HubProgressManager.topByKills. Each stand carries a shared root tag and a per-line
 * index tag, and the root tag is how clearing and refreshing find existing lines in every loaded
 * level. placeRank anchors a new board at the command source, and refreshRank reuses the height of
 * the highest existing stand. Both clear every tagged stand before spawning, so only one board
 * exists at a time.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HubHologramManager {
    private static final String TAG_RANK_ROOT = "killfeedtacz_holo_rank";
    private static final String TAG_RANK_LINE_PREFIX = "killfeedtacz_holo_rank_line_";
    /**
     * The search box covers the whole horizontal world and Y from -128 to 512, so tagged stands
     * outside that range are never found or cleared.
     */
    private static final AABB WORLD_BOX = new AABB(-3.0E7, -128.0, -3.0E7, 3.0E7, 512.0, 3.0E7);
    /**
     * Line i sits i * 0.28 below the anchor, so the fourth line (i = 3) is 0.84 lower than the
     * header.
     */
    private static final double LINE_STEP = 0.28;

    private HubHologramManager() {}

    public static int placeRank(CommandSourceStack source, int count) {
        if (source == null || source.m_81377_() == null) return 0;
        // Clearing first keeps repeated placements from stacking duplicate boards.
        clearRank(source);
        Vec3 anchor = source.m_81371_().m_82520_(0.0, 0.45, 0.0);
        return spawnRank(source.m_81372_(), anchor, count);
    }

    public static int refreshRank(CommandSourceStack source, int count) {
        if (source == null || source.m_81377_() == null) return 0;
        // The placement is read before clearing, because clearing removes the stands that hold the
        // old position.
        Placement placement = findPlacement(source.m_81377_());
        // If no tagged stand exists in any level, nothing is cleared and 0 is returned.
        if (placement == null) return 0;
        clearRank(source);
        return spawnRank(placement.level, placement.anchor, count);
    }

    public static int clearRank(CommandSourceStack source) {
        if (source == null || source.m_81377_() == null) return 0;
        int removed = 0;
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            removed += clearRank(level);
        }
        return removed;
    }

    /**
     * Returns the number of stands spawned, which is two header lines plus one row per player, or
     * one "No data yet" line.
     */
    private static int spawnRank(ServerLevel level, Vec3 anchor, int count) {
        if (level == null || anchor == null) return 0;
        List<Component> lines = buildLines(count);

        for (int i = 0; i < lines.size(); i++) {
            Vec3 linePos = anchor.m_82520_(0.0, (-i * LINE_STEP), 0.0);
            ArmorStand stand = new ArmorStand(level, linePos.f_82479_, linePos.f_82480_, linePos.f_82481_);

            configureAsHologram(stand);
            stand.m_20225_(true);
            stand.m_6593_(lines.get(i));
            stand.m_20340_(true);
            stand.m_20049_(TAG_RANK_ROOT);
            stand.m_20049_(TAG_RANK_LINE_PREFIX + i);
            level.m_7967_(stand);
        }
        return lines.size();
    }

    private static void configureAsHologram(ArmorStand stand) {
        // Writes the stand to NBT, sets the armor stand's save flags, and loads the tag back, so
        // the flags take effect before the stand is added to the level.
        CompoundTag data = stand.m_20240_(new CompoundTag());
        data.m_128379_("Marker", true);
        data.m_128379_("Small", true);
        data.m_128379_("Invisible", true);
        data.m_128379_("NoGravity", true);
        data.m_128379_("Invulnerable", true);
        stand.m_20258_(data);
    }

    private static int clearRank(ServerLevel level) {
        List<ArmorStand> lines = findRankLines(level);
        for (ArmorStand stand : lines) {
            stand.m_146870_();
        }
        return lines.size();
    }

    private static List<ArmorStand> findRankLines(ServerLevel level) {
        return level.m_6443_(ArmorStand.class, WORLD_BOX, stand -> stand.m_19880_().contains(TAG_RANK_ROOT));
    }

    private static Placement findPlacement(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            List<ArmorStand> lines = findRankLines(level);
            // The first level that has any tagged stand is the one used, and later levels are
            // ignored.
            if (lines.isEmpty()) continue;
            // Sorting by Y in descending order puts the header first, and its position becomes the
            // new anchor, so refreshes keep the height set by placeRank.
            lines.sort(Comparator.comparingDouble((ArmorStand s) -> s.m_20186_()).reversed());
            ArmorStand top = lines.get(0);
            return new Placement(level, new Vec3(top.m_20185_(), top.m_20186_(), top.m_20189_()));
        }
        return null;
    }

    private static List<Component> buildLines(int count) {
        // The row count is clamped to 1..20 here, and topByKills applies its own limit of 1..30.
        int limit = Math.max(1, Math.min(20, count));
        List<Component> out = new ArrayList<>();
        out.add(Component.m_237113_("CSMAIN [BETA] | RANK")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        out.add(Component.m_237113_("TOP KILLS (ALL TIME)").m_130940_(ChatFormatting.YELLOW));

        List<HubProgressManager.Snapshot> top = HubProgressManager.topByKills(limit);
        if (top.isEmpty()) {
            out.add(Component.m_237113_("No data yet").m_130940_(ChatFormatting.GRAY));
            return out;
        }

        for (int i = 0; i < top.size(); i++) {
            HubProgressManager.Snapshot s = top.get(i);
            int pos = i + 1;
            out.add(Component.m_237113_("#" + pos + " ")
                    .m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(trimName(s.name(), 16)).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" K:" + s.kills() + " D:" + s.deaths() + " KD:" + s.kdText() + " W:" + s.wins())
                            .m_130940_(ChatFormatting.WHITE)));
        }
        return out;
    }

    private static String trimName(String name, int maxLen) {
        // A null or blank name becomes "Player". A longer name is cut to maxLen - 3 characters
        // plus "...", so with 16 a 20-character name becomes 13 characters and "...", for 16 in
        // all.
        if (name == null || name.isBlank()) return "Player";
        if (name.length() <= maxLen) return name;
        return name.substring(0, Math.max(1, maxLen - 3)) + "...";
    }

    private record Placement(ServerLevel level, Vec3 anchor) {}
}
