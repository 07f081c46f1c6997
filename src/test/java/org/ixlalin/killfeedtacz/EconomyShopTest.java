package org.ixlalin.killfeedtacz;

import static org.ixlalin.killfeedtacz.Game.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs E1-E5 and E8: money and stats, /money, rewards, the shop, the armor lock, pickup by key. */
class EconomyShopTest {
    // Hit points of the shop screen in GUI px (ShopScreen.layout at 854 x 480).
    private static final String HEAVY = "click 100 100", GRENADES = "click 100 124", ARMOR = "click 100 148",
            BUY = "click 718 433", KIT_CARD = "click 290 188";
    /** The screen plays this click when it sends a BuyItemPacket. */
    private static final String SENT = "alice [sound] minecraft:ui.button.click";
    private static final int GREEN = 0x88E091, RED = 0xFF6767;

    @TempDir
    Path dir;

    /** Warmup of a match: alice (CT, this client) and bob (T). */
    private Game match(String... lines) {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "/cs start", "tick 5");
        game.run(lines);
        return game;
    }

    /** Pixels of exactly this colour in a rectangle given in GUI px (frames are drawn at scale 2). */
    private static int pixels(BufferedImage img, int x0, int y0, int x1, int y1, int rgb) {
        int n = 0;
        for (int x = x0 * 2; x < x1 * 2; x++) for (int y = y0 * 2; y < y1 * 2; y++) if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }

    /** Price of the first-row card col in the shop: green when the client's money covers it, red when not. */
    /** After the line, the client's shop colours the AK ($2700) green and the M4 ($3100) red. */
    private static void affordsAkNotM4(Game game, String line) {
        game.run(line, "wait 0.3", "key B", HEAVY);
        BufferedImage img = game.frame();
        assertTrue(price(img, 0, GREEN) > 0 && price(img, 1, RED) > 0);
    }

    private static int price(BufferedImage img, int col, int rgb) {
        return pixels(img, 339 + col * 201, 72, 391 + col * 201, 84, rgb);
    }

    @Test
    void e1MoneyAndStats() {
        Game game = Game.start(dir);
        String out = game.run("join alice op", "join bob", "info bob");
        assertTrue(out.contains("bob [net] PlayerDataSyncPacket money=800, kills=0, deaths=0"), out);
        assertTrue(out.contains("bob caps {money:800} {kills:0,deaths:0,assists:0,mvp:0}"), out);
        out = game.run("kill bob alice", "kill alice", "respawn alice", "respawn bob", "info alice", "info bob");
        assertTrue(out.contains("alice caps {money:1000} {kills:1,deaths:1,assists:0,mvp:0}"), out);
        assertTrue(out.contains("bob caps {money:700} {kills:0,deaths:1,assists:0,mvp:0}"), out);
        out = game.run("leave bob", "join bob", "info bob");
        assertTrue(out.contains("bob caps {money:700} {kills:0,deaths:1,assists:0,mvp:0}"), out);
    }

    @Test
    void e2MoneyCommands() {
        Game game = match();
        assertTrue(game.run("/money set bob 500", "/money give bob 200", "info bob").contains("bob caps {money:700}"));
        assertTrue(game.run("/money take bob 5000", "info bob").contains("bob caps {money:0}"));
        String out = game.run("as bob /money set bob 1", "info bob");
        assertTrue(out.contains("bob [error]") && out.contains("bob caps {money:0}"), out);
        // The client shows alice's new balance: the shop colours the AK ($2700) green, the M4 ($3100) red.
        affordsAkNotM4(game, "/money set alice 3000");
    }

    @Test
    void e3Rewards() {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "/cs config warmup 1", "/cs config freeze 5", "/cs start", "tick 125");
        // First round: both have 900. Kill +300, headshot +100, wallbang +50; death -100.
        String out = game.run("kill bob alice tacz:headshot_through_wall", "info alice", "info bob");
        assertTrue(out.contains("alice caps {money:1350}") && out.contains("bob caps {money:800}"), out);
        // Elimination ends the round: win +1400, first loss +1000.
        out = game.run("tick 5", "info alice", "info bob");
        assertTrue(out.contains("COUNTER-TERRORISTS WIN"), out);
        assertTrue(out.contains("alice caps {money:2750}") && out.contains("bob caps {money:1800}"), out);
        // Next buy time: the client knows the $2750.
        affordsAkNotM4(game, "tick 65");
    }

    @Test
    void e4ShopBuy() {
        Game game = match("/money set alice 100", "wait 0.3", "key B");
        // The glock ($200) is selected: NO $, and nothing is sent.
        assertFalse(game.run(BUY).contains(SENT));
        assertTrue(pixels(game.frame(), 612, 396, 824, 414, 0xFF9898) > 0, "NOT ENOUGH MONEY");
        // Enter buys the glock; a second glock is OWNED; then the kit and two armor pieces, a third is FULL.
        String out = game.run("/money set alice 5000", "wait 0.3", "key ENTER", BUY, HEAVY, KIT_CARD, BUY,
                ARMOR, BUY, BUY, BUY, "info alice", "key B", "screen");
        assertEquals(4, count(out, SENT), out);
        assertTrue(out.contains("alice slot 1 (held): 1 tacz:glock_17"), out);
        assertTrue(out.contains("alice slot 3: 1 minecraft:shears"), out);
        assertTrue(out.contains("alice chest: 1 minecraft:iron_chestplate") && out.contains("alice head: 1 minecraft:iron_helmet"), out);
        assertTrue(out.contains("alice caps {money:2700}"), out);
        assertTrue(out.contains("[screen] none"), out);
    }

    @Test
    void shopGrenadeLimitAndCtOnlyKit() {
        Game game = match("give alice stick", "/cs shop addhand g2 100 grenades", "slot alice 0 stone",
                "/cs shop addhand g3 100 grenades", "slot alice 0 oak_door", "/cs shop addhand g4 100 grenades",
                "slot alice 0 stone_sword", "/cs shop addhand g5 100 grenades", "slot alice 0 empty", "wait 0.3", "key B");
        // Four different grenades are bought; the fifth shows LIMIT and is not sent.
        String out = game.run(GRENADES, BUY, "click 490 88", BUY, "click 290 138", BUY, "click 490 138", BUY, "click 290 188", BUY);
        assertEquals(4, count(out, SENT), out);
        assertTrue(pixels(game.frame(), 612, 396, 824, 414, 0xFFAA88) > 0, "GRENADE LIMIT");
        // Alice turns T before her screen knows it: the kit request is sent and the server refuses it.
        out = game.run(HEAVY, KIT_CARD, "as bob /joinct", "/joint", BUY, "info alice");
        assertEquals(1, count(out, SENT), out);
        assertTrue(out.contains("alice [actionbar] Only CT can buy defuse kit"), out);
        assertFalse(out.contains("shears"), out);
        // Once the screen knows, the kit card is gone and the button says CT.
        game.run("wait 0.3");
        BufferedImage img = game.frame();
        assertEquals(0, pixels(img, 198, 166, 391, 210, 0xE5EDF8));
        assertTrue(pixels(img, 612, 396, 824, 414, 0xFFAA88) > 0, "ONLY CT");
    }

    @Test
    void e5ArmorLock() {
        Game game = Game.start(dir);
        game.run("join alice op", "join bob", "/cs config warmup 3", "/cs start", "tick 5", "wait 0.3", "key B", ARMOR, BUY, BUY, "key B");
        // Taken off onto the cursor, each piece goes back to its slot and the cursor is left empty.
        String out = game.run("carry alice chest", "tick 1", "carry alice head", "tick 1", "info alice");
        Game.has(out, "alice chest: 1 minecraft:iron_chestplate", "alice head: 1 minecraft:iron_helmet {killfeedtacz_armor_lock:1b");
        assertFalse(out.contains("cursor"), out);
        // The first round's fresh loadout clears them for good.
        assertFalse(game.run("tick 60", "info alice").contains("iron_"));
    }

    @Test
    void e8PickupByKey() {
        Game game = match();
        // bob dies on alice's spot: his AK drops and is not picked up by touch while the mode is on.
        String out = game.run("give bob tacz:ak47", "tp bob 0.5 64 -6.5", "kill bob", "tick 45");
        assertFalse(out.contains("picked up"), out);
        // G takes it; a C4 dropped in front of alice is refused to a CT and taken by a T.
        out = game.run("key G", "give bob killfeedtacz:c4", "tp bob 0.5 64 -4.5", "drop bob", "key G", "info alice");
        assertTrue(out.contains("alice slot 0 (held): 1 tacz:ak47"), out);
        assertFalse(out.contains("c4"), out);
        out = game.run("as bob /joinct", "/joint", "tp alice 0.5 64 -6.5", "key G", "info alice");
        assertTrue(out.contains("alice slot 3: 1 killfeedtacz:c4"), out);
        // Dead, alice is a spectator: G takes nothing of what she dropped.
        out = game.run("kill alice", "tick 30", "tp alice 0.5 64 -5.5", "key G", "info alice");
        assertFalse(out.contains("alice slot"), out);
        // G pressed with the mode off is not sent once it turns on.
        out = Game.start(dir.resolve("idle")).run("join alice op", "join bob", "give bob tacz:ak47", "tp bob 0.5 64 2.5",
                "kill bob", "tick 45", "key G", "/cs hub on", "tick 2", "info alice");
        assertFalse(out.contains("alice slot"), out);
    }
}
