/*
 * Drives a scripted game through text commands and checks what it prints about match and round
 * flow. Commands join players, change config, teams and scores through /cs, and move time forward
 * with tick and wait. Each test builds its own game in a fresh folder, so no saved config carries
 * over between tests. Most tests use the match helper, whose short phases let a whole match fit
 * into a few hundred ticks.
 */
package org.ixlalin.killfeedtacz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.ixlalin.killfeedtacz.Game.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs R1-R11: match and round flow, admin and team commands, in-round rules. */
class RoundFlowTest {
    /**
     * The hub position players are expected at while the hub is on or after a match ends, as long
     * as no /cs setspawn hub has moved it; r7 moves it to 5 70 5.
     */
    private static final String HUB = "at 0.50 80.00 0.50";

    /**
     * JUnit gives each test method a new empty folder, so state and progress files written by one
     * test never reach another.
     */
    @TempDir
    Path dir;

    /** alice (op, CT, the local client) and bob (T), the players in {@code before}, short phases, then /cs start. */
    private Game match(String... before) {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob");
        game.run(before);
        // The config is set before /cs start so the match uses these short phases, warmup and
        // round lengths being in seconds (r2 shows "Round starts in 2s"). winrounds 2 ends the
        // match once one side has won two rounds, as r3 shows.
        game.run("/cs config warmup 2", "/cs config freeze 2", "/cs config buy 1", "/cs config round 10", "/cs config winrounds 2", "/cs start");
        return game;
    }

    /**
     * Turning the hub on sends hubEnabled=true and moves bob from 30 64 30 to the hub. Turning it
     * off during warmup sends everyone to the hub, and the round must not go live in the next 60
     * ticks.
     */
    @Test
    void r1HubOnOff() {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "tp bob 30 64 30");
        has(game.run("/cs hub on", "tick 1", "wait 0.3", "info bob"), "bob [net] GameStatePacket hubEnabled=true", "[info] bob mode SURVIVAL health 20.0 " + HUB);
        game.run("/cs config warmup 2", "/cs start", "tick 2");
        String out = game.run("/cs hub off", "wait 0.3", "info alice", "tick 60");
        has(out, "alice [net] GameStatePacket hubEnabled=false", "[info] alice mode SURVIVAL health 20.0 " + HUB);
        assertFalse(out.contains("Round goes live"), out);
    }

    /**
     * A start with only alice joined is refused with an AUTO TEAM banner asking for 1 to 5 players
     * per side, and bob, joined without op, gets an error; no warmup begins. With two players and
     * a 2 s warmup, the start puts alice on CT at z -6.5 and bob on T at z 6.5, each with 10000
     * money.
     */
    @Test
    void r2StartWarmupOrRefuse() {
        Game game = Game.start(dir);
        String out = game.run("join alice op", "/cs start", "join bob", "as bob /cs start", "tick 2");
        has(out, "alice [net] RoundEndPacket banner=AUTO TEAM, mvpName=, mvpReason=Need 1-5 players per side", "bob [error]");
        assertFalse(out.contains("WARMUP"), out);
        out = game.run("/cs config warmup 2", "/cs start", "tick 2", "info alice", "info bob");
        has(out, "bob [net] RoundEndPacket banner=WARMUP, mvpName=, mvpReason=Round starts in 2s", "bob [actionbar] 1 • Warmup ends",
                "[info] alice mode SURVIVAL health 20.0 at 0.50 64.00 -6.50 team CT", "alice caps {money:10000}",
                "[info] bob mode SURVIVAL health 20.0 at 0.50 64.00 6.50 team T", "bob caps {money:10000}");
    }

    /**
     * After the warmup alice's money is expected at 900. The round won when bob dies raises it to
     * 2300, while bob on the losing side gets 1800. The second round ends on time with a CT win,
     * which with winrounds 2 ends the match and sends both players to the hub.
     */
    @Test
    void r3RoundsUntilMatchEnd() {
        Game game = match("join carol");
        has(game.run("tick 45", "info alice"), "alice [actionbar] 1 • Round goes live", "alice caps {money:900}");
        has(game.run("tick 40", "wait 0.3"), "alice [actionbar] GO!", "phase=LIVE");
        has(game.run("kill bob", "tick 1", "info alice", "info bob"), "bob [net] RoundEndPacket banner=COUNTER-TERRORISTS WIN, mvpName=alice",
                "bob [title] COUNTER-TERRORISTS WIN", "alice caps {money:2300}", "bob caps {money:1800}");
        // Round two: the sides stay as they were, nobody dies, the round time (10 s) runs out and CT wins the match 2:0.
        has(game.run("tick 100", "info alice", "info bob"), "alice mode SURVIVAL health 20.0 at 0.50 64.00 -6.50 team CT", "bob mode SURVIVAL health 20.0 at 0.50 64.00 6.50 team T alive true");
        has(game.run("tick 220"), "alice [title] TIME OVER", "banner=COUNTER-TERRORISTS WIN, mvpName=alice, mvpReason=Time (TIME)",
                "bob [net] RoundEndPacket banner=MATCH COUNTER-TERRORISTS WIN", "bob [title] MATCH OVER");
        has(game.run("tick 100", "info alice", "info bob"), "[info] alice mode SURVIVAL health 20.0 " + HUB, "[info] bob mode SURVIVAL health 20.0 " + HUB);
        // (?s) lets .* span lines, and \\s* lets the JSON's line breaks and indents sit between
        // alice's name and her counters: no kills or deaths, since bob died without a killer, and
        // one win.
        assertTrue(game.file("config/killfeedtacz_hub_progress.json").matches("(?s).*\"alice\",\\s*\"totalKills\": 0,\\s*\"totalDeaths\": 0,\\s*\"totalWins\": 1.*"));
    }

    /**
     * /cs stop keeps ctScore=3 and sends bob to the hub with the hub off, while /cs reset after a
     * new start sends ctScore=0.
     */
    @Test
    void r4StopKeepsScoresResetClearsThem() {
        Game game = match();
        has(game.run("tick 2", "/cs score ct 3", "/cs stop", "wait 0.3", "info bob"), "bob [net] GameStatePacket hubEnabled=false, ctScore=3", "[info] bob mode SURVIVAL health 20.0 " + HUB);
        has(game.run("/cs start", "tick 2", "/cs reset", "wait 0.3"), "alice [net] GameStatePacket hubEnabled=false, ctScore=0");
    }

    /**
     * Worked scores: ct is set to 3 and t is raised by 2 twice to 4, then ct is set back to 1. The
     * packet after 40 more ticks must therefore show ctScore=1 and tScore=4.
     */
    @Test
    void r5Score() {
        Game game = match();
        String out = game.run("tick 2", "/cs score ct 3", "/cs score add t 2", "/cs score add t 2", "/cs score set ct 1", "tick 40", "wait 0.3");
        has(out, "alice [net] GameStatePacket hubEnabled=true, ctScore=1, tScore=4");
    }

    /**
     * Setting round to 3 and warmup to 0 is expected to store 10 and 1. An unknown key must leave
     * the state file exactly as it was, and the next start uses the stored 1 s warmup.
     */
    @Test
    void r6ConfigBoundsAndUnknownKey() {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "/cs config round 3", "/cs config warmup 0");
        String saved = game.file("config/killfeedtacz_state.json");
        has(saved, "\"warmupSeconds\": 1,", "\"roundSeconds\": 10,");
        game.run("/cs config bogus 7");
        assertEquals(saved, game.file("config/killfeedtacz_state.json"));
        has(game.run("/cs start"), "bob [net] RoundEndPacket banner=WARMUP, mvpName=, mvpReason=Round starts in 1s");
    }

    /**
     * Each setspawn stores alice's position at that moment. The start places both players on their
     * side's spawn, and the stop sends bob to the new hub at 5 70 5.
     */
    @Test
    void r7SetSpawn() {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "tp alice 20 64 20", "/cs setspawn ct", "tp alice -20 64 -20", "/cs setspawn t", "tp alice 5 70 5", "/cs setspawn hub");
        has(game.run("/cs start", "info alice", "info bob"), "alice mode SURVIVAL health 20.0 at 20.00 64.00 20.00 team CT", "bob mode SURVIVAL health 20.0 at -20.00 64.00 -20.00 team T");
        has(game.run("/cs stop", "info bob"), "bob mode SURVIVAL health 20.0 at 5.00 70.00 5.00");
    }

    /**
     * alice and b to e make five on CT, which fills that side, so f's /joinct is refused and he
     * stays a teamless spectator. /joint then puts him on the T spawn. After /joinspec, /cs team
     * auto leaves f without a team and places alice on T.
     */
    @Test
    void r8Teams() {
        Game game = Game.start(dir);
        game.run("join alice op", "join b", "join c", "join d", "join e", "join f", "/cs hub on", "/cs team join ct");
        game.run("/cs team set b ct", "/cs team set c ct", "/cs team set d ct", "/cs team set e ct");
        has(game.run("as f /joinct", "info f"), "f [net] RoundEndPacket banner=TEAM FULL, mvpName=, mvpReason=CT is full", "[info] f mode SPECTATOR health 20.0 at 0.50 64.00 0.50 team -");
        has(game.run("as f /joint", "info f"), "[info] f mode SURVIVAL health 20.0 at 0.50 64.00 6.50 team T");
        has(game.run("as f /joinspec", "/cs team auto", "info f", "info alice"), "[info] f mode SPECTATOR health 20.0 at 0.50 64.00 6.50 team -", "[info] alice mode SURVIVAL health 20.0 at 0.50 64.00 -6.50 team T");
    }

    /**
     * erin, joining two ticks after the start, is placed on CT alive with 10000 money, while
     * frank, joining later, waits in the hub as a spectator. bob leaving shows a 59 s pause on
     * alice's action bar. His return makes him a spectator of his old side, and no pause text
     * follows.
     */
    @Test
    void r9JoinAndLeaveDuringMatch() {
        Game game = match("join carol", "join dave");
        has(game.run("tick 2", "join erin", "info erin"), "[info] erin mode SURVIVAL health 20.0 at ", " team CT alive true\n[info] erin caps {money:10000}");
        has(game.run("tick 88", "join frank", "info frank"), "[info] frank mode SPECTATOR health 20.0 " + HUB + " team -");
        // Picking a side mid-round keeps him out of it until the next round.
        has(game.run("as frank /joint", "info frank"), "[info] frank mode SPECTATOR health 20.0 " + HUB + " team T");
        has(game.run("leave bob", "tick 21"), "alice [actionbar] PAUSE 59s (player disconnected)");
        String out = game.run("join bob", "info bob", "tick 40");
        has(out, "[info] bob mode SPECTATOR health 20.0 " + HUB + " team T");
        assertFalse(out.contains("PAUSE"), out);
    }

    /**
     * With only alice and bob joined, bob is the last T, so his leaving ends the round with a CT
     * win instead of a pause.
     */
    @Test
    void r9LastOfSideLeavingEndsRoundWithoutPause() {
        Game game = match();
        String out = game.run("tick 90", "leave bob", "tick 21");
        has(out, "alice [title] COUNTER-TERRORISTS WIN");
        assertFalse(out.contains("PAUSE"), out);
    }

    /**
     * After 45 ticks a teleport of alice away from the CT spawn is undone one tick later. In the
     * live round the hurt on carol is refused, bob ends at 11.0 health, and four jumps give bob
     * slowness at amplifier 0. After the stop, with the hub on, a hurt and a walk away leave bob
     * at 20 health in the hub with a GUI scale tip.
     */
    @Test
    void r10InRoundRules() {
        Game game = match("join carol", "join dave");
        has(game.run("tick 45", "tp alice 10 64 10", "tick 1", "info alice"), "[info] alice mode SURVIVAL health 20.0 at 0.50 64.00 -6.50 team CT");
        has(game.run("tick 45", "hurt carol alice 4", "give alice tacz:ak47", "hurt bob alice 10", "info bob"), "[world] carol was not hurt", "[info] bob mode SURVIVAL health 11.0");
        has(game.run("jump bob", "jump bob", "jump bob", "jump bob", "info bob"), "[info] bob effect slowness 0");
        String out = game.run("/cs stop", "/cs hub on", "hurt bob none 5", "tp bob 30 64 30", "tick 1", "info bob", "info alice");
        has(out, "[info] bob mode SURVIVAL health 20.0 " + HUB + " team -", "bob [actionbar] Tip: set GUI Scale = 2 for best HUD.", "[info] alice mode SURVIVAL health 20.0 " + HUB + " team CT");
    }

    /**
     * classic1 is set to a Glock before the start. alice, killed by bob 85 ticks in, must spectate
     * and then, 65 ticks later, be back on the CT spawn holding that Glock in slot 1.
     */
    @Test
    void r11DeadPlayerStartsNextRoundWithStartItems() {
        Game game = match("/cs configstr classic1 tacz:glock_17");
        game.run("tick 85", "kill alice bob", "tick 5");
        // The host's client (alice) is auto-respawned while the mode is on: she spectates, alive.
        has(game.run("info alice"), "[info] alice mode SPECTATOR health 20.0");
        has(game.run("tick 65", "info alice"), "[info] alice mode SURVIVAL health 20.0 at 0.50 64.00 -6.50 team CT", "alice slot 1 (held): 1 tacz:glock_17");
    }
}
