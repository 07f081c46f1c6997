/*
 * Loads and saves a pretty-printed JSON state file named killfeedtacz_state.json in the config
 * directory with Gson, mapping keys to ConfigData fields by name. load never throws: a missing,
 * empty or unreadable file gives a fresh ConfigData of unset values. save creates the directory
 * first and drops any IOException it catches.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

final class CsPersistentConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("killfeedtacz_state.json");

    private CsPersistentConfig() {
    }

    static ConfigData load() {
        if (!Files.exists(FILE)) {
            return new ConfigData();
        }
        // Any exception, including malformed JSON, falls back to defaults. Gson returns null for
        // an empty file, hence the null check.
        try (Reader r = Files.newBufferedReader(FILE)) {
            ConfigData data = GSON.fromJson(r, ConfigData.class);
            return data == null ? new ConfigData() : data;
        } catch (Exception ignored) {
            return new ConfigData();
        }
    }

    static void save(ConfigData data) {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer w = Files.newBufferedWriter(FILE)) {
                GSON.toJson(data, w);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Every field starts unset: -1 for ints, Integer.MIN_VALUE for coordinates, NaN for doubles
     * and null for strings and the list. Keys missing from the JSON keep these values. NaN must be
     * tested with Double.isNaN because it never equals itself.
     */
    static final class ConfigData {
        int mr = -1;
        int warmupSeconds = -1;
        int freezeSeconds = -1;
        int buySeconds = -1;
        int roundSeconds = -1;
        int bombSeconds = -1;
        int plantTicks = -1;
        int defuseTicks = -1;
        int defuseKitTicks = -1;
        int winRounds = -1;
        /**
         * These flags are ints rather than booleans, so -1 can be told apart from any stored
         * value.
         */
        int bombEnabled = -1;
        int giveBombAtRoundStart = -1;
        int autoRespawnRoundStart = -1;
        int scopeRestrictionEnabled = -1;
        int bombX = Integer.MIN_VALUE;
        int bombY = Integer.MIN_VALUE;
        int bombZ = Integer.MIN_VALUE;
        int bomb2X = Integer.MIN_VALUE;
        int bomb2Y = Integer.MIN_VALUE;
        int bomb2Z = Integer.MIN_VALUE;
        double spawnTX = Double.NaN;
        double spawnTY = Double.NaN;
        double spawnTZ = Double.NaN;
        double spawnCTX = Double.NaN;
        double spawnCTY = Double.NaN;
        double spawnCTZ = Double.NaN;
        double hubX = Double.NaN;
        double hubY = Double.NaN;
        double hubZ = Double.NaN;
        String startItemAll;
        String startItemT;
        String startItemCT;
        String classic1;
        String classic2;
        String classic3;
        String ammoBox;
        List<ShopEntry> shop;
    }

    /**
     * Missing keys leave booleans false, price 0 and strings null.
     */
    static final class ShopEntry {
        String id;
        String category;
        String itemId;
        int price;
        String stats;
        boolean scope;
        boolean silencer;
        boolean enabled;
        String templateSnbt;
    }
}
