// Stand-in host program: starts the mod, then plays the game from typed lines (stdin or a file).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Host {
    private final MinecraftServer server;
    private final Minecraft mc = Minecraft.m_91087_();
    private int heldKey = -1;

    public Host(Path gameDir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        FMLPaths.gameDir = gameDir.toAbsolutePath();
        EventBus.errors = e -> {
            Console.line("[host] error in a handler: " + e);
            e.printStackTrace();
        };
        List<String> mods = Loader.load(Host.class.getClassLoader());
        server = new MinecraftServer();
        ServerLifecycleHooks.current = server;
        Console.line("[host] loaded " + mods + "; commands: " + server.commands.rootNames());
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(FMLPaths.gameDir);
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!host.run(line)) break;
        }
        System.exit(0);
    }

    /** Runs one typed line; false after "quit". */
    public boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            return dispatch(line);
        } catch (RuntimeException | java.io.IOException e) {
            Console.line("[host] " + e.getMessage());
            return true;
        }
    }

    private boolean dispatch(String line) throws java.io.IOException {
        if (line.startsWith("/")) {
            command(mc.localServerPlayer(), line);
            return true;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "as" -> command(player(a[1]), line.substring(line.indexOf('/')));
            case "console" -> server.runCommand(new CommandSourceStack(server, null), line.substring(line.indexOf('/') + 1));
            case "join" -> {
                server.setOp(a[1], a.length > 2 && a[2].equals("op"));
                server.m_6846_().join(a[1]);
                server.runTasks();
            }
            case "leave" -> {
                server.m_6846_().leave(player(a[1]));
                server.runTasks();
            }
            case "give" -> give(player(a[1]), stack(a[2], a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "slot" -> slot(player(a[1]), a[2], a[3].equals("empty") ? ItemStack.f_41583_ : stack(a[3], 1));
            // A click on the slot in the inventory screen: its stack goes onto the cursor.
            case "carry" -> player(a[1]).f_36096_.m_142503_(slot(player(a[1]), a[2], ItemStack.f_41583_));
            case "drop" -> {
                ServerPlayer p = player(a[1]);
                ItemStack held = p.m_21205_();
                p.m_150109_().f_35974_.set(p.m_150109_().f_35977_, ItemStack.f_41583_);
                // The whole held stack is thrown; the game's drop key throws one item unless
                // control is held.
                p.m_36176_(held, false);
            }
            case "tp" -> player(a[1]).m_6021_(d(a[2]), d(a[3]), d(a[4]));
            case "look" -> {
                ServerPlayer p = player(a[1]);
                p.yaw = (float) d(a[2]);
                p.pitch = (float) d(a[3]);
            }
            case "hurt" -> damage(a[1], a[2], (float) d(a[3]), a.length > 4 ? a[4] : null);
            case "kill" -> damage(a[1], a.length > 2 ? a[2] : "none", Float.MAX_VALUE, a.length > 3 ? a[3] : null);
            case "use" -> use(player(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "break" -> breakBlock(player(a[1]));
            case "jump" -> MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player(a[1])));
            case "respawn" -> {
                ServerPlayer p = player(a[1]);
                if (p.m_6084_()) Console.line("[host] " + a[1] + " is alive");
                else server.m_6846_().respawn(p);
            }
            case "block" -> {
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[4]));
                server.m_129783_().m_46597_(new BlockPos(i(a[1]), i(a[2]), i(a[3])), block.m_49966_());
            }
            case "key" -> key(a[1], 1);
            case "hold" -> key(a[1], Integer.parseInt(a[2]));
            case "click" -> click(i(a[1]), i(a[2]));
            case "screen" -> printScreen();
            case "frame" -> {
                ImageIO.write(mc.renderFrame(), "png", new File(a[1]));
                Console.line("[host] frame " + a[1]);
            }
            case "tick" -> ticks(Integer.parseInt(a[1]), false);
            case "wait" -> ticks((int) Math.round(d(a[1]) * 20), true);
            case "info" -> info(player(a[1]));
            case "quit" -> {
                return false;
            }
            default -> Console.line("[host] unknown line: " + line);
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private void command(ServerPlayer player, String slashCommand) {
        if (player == null) throw new IllegalArgumentException("no player has joined");
        server.runCommand(new CommandSourceStack(server, player), slashCommand.substring(1));
    }

    /** "tacz:ak47" or "tacz:ak47{GunCurrentAmmoCount:3}". */
    private static ItemStack stack(String spec, int count) {
        int brace = spec.indexOf('{');
        ResourceLocation id = new ResourceLocation(brace < 0 ? spec : spec.substring(0, brace));
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw new IllegalArgumentException("unknown item " + id);
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), count);
        if (brace >= 0) {
            try {
                stack.m_41751_(TagParser.m_129359_(spec.substring(brace)));
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return stack;
    }

    private static void give(ServerPlayer p, ItemStack stack) {
        if (p.m_21205_().m_41619_()) p.m_150109_().f_35974_.set(p.m_150109_().f_35977_, stack);
        else if (!p.m_150109_().m_36054_(stack)) Console.line("[host] inventory full");
    }

    /** Puts the stack in the slot and gives back what was there. */
    private static ItemStack slot(ServerPlayer p, String slot, ItemStack stack) {
        return switch (slot) {
            case "head" -> p.m_150109_().f_35975_.set(3, stack);
            case "chest" -> p.m_150109_().f_35975_.set(2, stack);
            case "legs" -> p.m_150109_().f_35975_.set(1, stack);
            case "feet" -> p.m_150109_().f_35975_.set(0, stack);
            case "offhand" -> p.m_150109_().f_35976_.set(0, stack);
            default -> p.m_150109_().f_35974_.set(Integer.parseInt(slot), stack);
        };
    }

    private void damage(String victim, String attacker, float amount, String damageId) {
        ServerPlayer target = player(victim);
        ServerPlayer by = attacker.equals("none") ? null : player(attacker);
        String id = damageId != null ? damageId : by != null ? "player" : "generic";
        if (!target.hurt(new DamageSource(new DamageType(id), by, by), amount)) Console.line("[world] " + victim + " was not hurt");
        server.runTasks();
    }

    /** Holds right-click: every 4 ticks the client may cancel it, else the block looked at or the item in hand is used. */
    private void use(ServerPlayer p, int ticks) {
        int clicks = 0, cancelled = 0;
        String item = p.m_21205_().m_41720_().toString();
        for (int t = 0; t < ticks; t++) {
            if (t % 4 == 0) {
                clicks++;
                if (!interact(p)) cancelled++;
            }
            gameTick(false);
        }
        Console.line("[world] " + p.m_36316_().getName() + " used " + item + " (" + clicks + " clicks, " + cancelled + " cancelled)");
    }

    private boolean interact(ServerPlayer p) {
        if (mc.isLocal(p)) {
            boolean refused = MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true));
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(1));
            if (refused) return false;
        }
        // The reach is 5 blocks in any game mode; the game gives only 4.5 outside creative.
        HitResult hit = p.m_19907_(5.0, 0, false);
        if (hit instanceof BlockHitResult b && hit.m_6662_() == HitResult.Type.BLOCK) {
            PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(p, b.m_82425_());
            // As in the game, a cancelled click that did not return FAIL goes on to use the item in hand.
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.getCancellationResult() == InteractionResult.FAIL) return false;
                return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p));
            }
            Block block = p.m_9236_().m_8055_(b.m_82425_()).m_60734_();
            if (block instanceof DoorBlock || block instanceof TrapDoorBlock) {
                // Only a line is printed and the door's state stays as it was; in the game the
                // click opens or shuts it.
                Console.line("[world] " + p.m_36316_().getName() + " opened " + block.id + " at " + b.m_82425_());
                return true;
            }
            if (event.getUseItem() == Event.Result.DENY) return false;
            if (p.m_21205_().m_41720_() instanceof BlockItem item) {
                if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(b.before(), p))) return false;
                // The spot is written with no check that it is free; the game refuses to place
                // into a block that cannot be replaced.
                p.m_9236_().m_46597_(b.before(), item.getBlock().m_49966_());
                // The stack shrinks by one in every game mode; the game leaves it whole in
                // creative.
                p.m_21205_().m_41764_(p.m_21205_().m_41613_() - 1);
                Console.line("[world] " + p.m_36316_().getName() + " placed " + item.getBlock().id + " at " + b.before());
                return true;
            }
        }
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p));
    }

    private void breakBlock(ServerPlayer p) {
        HitResult hit = p.m_19907_(5.0, 0, false);
        if (!(hit instanceof BlockHitResult b) || hit.m_6662_() != HitResult.Type.BLOCK) {
            Console.line("[world] nothing to break");
            return;
        }
        Block block = p.m_9236_().m_8055_(b.m_82425_()).m_60734_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(b.m_82425_(), p))) {
            Console.line("[world] " + p.m_36316_().getName() + " could not break " + block.id + " at " + b.m_82425_());
            return;
        }
        // The block goes at once, with no mining time and no dropped item, unlike survival play in
        // the game.
        p.m_9236_().m_46597_(b.m_82425_(), Blocks.f_50016_.m_49966_());
        Console.line("[world] " + p.m_36316_().getName() + " broke " + block.id + " at " + b.m_82425_());
    }

    /** Press: the key mappings of that key get a click (or the open screen gets the key) and the raw key reads as down. */
    private void key(String name, int ticks) {
        int code = keyCode(name);
        letGo();
        InputConstants.HELD.add(code);
        if (mc.f_91080_ != null) mc.f_91080_.m_7933_(code, 0, 0);
        else for (KeyMapping k : KeyMapping.ALL) if (k.key() == code) k.press();
        for (KeyMapping k : KeyMapping.ALL) if (k.key() == code) k.setHeld(true);
        ticks(ticks, false);
        heldKey = code;
    }

    /** A key is let go before the next tick or key, so a frame drawn right after `hold` still sees it down. */
    private void letGo() {
        if (heldKey < 0) return;
        InputConstants.HELD.remove(heldKey);
        for (KeyMapping k : KeyMapping.ALL) if (k.key() == heldKey) k.setHeld(false);
        heldKey = -1;
    }

    /** GLFW key codes by name (read from a table: loading GLFW itself would need its native library). */
    private static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return n.charAt(0);
        int i = List.of("ESCAPE", "ENTER", "TAB", "BACKSPACE").indexOf(n);
        if (i >= 0) return 256 + i;
        return switch (n) {
            case "SPACE" -> 32;
            case "KP_ENTER" -> 335;
            case "LEFT_SHIFT" -> 340;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    private void click(int x, int y) {
        mc.mouseX = x;
        mc.mouseY = y;
        if (mc.f_91080_ == null) return;
        mc.f_91080_.m_6375_(x, y, 0);
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, 0);
        gameTick(false);
    }

    private void printScreen() {
        if (mc.f_91080_ == null) {
            Console.line("[screen] none");
            return;
        }
        Console.line("[screen] " + mc.f_91080_.getClass().getSimpleName() + " \"" + mc.f_91080_.getTitle().getString() + "\"");
        for (Button b : mc.f_91080_.widgets()) {
            Console.line("[screen] button \"" + b.label().getString() + "\" at " + b.x() + " " + b.y() + " size " + b.width() + " " + b.height());
        }
    }

    private void ticks(int n, boolean realTime) {
        for (int t = 0; t < n; t++) gameTick(realTime);
    }

    private void gameTick(boolean realTime) {
        long start = System.nanoTime();
        letGo();
        // Server and client tick one after the other on this thread; the game runs its integrated
        // server on a thread of its own.
        server.tick();
        mc.tick();
        if (!realTime) return;
        long left = 50_000_000L - (System.nanoTime() - start);
        if (left > 0) {
            try {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void info(ServerPlayer p) {
        String name = p.m_36316_().getName();
        Console.line(String.format(Locale.ROOT, "[info] %s mode %s health %.1f at %s team %s alive %s", name, p.f_8941_.m_9290_(),
                p.health(), p.m_20182_(), p.m_5647_() == null ? "-" : p.m_5647_().m_5758_(), p.m_6084_()));
        List<String> slots = List.of("feet", "legs", "chest", "head");
        for (int i = 0; i < 36; i++) {
            ItemStack s = p.m_150109_().f_35974_.get(i);
            if (!s.m_41619_()) Console.line("[info] " + name + " slot " + i + (i == p.m_150109_().f_35977_ ? " (held)" : "") + ": " + s);
        }
        for (int i = 0; i < 4; i++) {
            ItemStack s = p.m_150109_().f_35975_.get(i);
            if (!s.m_41619_()) Console.line("[info] " + name + " " + slots.get(i) + ": " + s);
        }
        if (!p.m_150109_().f_35976_.get(0).m_41619_()) Console.line("[info] " + name + " offhand: " + p.m_150109_().f_35976_.get(0));
        if (!p.f_36096_.m_142621_().m_41619_()) Console.line("[info] " + name + " cursor: " + p.f_36096_.m_142621_());
        p.effects.forEach(e -> Console.line("[info] " + name + " effect " + e));
        for (Entity e : p.m_9236_().entities()) {
            if (e instanceof Player || e.m_213877_() || e.m_20280_(p) > 100) continue;
            Console.line("[info] " + name + " near " + e.getClass().getSimpleName() + (e.customName() == null ? "" : " \"" + e.customName().getString() + "\"")
                    + " at " + e.m_20182_() + " tags " + new java.util.TreeSet<>(e.m_19880_()));
        }
        StringBuilder caps = new StringBuilder();
        for (var c : p.capabilityProviders()) if (c instanceof ICapabilitySerializable<?> s) caps.append(' ').append(s.serializeNBT());
        if (!caps.isEmpty()) Console.line("[info] " + name + " caps" + caps);
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private static int i(String s) { return Integer.parseInt(s); }
}
