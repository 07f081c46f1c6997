/*
 * Checks all-time player progress: the /rank, /rank top and /hubmoney texts, saving to
 * config/killfeedtacz_hub_progress.json, and reading it back in a new game on the same folder. It
 * also covers the rank hologram of armor stands, the saved state of spawns, config and shop, and
 * the handling of a damaged or partly bad progress file. Each Game.start on one folder acts as a
 * restart.
 */
package org.ixlalin.killfeedtacz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.ixlalin.killfeedtacz.Game.has;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HubProgressTest {
    @TempDir
    Path dir;

    @Test
    void p1RankTopAndHubMoney() {
        Game game = Game.start(dir);
        has(game.run("console /rank top 3"), "[console chat] TOP KILLS", "[console chat] No data yet.");
        // kill takes the victim first, so alice kills bob. With winrounds 1 that round ends the
        // match, and after 200 more ticks alice shows WINS:1 and HUB$:1000.
        game.run("join alice op", "join bob", "/cs config winrounds 1", "/cs config warmup 1", "/cs config freeze 1",
                "/cs start", "tick 80", "kill bob alice", "tick 200");
        // console /rank fails because it needs a player, while /rank top also works from the
        // console.
        has(game.run("/rank", "/rank top 3", "/hubmoney", "console /rank"),
                "alice [chat] ALL-TIME  K:1 D:0 KD:1.00  WINS:1  HUB$:1000",
                "alice [chat] #1 alice  K:1 D:0 KD:1.00 W:1 HUB$:1000",
                "alice [chat] #2 bob  K:0 D:1 KD:0.00 W:0 HUB$:0",
                "alice [chat] HUB MONEY: $1000",
                "[console error] Only players can use this command.");
    }

    @Test
    void p2ProgressSavedAndReadBackOnRestart() {
        Game game = Game.start(dir);
        // No match is started: the kill alone is written to the progress file.
        game.run("join alice", "join bob", "kill bob alice");
        has(game.file("config/killfeedtacz_hub_progress.json"), "\"name\": \"alice\"", "\"totalKills\": 1");
        Game again = Game.start(dir);
        has(again.run("console /rank top 3"), "#1 alice  K:1 D:0", "#2 bob  K:0 D:1");
        has(again.run("join bob", "/rank"), "bob [chat] ALL-TIME  K:0 D:1");
    }

    @Test
    void p3RankHologramPlaceRefreshClear() {
        Game game = Game.start(dir);
        has(game.run("join alice op", "join bob", "tp alice 3 64 4", "/cs holo rank refresh"),
                "alice [error] Rank hologram not found. Use /cs holo rank place first.");
        game.run("kill bob alice");
        // The header stands 0.45 above alice's feet at y 64, and the first entry 0.56 below the
        // header.
        has(game.run("/cs holo rank place 5", "info alice"), "Rank hologram placed: 4 lines.",
                "near ArmorStand \"CSMAIN [BETA] | RANK\" at 3.00 64.45 4.00 tags [killfeedtacz_holo_rank, killfeedtacz_holo_rank_line_0]",
                "near ArmorStand \"#1 alice K:1 D:0 KD:1.00 W:0\" at 3.00 63.89 4.00");
        // Refresh rewrites the lines where they were placed, not where the admin now stands.
        game.run("kill alice bob", "tp alice 0 64 0");
        String out = game.run("/cs holo rank refresh 3", "info alice");
        // alice's death from kill alice bob makes her K:1 D:1, still KD 1.00.
        has(out, "Rank hologram refreshed: 4 lines.", "near ArmorStand \"#1 alice K:1 D:1 KD:1.00 W:0\" at 3.00 63.89 4.00");
        assertFalse(out.contains("K:1 D:0"), out);
        out = game.run("/cs holo rank clear", "info alice");
        has(out, "Removed hologram lines: 4");
        assertFalse(out.contains("near ArmorStand"), out);
    }

    @Test
    void p4SettingsSavedAndReadBackOnRestart() throws Exception {
        Game game = Game.start(dir);
        game.run("join alice op", "tp alice 10 64 20", "/cs setspawn ct", "tp alice 30 64 30", "/cs setspawn bomb1",
                "/cs config warmup 7", "/cs shop remove awp", "/cs shop price ak 1234");
        // spawnCTX 10.0 and bombX 30 come from alice's positions at the two setspawn commands.
        String saved = game.file("config/killfeedtacz_state.json");
        has(saved, "\"warmupSeconds\": 7", "\"spawnCTX\": 10.0", "\"bombX\": 30", "\"price\": 1234");
        assertFalse(saved.contains("tacz:awp"), saved);

        Game again = Game.start(dir);
        String out = again.run("join alice op", "join bob", "/cs shop list", "/cs start", "tick 2", "info alice");
        has(out, "alice [chat] ak | HEAVY | $1234 | tacz:ak47 | on", "Round starts in 7s",
                "bombSiteAX=30, bombSiteAZ=30", "[info] alice mode SURVIVAL health 20.0 at 10.00 64.00 20.00 team CT");
        assertFalse(out.contains("awp |"), out);
        // Writing the file again from the loaded state gives the same text, so saving and loading
        // round-trip.
        Files.delete(dir.resolve("config/killfeedtacz_state.json"));
        again.run("/cs save");
        assertEquals(saved, again.file("config/killfeedtacz_state.json"));
    }

    @Test
    void rankTopOrderLimitAndKdFromSavedFile() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Path file = dir.resolve("config/killfeedtacz_hub_progress.json");
        // An entry whose UUID does not parse is skipped; the others still load.
        Files.writeString(file, "{\"players\":[{\"uuid\":\"zed\",\"name\":\"zed\",\"totalKills\":99},"
                + "{\"uuid\":\"00000000-0000-0000-0000-000000000001\",\"name\":\"carol\",\"totalKills\":5,\"totalDeaths\":2},"
                + "{\"uuid\":\"00000000-0000-0000-0000-000000000002\",\"name\":\"dave\",\"totalKills\":5,\"totalDeaths\":1,\"hubMoney\":-50},"
                + "{\"uuid\":\"00000000-0000-0000-0000-000000000003\",\"name\":\"eve\",\"totalKills\":9}]}");
        String out = Game.start(dir).run("console /rank top 2");
        // KD is kills over deaths, or kills alone when deaths are 0 (eve 9.00). At 5 kills, dave
        // with 1 death ranks above carol with 2, and dave's -50 hub money shows as 0.
        has(out, "#1 eve  K:9 D:0 KD:9.00 W:0 HUB$:0", "#2 dave  K:5 D:1 KD:5.00 W:0 HUB$:0");
        assertFalse(out.contains("carol") || out.contains("zed"), out);
        // A file that cannot be read is left as it is.
        Files.writeString(file, "{\"players\":[");
        // The kill would be saved, yet the unreadable file stays byte for byte.
        Game.start(dir).run("join alice", "join bob", "kill bob alice");
        assertEquals("{\"players\":[", Files.readString(file));
    }
}
