package org.ixlalin.killfeedtacz;

import static org.ixlalin.killfeedtacz.Game.any;
import static org.ixlalin.killfeedtacz.Game.count;
import static org.ixlalin.killfeedtacz.Game.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Kill feed (K1), death recap (K2), death sound (K3), spectating (K4), auto respawn (H3). */
class KillFeedSpectateTest {
    @TempDir
    Path dir;

    /** Name text in the feed is white; the sky behind it never is. */
    static boolean row(BufferedImage img, int i) {
        return any(img, 600, 12 + 17 * i, 854, 27 + 17 * i, c -> (c >> 16) > 0xE0 && (c >> 8 & 255) > 0xE0 && (c & 255) > 0xE0);
    }

    Game gunKill(String... extraPlayers) {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "give bob tacz:ak47");
        for (String p : extraPlayers) game.run("join " + p);
        return game;
    }

    @Test
    void k1KillFeedRow() {
        Game game = gunKill();
        String out = game.run("kill alice bob tacz:headshot", "wait 0.3");
        for (String who : new String[]{"alice", "bob"}) {
            assertTrue(out.contains(who + " [net] KillFeedPacket killerId="), out);
        }
        assertTrue(out.contains("killerName=bob, weapon=1 tacz:ak47, headshot=true, wallbang=false, victimName=alice"), out);
        BufferedImage img = game.frame();
        assertTrue(row(img, 0) && !row(img, 1));
        assertTrue(any(img, 760, 12, 854, 27, rgb(0xFF8A8A)), "headshot mark");
    }

    @Test
    void k2DeathRecap() {
        Game game = gunKill();
        game.run("kill alice bob", "wait 0.3");
        assertTrue(any(game.frame(), 300, 90, 554, 110, rgb(0xE7EFFB)), "KILLED BY box");
    }

    @Test
    void k3DeathSound() {
        Game game = gunKill("carol");
        game.run("/cs config warmup 2", "/cs config freeze 2", "/cs config buy 1", "/cs config autobomb 0", "/cs start", "tick 85");
        assertFalse(game.run("kill carol bob", "tick 2").contains("[sound]"), "another player's death is silent");
        // Once for each death of alice (here and in the next round), seen on the client's ticks.
        String sound = "alice [sound] minecraft:item.shield.break";
        assertEquals(1, count(game.run("kill alice bob", "tick 3"), sound));
        assertEquals(1, count(game.run("tick 160", "kill alice bob", "tick 3"), sound));
    }

    @Test
    void k4SpectatorFollowsAndCycles() {
        Game game = gunKill("carol", "dave");
        game.run("give dave minecraft:stick");
        IntPredicate itemName = rgb(0xD7E3F2);
        game.run("kill alice bob", "tick 1");
        assertTrue(game.run("info alice").contains("mode SPECTATOR"));
        // For 1 s (wall clock) the camera stays on the victim: no spectator box yet.
        assertFalse(any(game.frame(), 300, 452, 554, 466, rgb(0xB8B8B8)), "A / D hint");
        // With the mode off the death screen stays until the player respawns.
        assertTrue(game.run("screen").contains("DeathScreen"));
        // The tab list shows "alice | alice was slain by bob" until she respawns.
        IntPredicate white = rgb(0xFFFFFF);
        game.run("hold TAB 1");
        assertTrue(any(game.frame(), 400, 18, 520, 29, white), "death message in the tab list");
        game.run("respawn alice", "hold TAB 1");
        assertFalse(any(game.frame(), 400, 18, 520, 29, white), "gone after the respawn");
        game.run("wait 1.1");
        // bob (first alive) is followed: the box shows his held ak47; carol (next) holds nothing, dave a stick.
        assertTrue(any(game.frame(), 300, 414, 554, 434, itemName), "held item of bob");
        game.run("key D");
        BufferedImage carol = game.frame();
        assertFalse(any(carol, 300, 414, 554, 434, itemName));
        assertTrue(any(carol, 300, 434, 554, 452, rgb(0xFFFFFF)), "name box of carol");
        game.run("key A");
        assertTrue(any(game.frame(), 300, 414, 554, 434, itemName), "back on bob");
        // A and D pressed while playing (strafing) cycle nothing once alice spectates again; only
        // bob holds an item now.
        game.run("slot dave 0 empty", "/cs hub on", "/joint", "key D", "key D", "/joinspec", "tick 5");
        assertTrue(any(game.frame(), 300, 414, 554, 434, itemName), "still on bob");
    }

    @Test
    void h3AutoRespawn() {
        Game game = gunKill();
        game.run("/cs hub on", "kill alice bob");
        String out = game.run("tick 1", "screen", "info alice");
        assertTrue(out.contains("[screen] none") && out.contains("alive true"), out);
    }

    @Test
    void feedRowsNeedAGunKillByAnotherPlayerAndExpire() {
        Game game = gunKill("carol", "dave", "v1", "v2", "v3", "v4", "v5", "v6", "v7");
        game.run("give carol minecraft:stick", "give dave tacz:ak47");
        String out = game.run("kill v1 carol", "kill dave dave", "kill v2", "wait 0.3");
        assertFalse(out.contains("KillFeedPacket"), out);
        assertFalse(row(game.frame(), 0));
        for (String v : new String[]{"v3", "v4", "v5", "v6", "v7", "carol"}) game.run("kill " + v + " bob");
        game.run("wait 0.3");
        BufferedImage img = game.frame();
        assertTrue(row(img, 4) && !row(img, 5), "at most 5 rows");
        assertFalse(any(img, 300, 90, 554, 110, rgb(0xE7EFFB)), "no recap for others' deaths");
        game.run("wait 4.5");
        assertFalse(row(game.frame(), 0), "rows are gone after 4.3 s");
    }
}
