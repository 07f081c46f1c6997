/*
 * Checks admin shop and rule commands through the scripted game: catalog edits and their saving,
 * start items, ammo refill, the scope rule, and block protection in the hub. Items reach players
 * through give and slot commands, and their state is read back from info and use output. Each test
 * uses a fresh folder, and e6 starts a second game in the same folder to read the saved catalog
 * back.
 */
package org.ixlalin.killfeedtacz;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.ixlalin.killfeedtacz.Game.has;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs E6, E7, E9, E10, E11: shop catalog commands, start items, infinite ammo, scope restriction, world protection. */
class ShopAdminRulesTest {
    /**
     * The folder is new for each test but shared within one test, which e6's restart depends on.
     */
    @TempDir
    Path dir;

    /**
     * After the edits the catalog sync must list 9 entries. ak now sells tacz:m4a1, awp costs 999,
     * m4 is off and mp5 is HEAVY. Two entries, knife in LIGHT at 50 and blade in ARMOR at 60, take
     * the stone sword alice holds. Removing an unknown category gives an error instead.
     */
    @Test
    void e6ShopCatalogCommands() {
        Game game = Game.start(dir);
        String out = game.run("join alice op", "tick 1", "/cs shop item ak tacz:m4a1", "/cs shop price awp 999",
                "/cs shop enable m4 0", "/cs shop category mp5 heavy", "/cs shop remove nova",
                "/cs shop removecat grenades", "/cs shop removecat nope", "give alice minecraft:stone_sword",
                "/cs shop addhand knife 50 light", "/cs shop sethand blade armor 60", "tick 1", "/cs shop list");
        has(out, "alice [chat] Removed 2 items from GRENADES", "alice [error] Unknown category",
                "alice [net] ShopCatalogSyncPacket items=[9 entries]", "ak | HEAVY | $2700 | tacz:m4a1 | on",
                "awp | HEAVY | $999 |", "m4 | HEAVY | $3100 | tacz:m4a1 | off", "mp5 | HEAVY |",
                "knife | LIGHT | $50 | minecraft:stone_sword | on", "blade | ARMOR | $60 | minecraft:stone_sword | on");
        // Neither nova nor he may still be listed after the removals.
        assertFalse(out.contains("nova |") || out.contains("he |"), out);
        // Saved: a restarted game reads the changed catalog back.
        game = Game.start(dir);
        // In the restarted game awp keeps its 999 price and restore turns m4 back on. clear then
        // syncs 0 entries, and resetdefaults brings nova back at 1050.
        out = game.run("join alice op", "/cs shop restore m4", "/cs shop list", "/cs shop clear", "tick 1");
        has(out, "awp | HEAVY | $999 |", "m4 | HEAVY | $3100 | tacz:m4a1 | on", "ShopCatalogSyncPacket items=[0 entries]");
        has(game.run("/cs shop resetdefaults", "tick 1", "/cs shop list"), "nova | HEAVY | $1050 | tacz:nova | on");
    }

    /**
     * configstrhand is refused with an empty hand and with the unknown key nope, and accepted once
     * alice holds a stick. bob's items then include the stone sword from start_item_all and the
     * stick marked __cfg_classic1. The state file keeps the value as startItemAll.
     */
    @Test
    void e7StartItemsFromConfigAndHand() {
        Game game = Game.start(dir);
        String refusal = "alice [error] Hold item in main hand and use valid key";
        has(game.run("join alice op", "join bob", "/cs configstrhand classic1"), refusal);
        game.run("give alice minecraft:stick");
        has(game.run("/cs configstrhand nope"), refusal);
        String out = game.run("/cs configstrhand classic1", "/cs configstr start_item_all minecraft:stone_sword",
                "/cs config warmup 1", "/cs start", "tick 30", "info bob");
        has(out, "alice [chat] Saved from hand.", ": 1 minecraft:stone_sword",
                ": 1 minecraft:stick {killfeedtacz_shop_item_id:\"__cfg_classic1\"");
        has(game.file("config/killfeedtacz_state.json"), "\"startItemAll\": \"minecraft:stone_sword\"");
    }

    /**
     * The AK's DummyAmmo of 3 must become 9999 with a MaxDummyAmmo of 9999 added. The stick's
     * GunCurrentAmmoCount and its nested mag.Bullets must both become 9999.
     */
    @Test
    void e9InfiniteAmmoRefillsTags() {
        Game game = Game.start(dir);
        // A gun of the gun mod gets its ammo through its API; another tagged stack through its ammo-like tags.
        String out = game.run("join alice op", "join bob", "/cs start", "slot bob 0 tacz:ak47{DummyAmmo:3}",
                "slot bob 5 minecraft:stick{GunCurrentAmmoCount:3,mag:{Bullets:2}}", "tick 1", "info bob");
        has(out, "tacz:ak47 {DummyAmmo:9999,MaxDummyAmmo:9999}", "minecraft:stick {GunCurrentAmmoCount:9999,mag:{Bullets:9999}}");
    }

    /**
     * deny must report the restriction enabled, and allow and off must both report it disabled, on
     * consecutive lines in that order.
     */
    @Test
    void e10ScopeRestriction() {
        Game game = Game.start(dir);
        String out = game.run("join alice op", "join bob", "/cs scope status", "/cs scope deny", "/cs scope allow",
                "/cs scope off", "/cs scope status", "/cs scope on");
        has(out, "Scope restriction: ON (only AUG", "enabled.\nalice [chat] Scope restriction disabled.\nalice [chat] Scope restriction disabled.",
                "Scope restriction: OFF");
        // The server denies bob's unscoped gun; a scoped one is allowed.
        out = game.run("/cs hub on", "give bob tacz:ak47", "give alice tacz:ak47", "use bob", "slot bob 0 tacz:awp", "use bob");
        has(out, "bob used tacz:ak47 (1 clicks, 1 cancelled)", "bob used tacz:awp (1 clicks, 0 cancelled)");
        // The client still knows the restriction as on right after the server turned it off: it cancels the use key.
        out = game.run("wait 0.3", "/cs scope off", "use alice", "wait 0.3", "use alice");
        has(out, "alice used tacz:ak47 (1 clicks, 1 cancelled)\n", "alice used tacz:ak47 (1 clicks, 0 cancelled)");
    }

    /**
     * With the hub on, bob may open a door but may neither break the grass block he looks down at
     * nor place stone, while alice as op may do both. With the hub off, bob can break blocks
     * again.
     */
    @Test
    void e11WorldProtection() {
        Game game = Game.start(dir);
        String out = game.run("join alice op", "join bob", "/cs hub on", "block 0 64 1 minecraft:oak_door",
                "tp bob 0.5 64 0.5", "look bob 0 60", "use bob", "look bob 0 90", "tp bob 0.5 64 0.5", "break bob",
                "give bob minecraft:stone", "tp bob 0.5 64 0.5", "use bob",
                "tp alice 5.5 64 5.5", "look alice 0 90", "break alice", "give alice minecraft:stone", "use alice");
        has(out, "bob opened minecraft:oak_door at 0 64 1", "bob could not break minecraft:grass_block",
                "bob used minecraft:stone (1 clicks, 1 cancelled)", "alice broke minecraft:grass_block", "alice placed minecraft:stone");
        has(game.run("/cs hub off", "tp bob 0.5 64 0.5", "break bob"), "bob broke minecraft:grass_block");
    }
}
