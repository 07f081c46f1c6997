/*
 * Keeps lasting per-player hub totals for kills, deaths, wins and hub money in memory, keyed by
 * UUID, and mirrors them in a JSON file in the config directory. The file is read lazily on first
 * use through ensureLoaded, and each change rewrites the whole file. Public methods synchronize on
 * the class, so the map and the two flags are accessed one call at a time. Snapshot gives display
 * code a value copy of a record.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

public final class HubProgressManager {
    /**
     * With HTML escaping off, names containing <, > or & are written to the file as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("killfeedtacz_hub_progress.json");
    private static final Map<UUID, Progress> DATA = new HashMap<>();
    private static boolean loaded;
    /** Set when the file could not be read, so saves leave it as it is instead of overwriting it. */
    private static boolean unreadable;

    /**
     * Hub money added for each match win.
     */
    private static final int MATCH_WIN_REWARD = 1000;

    private HubProgressManager() {}

    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is not retried. An entry whose UUID
        // does not parse is skipped.
        loaded = true;
        DATA.clear();
        if (!Files.exists(FILE)) return;
        try (Reader reader = Files.newBufferedReader(FILE)) {
            // Malformed JSON throws, and the catch below then marks the file unreadable.
            Storage storage = GSON.fromJson(reader, Storage.class);
            if (storage == null || storage.players == null) return;
            for (Progress p : storage.players) {
                if (p == null || p.uuid == null || p.uuid.isBlank()) continue;
                UUID uuid;
                try {
                    uuid = UUID.fromString(p.uuid);
                } catch (IllegalArgumentException badUuid) {
                    continue;
                }
                // If the file lists the same UUID twice, the later entry replaces the earlier one.
                DATA.put(uuid, normalize(p));
            }
        } catch (Exception e) {
            // Once set, the flag stays on: changes keep going into memory but are no longer
            // written to disk.
            unreadable = true;
        }
    }

    public static synchronized void addKill(ServerPlayer player) {
        if (player == null) return;
        Progress p = getOrCreate(player);
        p.totalKills++;
        // Each single kill rewrites the entire file.
        saveLocked();
    }

    public static synchronized void addDeath(ServerPlayer player) {
        if (player == null) return;
        Progress p = getOrCreate(player);
        p.totalDeaths++;
        saveLocked();
    }

    public static synchronized void rewardMatchWin(ServerPlayer player) {
        if (player == null) return;
        Progress p = getOrCreate(player);
        p.totalWins++;
        p.hubMoney += MATCH_WIN_REWARD;
        saveLocked();
    }

    public static synchronized Snapshot snapshot(ServerPlayer player) {
        // A null player gets an all-zero snapshot with an empty name, and no record is created.
        if (player == null) return new Snapshot("", 0, 0, 0, 0, 0.0);
        Progress p = getOrCreate(player);
        return toSnapshot(p);
    }

    public static synchronized List<Snapshot> topByKills(int limit) {
        ensureLoaded();
        int capped = Math.max(1, Math.min(30, limit));
        List<Progress> all = new ArrayList<>(DATA.values());
        // Order is kills descending, then deaths ascending, then name. For example, 10 kills with
        // 3 deaths ranks above 10 kills with 5 deaths.
        all.sort(Comparator.comparingInt((Progress p) -> p.totalKills)
                .reversed()
                .thenComparingInt(p -> p.totalDeaths)
                .thenComparing(p -> safeName(p.name)));
        List<Snapshot> out = new ArrayList<>();
        for (int i = 0; i < all.size() && i < capped; i++) {
            out.add(toSnapshot(all.get(i)));
        }
        return out;
    }

    private static Progress getOrCreate(ServerPlayer player) {
        ensureLoaded();
        UUID uuid = player.m_20148_();
        Progress p = DATA.get(uuid);
        if (p == null) {
            p = new Progress();
            p.uuid = uuid.toString();
            // The stored name is refreshed on every access, so a renamed player shows the current
            // name.
            p.name = player.m_36316_().getName();
            DATA.put(uuid, p);
        } else {
            p.name = player.m_36316_().getName();
        }
        return normalize(p);
    }

    private static Progress normalize(Progress p) {
        if (p.name == null) p.name = "";
        p.totalKills = Math.max(0, p.totalKills);
        p.totalDeaths = Math.max(0, p.totalDeaths);
        p.totalWins = Math.max(0, p.totalWins);
        p.hubMoney = Math.max(0, p.hubMoney);
        return p;
    }

    private static Snapshot toSnapshot(Progress p) {
        int kills = Math.max(0, p.totalKills);
        int deaths = Math.max(0, p.totalDeaths);
        int wins = Math.max(0, p.totalWins);
        int money = Math.max(0, p.hubMoney);
        // With zero deaths the ratio equals the kill count, so 7 kills and 0 deaths gives 7.00.
        // With deaths it is a plain division, so 9 / 4 gives 2.25.
        double kd = deaths <= 0 ? kills : (double) kills / deaths;
        return new Snapshot(safeName(p.name), kills, deaths, wins, money, kd);
    }

    private static String safeName(String name) {
        return name == null ? "" : name;
    }

    /**
     * Callers must hold the class lock because this serializes DATA. Any write failure is
     * swallowed and the in-memory data stays as it is.
     */
    private static void saveLocked() {
        if (unreadable) return;
        try {
            Files.createDirectories(FILE.getParent());
            Storage storage = new Storage();
            storage.players = new ArrayList<>(DATA.values());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(storage, writer);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Serialized as an object with one "players" array.
     */
    private static final class Storage {
        List<Progress> players;
    }

    /**
     * The field names become the JSON keys, so renaming one orphans that value in existing files.
     */
    private static final class Progress {
        String uuid;
        String name;
        int totalKills;
        int totalDeaths;
        int totalWins;
        int hubMoney;
    }

    public record Snapshot(String name, int kills, int deaths, int wins, int hubMoney, double kd) {
        public String kdText() {
            // Locale.US keeps the decimal separator a dot whatever the server locale.
            return String.format(Locale.US, "%.2f", kd);
        }
    }
}
