/*
 * Renders the mode's HUD in a set-up match and checks exact colours in GUI rectangles of the
 * frame. These cover the radar, score and team strips, the phase label through warmup, buy time
 * and live, and the teammate dot, planting bar, pickup hint and round-end banner. They also cover
 * the custom Tab board in place of the vanilla list, and turning the mode off must remove both.
 */
package org.ixlalin.killfeedtacz;

import static org.ixlalin.killfeedtacz.Game.any;
import static org.ixlalin.killfeedtacz.Game.rgb;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The round HUD (H1) and the tab board (H2), checked on rendered frames (854 x 480 GUI px). */
class HudTest {
    @TempDir
    Path dir;

    /** alice and dave T, bob CT; a match in warmup. */
    Game match() {
        Game game = Game.start(dir);
        // autobomb 0 keeps the round from handing out a C4, so the one given to alice later is the
        // only bomb.
        game.run("join alice op", "join bob", "join dave", "/cs hub on", "/cs config warmup 1", "/cs config freeze 2",
                "/cs config buy 2", "/cs config autobomb 0", "/cs team set alice t", "/cs team set dave t",
                "/cs team set bob ct", "/cs start", "tick 5", "wait 0.3");
        return game;
    }

    @Test
    void h1RoundHud() {
        Game game = match();
        BufferedImage warm = game.frame();
        assertTrue(any(warm, 10, 12, 122, 124, rgb(0x95E8FF)), "radar");
        assertTrue(any(warm, 320, 8, 534, 32, rgb(0xE8EEF7)), "score");
        assertTrue(any(warm, 480, 8, 498, 32, rgb(0xA2B3C5)), "WARMUP");
        assertTrue(any(warm, 224, 8, 318, 32, rgb(0xC8946E)) && any(warm, 536, 8, 630, 32, rgb(0xC8946E)), "team strips");
        for (int color : new int[]{0xDBE5F2, 0x9FB3C9, 0xD9C07B}) assertTrue(any(warm, 10, 436, 300, 470, rgb(color)), "bottom panel");
        game.run("tick 20", "wait 0.3");
        assertTrue(any(game.frame(), 427, 8, 534, 32, rgb(0x8BE39A)), "BUY n");
        // Live: dave ahead of alice, an item on the ground next to her, alice (T) planting on site A.
        game.run("tick 40", "tp alice 0.5 64 0.5", "tp dave 0.5 64 10.5", "tp bob 1.5 64 0.5", "give bob tacz:ak47",
                "drop bob", "tp bob 3.5 64 -5", "give alice killfeedtacz:c4");
        // Short holds with 0.1 s real waits let the wall-clock HUD sync reach the client while the
        // plant is still under way.
        for (int i = 0; i < 4; i++) game.run("use alice 4", "wait 0.1");
        BufferedImage live = game.frame();
        // LIVE is checked by the label's grey leaving the WARMUP spot at x 480 to 498 and
        // appearing at 500 to 524.
        assertTrue(!any(live, 480, 8, 498, 32, rgb(0xA2B3C5)) && any(live, 500, 8, 524, 32, rgb(0xA2B3C5)), "LIVE");
        assertTrue(any(live, 60, 46, 69, 62, rgb(0x86F5B0)), "teammate ahead on the radar");
        assertTrue(any(live, 317, 402, 537, 414, rgb(0xEEF4FC)), "planting bar");
        assertTrue(any(live, 300, 426, 554, 442, rgb(0xECF5FF)), "pickup hint");
        // alice kills bob, the only CT, which ends the round for the Ts with her as MVP.
        String out = game.run("kill bob alice", "wait 0.3");
        assertTrue(out.contains("alice [net] RoundEndPacket banner=TERRORISTS WIN, mvpName=alice"), out);
        assertTrue(any(game.frame(), 200, 220, 654, 248, rgb(0xB5C4D5)), "round-end banner with its MVP line");
        game.run("/cs hub off", "wait 0.3");
        assertFalse(any(game.frame(), 0, 0, 854, 480, c -> c == 0x95E8FF || c == 0xDBE5F2 || c == 0xE8EEF7), "mode off: no HUD");
    }

    @Test
    void h2TabBoard() {
        Game game = match();
        game.run("hold TAB 5");
        BufferedImage board = game.frame();
        for (int color : new int[]{0xA8BDD3, 0x5BA8FF, 0xFF9A3D, 0x8EA1B8, 0xE5EDF7}) {
            assertTrue(any(board, 167, 34, 687, 130, rgb(color)), Integer.toHexString(color));
        }
        // One tick without the key releases Tab.
        game.run("tick 1");
        BufferedImage released = game.frame();
        assertFalse(any(released, 167, 34, 687, 130, rgb(0xA8BDD3)), "Tab let go");
        // Between the top bar and the board the vanilla list's backdrop would show.
        assertTrue(board.getRGB(800, 66) == released.getRGB(800, 66), "no vanilla list");
        game.run("/cs hub off", "wait 0.3", "hold TAB 5");
        BufferedImage vanilla = game.frame();
        // With the mode off, Tab shows the vanilla list's white text near the top and none of the
        // board's colour.
        assertTrue(any(vanilla, 327, 18, 527, 50, rgb(0xFFFFFF)) && !any(vanilla, 167, 34, 687, 130, rgb(0xA8BDD3)));
    }
}
