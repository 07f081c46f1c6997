/*
 * Plays bomb rounds through the scripted host and checks printed output and rendered frames:
 * giving the C4, radar markers, planting, defusing, exploding, dropped-bomb pickup and refusals.
 * live() builds a short live round with the site at x 20, z 20. plant() yields three lines that
 * put a player on the site looking down and holding use. lines() splits such strings so they mix
 * with other lines in one run call.
 */
package org.ixlalin.killfeedtacz;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BombTest {
    @TempDir
    Path dir;

    /** Players join (alice op, CT; bob T; carol CT; dave T), site A at 20 64 20, then the round goes live. */
    private Game live(int players, int bombSeconds, String... teams) {
        Game g = Game.start(dir);
        // Arrays.copyOf keeps the first players names, so live(2, ...) joins only alice and bob.
        g.run(Arrays.copyOf(new String[] {"join alice op", "join bob", "join carol", "join dave"}, players));
        g.run("/cs config warmup 1", "/cs config freeze 1", "/cs config buy 1", "/cs config round 60",
                "/cs config bomb " + bombSeconds, "/cs config bomb_x 20", "/cs config bomb_z 20", "/cs start");
        g.run(teams);
        g.run("tick 70");
        return g;
    }

    private static String plant(String name) {
        // Pitch 90 aims straight down, and a 90-tick hold plants where a 40-tick hold does not.
        return "tp " + name + " 20 64 20\nlook " + name + " 0 90\nuse " + name + " 90";
    }

    private static String[] lines(String... s) {
        return String.join("\n", s).split("\n");
    }

    /** The bottom-left money panel of the HUD. */
    private static int[] panel(BufferedImage img) {
        // Reads a 400 x 75 block of frame pixels at 20, 870 (GUI 10, 435 at scale 2), row-major
        // with scan width 400, so two panels compare with Arrays.equals.
        return img.getRGB(20, 870, 400, 75, null, 0, 400);
    }

    private static boolean yellowNear(BufferedImage img, int x, int y) {
        // Scans the 32 x 32 square around x, y for red > 200, green > 160 and blue < 100: 0xFFD040
        // passes, while white fails on blue.
        for (int i = x - 16; i < x + 16; i++) {
            for (int j = y - 16; j < y + 16; j++) {
                int c = img.getRGB(i, j);
                if (((c >> 16) & 255) > 200 && ((c >> 8) & 255) > 160 && (c & 255) < 100) return true;
            }
        }
        return false;
    }

    @Test
    void b1BombGive() {
        Game g = Game.start(dir);
        g.run("join alice op", "join bob", "/cs config warmup 1", "/cs start", "tick 25");
        assertTrue(g.run("info bob").contains("killfeedtacz:c4"), "autobomb gives the T a C4 at round start");
        g.run("slot bob 3 empty", "/cs bomb give");
        assertTrue(g.run("info bob").contains("killfeedtacz:c4"));
        assertFalse(g.run("info alice").contains("c4"));
    }

    @Test
    void b2SitesOnRadar() {
        Game g = Game.start(dir);
        g.run("join alice op", "/cs hub on", "tp alice 20 64 20", "/cs setspawn bomb1", "/cs config bomb2_x -20", "/cs config bomb2_z -20", "tp alice 0 64 0");
        assertTrue(g.run("wait 0.3").contains("bombSiteAX=20, bombSiteAZ=20, bombSiteBX=-20, bombSiteBZ=-20"));
        BufferedImage img = g.frame();
        // alice looks along +z (south), so +x (east) is on her left: A is ahead on the left, B behind on the right
        // of the radar centre 128,132.
        assertTrue(yellowNear(img, 82, 86), "A");
        // B mirrors A about the radar centre: A sits about 46 px left and 46 up at 82, 86, and B
        // about 46 right and 44 down at 174, 176.
        assertTrue(yellowNear(img, 174, 176), "B");
    }

    @Test
    void b3Plant() {
        Game g = live(2, 30, "/cs team set alice t", "/cs team set bob ct");
        g.run("tp alice 20 64 20", "wait 0.3");
        int[] before = panel(g.frame());
        String out = g.run(lines(plant("alice"), "tp bob 20.5 64 21.5", "look bob 180 45", "break bob", "wait 1.5"));
        assertTrue(out.contains("alice [actionbar] C4 planted at site 1: 30 s to defuse"), out);
        assertTrue(out.contains("bob [actionbar] C4 explodes in 30 s"), out);
        assertTrue(out.contains("killfeedtacz:c4_planted at 20 64 20"), out);
        assertTrue(out.contains("phase=BOMB_PLANTED, bombPlanted=true"), out);
        assertTrue(out.contains("alice [sound] minecraft:block.note_block.hat volume 0.2 pitch 0.9"), out);
        BufferedImage img = g.frame();
        int c4Box = img.getRGB(820, 88);
        assertTrue(((c4Box >> 16) & 255) > (c4Box & 255), "red C4 timer box");
        int[] after = panel(img);
        // after is read before the balance is set, so an unchanged panel at 1700 means the HUD
        // already showed 1700.
        g.run("/money set alice 1700", "wait 0.3");
        assertFalse(Arrays.equals(before, after));
        assertTrue(Arrays.equals(panel(g.frame()), after), "900 + 800 for the plant");
    }

    @Test
    void b4Defuse() {
        Game g = live(2, 30);
        // 310 ticks just pass the 300 a CT without the kit needs. With the bomb block gone, bob's
        // downward look then reaches the grass at y 63.
        String out = g.run(lines(plant("bob"), "tp alice 20.5 64 21.5", "look alice 180 45", "use alice 310", "break bob", "wait 0.3"));
        assertTrue(out.contains("alice [title] BOMB DEFUSED"), out);
        assertTrue(out.contains("mvpName=alice, mvpReason=Defused C4"), out);
        assertTrue(out.contains("bob could not break minecraft:grass_block at 20 63 20"), out);
        assertTrue(out.contains("ctScore=1, tScore=0"), out);
    }

    @Test
    void b4OneDefuserAtATime() {
        Game g = live(4, 30);
        // carol aims at the bomb as alice stops: alice's 200 ticks stay hers, carol starts from zero.
        String out = g.run(lines(plant("bob"), "tp alice 20.5 64 21.5", "look alice 180 45", "use alice 200",
                "tp carol 19.5 64 21.5", "look carol 180 45", "use carol 120", "wait 0.3"));
        // Pooled, 200 + 120 = 320 ticks would pass 300, so the missing defuse shows that progress
        // is kept per defuser.
        assertFalse(out.contains("BOMB DEFUSED"), out);
    }

    @Test
    void b5Explosion() {
        Game g = live(3, 10);
        // 210 ticks cover the 10 s (200-tick) fuse. carol stands 25 blocks south of the bomb and
        // alice 35.
        String out = g.run(lines(plant("bob"), "tp carol 20 64 45", "tp alice 20 64 55", "tick 210", "wait 0.3"));
        assertTrue(out.contains("alice [title] BOMB EXPLODED"), out);
        assertTrue(out.contains("ctScore=0, tScore=1"), out);
        assertTrue(g.run("info carol").contains("alive false"), "25 blocks away");
        assertTrue(g.run("info alice").contains("mode SURVIVAL health 20.0"), "35 blocks away");
    }

    @Test
    void b6DroppedBomb() {
        Game g = live(4, 30);
        // Clearing both Ts' slot 3 first leaves bob's drop as the only C4.
        g.run("slot bob 3 empty", "slot dave 3 empty", "slot bob 3 killfeedtacz:c4", "tp bob 20 64 20", "kill bob");
        // Two blocks north of the drop, facing south and 30 degrees down, alice presses G, and two
        // ticks let the pickup happen.
        String pickup = "tp alice 20 64 18\nlook alice 0 30\nkey G\ntick 2";
        g.run(lines(pickup));
        assertFalse(g.run("info alice").contains("c4"), "a CT cannot take it");
        g.run(lines("/cs team set alice t", pickup));
        assertTrue(g.run("info alice").contains("slot 3 (held): 1 killfeedtacz:c4"));
        assertFalse(g.run("info bob").contains("c4"));
    }

    @Test
    void plantAndDefuseRefusals() {
        Game g = live(2, 60);
        // At 30, 30 bob is 10 blocks off the site on each axis. Back on the site he keeps looking
        // down but holds use for only 40 ticks.
        String out = g.run("tp bob 30 64 30", "look bob 0 90", "use bob 90", "tp bob 20 64 20", "use bob 40", "tick 20");
        assertFalse(out.contains("planted"), "off the site, then too short a hold");
        out = g.run("use bob 90", "use bob 310", "tp alice 20.5 64 21.5", "look alice 180 45", "use alice 150", "tick 20");
        assertTrue(out.contains("C4 planted"), out);
        assertFalse(out.contains("DEFUSED"), "a T cannot defuse; a CT without the kit needs 300 ticks");
        out = g.run("slot alice 5 minecraft:shears", "use alice 150");
        assertTrue(out.contains("alice [title] BOMB DEFUSED"), "the kit takes 140 ticks");
    }
}
