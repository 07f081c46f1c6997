/*
 * Starts a fresh game and checks that the mod registers its commands. It then checks that a
 * started match sends both players the warmup banner, puts bob on team T and reaches the freeze
 * phase 40 ticks into a 2-second warmup.
 */
package org.ixlalin.killfeedtacz;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostStartTest {
    @TempDir
    Path dir;

    @Test
    void modLoadsRegistersCommandsAndPlayersPlay() {
        Game game = Game.start(dir);
        assertTrue(game.output().contains("commands: [cs, joinct, joint, joinspec, money, rank, hubmoney]"), game.output());
        String out = game.run("join alice op", "join bob", "/cs config warmup 2", "/cs start", "tick 40");
        // The 2s in the banner comes from warmup 2.
        assertTrue(out.contains("alice [net] RoundEndPacket banner=WARMUP, mvpName=, mvpReason=Round starts in 2s"), out);
        assertTrue(out.contains("bob [net] RoundEndPacket banner=WARMUP"), out);
        assertTrue(game.run("info bob").contains("team T alive true"));
        // The mod syncs its HUD state by wall clock (every 250 ms), so a short real-time wait follows.
        assertTrue(game.run("wait 0.3").contains("phase=FREEZE"));
    }
}
