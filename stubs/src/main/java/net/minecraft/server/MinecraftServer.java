// Stand-in for Minecraft's MinecraftServer: one level, the scoreboard, game rules, players, commands and ticks.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList players = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameRules rules = new GameRules();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final Set<String> ops = new HashSet<>();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
    }

    public PlayerList m_6846_() { return players; }
    public ServerLevel m_129783_() { return overworld; }
    /**
     * Only the overworld here; Minecraft also lists the nether and the end.
     */
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public Scoreboard m_129896_() { return scoreboard; }
    public GameRules m_129900_() { return rules; }
    public void execute(Runnable task) { tasks.add(task); }

    public void setOp(String name, boolean op) {
        if (op) ops.add(name.toLowerCase()); else ops.remove(name.toLowerCase());
    }

    public boolean isOp(String name) { return ops.contains(name.toLowerCase()); }

    public void runTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    /** One server tick: START, each player (with its PlayerTickEvents), the other entities, END, then queued tasks. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerPlayer p : List.copyOf(players.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        overworld.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runTasks();
    }

    /** Runs a command line (without the slash); errors go back to the source as failures. */
    public void runCommand(CommandSourceStack source, String command) {
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        runTasks();
    }
}
