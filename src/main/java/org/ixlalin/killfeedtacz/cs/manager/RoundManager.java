/*
 * Runs a round-based two-team shooter match on a Minecraft server through Forge event handlers.
 * The constructor stores itself in INSTANCE, and the static entry points used elsewhere reach that
 * one manager. onServerTick drives the match each tick through warmup, freeze with buy time, live,
 * bomb planted and round end, then a five-second match end that returns everyone to the hub.
 * Settings live in static fields: setConfig, setConfigString and setSpawnFromPlayer change them,
 * persistConfig saves them through CsPersistentConfig, and the constructor reads them back. Shop
 * purchases, start items and pickups share one set of category rules (categoryForStack,
 * canAcquireCategoryItem) and finish in arrangeLoadoutSlots, which rebuilds the hotbar. TaCZ gun
 * and aim methods are found by reflection and cached.
 */
package org.ixlalin.killfeedtacz.cs.manager;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.ixlalin.killfeedtacz.cs.CsConstants;
import org.ixlalin.killfeedtacz.cs.RoundEndReason;
import org.ixlalin.killfeedtacz.cs.RoundPhase;
import org.ixlalin.killfeedtacz.cs.capability.CapabilityHandler;
import org.ixlalin.killfeedtacz.cs.capability.IMoney;
import org.ixlalin.killfeedtacz.cs.capability.IPlayerStats;
import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.cs.network.packet.GameStatePacket;
import org.ixlalin.killfeedtacz.cs.network.packet.RoundEndPacket;
import org.ixlalin.killfeedtacz.cs.network.packet.ShopCatalogSyncPacket;
import org.ixlalin.killfeedtacz.cs.shop.ShopCatalog;
import org.ixlalin.killfeedtacz.cs.shop.ShopCategory;
import org.ixlalin.killfeedtacz.cs.shop.ShopItemDef;
import org.ixlalin.killfeedtacz.server.SpectatorEnforcer;

public class RoundManager {

    /**
     * Set by the constructor, so the most recently built manager is the one every static entry
     * point acts on. Until one exists, those entry points return at once and getPhase reports
     * FREEZE.
     */
    private static RoundManager INSTANCE;

    /**
     * Holds bomb carrier, plant, defuse and timer state. It is ticked once per server tick while
     * the hub is enabled, and endRound and stopToHub clear it.
     */
    private final BombManager bombManager = new BombManager();

    private RoundPhase phase = RoundPhase.FREEZE;

    /**
     * Ticks left in the current phase. It drops by one per server tick, so 20 ticks are one second
     * and the starting 20 * 20 is twenty seconds. syncHud and announcePhaseCountdown read it as
     * whole seconds.
     */
    private int phaseTicks = 20 * 20;

    private int ctScore;

    private int tScore;

    /**
     * Consecutive rounds lost by CT, capped at 3 in endRound. It is used both for the loss payout
     * and as an index into CsConstants.LOSE_STREAK in syncHud.
     */
    private int ctLoseStreak;

    private int tLoseStreak;

    /**
     * Buy time left in the freeze phase. buy refuses with "Buy Time ended" once it reaches zero in
     * FREEZE, and movement is only locked while it is positive.
     */
    private int buyTicks;

    /**
     * Wall-clock milliseconds of the last HUD and scoreboard push. Every push is throttled to at
     * most one per 250 ms, whatever the tick rate.
     */
    private long lastSync;

    private boolean matchRunning;

    /**
     * Set by beginMatchEnd, which also clears matchRunning. While it is set, the tick loop only
     * counts matchEndTicks down and then sends everyone to the hub.
     */
    private boolean matchEnding;

    private int matchEndTicks;

    /**
     * Set when forceStartRound begins a match and cleared at the end of startRound. Only the first
     * round after warmup therefore resets money to 900 and gives a fresh loadout to every player,
     * survivors included.
     */
    private boolean firstRoundMoneyPending;

    /**
     * Master switch. When false, the tick handler only syncs the shop catalog and the HUD, and
     * most event handlers return at once. It is static, so it is shared by every instance and
     * survives a new one.
     */
    private static boolean hubEnabled = false;

    /**
     * Position each side member is pinned to during buy time and during a disconnect pause.
     * enforceFreeze fills a missing entry from where the player currently stands.
     */
    private final Map<UUID, Vec3> freezeAnchors = new HashMap<>();

    /**
     * Milliseconds of the last team-selection prompt per player, used to keep prompts at least 4
     * seconds apart.
     */
    private final Map<UUID, Long> teamPromptTime = new HashMap<>();

    /**
     * Side members who logged out during FREEZE, LIVE or BOMB_PLANTED. On rejoining mid-match they
     * are charged a death and their inventory is emptied.
     */
    private final Set<UUID> disconnectedDuringMatch = new HashSet<>();

    /**
     * Value of serverTickCounter at each player's last jump, paired with jumpFatigue; both maps
     * are emptied when warmup starts and when players return to the hub.
     */
    private final Map<UUID, Integer> lastJumpTick = new HashMap<>();

    private final Map<UUID, Integer> jumpFatigue = new HashMap<>();

    /**
     * Markers so that each countdown second, bomb timer second and clutch state is announced only
     * once. Integer.MIN_VALUE and -1 mean nothing has been announced yet.
     */
    private RoundPhase lastCountdownPhase = null;

    private int lastCountdownSecond = Integer.MIN_VALUE;

    private int lastBombActionSecond = Integer.MIN_VALUE;

    private int lastClutchSignature = -1;

    /**
     * A disconnect pause suspends the phase clock for up to disconnectPauseTicks. It is cleared
     * early when disconnectPausePlayer logs back in or a new round starts.
     */
    private boolean disconnectPauseActive;

    private int disconnectPauseTicks;

    private UUID disconnectPausePlayer;

    /**
     * Counts END-phase server ticks that have at least one player online. The jump-fatigue window
     * and the hub tip interval are measured against it, not against phaseTicks.
     */
    private int serverTickCounter;

    /**
     * Tick at which each player may next see the GUI-scale tip. Entries for players who went
     * offline are dropped each time the tip runs.
     */
    private final Map<UUID, Integer> nextHubGuiTipTick = new HashMap<>();

    /**
     * Catalog version last sent to each online player. Entries for players who leave are pruned,
     * so a rejoining player gets the full catalog again on their first tick.
     */
    private final Map<UUID, Integer> lastShopSyncVersion = new HashMap<>();

    /**
     * Timings are in seconds, seeded from CsConstants and overwritten by loadPersistentState and
     * setConfig. Each one takes effect at the next phase transition that reads it, not in the
     * phase already running.
     */
    private static int cfgMr = CsConstants.MR;

    private static int cfgWarmupSeconds = CsConstants.WARMUP_SECONDS;

    private static int cfgFreezeSeconds = CsConstants.FREEZE_SECONDS;

    private static int cfgBuySeconds = CsConstants.BUY_SECONDS;

    private static int cfgRoundSeconds = CsConstants.ROUND_SECONDS;

    private static int cfgBombSeconds = CsConstants.BOMB_SECONDS;

    /**
     * Flags stored as 0 or 1 in the saved config. bomb_enabled gates planting, defusing, the HUD
     * bomb fields and bomb drops on death; autobomb gates handing the bomb out at round start.
     */
    private static boolean cfgBombEnabled = true;

    private static boolean cfgGiveBombAtRoundStart = true;

    private static boolean cfgAutoRespawnRoundStart = true;

    private static boolean cfgScopeRestrictionEnabled = true;

    /**
     * Rounds a side needs to win the match. endRound checks it before cfgMr, so a score that
     * reaches both values ends the match rather than resetting the scores.
     */
    private static int cfgWinRounds = 9;

    /**
     * Block coordinates of the two bomb sites. They are pushed to BombManager.setSitePoint
     * whenever they change, and x and z go out to clients in every GameStatePacket.
     */
    private static int cfgBombX = 0;

    private static int cfgBombY = 64;

    private static int cfgBombZ = 0;

    private static int cfgBomb2X = 10;

    private static int cfgBomb2Y = 64;

    private static int cfgBomb2Z = 0;

    /**
     * Base spawn points for each side; spreadSpawn places further team members on a ring around
     * them.
     */
    private static double spawnTX = 0.5;

    private static double spawnTY = 64;

    private static double spawnTZ = 6.5;

    private static double spawnCTX = 0.5;

    private static double spawnCTY = 64;

    private static double spawnCTZ = -6.5;

    /**
     * Hub point in the overworld. stopToHub, finishMatchToHub, enforceIdleHubState and mid-round
     * joiners are all teleported here.
     */
    private static double hubX = 0.5;

    private static double hubY = 80;

    private static double hubZ = 0.5;

    /**
     * Normalised item references for the start loadout. Each is empty for none, "shop:<id>" for a
     * catalog entry, or a namespaced registry id, as produced by normalizeItemId.
     */
    private static String cfgStartItemAll = "";

    private static String cfgStartItemT = "";

    private static String cfgStartItemCT = "";

    private static String cfgClassic1 = "";

    private static String cfgClassic2 = "";

    private static String cfgClassic3 = "";

    /**
     * The item treated as an ammo box. It cannot be bought or given at start, is removed by
     * arrangeLoadoutSlots, and is never dropped on death. loadPersistentState restores this id
     * when the saved value is blank.
     */
    private static String cfgAmmoBox = "tacz:creative_ammo_box";

    /**
     * NBT keys written on stacks. The category tag lets categoryForStack skip the catalog lookup.
     * The shop item id lets two copies of one shop entry compare equal despite other tag changes.
     * The knife flag marks a stack as a knife whatever its id.
     */
    private static final String SHOP_CATEGORY_TAG = "killfeedtacz_shop_category";

    private static final String SHOP_ITEM_ID_TAG = "killfeedtacz_shop_item_id";

    private static final String KNIFE_HINT_TAG = "killfeedtacz_knife";

    /**
     * Grenade cap. It is checked before a buy or pickup and enforced again when
     * arrangeLoadoutSlots drops the excess.
     */
    private static final int MAX_GRENADES = 4;

    /**
     * Fixed hotbar slots for the heavy weapon, light weapon, knife, and bomb or defuse kit.
     * arrangeLoadoutSlots fills these first and keeps every other item out of them.
     */
    private static final int SLOT_HEAVY = 0;

    private static final int SLOT_LIGHT = 1;

    private static final int SLOT_KNIFE = 2;

    private static final int SLOT_UTILITY = 3;

    /**
     * Exact key names that refillAmmoTag raises to at least INFINITE_AMMO_VALUE wherever they hold
     * a number, at any nesting depth.
     */
    private static final String[] AMMO_KEYS = {
        "ammo",
        "Ammo",
        "ammoCount",
        "AmmoCount",
        "currentAmmo",
        "CurrentAmmo",
        "mag",
        "Mag",
        "magazine",
        "Magazine",
        "bullets",
        "Bullets",
        "clip",
        "Clip",
        "loadedAmmo",
        "LoadedAmmo",
        "reserveAmmo",
        "ReserveAmmo"
    };

    /**
     * Lower-case substrings that make a key ammo-like. refillAmmoTag uses them for numeric keys
     * and collectAmmoIdsFromTag for string keys holding item ids; for example "MagSize" matches
     * through "mag".
     */
    private static final String[] AMMO_HINTS = {
        "ammo", "bullet", "cartridge", "shell", "mag", "clip", "reserve", "loaded"
    };

    /**
     * Value written into every ammo field and reflective ammo setter. refillAmmoTag keeps any
     * larger value already present.
     */
    private static final int INFINITE_AMMO_VALUE = 9999;

    /**
     * 20 * 25 = 500 ticks, so a player sees the GUI-scale tip at most every 25 seconds while in
     * the idle hub.
     */
    private static final int HUB_GUI_HINT_INTERVAL_TICKS = 20 * 25;

    /**
     * Substrings of an item id, or of its shop item id, that allow aiming while scope restriction
     * is on. For example an id containing "ssg" may scope and one containing only "ak" may not.
     */
    private static final String[] SCOPE_ALLOWED_HINTS = {
        "aug",
        "awp",
        "sniper",
        "ssg",
        "scout",
        "m24",
        "m40",
        "m82",
        "m95",
        "m107",
        "barrett",
        "dragunov",
        "svd",
        "sv98",
        "mosin",
        "kar98",
        "l96",
        "intervention"
    };

    /**
     * Reflection results per item class, unsupported ones included, so each class is searched only
     * once.
     */
    private static final Map<Class<?>, TaczGunApiAccess> TACZ_GUN_API_CACHE = new HashMap<>();

    private static TaczAimApiAccess taczAimApiAccess = null;

    private static Class<?> taczIGunClass = null;

    /**
     * Kept apart from taczIGunClass because null is a valid resolved result when the interface is
     * absent; the flag stops the lookup from repeating.
     */
    private static boolean taczIGunClassResolved = false;

    /**
     * Registers itself as the shared instance before loading. It then has hub progress loaded and
     * reads the saved config, which overwrites the static defaults and replaces the shop catalog
     * when saved entries exist.
     */
    public RoundManager() {
        INSTANCE = this;

        HubProgressManager.ensureLoaded();
        loadPersistentState();
    }

    public static void handleShopBuy(ServerPlayer player, String itemId) {
        if (INSTANCE != null) INSTANCE.buy(player, itemId);
    }

    /**
     * Turns the hub on and auto-assigns teams. Warmup starts only when each side has 1 to 5
     * non-spectators; otherwise every player gets an "AUTO TEAM" notice and the match stays
     * stopped while hubEnabled remains on. For example 3 CT and 0 T fails, while 3 CT and 2 T
     * starts.
     */
    public static void forceStartRound() {
        if (INSTANCE == null) return;

        hubEnabled = true;
        List<ServerPlayer> players = INSTANCE.getPlayers();
        INSTANCE.autoAssignTeams(players);

        int ct = 0;
        int t = 0;
        for (ServerPlayer p : players) {
            if (p.m_5833_()) continue;

            if (isCt(p)) ct++; else if (isT(p)) t++;
        }

        if(ct == 0 || t == 0 || ct > 5 || t > 5 || ct + t > 10) {
            for (ServerPlayer p : players) {
                CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new RoundEndPacket("AUTO TEAM", "", "Need 1-5 players per side"));
            }
            INSTANCE.matchRunning = false;
            INSTANCE.matchEnding = false;

            return;
        }

        // firstRoundMoneyPending makes the first round after warmup replace warmup's 10000 with
        // 900 and hand out fresh loadouts.
        INSTANCE.matchRunning = true;
        INSTANCE.matchEnding = false;
        INSTANCE.firstRoundMoneyPending = true;

        INSTANCE.startWarmup(players);
    }

    /**
     * Clears round bookkeeping and sends everyone to the hub through stopToHub, which also turns
     * hubEnabled off. Scores are kept; resetMatch clears them before calling this.
     */
    public static void stopMatch() {
        if (INSTANCE == null) return;

        List<ServerPlayer> players = INSTANCE.getPlayers();
        INSTANCE.matchRunning = false;
        INSTANCE.matchEnding = false;
        INSTANCE.matchEndTicks = 0;
        INSTANCE.firstRoundMoneyPending = false;
        INSTANCE.phase = RoundPhase.FREEZE;
        INSTANCE.phaseTicks = 0;
        INSTANCE.buyTicks = 0;

        INSTANCE.freezeAnchors.clear();
        INSTANCE.teamPromptTime.clear();

        INSTANCE.lastCountdownPhase = null;
        INSTANCE.lastCountdownSecond = Integer.MIN_VALUE;
        INSTANCE.lastBombActionSecond = Integer.MIN_VALUE;
        INSTANCE.lastClutchSignature = -1;

        INSTANCE.stopToHub(players);
    }

    public static void resetMatch() {
        if (INSTANCE == null) return;

        INSTANCE.ctScore = 0;
        INSTANCE.tScore = 0;
        INSTANCE.ctLoseStreak = 0;
        INSTANCE.tLoseStreak = 0;
        INSTANCE.firstRoundMoneyPending = false;

        stopMatch();
    }

    /**
     * Turning the hub on hides vanilla death messages but does not start a match. Turning it off
     * restores the messages and stops any match, which also sends players to the hub.
     */
    public static void setHubEnabled(boolean enabled) {
        hubEnabled = enabled;

        if (enabled && INSTANCE != null) setShowDeathMessages(INSTANCE.getPlayers(), false);

        if (!enabled) {
            if (INSTANCE != null) setShowDeathMessages(INSTANCE.getPlayers(), true);

            stopMatch();
        }
    }

    public static boolean isHubEnabled() {
        return hubEnabled;
    }

    public static RoundPhase getPhase() {
        return INSTANCE == null ? RoundPhase.FREEZE : INSTANCE.phase;
    }

    public static void persistConfig() {
        if (INSTANCE != null) INSTANCE.savePersistentState();
    }

    public static void setScopeRestrictionEnabled(boolean enabled) {
        cfgScopeRestrictionEnabled = enabled;
        persistConfig();
    }

    public static boolean isScopeRestrictionEnabled() {
        return cfgScopeRestrictionEnabled;
    }

    /**
     * The side is matched case-insensitively against "ct" and "t", and any other value changes
     * nothing. Negative values are stored as 0.
     */
    public static void setScore(String side, int value) {
        if (INSTANCE == null) return;

        if ("ct".equalsIgnoreCase(side)) INSTANCE.ctScore = Math.max(0, value);
        if ("t".equalsIgnoreCase(side)) INSTANCE.tScore = Math.max(0, value);
    }

    /**
     * The sum is clamped at zero; for example a CT score of 2 with value -5 becomes 0, not -3.
     */
    public static void addScore(String side, int value) {
        if (INSTANCE == null) return;

        if ("ct".equalsIgnoreCase(side)) INSTANCE.ctScore = Math.max(0, INSTANCE.ctScore + value);
        if ("t".equalsIgnoreCase(side)) INSTANCE.tScore = Math.max(0, INSTANCE.tScore + value);
    }

    /**
     * Each key updates at most one setting with its own floor: mr, warmup, freeze, buy and
     * winrounds are at least 1, and round and bomb at least 10. Flags treat any non-zero value as
     * true. An unknown key changes nothing, yet the bomb duration and both site points are
     * re-pushed and the config is still saved.
     */
    public static void setConfig(String key, int value) {
        if ("mr".equalsIgnoreCase(key)) cfgMr = Math.max(1, value);
        if ("warmup".equalsIgnoreCase(key)) cfgWarmupSeconds = Math.max(1, value);
        if ("freeze".equalsIgnoreCase(key)) cfgFreezeSeconds = Math.max(1, value);
        if ("buy".equalsIgnoreCase(key)) cfgBuySeconds = Math.max(1, value);
        if ("round".equalsIgnoreCase(key)) cfgRoundSeconds = Math.max(10, value);
        if ("bomb".equalsIgnoreCase(key)) cfgBombSeconds = Math.max(10, value);
        if ("winrounds".equalsIgnoreCase(key)) cfgWinRounds = Math.max(1, value);
        if ("bomb_enabled".equalsIgnoreCase(key)) cfgBombEnabled = value != 0;
        if ("bomb_x".equalsIgnoreCase(key)) cfgBombX = value;
        if ("bomb_y".equalsIgnoreCase(key)) cfgBombY = value;
        if ("bomb_z".equalsIgnoreCase(key)) cfgBombZ = value;
        if ("bomb2_x".equalsIgnoreCase(key)) cfgBomb2X = value;
        if ("bomb2_y".equalsIgnoreCase(key)) cfgBomb2Y = value;
        if ("bomb2_z".equalsIgnoreCase(key)) cfgBomb2Z = value;
        if ("autobomb".equalsIgnoreCase(key)) cfgGiveBombAtRoundStart = value != 0;
        if ("autorespawn".equalsIgnoreCase(key)) cfgAutoRespawnRoundStart = value != 0;
        if ("scope_restrict".equalsIgnoreCase(key)) cfgScopeRestrictionEnabled = value != 0;

        BombManager.setBombDurationSeconds(cfgBombSeconds);
        BombManager.setSitePoint(1, new BlockPos(cfgBombX, cfgBombY, cfgBombZ));
        BombManager.setSitePoint(2, new BlockPos(cfgBomb2X, cfgBomb2Y, cfgBomb2Z));
        // Plant and defuse timings live only in BombManager; savePersistentState reads them back
        // through its getters.
        if ("plant".equalsIgnoreCase(key) || "defuse".equalsIgnoreCase(key) || "defusekit".equalsIgnoreCase(key)) BombManager.setTiming(key, value);

        persistConfig();
    }

    /**
     * Values pass through normalizeItemId, so "none" or a blank value clears the setting. Unknown
     * keys change nothing but still trigger a save.
     */
    public static void setConfigString(String key, String value) {
        if ("start_item_all".equalsIgnoreCase(key)) cfgStartItemAll = normalizeItemId(value);
        if ("start_item_t".equalsIgnoreCase(key)) cfgStartItemT = normalizeItemId(value);
        if ("start_item_ct".equalsIgnoreCase(key)) cfgStartItemCT = normalizeItemId(value);
        if ("classic1".equalsIgnoreCase(key)) cfgClassic1 = normalizeItemId(value);
        if ("classic2".equalsIgnoreCase(key)) cfgClassic2 = normalizeItemId(value);
        if ("classic3".equalsIgnoreCase(key)) cfgClassic3 = normalizeItemId(value);
        if ("ammo_box".equalsIgnoreCase(key)) cfgAmmoBox = normalizeItemId(value);

        persistConfig();
    }

    /**
     * Returns false when there is no instance, no player or key, an unknown key, or an empty hand.
     * The ammo_box key stores only the held item's registry id, so any stack of that item counts;
     * every other key stores the whole held stack as a template.
     */
    public static boolean setConfigStringFromHand(String key, ServerPlayer player) {
        if (INSTANCE == null || player == null || key == null) return false;
        String normalizedKey = key.toLowerCase(Locale.ROOT);

        if (!isStartItemKey(normalizedKey)) return false;

        ItemStack hand = player.m_21205_();

        if (hand.m_41619_()) return false;

        if ("ammo_box".equals(normalizedKey)) {
            ResourceLocation rid = hand.m_41720_().m_204114_().m_205785_().m_135782_();
            setConfigString(normalizedKey, rid.toString());

            return true;
        }

        // A held stack whose category cannot be found is filed as LIGHT in its template.
        ShopCategory cat = categoryForStack(hand);
        if (cat == null) cat = ShopCategory.LIGHT;

        // The held stack is stored as a hidden shop template and referenced by id.
        String hiddenId = "__cfg_" + normalizedKey;
        ShopCatalog.upsertTemplateFromHand(hiddenId, cat, hand);

        setConfigString(normalizedKey, "shop:" + hiddenId);

        return true;
    }

    /**
     * Same key set as setConfigString's item keys; only these can be taken from the hand.
     */
    private static boolean isStartItemKey(String key) {
        return "start_item_all".equalsIgnoreCase(key) || "start_item_t".equalsIgnoreCase(key) || "start_item_ct".equalsIgnoreCase(key) || "classic1".equalsIgnoreCase(key) || "classic2".equalsIgnoreCase(key) || "classic3".equalsIgnoreCase(key) || "ammo_box".equalsIgnoreCase(key);
    }

    /**
     * t, ct and hub take the player's exact coordinates. bomb1 and bomb2 take the block position
     * the player stands in and update BombManager at once. Unknown keys change nothing but still
     * save the config.
     */
    public static void setSpawnFromPlayer(String key, ServerPlayer player) {
        if (INSTANCE == null || player == null) return;

        if ("t".equalsIgnoreCase(key)) {
            spawnTX = player.m_20185_();
            spawnTY = player.m_20186_();
            spawnTZ = player.m_20189_();
        } else if ("ct".equalsIgnoreCase(key)) {
            spawnCTX = player.m_20185_();
            spawnCTY = player.m_20186_();
            spawnCTZ = player.m_20189_();
        } else if ("hub".equalsIgnoreCase(key)) {
            hubX = player.m_20185_();
            hubY = player.m_20186_();
            hubZ = player.m_20189_();
        } else if ("bomb1".equalsIgnoreCase(key)) {
            cfgBombX = player.m_20183_().m_123341_();
            cfgBombY = player.m_20183_().m_123342_();
            cfgBombZ = player.m_20183_().m_123343_();
            BombManager.setSitePoint(1, new BlockPos(cfgBombX, cfgBombY, cfgBombZ));
        } else if ("bomb2".equalsIgnoreCase(key)) {
            cfgBomb2X = player.m_20183_().m_123341_();
            cfgBomb2Y = player.m_20183_().m_123342_();
            cfgBomb2Z = player.m_20183_().m_123343_();
            BombManager.setSitePoint(2, new BlockPos(cfgBomb2X, cfgBomb2Y, cfgBomb2Z));
        }

        persistConfig();
    }

    public static void handlePickupByKey(ServerPlayer player, int entityId) {
        if (INSTANCE != null) INSTANCE.pickupByKey(player, entityId);
    }

    /**
     * Removes the bomb from everyone in the list and gives it to a random T among them. Every
     * listed player's hotbar is then rearranged, so the new carrier gets the bomb in the utility
     * slot.
     */
    public static void giveBombRandomT(List<ServerPlayer> players) {
        if (INSTANCE == null) return;

        List<ServerPlayer> attackers = new ArrayList<>();
        for (ServerPlayer p : players) if (isT(p)) attackers.add(p);

        INSTANCE.bombManager.clearBombFromPlayers(players);
        INSTANCE.bombManager.giveBombToRandomT(attackers);
        for (ServerPlayer p : players) arrangeLoadoutSlots(p);
    }

    public static void rebalanceTeamsNow() {
        if (INSTANCE == null) return;

        INSTANCE.autoAssignTeams(INSTANCE.getPlayers());
    }

    /**
     * Does nothing while the hub is off. "spec" or "spectator" removes the player from any team
     * and makes them a spectator. "ct" or "t" checks capacity, joins the scoreboard team, and
     * places the player at a spread spawn unless they must wait for the next round; any other
     * value returns before any team change.
     */
    public static void handleTeamSelect(ServerPlayer player, String side) {
        if (INSTANCE == null || player == null || !hubEnabled) return;
        String s = side == null ? "" : side.toLowerCase(Locale.ROOT);

        if ("spec".equals(s) || "spectator".equals(s)) {
            player.m_20194_().m_129896_().m_83495_(player.m_6302_());
            player.m_143403_(GameType.SPECTATOR);
            INSTANCE.teamPromptTime.remove(player.m_20148_());

            return;
        }

        // Spectators are left out of the current counts.
        int ctCount = 0;
        int tCount = 0;
        for (ServerPlayer p : INSTANCE.getPlayers()) {
            if (p.m_5833_()) continue;

            if (isCt(p)) ctCount++; else if (isT(p)) tCount++;
        }

        // Team sizes are projected as if the player had already switched sides.
        boolean wasCt = isCt(player);
        boolean wasT = isT(player);
        if ("ct".equals(s)) {
            // Example: with 4 CT and 5 T, a T choosing CT projects 5 CT and 4 T, which is allowed.
            // A player joining a CT side of 5 projects 6, is refused, and is made a spectator.
            int projectedCt = ctCount + (wasCt ? 0 : 1);
            int projectedT = tCount - (wasT ? 1 : 0);
            if (projectedCt > 5 || projectedCt + Math.max(0, projectedT) > 10) {
                CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RoundEndPacket("TEAM FULL", "", "CT is full"));
                player.m_143403_(GameType.SPECTATOR);

                return;
            }
        } else if ("t".equals(s)) {
            int projectedCt = ctCount - (wasCt ? 1 : 0);
            int projectedT = tCount + (wasT ? 0 : 1);
            if (projectedT > 5 || Math.max(0, projectedCt) + projectedT > 10) {
                CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RoundEndPacket("TEAM FULL", "", "T is full"));
                player.m_143403_(GameType.SPECTATOR);

                return;
            }
        } else {
            return;
        }

        // The teams are fetched or created here because a player may pick a side before any match
        // has created them. Friendly fire is enabled only during warmup.
        Scoreboard sb = player.m_20194_().m_129896_();
        PlayerTeam ct = sb.m_83489_("CT");
        if (ct == null) ct = sb.m_83492_("CT");
        configureTeam(ct, ChatFormatting.AQUA, INSTANCE.phase == RoundPhase.WARMUP);

        PlayerTeam t = sb.m_83489_("T");
        if (t == null) t = sb.m_83492_("T");
        configureTeam(t, ChatFormatting.GOLD, INSTANCE.phase == RoundPhase.WARMUP);

        // The player leaves any current team before being added to the chosen one.
        sb.m_83495_(player.m_6302_());
        if ("ct".equals(s)) sb.m_6546_(player.m_6302_(), ct);
        if ("t".equals(s)) sb.m_6546_(player.m_6302_(), t);

        // A spectator (a dead player) who picks a side mid-round stays out until the next round.
        boolean waitsForRound = player.m_5833_() && (INSTANCE.phase == RoundPhase.LIVE || INSTANCE.phase == RoundPhase.BOMB_PLANTED);
        if (!waitsForRound) player.m_143403_(GameType.SURVIVAL);

        // During warmup every side choice sets money to the warmup amount of 10000.
        if (INSTANCE.phase == RoundPhase.WARMUP) EconomyManager.setMoney(player, 10000);

        INSTANCE.teamPromptTime.remove(player.m_20148_());
        INSTANCE.disconnectedDuringMatch.remove(player.m_20148_());
        if (waitsForRound) return;

        if ("ct".equals(s)) {
            // spawnIndexInTeam counts non-spectating teammates ahead of this player in server list
            // order, so teammates spread around the ring instead of stacking.
            Vec3 pos = spreadSpawn(true, INSTANCE.spawnIndexInTeam(player, true));
            player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }

        if ("t".equals(s)) {
            Vec3 pos = spreadSpawn(false, INSTANCE.spawnIndexInTeam(player, false));
            player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    /**
     * Runs at the END phase of each server tick and does nothing while nobody is online. The shop
     * catalog syncs on every tick, and with the hub off only the HUD is sent. Otherwise the tick
     * adjusts walk speed and ticks the bomb, runs the match-end countdown, refills ammo and checks
     * scopes, keeps the idle hub state, honours a disconnect pause, and finally advances the phase
     * machine.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.getServer().m_6846_().m_11314_().isEmpty()) return;

        serverTickCounter++;
        List<ServerPlayer> players = event.getServer().m_6846_().m_11314_();
        syncShopCatalogIfNeeded(players);

        if (!hubEnabled) {
            syncHud(players);

            return;
        }

        applyMovementTuning(players);
        bombManager.advanceTick();

        // During match end the phase stays ROUND_END and phaseTicks mirrors the remaining ticks,
        // so the HUD shows the five-second countdown. At zero finishMatchToHub returns everyone to
        // the hub.
        if (matchEnding) {
            phase = RoundPhase.ROUND_END;
            if (matchEndTicks > 0) matchEndTicks--;
            phaseTicks = Math.max(0, matchEndTicks);

            if (matchEndTicks <= 0) {
                finishMatchToHub(players);

                return;
            }

            if (System.currentTimeMillis() - lastSync > 250L) {
                syncHud(players);
                ScoreboardSyncManager.sync(players, this);
                lastSync = System.currentTimeMillis();
            }

            return;
        }

        // Ammo refill and scope checks also run in warmup and in the idle hub, not only during
        // live rounds.
        refillInfiniteAmmo(players);
        enforceScopeRestriction(players);

        // With the hub on but no match running, players are held at the hub and the phase machine
        // does not run.
        if (!matchRunning) {
            enforceIdleHubState(players);
            showHubGuiScaleHint(players);

            if (System.currentTimeMillis() - lastSync > 250L) {
                syncHud(players);
                ScoreboardSyncManager.sync(players, this);
                lastSync = System.currentTimeMillis();
            }

            return;
        }

        // A paused tick returns before phaseTicks is decremented, so the round clock resumes where
        // it stopped.
        if (handleDisconnectPauseTick(players)) return;

        announcePhaseCountdown(players);
        announceBombActionBars(players);

        // Only these phases count down; any other phase value leaves phaseTicks unchanged.
        if(phase == RoundPhase.WARMUP || phase == RoundPhase.FREEZE || phase == RoundPhase.LIVE || phase == RoundPhase.BOMB_PLANTED || phase == RoundPhase.ROUND_END) phaseTicks--;
        // Movement is locked only while buy time remains. If buy time is shorter than freeze,
        // players move freely for the rest of it; for example a 15 s freeze with 10 s of buy time
        // leaves 5 s of free movement.
        if (phase == RoundPhase.FREEZE && buyTicks > 0) {
            buyTicks--;
            enforceFreeze(players);
        }

        // An elimination during freeze, for example after side members leave, ends the round
        // before the freeze timer runs out.
        if (phase == RoundPhase.FREEZE && checkElimination(players)) return;
        if (phase == RoundPhase.WARMUP && phaseTicks <= 0) {
            startRound(players);
        } else if (phase == RoundPhase.FREEZE && phaseTicks <= 0) {
            // Freeze ends by dropping the anchors and starting the round clock from
            // cfgRoundSeconds, and buy time is forced to zero.
            freezeAnchors.clear();
            phase = RoundPhase.LIVE;
            phaseTicks = cfgRoundSeconds * 20;
            buyTicks = 0;

            announceLiveStart(players);
        } else if (phase == RoundPhase.LIVE) {
            // Each T is polled in list order. The first completed plant switches to BOMB_PLANTED
            // with the bomb duration as phaseTicks, and no other player is checked that tick.
            if (cfgBombEnabled)
                for (ServerPlayer p : players) {
                    if(!isT(p) || !bombManager.tryPlantTick(p)) continue;

                    phase = RoundPhase.BOMB_PLANTED;
                    phaseTicks = cfgBombSeconds * 20;
                    lastBombActionSecond = Integer.MIN_VALUE;

                    announceBombPlanted(players);

                    break;
                }

            // After a plant, the elimination and time checks are skipped for this tick. The
            // BOMB_PLANTED branch then takes over and ignores the round timer.
            if (phase == RoundPhase.BOMB_PLANTED) return;
            if (checkElimination(players)) return;

            // Running out of round time awards the round to CT.
            if (phaseTicks <= 0) {
                endRound(players, true, RoundEndReason.TIME, null, "Time");

                return;
            }
        } else if (phase == RoundPhase.BOMB_PLANTED) {
            // The bomb timer belongs to BombManager, and phaseTicks only mirrors it for the HUD.
            // The explosion is checked before elimination, so a detonation on the same tick as the
            // last T's death still wins for T.
            if (bombManager.tick()) {
                // The first online player is passed as the explosion context, or null when the
                // list is empty.
                bombManager.explode(players.isEmpty() ? null : players.get(0));
                endRound(players, false, RoundEndReason.BOMB_EXPLODED, null, "C4 exploded");

                return;
            }

            if (checkElimination(players)) return;

            // Defusing is polled for each CT in list order; the first to finish ends the round and
            // is named as MVP.
            for (ServerPlayer p : players)
                if (isCt(p) && bombManager.tryDefuseTick(p)) {
                    endRound(players, true, RoundEndReason.BOMB_DEFUSED, p, "Defused C4");

                    return;
                }
        } else if (phase == RoundPhase.ROUND_END && phaseTicks <= 0) {
            startRound(players);
        }

        // During warmup teams are rebalanced every tick, so joiners get a side at once.
        if (phase == RoundPhase.WARMUP) autoAssignTeams(players);
        if (System.currentTimeMillis() - lastSync > 250L) {
            syncHud(players);
            ScoreboardSyncManager.sync(players, this);
            lastSync = System.currentTimeMillis();
        }
    }

    /**
     * Runs for every player death, in a match or not. Droppable weapons go to the ground, and the
     * bomb drops only in a running match with bombs on; the death is counted in stats and hub
     * progress and the money penalty applied. A kill by another player also adds a kill and a
     * reward based on the killer's held item, headshot and wallbang.
     */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Captured before the drops so the bomb lands where the player died.
        Vec3 deathPos = victim.m_20182_();

        dropWeaponsOnDeath(victim);
        if (cfgBombEnabled && matchRunning) bombManager.dropBombFromPlayer(victim, deathPos);

        victim.getCapability(CapabilityHandler.STATS_CAP).ifPresent(cap -> cap.addDeath());
        HubProgressManager.addDeath(victim);
        EconomyManager.onDeathPenalty(victim);

        Entity src = event.getSource().m_7639_();
        // Self-kills and non-player sources only cost the victim.
        if (src instanceof ServerPlayer killer && killer != victim) {
            killer.getCapability(CapabilityHandler.STATS_CAP).ifPresent(cap -> cap.addKill());
            HubProgressManager.addKill(killer);

            boolean headshot = isHeadshot(event.getSource());
            boolean wallbang = isWallbang(event.getSource());
            EconomyManager.rewardKill(killer, killer.m_21205_(), headshot, wallbang);
            CapabilityHandler.sync(killer);
        }

        CapabilityHandler.sync(victim);
    }

    /**
     * Cancels an attack between two players whose team names match case-insensitively.
     * Self-damage, non-player sources, players without a team, and anything during warmup pass
     * through.
     */
    @SubscribeEvent
    public void onFriendlyFire(LivingAttackEvent event) {
        if (!hubEnabled) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer attacker)) return;

        if (attacker == victim) return;

        if (phase == RoundPhase.WARMUP) return;

        Team attackerTeam = attacker.m_5647_();
        Team victimTeam = victim.m_5647_();

        if (attackerTeam != null && victimTeam != null && attackerTeam.m_5758_().equalsIgnoreCase(victimTeam.m_5758_())) event.setCanceled(true);
    }

    /**
     * Scales the damage of any hit made while holding an item from the tacz namespace by 0.9; for
     * example 20 becomes 18. The check looks at the held item, not the damage type.
     */
    @SubscribeEvent
    public void onHurtBalance(LivingHurtEvent event) {
        if (!hubEnabled) return;
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer attacker)) return;

        ItemStack weapon = attacker.m_21205_();
        if (weapon.m_41619_()) return;

        ResourceLocation id = weapon.m_41720_().m_204114_().m_205785_().m_135782_();
        if (!"tacz".equals(id.m_135827_())) return;

        event.setAmount(event.getAmount() * 0.90f);
    }

    /**
     * A jump within 6 ticks of the previous one adds one fatigue, and a slower jump removes one.
     * From 3 fatigue every jump applies a 20-tick effect with no particles or icon, at amplifier 1
     * from 6 fatigue. Example: the first jump counts as slow because the default previous tick is
     * -1000, so four quick jumps reach 3 on the fourth and trigger the effect.
     */
    @SubscribeEvent
    public void onJumpFatigue(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hubEnabled || !matchRunning || phase == RoundPhase.WARMUP || player.m_5833_() || !player.m_6084_()) return;

        UUID id = player.m_20148_();
        int nowTick = serverTickCounter;

        int prevTick = lastJumpTick.getOrDefault(id, -1000);
        int fatigue = jumpFatigue.getOrDefault(id, 0);

        // Rapid consecutive jumps build up fatigue; spaced-out jumps let it decay.
        if (nowTick - prevTick <= 6) fatigue++;
        else fatigue = Math.max(0, fatigue - 1);

        lastJumpTick.put(id, nowTick);
        jumpFatigue.put(id, fatigue);
        if (fatigue >= 3) {
            int amp = fatigue >= 6 ? 1 : 0;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, amp, false, false, false));
        }
    }

    /**
     * Undoes the removal of a locked armor piece. When a stack carrying "killfeedtacz_armor_lock"
     * leaves the head or chest and the slot becomes empty, the piece is taken back from the cursor
     * or the inventory; one that is gone, such as by a wipe, stays gone. Pieces without the flag
     * can be removed freely.
     */
    @SubscribeEvent
    public void onArmorChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hubEnabled || !matchRunning) return;

        ItemStack from = event.getFrom();
        if (from.m_41619_() || from.m_41783_() == null || !from.m_41783_().m_128471_("killfeedtacz_armor_lock")) return;
        // Only a removal that leaves the slot empty is undone; swapping in another item is left
        // alone.
        if (!event.getTo().m_41619_()) return;

        // The slot is refilled only if it is still empty when the event fires.
        if (event.getSlot() == EquipmentSlot.HEAD && player.m_150109_().f_35975_.get(3).m_41619_()) {
            player.m_150109_().f_35975_.set(3, takeBackArmor(player, from));
        }

        if (event.getSlot() == EquipmentSlot.CHEST && player.m_150109_().f_35975_.get(2).m_41619_()) {
            player.m_150109_().f_35975_.set(2, takeBackArmor(player, from));
        }
    }

    /**
     * Looks first at the stack held on the open menu's cursor, then for a matching stack in the
     * inventory, and removes the one found from where it was. It returns the empty stack when the
     * piece is nowhere, which leaves the slot empty.
     */
    private static ItemStack takeBackArmor(ServerPlayer player, ItemStack piece) {
        ItemStack carried = player.f_36096_.m_142621_();
        if (ItemStack.m_41656_(carried, piece)) {
            player.f_36096_.m_142503_(ItemStack.f_41583_);
            return carried;
        }
        int slot = player.m_150109_().m_36030_(piece);
        return slot < 0 ? ItemStack.f_41583_ : player.m_150109_().m_8016_(slot);
    }

    /**
     * When scope rules forbid the held weapon, the use is cancelled and TaCZ aiming is forced off.
     * Outside freeze, the click is still forwarded to bomb planting in LIVE, or to defuse aiming
     * for CTs in BOMB_PLANTED; the cancel does not skip that handling.
     */
    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (shouldBlockScopeUse(player, event.getItemStack())) {
            event.setCanceled(true);
            forceDisableTaczAim(player);
        }

        if (phase == RoundPhase.FREEZE) return;
        if (cfgBombEnabled && phase == RoundPhase.LIVE) bombManager.onPlantInput(player);
        if (cfgBombEnabled && phase == RoundPhase.BOMB_PLANTED && isCt(player)) bombManager.onDefuseAim(player);
    }

    /**
     * Denies only the item use when scoping is forbidden; using the block still goes ahead. There
     * is no freeze check here, but planting and defusing are only forwarded in LIVE and
     * BOMB_PLANTED.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (shouldBlockScopeUse(player, event.getItemStack())) {
            event.setUseItem(Event.Result.DENY);
            forceDisableTaczAim(player);
        }

        if (!cfgBombEnabled) return;

        if (phase == RoundPhase.LIVE) bombManager.onPlantInput(player);
        if (phase == RoundPhase.BOMB_PLANTED && isCt(player)) bombManager.onDefuseInput(player, event.getPos());
    }

    /**
     * With the hub on, vanilla walk-over pickup is cancelled for every item. Items are then
     * collected only through pickupByKey.
     */
    @SubscribeEvent
    public void onPickup(EntityItemPickupEvent event) {
        if (!hubEnabled) return;

        event.setCanceled(true);
    }

    /**
     * With the hub on: outside a running match the player is put into the idle hub state. In
     * warmup they get 10000, a side from autoAssignTeams and a spread spawn, or spectate when no
     * side is given. During a round they spectate at the hub until the next round; a player who
     * left mid-round is charged a death and loses their inventory, and their return ends the pause
     * they caused.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hubEnabled) return;
        UUID uuid = player.m_20148_();

        if (matchEnding || !matchRunning) {
            disconnectedDuringMatch.remove(uuid);
            enforceIdleHubState(getPlayers());

            return;
        }

        if (!matchRunning || phase == RoundPhase.WARMUP) {
            if (matchRunning && phase == RoundPhase.WARMUP) {
                disconnectedDuringMatch.remove(uuid);
                EconomyManager.setMoney(player, 10000);
                autoAssignTeams(getPlayers());
                if (isCt(player)) {
                    player.m_143403_(GameType.SURVIVAL);
                    Vec3 pos = spreadSpawn(true, spawnIndexInTeam(player, true));
                    player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                } else if (isT(player)) {
                    player.m_143403_(GameType.SURVIVAL);
                    Vec3 pos = spreadSpawn(false, spawnIndexInTeam(player, false));
                    player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                } else {
                    player.m_143403_(GameType.SPECTATOR);
                }

            } else if (!isCt(player) && !isT(player) && !player.m_5833_()) {
                autoAssignTeams(getPlayers());
            }

            return;
        }

        // Rejoining during a live round counts as a death and leaves the player spectating.
        if (disconnectedDuringMatch.contains(uuid)) {
            player.getCapability(CapabilityHandler.STATS_CAP).ifPresent(cap -> cap.addDeath());
            CapabilityHandler.sync(player);

            player.m_150109_().m_6211_();
            disconnectedDuringMatch.remove(uuid);
        }

        if (disconnectPauseActive && uuid.equals(disconnectPausePlayer)) {
            disconnectPauseActive = false;
            disconnectPauseTicks = 0;
            disconnectPausePlayer = null;
        }

        // Everyone joining mid-round spectates from the hub. startRound revives them and puts them
        // on their side's spawn at the next round.
        player.m_143403_(GameType.SPECTATOR);
        player.m_8999_(player.f_8924_.m_129783_(), hubX, hubY, hubZ, player.m_146908_(), player.m_146909_());
    }

    /**
     * Outside a match the idle hub state is reapplied to those still online. During a match, only
     * a side member leaving in FREEZE, LIVE or BOMB_PLANTED is recorded, drops the bomb and may
     * start a disconnect pause.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!hubEnabled) return;

        if (!matchRunning) {
            enforceIdleHubState(getPlayers());

            return;
        }

        // Leaving in warmup or round end has no match consequence.
        if (phase == RoundPhase.WARMUP || phase == RoundPhase.ROUND_END) return;
        if (!isCt(player) && !isT(player)) return;

        disconnectedDuringMatch.add(player.m_20148_());

        if (cfgBombEnabled) bombManager.dropBombFromPlayer(player);
        startDisconnectPause(player.m_20148_(), getPlayers());

        // Deferred so the elimination check runs after the player has left the list.
        player.f_8924_.execute(() -> {
            if (matchRunning && (phase == RoundPhase.FREEZE || phase == RoundPhase.LIVE || phase == RoundPhase.BOMB_PLANTED)) checkElimination(getPlayers());
        });
    }

    /**
     * The field order is fixed: name|kills|deaths|assists|money|ping|mvp|status. Any reader
     * must split on '|' in this order.
     */
    public String formatRow(ServerPlayer p) {
        int money = p.getCapability(CapabilityHandler.MONEY_CAP).map(m -> m.getMoney()).orElse(0);
        int k = p.getCapability(CapabilityHandler.STATS_CAP).map(s -> s.getKills()).orElse(0);
        int d = p.getCapability(CapabilityHandler.STATS_CAP).map(s -> s.getDeaths()).orElse(0);
        int a = p.getCapability(CapabilityHandler.STATS_CAP).map(s -> s.getAssists()).orElse(0);
        int mvp = p.getCapability(CapabilityHandler.STATS_CAP).map(s -> s.getMvpStars()).orElse(0);
        // Spectators show SPEC whether alive or not.
        String status = p.m_5833_() ? "SPEC" :p.m_6084_() ? "ALIVE" : "DEAD";

        return p.m_36316_().getName() + "|" + k + "|" + d + "|" + a + "|" + money + "|" + p.f_8943_ + "|" + mvp + "|" + status;
    }

    /**
     * Counts living non-spectators per side and ends the round when one side has none left while
     * the other still has someone; with both at zero nothing ends. Otherwise it broadcasts "1vX"
     * once per count pair where one side has a single survivor facing two or more. Returns true
     * only when the round ended.
     */
    private boolean checkElimination(List<ServerPlayer> players) {
        int ctAlive = 0;
        int tAlive = 0;
        for (ServerPlayer p : players) {
            if (!p.m_6084_() || p.m_5833_()) continue;

            if (isCt(p)) ctAlive++; else if (isT(p)) tAlive++;
        }

        if (ctAlive == 0 && tAlive > 0) {
            endRound(players, false, RoundEndReason.ELIMINATION, topKiller(players, false), "Elimination");
            return true;
        }

        if (tAlive == 0 && ctAlive > 0) {
            // With a planted bomb the CTs still have to defuse.
            if (phase == RoundPhase.BOMB_PLANTED && cfgBombEnabled && bombManager.isPlanted()) return false;

            endRound(players, true, RoundEndReason.ELIMINATION, topKiller(players, true), "Elimination");
            return true;
        }

        // Freeze never counts as a clutch, and leaving the 1vX state resets the marker so the same
        // pair can be announced again later.
        if (phase == RoundPhase.FREEZE || !((ctAlive == 1 && tAlive > 1) | (tAlive == 1 && ctAlive > 1))) {
            lastClutchSignature = -1;
        } else {
            // Example: 1 CT against 3 T gives signature 103; when a T dies it becomes 102 and is
            // announced again.
            int signature = ctAlive * 100 + tAlive;

            if (lastClutchSignature != signature) {
                lastClutchSignature = signature;

                for (ServerPlayer p : players)
                    CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new RoundEndPacket("1vX", "", "Clutch situation"));
            }
        }

        return false;
    }

    /**
     * Sets a 60-tick (3 s) round end, clears bomb state, scores the round, pays each player a win
     * reward or a streak-based loss, and sends the banner packet and title. The loser's streak
     * rises by one up to 3, and the winner's resets; for example CT losing a fourth time in a row
     * stays at 3. Reaching cfgWinRounds starts the match end; otherwise reaching cfgMr clears
     * scores and streaks.
     */
    private void endRound(List<ServerPlayer> players, boolean ctWin, RoundEndReason reason, ServerPlayer mvpForced, String mvpReason) {
        phase = RoundPhase.ROUND_END;
        phaseTicks = 60;

        // Bomb cleanup runs whatever the reason, so no plant or carrier state carries into the
        // next round.
        bombManager.onExplodeCleanup(players.isEmpty() ? null : players.get(0));
        if (ctWin) {
            ctScore++;
            ctLoseStreak = 0;
            tLoseStreak = Math.min(3, tLoseStreak + 1);
        } else {
            tScore++;
            tLoseStreak = 0;
            ctLoseStreak = Math.min(3, ctLoseStreak + 1);
        }

        for (ServerPlayer p : players) {
            boolean winner = ctWin ? isCt(p) : isT(p);
            // The loser's streak was updated above, so the payout already includes this loss; a
            // first loss pays with streak 1.
            if (winner) EconomyManager.rewardWin(p); else EconomyManager.rewardLose(p, ctWin ? tLoseStreak : ctLoseStreak);
            CapabilityHandler.sync(p);
        }

        // An explicit MVP, such as the defuser or the top killer chosen by checkElimination, takes
        // precedence over the winning side's top killer.
        String[] mvp = MVPManager.buildMvp(mvpForced != null ? mvpForced : topKiller(players, ctWin), mvpReason);
        String banner;
        // The packet carries fixed English banner text, while the title uses translation keys from
        // roundEndTitle and roundEndSubtitle.
        if (reason == RoundEndReason.BOMB_DEFUSED) banner = "BOMB DEFUSED"; else if (reason == RoundEndReason.BOMB_EXPLODED) banner = "BOMB EXPLODED"; else banner = ctWin ? "COUNTER-TERRORISTS WIN" : "TERRORISTS WIN";
        Component titleText = roundEndTitle(ctWin, reason);
        Component subtitleText = roundEndSubtitle(reason, mvp[0], mvp[1]);

        for (ServerPlayer p : players) {
            CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new RoundEndPacket(banner, mvp[0], mvp[1] + " (" + reason.name() + ")"));

            TitleFx.send(p, titleText, subtitleText, 4, 38, 10);
        }

        // The match-end check comes first, so a winning score that also reaches cfgMr ends the
        // match rather than resetting.
        if (ctScore >= cfgWinRounds || tScore >= cfgWinRounds) {
            beginMatchEnd(players, ctWin ? "COUNTER-TERRORISTS" : "TERRORISTS");

            return;
        }

        if (ctScore >= cfgMr || tScore >= cfgMr) {
            ctScore = 0;
            tScore = 0;
            ctLoseStreak = 0;
            tLoseStreak = 0;
        }
    }

    /**
     * Stops the match and leaves 100 ticks (5 s) during which the tick loop only counts down.
     * Every player is healed, cleared of effects and put in survival, and the winning side's
     * players get the hub match-win reward.
     */
    private void beginMatchEnd(List<ServerPlayer> players, String winner) {
        matchRunning = false;
        matchEnding = true;
        matchEndTicks = 5 * 20;
        phase = RoundPhase.ROUND_END;
        phaseTicks = matchEndTicks;
        // The winner is read from its text: anything containing "counter" is CT, and any other
        // text counts as a T win.
        boolean ctWin = (winner != null && winner.toLowerCase(Locale.ROOT).contains("counter"));
        for (ServerPlayer p : players) {
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            p.m_143403_(GameType.SURVIVAL);

            if ((ctWin && isCt(p)) || (!ctWin && isT(p))) {
                HubProgressManager.rewardMatchWin(p);
                CapabilityHandler.sync(p);
            }

            CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new RoundEndPacket("MATCH " + winner + " WIN", "", "Teleport to hub in 5s"));

            TitleFx.send(p, Component.m_237115_("title.killfeedtacz.match_end"), Component.m_237110_("title.killfeedtacz.match_winner", winner), 6, 50, 12);
        }
    }

    /**
     * Resets per-match bookkeeping, creates teams with friendly fire on, assigns sides and removes
     * round drops from every level. Every player is then revived if dead, emptied, reset in stats
     * and given 10000, and side members are spread over their spawns in list order. Players left
     * without a side still switch to survival where they stand.
     */
    private void startWarmup(List<ServerPlayer> players) {
        setShowDeathMessages(players, false);
        phase = RoundPhase.WARMUP;
        phaseTicks = cfgWarmupSeconds * 20;
        buyTicks = 0;

        freezeAnchors.clear();
        disconnectedDuringMatch.clear();
        disconnectPauseActive = false;
        disconnectPauseTicks = 0;
        disconnectPausePlayer = null;
        lastJumpTick.clear();
        jumpFatigue.clear();

        lastCountdownPhase = null;
        lastCountdownSecond = Integer.MIN_VALUE;
        lastBombActionSecond = Integer.MIN_VALUE;
        lastClutchSignature = -1;

        ensureMatchTeams(players, true);
        autoAssignTeams(players);
        clearWorldRoundDrops(players);

        int ctIndex = 0;
        int tIndex = 0;
        for (ServerPlayer p : players) {
            // Revival comes before the inventory wipe and mode change, so a dead player is set up
            // the same way as a living one.
            if (!p.m_6084_()) p.revive();
            SpectatorEnforcer.clearDeadMarker(p);
            p.m_150109_().m_6211_();
            p.getCapability(CapabilityHandler.STATS_CAP).ifPresent(cap -> cap.resetAll());
            EconomyManager.setMoney(p, 10000);

            if (isCt(p)) {
                p.m_143403_(GameType.SURVIVAL);
                Vec3 pos = spreadSpawn(true, ctIndex++);
                p.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            } else if (isT(p)) {
                p.m_143403_(GameType.SURVIVAL);
                Vec3 pos = spreadSpawn(false, tIndex++);
                p.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            } else {
                p.m_143403_(GameType.SURVIVAL);
            }

            CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new RoundEndPacket("WARMUP", "", "Round starts in " + cfgWarmupSeconds + "s"));
        }
    }

    /**
     * Sends every listed player to the hub with an empty inventory, zero money, reset stats, full
     * health and no effects. It then clears round bookkeeping and turns the hub switch off. Scores
     * and the match flags are left to the caller; stopMatch clears the flags first.
     */
    private void stopToHub(List<ServerPlayer> players) {
        setShowDeathMessages(players, true);
        bombManager.onExplodeCleanup(players.isEmpty() ? null : players.get(0));
        for (ServerPlayer p : players) {
            p.m_150109_().m_6211_();
            p.getCapability(CapabilityHandler.MONEY_CAP).ifPresent(cap -> cap.setMoney(0));
            p.getCapability(CapabilityHandler.STATS_CAP).ifPresent(cap -> cap.resetAll());
            CapabilityHandler.sync(p);
            p.m_21153_(p.m_21233_());
            p.m_21219_();
            p.m_143403_(GameType.SURVIVAL);
            p.m_8999_(p.f_8924_.m_129783_(), hubX, hubY, hubZ, p.m_146908_(), p.m_146909_());
        }
        phase = RoundPhase.FREEZE;
        phaseTicks = 0;
        buyTicks = 0;
        firstRoundMoneyPending = false;
        disconnectedDuringMatch.clear();
        disconnectPauseActive = false;
        disconnectPauseTicks = 0;
        disconnectPausePlayer = null;
        lastJumpTick.clear();
        jumpFatigue.clear();
        lastCountdownPhase = null;
        lastCountdownSecond = Integer.MIN_VALUE;
        lastBombActionSecond = Integer.MIN_VALUE;
        lastClutchSignature = -1;
        hubEnabled = false;
    }

    /**
     * Ends a finished match like stopToHub, and also clears scores, loss streaks, freeze anchors
     * and the match flags.
     */
    private void finishMatchToHub(List<ServerPlayer> players) {
        setShowDeathMessages(players, true);
        freezeAnchors.clear();
        for (ServerPlayer p : players) {
            p.m_150109_().m_6211_();
            p.getCapability(CapabilityHandler.MONEY_CAP).ifPresent(cap -> cap.setMoney(0));
            p.getCapability(CapabilityHandler.STATS_CAP).ifPresent(cap -> cap.resetAll());
            CapabilityHandler.sync(p);
            p.m_21153_(p.m_21233_());
            p.m_143403_(GameType.SURVIVAL);
            p.m_8999_(p.f_8924_.m_129783_(), hubX, hubY, hubZ, p.m_146908_(), p.m_146909_());
        }
        ctScore = 0;
        tScore = 0;
        ctLoseStreak = 0;
        tLoseStreak = 0;
        matchRunning = false;
        matchEnding = false;
        matchEndTicks = 0;
        firstRoundMoneyPending = false;
        phase = RoundPhase.FREEZE;
        phaseTicks = 0;
        buyTicks = 0;
        disconnectedDuringMatch.clear();
        disconnectPauseActive = false;
        disconnectPauseTicks = 0;
        disconnectPausePlayer = null;
        lastJumpTick.clear();
        jumpFatigue.clear();
        lastCountdownPhase = null;
        lastCountdownSecond = Integer.MIN_VALUE;
        lastBombActionSecond = Integer.MIN_VALUE;
        lastClutchSignature = -1;
        hubEnabled = false;
    }

    /**
     * Opens the freeze phase with the configured freeze and buy time, rebuilds teams and clears
     * drops. For each player it decides whether a fresh loadout is needed, revives the dead,
     * resets money on the first round, heals when auto-respawn is on, and places the player at a
     * spread spawn. The bomb is reassigned among the T players, and hotbars are arranged last so
     * the carrier's bomb lands in its slot.
     */
    private void startRound(List<ServerPlayer> players) {
        phase = RoundPhase.FREEZE;
        phaseTicks = cfgFreezeSeconds * 20;
        buyTicks = cfgBuySeconds * 20;
        freezeAnchors.clear();
        disconnectPauseActive = false;
        disconnectPauseTicks = 0;
        disconnectPausePlayer = null;

        lastCountdownPhase = null;
        lastCountdownSecond = Integer.MIN_VALUE;
        lastBombActionSecond = Integer.MIN_VALUE;
        lastClutchSignature = -1;

        // Friendly fire is switched off for the real rounds.
        ensureMatchTeams(players, false);
        autoAssignTeams(players);
        clearWorldRoundDrops(players);
        List<ServerPlayer> attackers = new ArrayList<>();
        int ctIndex = 0;
        int tIndex = 0;
        boolean firstRound = firstRoundMoneyPending;

        for (ServerPlayer p : players) {
            // Read before revive(), so a player who died last round (still dead, or respawned as
            // a spectator) counts as needing the base loadout.
            boolean wasAlive = p.m_6084_() && !p.m_5833_();
            // Survivors keep their gear; only the first round and dead players get a fresh loadout.
            boolean needsBaseLoadout = firstRound || !wasAlive;
            if (!wasAlive) p.revive();
            SpectatorEnforcer.clearDeadMarker(p);

            // Players without a side spectate the round; they have already been revived by this
            // point.
            if (!isCt(p) && !isT(p)) {
                p.m_143403_(GameType.SPECTATOR);

                continue;
            }

            // 900 is the first-round money; in later rounds players keep what endRound paid them.
            if (firstRound) EconomyManager.setMoney(p, 900);
            // Auto-respawn restores full health, removes effects and sets survival for every side
            // member, survivors included.
            if (cfgAutoRespawnRoundStart) {
                p.m_21153_(p.m_21233_());
                p.m_21219_();
                p.m_143403_(GameType.SURVIVAL);
            }

            // A fresh loadout empties the whole inventory, armor included, before the configured
            // start items are given.
            if (needsBaseLoadout) {
                p.m_150109_().m_6211_();
                giveStartItems(p);
            }

            if (isT(p)) {
                Vec3 pos = spreadSpawn(false, tIndex++);
                p.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            }

            if (isCt(p)) {
                Vec3 pos = spreadSpawn(true, ctIndex++);
                p.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            }

            // The anchor is taken after the teleport, so freeze pins the player on the spawn
            // point.
            freezeAnchors.put(p.m_20148_(), p.m_20182_());
            if (isT(p)) attackers.add(p);
        }

        // The bomb is removed from every player each round, so with autobomb off nobody starts a
        // round holding one.
        bombManager.clearBombFromPlayers(players);
        if (cfgBombEnabled && cfgGiveBombAtRoundStart) bombManager.resetForRound(attackers);
        for (ServerPlayer p : players) {
            if (p.m_5833_() || (!isCt(p) && !isT(p))) continue;

            arrangeLoadoutSlots(p);
        }

        firstRoundMoneyPending = false;
    }

    /**
     * Sends each listed player a full GameStatePacket followed by a capability sync. Timers are
     * whole seconds by integer division, so 59 ticks shows 2. Each packet carries the side's
     * loss-streak minimum, that player's own plant and defuse progress, and the sites' x and z.
     * With bombs off the progress totals are sent as 1.
     */
    private void syncHud(List<ServerPlayer> players) {
        int seconds = Math.max(0, phaseTicks / 20);
        for (ServerPlayer p : players) {
            // Streaks are capped at 3 by endRound, and the Math.min keeps the table index within 0
            // to 3.
            int minMoney = isCt(p) ? CsConstants.LOSE_STREAK[Math.min(3, ctLoseStreak)] : CsConstants.LOSE_STREAK[Math.min(3, tLoseStreak)];
            String team = isCt(p) ? "CT" : (isT(p) ? "T" : "-");
            int plantProgress = cfgBombEnabled ? bombManager.getPlantProgressFor(p) : 0;
            int plantTotal = cfgBombEnabled ? bombManager.getPlantTotal() : 1;
            int defuseProgress = cfgBombEnabled ? bombManager.getDefuseProgressFor(p) : 0;
            int defuseTotal = cfgBombEnabled ? bombManager.getDefuseTotalFor(p) : 1;

            GameStatePacket packet = new GameStatePacket(hubEnabled, ctScore, tScore, seconds, phase, cfgBombEnabled && bombManager.isPlanted(), cfgBombEnabled ? bombManager.getBombSecondsLeft() : 0, Math.max(0, buyTicks / 20), minMoney, team, cfgScopeRestrictionEnabled, plantProgress, plantTotal, defuseProgress, defuseTotal, matchEnding, cfgBombX, cfgBombZ, cfgBomb2X, cfgBomb2Z);

            CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
            CapabilityHandler.sync(p);
        }
    }

    /**
     * The current server's online list, or an empty list when there is no instance.
     */
    private List<ServerPlayer> getPlayers() {
        return INSTANCE == null ? List.of() : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_();
    }

    /**
     * Sends the full catalog snapshot to each online player whose last received version differs
     * from ShopCatalog.version(). A catalog change therefore reaches everyone once, and a new
     * player gets it on their first tick. An empty player list forgets every record.
     */
    private void syncShopCatalogIfNeeded(List<ServerPlayer> players) {
        if (players == null || players.isEmpty()) {
            lastShopSyncVersion.clear();

            return;
        }

        int version = ShopCatalog.version();
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : players) {
            if (p == null || p.m_213877_()) continue;
            UUID id = p.m_20148_();

            online.add(id);
            int lastSent = lastShopSyncVersion.getOrDefault(id, Integer.MIN_VALUE);
            if (lastSent == version) continue;

            CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new ShopCatalogSyncPacket(ShopCatalog.snapshot()));
            lastShopSyncVersion.put(id, version);
        }

        // Forgetting players who went offline means a rejoining player gets the catalog again.
        lastShopSyncVersion.keySet().removeIf(id -> !online.contains(id));
    }

    /**
     * Allowed in warmup, or in freeze while buy time remains, for a living non-spectator. Checks
     * run in order: the item exists, there is enough money, the stack is not empty, it is not the
     * ammo box, a defuse kit goes only to CT, only one copy of a heavy, light or kit item, then
     * the category caps. Only then is the item placed and the price taken, and every refusal shows
     * its reason on the action bar without charging.
     */
    private void buy(ServerPlayer player, String itemId) {
        if (phase != RoundPhase.FREEZE && phase != RoundPhase.WARMUP) {
            failBuy(player, "Purchase unavailable now");
            return;
        }

        if (phase == RoundPhase.FREEZE && buyTicks <= 0) {
            failBuy(player, "Buy Time ended");
            return;
        }

        if (player.m_6084_() && !player.m_5833_()) {
            ShopItemDef def = ShopCatalog.byId(itemId);

            if (def == null) {
                failBuy(player, "Item not found: " + itemId);
                return;
            }

            int money = player.getCapability(CapabilityHandler.MONEY_CAP).map(m -> m.getMoney()).orElse(0);
            if (money < def.price()) {
                failBuy(player, "Not enough money");
                return;
            }

            ItemStack stack = createStackFromShopDef(def);

            if (stack.m_41619_()) {
                failBuy(player, "Item is unavailable");
                return;
            }

            // Grenades are always sold one at a time, so each counts as a single stack toward the
            // cap of four.
            if (def.category() == ShopCategory.GRENADES) stack.m_41764_(1);
            if (isAmmoBoxStack(stack)) {
                failBuy(player, "Ammo box disabled (infinite ammo active)");
                return;
            }

            if (isDefuseKitStack(stack) && !isCt(player)) {
                failBuy(player, "Only CT can buy defuse kit");
                return;
            }

            // Copies are compared by shop item id when both stacks carry one, otherwise by item
            // and tag. Buying the same rifle twice is refused, while a different rifle replaces
            // the first through enforceSingleByCategory.
            boolean limitedCategory = def.category() == ShopCategory.HEAVY || def.category() == ShopCategory.LIGHT || isDefuseKitStack(stack);
            if (limitedCategory && hasSameItem(player, stack)) {
                failBuy(player, "Already bought");
                return;
            }

            if (!canAcquireCategoryItem(player, def.category(), stack)) {
                failBuy(player, buyDeniedReason(def.category()));
                return;
            }

            if (def.category() == ShopCategory.ARMOR) {
                boolean equipped = equipArmorPurchase(player, stack);
                if (!equipped) {
                    failBuy(player, "Armor slots are already occupied");
                    return;
                }
            } else if (def.category() == ShopCategory.HEAVY || def.category() == ShopCategory.LIGHT) {
                // The old weapon of that category is dropped before the new one is added. If the
                // inventory cannot take the purchase, it is dropped into the world instead.
                enforceSingleByCategory(player, def.category());
                boolean placed = player.m_150109_().m_36054_(stack);
                if (!placed) player.m_36176_(stack, false);
            } else {
                boolean placed = player.m_150109_().m_36054_(stack);
                if (!placed) player.m_36176_(stack, false);
            }

            // The hotbar is arranged before the charge, and the price is taken even if arranging
            // dropped the item.
            arrangeLoadoutSlots(player);
            player.getCapability(CapabilityHandler.MONEY_CAP).ifPresent(cap -> cap.addMoney(-def.price()));

            CapabilityHandler.sync(player);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.45f, 1.8f);
        } else {
            failBuy(player, "Cannot buy in current state");
            return;
        }
    }

    /**
     * Maps each category to the refusal text shown after canAcquireCategoryItem says no.
     */
    private static String buyDeniedReason(ShopCategory category) {
        if (category == ShopCategory.HEAVY) return "Only one heavy weapon allowed";
        if (category == ShopCategory.LIGHT) return "Only one light weapon allowed";
        if (category == ShopCategory.GRENADES) return "Grenade limit: max 4, no duplicates";
        if (category == ShopCategory.ARMOR) return "Armor already equipped";

        return "Cannot buy this item";
    }

    private static void failBuy(ServerPlayer player, String message) {
        TitleFx.actionBar(player, Component.m_237113_(message));
    }

    /**
     * For every living non-spectator, refills each stack in both item lists and then tops up ammo
     * item stacks. It runs on every hub tick except during the match end.
     */
    private void refillInfiniteAmmo(List<ServerPlayer> players) {
        if (players == null || players.isEmpty()) return;

        for (ServerPlayer p : players) {
            if (p.m_5833_() || !p.m_6084_()) continue;

            for (ItemStack st : p.m_150109_().f_35974_) refillAmmoForStack(st);
            for (ItemStack st : p.m_150109_().f_35976_) refillAmmoForStack(st);
            refillAmmoItemsForPlayer(p);
        }
    }

    /**
     * Each tick, forces aiming off for any living non-spectator whose held weapon
     * shouldBlockScopeUse rejects, in addition to the checks on right-click.
     */
    private void enforceScopeRestriction(List<ServerPlayer> players) {
        if (!cfgScopeRestrictionEnabled || players == null || players.isEmpty()) return;
        for (ServerPlayer p : players) {
            if (p == null || !p.m_6084_() || p.m_5833_()) continue;

            if (shouldBlockScopeUse(p, p.m_21205_())) forceDisableTaczAim(p);
        }
    }

    /**
     * A TaCZ gun goes through the reflective ammo setters only. Any other stack falls back to
     * raising numeric ammo-like values in its tag, and a tagged stack without any such value gets
     * top-level "ammo" and "Ammo" entries.
     */
    private static void refillAmmoForStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;

        if (isTaczGunStack(stack)) {
            refillAmmoViaTaczApi(stack);

            return;
        }

        if (refillAmmoViaTaczApi(stack)) return;

        // Fallback for non-TaCZ items: patch ammo-like NBT values directly.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;

        refillAmmoTag(tag, 0);
    }

    /**
     * Sets the dummy ammo and its maximum to 9999 through the methods found for the item's class.
     * It returns true whenever the class has any of the four setters, and each call silently skips
     * a missing method or a thrown exception.
     */
    private static boolean refillAmmoViaTaczApi(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;

        Object item = stack.m_41720_();
        TaczGunApiAccess access = resolveTaczGunApiAccess(item.getClass());

        if (!access.supported()) return false;

        invokeIntMethod(access.setDummyAmmoAmount(), item, stack, INFINITE_AMMO_VALUE);
        invokeIntMethod(access.setMaxDummyAmmoAmount(), item, stack, INFINITE_AMMO_VALUE);

        return true;
    }

    /**
     * Looks up four public methods by name and exact parameter types, each taking the ItemStack
     * first. The result, with missing methods as null, is cached per item class.
     */
    private static TaczGunApiAccess resolveTaczGunApiAccess(Class<?> itemClass) {
        if (itemClass == null) return TaczGunApiAccess.UNSUPPORTED;

        TaczGunApiAccess cached = TACZ_GUN_API_CACHE.get(itemClass);
        if (cached != null) return cached;

        Method setCurrentAmmoCount = findMethod(itemClass, "setCurrentAmmoCount", ItemStack.class, int.class);
        Method setDummyAmmoAmount = findMethod(itemClass, "setDummyAmmoAmount", ItemStack.class, int.class);
        Method setMaxDummyAmmoAmount = findMethod(itemClass, "setMaxDummyAmmoAmount", ItemStack.class, int.class);
        Method setBulletInBarrel = findMethod(itemClass, "setBulletInBarrel", ItemStack.class, boolean.class);
        TaczGunApiAccess resolved = new TaczGunApiAccess(setCurrentAmmoCount, setDummyAmmoAmount, setMaxDummyAmmoAmount, setBulletInBarrel);

        TACZ_GUN_API_CACHE.put(itemClass, resolved);

        return resolved;
    }

    /**
     * Searches public methods only, inherited ones included, and returns null instead of throwing
     * when the method is absent.
     */
    private static Method findMethod(Class<?> target, String name, Class<?>... args) {
        if (target == null || name == null || name.isBlank()) return null;

        try {
            return target.getMethod(name, args);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Returns the first public non-static method whose return type equals returnType (any type
     * when null) and whose parameter types equal args exactly. getMethods has no fixed order, so
     * with several matches the choice is not predictable.
     */
    private static Method findInstanceMethodBySignature(Class<?> target, Class<?> returnType, Class<?>... args) {
        if (target == null) return null;

        for (Method method : target.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) continue;
            if (returnType != null && !returnType.equals(method.getReturnType())) continue;

            Class<?>[] params = method.getParameterTypes();
            if (params.length != args.length) continue;

            boolean match = true;
            for (int i = 0; i < params.length; i++) {
                if (!params[i].equals(args[i])) {
                    match = false;
                    break;
                }
            }

            if (match) return method;
        }

        return null;
    }

    /**
     * Looser than the instance search: the return type only has to be assignable to returnType,
     * and each parameter must accept the given argument type. For example a parameter of type
     * Entity accepts LivingEntity.
     */
    private static Method findStaticMethodBySignature(Class<?> target, Class<?> returnType, Class<?>... args) {
        if (target == null) return null;

        for (Method method : target.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers())) continue;
            if (returnType != null && !returnType.isAssignableFrom(method.getReturnType())) continue;

            Class<?>[] params = method.getParameterTypes();
            if (params.length != args.length) continue;

            boolean match = true;
            for (int i = 0; i < params.length; i++) {
                if (!params[i].isAssignableFrom(args[i])) {
                    match = false;
                    break;
                }
            }

            if (match) return method;
        }

        return null;
    }

    /**
     * Calls method(stack, value) on target and swallows any reflective or thrown exception; null
     * arguments make it do nothing.
     */
    private static void invokeIntMethod(Method method, Object target, ItemStack stack, int value) {
        if (method == null || target == null || stack == null) return;

        try {
            method.invoke(target, stack, value);
        } catch (Exception ignored) {}
    }

    /**
     * Same as invokeIntMethod with a boolean value.
     */
    private static void invokeBooleanMethod(Method method, Object target, ItemStack stack, boolean value) {
        if (method == null || target == null || stack == null) return;

        try {
            method.invoke(target, stack, value);
        } catch (Exception ignored) {}
    }

    /**
     * Walks a compound tag down to a depth of 8 and raises numeric ammo values to at least 9999,
     * keeping larger ones. The known key names are handled first, then every key is checked:
     * numeric ammo-like keys are raised and nested compounds and lists are searched. If nothing
     * was touched at any depth, top-level "ammo" and "Ammo" are written as 9999. Returns whether
     * anything was changed or added.
     */
    private static boolean refillAmmoTag(CompoundTag tag, int depth) {
        if (tag == null || depth > 8) return false;

        boolean touched = false;

        for (String key : AMMO_KEYS) {
            // Type 99 matches any numeric tag, so byte, short, int and other number tags all
            // qualify.
            if (!tag.m_128425_(key, 99)) continue;

            int value = Math.max(INFINITE_AMMO_VALUE, tag.m_128451_(key));
            tag.m_128405_(key, value);
            touched = true;
        }

        for (String key : tag.m_128431_()) {
            Tag child = tag.m_128423_(key);
            if (child == null) continue;

            // A key such as "bulletCount" matches through the "bullet" hint even though it is not
            // in AMMO_KEYS.
            if (tag.m_128425_(key, 99) && isAmmoLikeKey(key)) {
                int value = Math.max(INFINITE_AMMO_VALUE, tag.m_128451_(key));
                tag.m_128405_(key, value);
                touched = true;
            } else if (child.m_7060_() == 10) {
                CompoundTag nested = tag.m_128469_(key);
                if (refillAmmoTag(nested, depth + 1)) touched = true;
                tag.m_128365_(key, nested);
            } else if (child.m_7060_() == 9) {
                ListTag list = tag.m_128437_(key, 0);
                if (refillAmmoList(list, depth + 1)) touched = true;
                tag.m_128365_(key, list);
            }
        }

        // Added only at the top level, so nested compounds without ammo fields are left as they
        // were.
        if (!touched && depth == 0) {
            tag.m_128405_("ammo", INFINITE_AMMO_VALUE);
            tag.m_128405_("Ammo", INFINITE_AMMO_VALUE);
            touched = true;
        }

        return touched;
    }

    /**
     * Recurses into compound and list entries only; numbers stored directly in a list are not
     * changed.
     */
    private static boolean refillAmmoList(ListTag list, int depth) {
        if (list == null || depth > 8) return false;

        boolean touched = false;

        for (int i = 0; i < list.size(); i++) {
            Tag entry = list.get(i);

            if (entry.m_7060_() == 10) {
                if (refillAmmoTag((CompoundTag) entry, depth + 1)) touched = true;
            } else if (entry.m_7060_() == 9) {
                if (refillAmmoList((ListTag) entry, depth + 1)) touched = true;
            }
        }

        return touched;
    }

    /**
     * Case-insensitive substring test against AMMO_HINTS; blank or null keys are never ammo-like.
     */
    private static boolean isAmmoLikeKey(String key) {
        if (key == null || key.isBlank()) return false;

        String norm = key.toLowerCase(Locale.ROOT);

        for (String hint : AMMO_HINTS) if (norm.contains(hint)) return true;

        return false;
    }

    /**
     * Collects the ammo item ids named in the tags of carried stacks and fills every carried ammo
     * stack to its max size. It then makes sure each collected id is carried as a full stack,
     * giving a new one when none is found.
     */
    private static void refillAmmoItemsForPlayer(ServerPlayer player) {
        if (player == null) return;

        Set<ResourceLocation> requiredAmmoIds = new HashSet<>();

        for (ItemStack st : player.m_150109_().f_35974_) {
            collectRequiredAmmoIds(st, requiredAmmoIds);
            refillAmmoConsumableStack(st);
        }

        for (ItemStack st : player.m_150109_().f_35976_) {
            collectRequiredAmmoIds(st, requiredAmmoIds);
            refillAmmoConsumableStack(st);
        }

        for (ResourceLocation ammoId : requiredAmmoIds) topUpOrGiveAmmoStack(player, ammoId);
    }

    private static void collectRequiredAmmoIds(ItemStack stack, Set<ResourceLocation> out) {
        if (stack == null || stack.m_41619_() || out == null) return;

        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;

        collectAmmoIdsFromTag(tag, out, 0);
    }

    /**
     * String values under ammo-like keys are parsed as item ids and kept when isAmmoItemId accepts
     * them; for example key "AmmoId" holding "tacz:9mm" yields tacz:9mm. Depth is capped at 8, as
     * in refillAmmoTag.
     */
    private static void collectAmmoIdsFromTag(CompoundTag tag, Set<ResourceLocation> out, int depth) {
        if (tag == null || out == null || depth > 8) return;

        for (String key : tag.m_128431_()) {
            Tag child = tag.m_128423_(key);
            if (child == null) continue;

            if (child.m_7060_() == 8 && isAmmoLikeKey(key)) {
                // Parsing gives null for malformed text, and isAmmoItemId rejects null.
                ResourceLocation parsed = ResourceLocation.m_135820_(tag.m_128461_(key));

                if (isAmmoItemId(parsed)) out.add(parsed);
            } else if (child.m_7060_() == 10) collectAmmoIdsFromTag(tag.m_128469_(key), out, depth + 1);
            else if (child.m_7060_() == 9) collectAmmoIdsFromList((ListTag) child, out, depth + 1);
        }
    }

    /**
     * In lists, string entries are taken as candidate ids whatever the key of the list that holds
     * them.
     */
    private static void collectAmmoIdsFromList(ListTag list, Set<ResourceLocation> out, int depth) {
        if (list == null || out == null || depth > 8) return;

        for (int i = 0; i < list.size(); i++) {
            Tag entry = list.get(i);

            if (entry.m_7060_() == 10) collectAmmoIdsFromTag((CompoundTag) entry, out, depth + 1);
            else if (entry.m_7060_() == 9) collectAmmoIdsFromList((ListTag) entry, out, depth + 1);
            else if (entry.m_7060_() == 8) {
                ResourceLocation parsed = ResourceLocation.m_135820_(entry.m_7916_());
                if (isAmmoItemId(parsed)) out.add(parsed);
            }
        }
    }

    /**
     * Any stack whose item id looks like ammo is set to its max stack size, at least 1.
     */
    private static void refillAmmoConsumableStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;

        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        if (!isAmmoItemId(id)) return;

        int max = Math.max(1, stack.m_41741_());
        if (stack.m_41613_() < max) stack.m_41764_(max);
    }

    /**
     * Sets every carried stack of the ammo item to its max size in both item lists. When none is
     * carried it adds one full stack, or drops it into the world if the inventory is full.
     * Unregistered ids are skipped.
     */
    private static void topUpOrGiveAmmoStack(ServerPlayer player, ResourceLocation ammoId) {
        if (player == null || !isAmmoItemId(ammoId)) return;

        Item ammoItem = ForgeRegistries.ITEMS.getValue(ammoId);
        if (ammoItem == null || ammoItem == Items.f_41852_) return;

        int max = Math.max(1, ammoItem.m_41459_());
        boolean found = false;

        for (ItemStack st : player.m_150109_().f_35974_) {
            if (st.m_41619_() || st.m_41720_() != ammoItem) continue;

            st.m_41764_(max);
            found = true;
        }

        for (ItemStack st : player.m_150109_().f_35976_) {
            if (st.m_41619_() || st.m_41720_() != ammoItem) continue;

            st.m_41764_(max);
            found = true;
        }

        if (!found) {
            ItemStack stack = new ItemStack(ammoItem, max);

            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /**
     * Judges only the id path: words such as ammo, bullet, cartridge, shell or round, or calibre
     * patterns such as "9x19", "5_56" or "12mm".
     */
    private static boolean isAmmoItemId(ResourceLocation id) {
        if (id == null) return false;

        String path = id.m_135815_().toLowerCase(Locale.ROOT);

        return path.contains("ammo") || path.contains("bullet") || path.contains("cartridge") || path.contains("shell") || path.contains("round") || path.matches(".*\\d+[x_]\\d+.*") || path.matches(".*\\d+mm.*");
    }

    /**
     * Gets the player's gun operator through the static fromLivingEntity method and calls
     * aim(false) on it. It does nothing when TaCZ or either method is missing, and swallows call
     * errors.
     */
    private static void forceDisableTaczAim(ServerPlayer player) {
        if (player == null) return;

        TaczAimApiAccess access = resolveTaczAimApiAccess();
        if (!access.supported()) return;

        try {
            Object operator = access.fromLivingEntity().invoke(null, player);

            if (operator != null) access.aim().invoke(operator, false);
        } catch (Exception ignored) {}
    }

    /**
     * Resolves once and caches the result, unsupported included. getMethod throws when a name is
     * missing, so the signature search in the catch is what runs in that case. If a class is
     * missing there too, aim control stays unsupported for the rest of the run.
     */
    private static TaczAimApiAccess resolveTaczAimApiAccess() {
        if (taczAimApiAccess != null) return taczAimApiAccess;

        try {
            Class<?> operatorClass = Class.forName("com.tacz.guns.api.entity.IGunOperator");
            Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");

            Method fromLivingEntity = operatorClass.getMethod("fromLivingEntity", livingClass);
            Method aim = operatorClass.getMethod("aim", boolean.class);
            if (fromLivingEntity == null) fromLivingEntity = findStaticMethodBySignature(operatorClass, operatorClass, livingClass);
            if (aim == null) aim = findInstanceMethodBySignature(operatorClass, void.class, boolean.class);
            taczAimApiAccess = new TaczAimApiAccess(fromLivingEntity, aim);
        } catch (Exception firstErr) {
            // Named lookup failed; fall back to matching by signature.
            try {
                Class<?> operatorClass = Class.forName("com.tacz.guns.api.entity.IGunOperator");
                Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");
                Method fromLivingEntity = findStaticMethodBySignature(operatorClass, operatorClass, livingClass);
                Method aim = findInstanceMethodBySignature(operatorClass, void.class, boolean.class);

                taczAimApiAccess = new TaczAimApiAccess(fromLivingEntity, aim);
            } catch (Exception secondErr) {
                taczAimApiAccess = TaczAimApiAccess.UNSUPPORTED;
            }
        }

        return taczAimApiAccess;
    }

    /**
     * Joins the damage type's id text and the source's id text with a dot, lower-cased, and looks
     * for headshot wording; for example "bullet.headshot" counts.
     */
    private static boolean isHeadshot(DamageSource source) {
        String id = (source.m_269415_().f_268677_() + "." + source.m_19385_()).toLowerCase(Locale.ROOT);

        return id.contains("headshot") || id.contains("head_shot");
    }

    /**
     * Same id text as isHeadshot, matched against wallbang, penetration or through-wall wording.
     */
    private static boolean isWallbang(DamageSource source) {
        String id = (source.m_269415_().f_268677_() + "." + source.m_19385_()).toLowerCase(Locale.ROOT);

        return id.contains("wallbang") || id.contains("penetrat") || id.contains("through_wall");
    }

    /**
     * The player on the given side with the most kills this match. The first in list order wins a
     * tie, dead players are included, a player without stats counts as 0, and the result is null
     * when the side has nobody listed.
     */
    private static ServerPlayer topKiller(List<ServerPlayer> players, boolean ct) {
        ServerPlayer best = null;
        int bestKills = -1;
        for (ServerPlayer p : players) {
            if ((ct && !isCt(p)) || (!ct && !isT(p))) continue;

            int kills = p.getCapability(CapabilityHandler.STATS_CAP).map(s -> s.getKills()).orElse(0);
            if (kills > bestKills) {
                bestKills = kills;
                best = p;
            }
        }

        return best;
    }

    private static boolean isCt(Player p) {
        return "ct".equals(teamKey(p.m_5647_()));
    }

    private static boolean isT(Player p) {
        return "t".equals(teamKey(p.m_5647_()));
    }

    /**
     * Maps a team name to "ct", "t" or empty, ignoring case. "ct", anything containing "counter",
     * "ct_*" and "*_ct" are CT; "t", "t_*", "*_t", or anything with "terror" but not "counter" are
     * T. The CT checks run first, so "ct_t" is CT.
     */
    private static String teamKey(Team team) {
        if (team == null) return "";
        String n = team.m_5758_().toLowerCase(Locale.ROOT);
        if (n.equals("ct") || n.contains("counter") || n.startsWith("ct_") || n.endsWith("_ct")) return "ct";
        if (n.equals("t") || n.startsWith("t_") || n.endsWith("_t")) return "t";
        if (n.contains("terror") && !n.contains("counter")) return "t";

        return "";
    }

    /**
     * Blank or "none" becomes empty, and "shop:" values are only lower-cased. A bare name becomes
     * "shop:<name>" when the catalog knows it, otherwise "tacz:<name>" when that item is
     * registered, otherwise "minecraft:<name>"; for example "ak47" becomes "tacz:ak47" if only
     * TaCZ has it. A namespaced value is parsed and lower-cased, falling back to the raw
     * lower-cased text when it does not parse.
     */
    private static String normalizeItemId(String raw) {
        if (raw == null || raw.isBlank() || "none".equalsIgnoreCase(raw)) return "";
        String value = raw.trim();

        if (value.regionMatches(true, 0, "shop:", 0, 5)) return value.toLowerCase(Locale.ROOT);
        if (!value.contains(":")) {
            if (ShopCatalog.byId(value) != null) return "shop:" + value.toLowerCase(Locale.ROOT);

            ResourceLocation tacz = ResourceLocation.m_135820_("tacz:" + value.toLowerCase(Locale.ROOT));
            if (tacz != null && ForgeRegistries.ITEMS.containsKey(tacz)) return tacz.toString();

            return "minecraft:" + value.toLowerCase(Locale.ROOT);
        }

        ResourceLocation parsed = ResourceLocation.m_135820_(value.toLowerCase(Locale.ROOT));

        return parsed == null ? value.toLowerCase(Locale.ROOT) : parsed.toString();
    }

    /**
     * Gives the three classic items, the shared item and the side's item in that order, each
     * through giveStartItem's category caps, then arranges the hotbar. Empty settings are skipped.
     */
    private void giveStartItems(ServerPlayer player) {
        giveStartItem(player, cfgClassic1);
        giveStartItem(player, cfgClassic2);
        giveStartItem(player, cfgClassic3);
        giveStartItem(player, cfgStartItemAll);

        if (isT(player)) giveStartItem(player, cfgStartItemT);
        if (isCt(player)) giveStartItem(player, cfgStartItemCT);

        arrangeLoadoutSlots(player);
    }

    /**
     * "shop:" values build the catalog entry's stack with its template and tags. Other values
     * become a plain single stack of the registry item. Blank, malformed or unknown values give
     * the empty stack.
     */
    private static ItemStack createStackByConfigValue(String id) {
        if (id == null || id.isBlank()) return ItemStack.f_41583_;

        if (id.regionMatches(true, 0, "shop:", 0, 5)) {
            String shopId = id.substring(5);
            ShopItemDef def = ShopCatalog.byId(shopId);
            return def == null ? ItemStack.f_41583_ : createStackFromShopDef(def);
        }

        ResourceLocation rid = ResourceLocation.m_135820_(id);
        if (rid == null) return ItemStack.f_41583_;

        Item item = ForgeRegistries.ITEMS.getValue(rid);
        if (item == null) return ItemStack.f_41583_;

        return new ItemStack(item);
    }

    /**
     * Unlike buy, no money, duplicate or side checks apply here beyond canAcquireCategoryItem. An
     * armor item that cannot be equipped is simply not given.
     */
    private static void giveStartItem(ServerPlayer player, String id) {
        if (id == null || id.isBlank()) return;

        ItemStack stack = createStackByConfigValue(id);
        if (stack.m_41619_()) return;

        if (isAmmoBoxStack(stack)) return;

        ShopCategory cat = categoryForStack(stack);
        if (cat == ShopCategory.GRENADES) stack.m_41764_(1);

        if (cat != null && !canAcquireCategoryItem(player, cat, stack)) return;
        if (cat == ShopCategory.ARMOR) {
            equipArmorPurchase(player, stack);

            return;
        }

        if (cat == ShopCategory.HEAVY || cat == ShopCategory.LIGHT) enforceSingleByCategory(player, cat);
        boolean placed = player.m_150109_().m_36054_(stack);

        if (!placed) player.m_36176_(stack, false);
    }

    /**
     * Builds a single stack of the entry's item and replaces its tag with the parsed SNBT template
     * when one is set; a parse error leaves it untagged. The scope and silencer flags and the shop
     * item id are added after the template, so a template cannot remove them. The category tag is
     * written only for enabled entries.
     */
    private static ItemStack createStackFromShopDef(ShopItemDef def) {
        if (def == null) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(def.itemId());
        if (item == null) return ItemStack.f_41583_;

        ItemStack stack = new ItemStack(item);
        if (def.templateSnbt() != null && !def.templateSnbt().isBlank()) {
            try {
                stack.m_41751_(TagParser.m_129359_(def.templateSnbt()));
            } catch (CommandSyntaxException ignored) {}
        }

        if (def.scope()) stack.m_41784_().m_128379_("tacz_scope", true);
        if (def.silencer()) stack.m_41784_().m_128379_("tacz_silencer", true);
        if (def.id() != null && !def.id().isBlank()) stack.m_41784_().m_128359_(SHOP_ITEM_ID_TAG, def.id().toLowerCase(Locale.ROOT));

        if (def.enabled()) markShopCategory(stack, def.category());

        return stack;
    }

    /**
     * Drops a copy of every droppable stack from both item lists and empties its slot; the armor
     * list is not touched.
     */
    private static void dropWeaponsOnDeath(ServerPlayer player) {
        if (player == null) return;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack st = player.m_150109_().f_35974_.get(i);
            if (st.m_41619_()) continue;

            ShopCategory cat = categoryForStack(st);
            if (!shouldDropOnDeath(st, cat)) continue;

            player.m_36176_(st.m_41777_(), true);
            player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack st = player.m_150109_().f_35976_.get(i);
            if (st.m_41619_()) continue;

            ShopCategory cat = categoryForStack(st);
            if (!shouldDropOnDeath(st, cat)) continue;

            player.m_36176_(st.m_41777_(), true);
            player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
        }
    }

    /**
     * The bomb is handled by BombManager and the ammo box never drops. Heavy, light and grenade
     * items drop, and so does any other item from the tacz namespace.
     */
    private static boolean shouldDropOnDeath(ItemStack stack, ShopCategory category) {
        if (stack == null || stack.m_41619_()) return false;
        if (BombManager.isBombStack(stack)) return false;
        if (isAmmoBoxStack(stack)) return false;
        if (category == ShopCategory.HEAVY || category == ShopCategory.LIGHT || category == ShopCategory.GRENADES) return true;

        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();

        return "tacz".equals(id.m_135827_());
    }

    /**
     * The comparison stack is rebuilt from config on every call, so a "shop:" ammo box only
     * matches stacks with the same tag, while a plain registry id matches any stack of that item.
     */
    private static boolean isAmmoBoxStack(ItemStack stack) {
        if (stack == null || stack.m_41619_() || cfgAmmoBox == null || cfgAmmoBox.isBlank()) return false;

        ItemStack cfg = createStackByConfigValue(cfgAmmoBox);
        if (cfg.m_41619_()) return false;

        return cfgAmmoBox.regionMatches(true, 0, "shop:", 0, 5) ? ItemStack.m_41656_(stack, cfg) : stack.m_150930_(cfg.m_41720_());
    }

    /**
     * A positive entityId targets that entity. Zero or below uses the look-based search. The
     * pickup fails for a dead or spectating player, beyond the distance limit, for a non-T
     * touching the bomb, for a non-CT touching a kit, or when a category cap is reached. The
     * ground entity is removed only if the whole stack went into the inventory.
     */
    private void pickupByKey(ServerPlayer player, int entityId) {
        // Dead or spectating players cannot pick up.
        if (player.m_5833_() || !player.m_6084_()) return;

        ItemEntity itemEntity;
        if (entityId > 0) {
            Entity e = player.m_9236_().m_6815_(entityId);
            if (!(e instanceof ItemEntity ie) || !ie.m_6084_()) return;

            itemEntity = ie;
        } else {
            itemEntity = findFrontItem(player);
            if (itemEntity == null) return;
        }

        // The limit is a squared distance of 25, so the item must be within 5 blocks.
        if (player.m_20280_(itemEntity) > 25.0) return;

        // Works on a copy, so the ground entity stays untouched unless the add succeeds.
        ItemStack stack = itemEntity.m_32055_().m_41777_();
        if (BombManager.isBombStack(stack)) {
            if (!isT(player)) return;

            // A T taking the bomb first clears any bomb already carried, so they never hold two.
            BombManager.clearBombFromInventory(player);
        }

        ShopCategory cat = categoryForStack(stack);
        // A picked-up grenade stack counts as one item, and extras beyond one are not kept.
        if (cat == ShopCategory.GRENADES) stack.m_41764_(1);

        if (isDefuseKitStack(stack) && !isCt(player)) return;
        if (cat != null && !canAcquireCategoryItem(player, cat, stack)) return;
        // An existing heavy or light weapon is dropped before the new one goes in.
        if (cat == ShopCategory.HEAVY || cat == ShopCategory.LIGHT) enforceSingleByCategory(player, cat);
        if (player.m_150109_().m_36054_(stack)) {
            itemEntity.m_146870_();
            arrangeLoadoutSlots(player);
        }
    }

    /**
     * Within 4.5 blocks of the eyes, picks the item whose direction is within about 35 degrees of
     * the look vector (dot at least 0.82). The score is distance times (2 - dot), so nearer and
     * more central wins: 2 blocks dead ahead scores 2.0, and 1.5 blocks at dot 0.85 scores 1.725.
     * Without such an item, the nearest item in a 3-block box is used whatever its direction.
     */
    private static ItemEntity findFrontItem(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        ItemEntity best = null;
        double bestScore = Double.MAX_VALUE;

        // Prefer items roughly in the look direction, weighted by distance and angle.
        for (ItemEntity ie : player.m_9236_().m_45976_(ItemEntity.class, player.m_20191_().m_82400_(4.5))) {
            if (!ie.m_6084_()) continue;

            // Aims at a point 0.15 above the item's position instead of its base.
            Vec3 to = ie.m_20182_().m_82520_(0.0, 0.15, 0.0).m_82546_(eye);
            double dist = to.m_82553_();
            // Items almost inside the eye position are skipped, so normalising the direction never
            // divides by near zero.
            if (dist > 4.5 || dist < 0.05) continue;

            Vec3 dir = to.m_82541_();
            double dot = dir.m_82526_(look);
            if (dot < 0.82) continue;

            double score = dist * (2.0 - dot);
            if (score < bestScore) {
                bestScore = score;
                best = ie;
            }
        }

        if (best != null) return best;
        double nearest = Double.MAX_VALUE;

        for (ItemEntity ie : player.m_9236_().m_45976_(ItemEntity.class, player.m_20191_().m_82400_(3.0))) {
            if (!ie.m_6084_()) continue;

            double d = player.m_20280_(ie);
            if (d < nearest) {
                nearest = d;
                best = ie;
            }
        }

        return best;
    }

    /**
     * Empties both item lists into a pool, then rebuilds the hotbar. The first heavy, light,
     * knife, bomb and kit are kept and their duplicates dropped, and a kit held by a non-CT is
     * dropped. Heavy, light and knife take slots 0 to 2, and the bomb for T or the kit for CT
     * takes slot 3. Everything else fills free non-primary slots or is dropped, and the selected
     * slot moves to the first filled primary slot.
     */
    private static void arrangeLoadoutSlots(ServerPlayer player) {
        if (player == null) return;

        List<ItemStack> pool = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack st = player.m_150109_().f_35974_.get(i);
            if (st.m_41619_()) continue;

            pool.add(st);
            player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack st = player.m_150109_().f_35976_.get(i);
            if (st.m_41619_()) continue;

            pool.add(st);
            player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
        }

        // Categories are taken in this order, so a stack that is both heavy and a knife by name
        // ends up as the heavy weapon.
        ItemStack heavy = takeFirst(pool, stack -> categoryForStack(stack) == ShopCategory.HEAVY);
        dropExtra(player, takeAll(pool, stack -> categoryForStack(stack) == ShopCategory.HEAVY));
        ItemStack light = takeFirst(pool, stack -> categoryForStack(stack) == ShopCategory.LIGHT);
        dropExtra(player, takeAll(pool, stack -> categoryForStack(stack) == ShopCategory.LIGHT));
        ItemStack knife = takeFirst(pool, RoundManager::isKnifeStack);
        dropExtra(player, takeAll(pool, RoundManager::isKnifeStack));
        ItemStack bomb = takeFirst(pool, BombManager::isBombStack);
        dropExtra(player, takeAll(pool, BombManager::isBombStack));
        ItemStack defuseKit = takeFirst(pool, RoundManager::isDefuseKitStack);
        dropExtra(player, takeAll(pool, RoundManager::isDefuseKitStack));

        if (!isCt(player) && !defuseKit.m_41619_()) {
            dropStack(player, defuseKit);
            defuseKit = ItemStack.f_41583_;
        }

        // Ammo boxes are taken out of the pool and never put back or dropped, so they leave the
        // inventory.
        takeAll(pool, RoundManager::isAmmoBoxStack);
        // Defuse kits are excluded here even when filed as grenades; they were already taken
        // above.
        List<ItemStack> grenades = takeAll(pool, stack -> categoryForStack(stack) == ShopCategory.GRENADES && !isDefuseKitStack(stack));
        List<ItemStack> uniqueGrenades = new ArrayList<>();
        for (ItemStack g : grenades) {
            boolean duplicate = false;

            for (ItemStack kept : uniqueGrenades) {
                if (!sameShopIdentity(kept, g)) continue;

                duplicate = true;
                break;
            }

            if (duplicate) dropStack(player, g); else uniqueGrenades.add(g);
        }

        // Duplicates are dropped first; any excess beyond four is then dropped from the end, so
        // the earliest grenades in inventory order stay.
        grenades = uniqueGrenades;
        while (grenades.size() > MAX_GRENADES) dropStack(player, grenades.remove(grenades.size() - 1));
        setPrimarySlot(player, SLOT_HEAVY, heavy);
        setPrimarySlot(player, SLOT_LIGHT, light);
        setPrimarySlot(player, SLOT_KNIFE, knife);

        boolean utilityPlaced = false;

        // Only the carrier's own-side item takes the utility slot; a leftover bomb or kit goes to
        // ordinary slots below.
        if (isT(player) && !bomb.m_41619_()) {
            setPrimarySlot(player, SLOT_UTILITY, bomb);
            utilityPlaced = true;
        } else if (isCt(player) && !defuseKit.m_41619_()) {
            setPrimarySlot(player, SLOT_UTILITY, defuseKit);
            utilityPlaced = true;
        }

        List<ItemStack> remainder = new ArrayList<>();
        remainder.addAll(grenades);

        if (!utilityPlaced) {
            if (!bomb.m_41619_()) remainder.add(bomb);
            if (!defuseKit.m_41619_()) remainder.add(defuseKit);
        }

        remainder.addAll(pool);
        for (ItemStack st : remainder) {
            if (st == null || st.m_41619_()) continue;
            if (placeInFirstNonPrimarySlot(player, st)) continue;

            dropStack(player, st);
        }

        // When all four primary slots are empty, the selected slot is left unchanged.
        if (!player.m_150109_().f_35974_.get(SLOT_HEAVY).m_41619_()) player.m_150109_().f_35977_ = SLOT_HEAVY; else if (!player.m_150109_().f_35974_.get(SLOT_LIGHT).m_41619_()) player.m_150109_().f_35977_ = SLOT_LIGHT; else if (!player.m_150109_().f_35974_.get(SLOT_KNIFE).m_41619_()) player.m_150109_().f_35977_ = SLOT_KNIFE; else if (!player.m_150109_().f_35974_.get(SLOT_UTILITY).m_41619_()) player.m_150109_().f_35977_ = SLOT_UTILITY;
        player.m_150109_().m_6596_();
    }

    /**
     * Removes and returns the first matching stack, or the empty stack when none matches.
     */
    private static ItemStack takeFirst(List<ItemStack> pool, Predicate<ItemStack> predicate) {
        for (int i = 0; i < pool.size(); i++) {
            ItemStack st = pool.get(i);
            if (st == null || st.m_41619_()) continue;

            if (predicate.test(st)) {
                pool.remove(i);
                return st;
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Walks backward so removals do not shift unvisited indices, and inserts at the front so the
     * result keeps pool order.
     */
    private static List<ItemStack> takeAll(List<ItemStack> pool, Predicate<ItemStack> predicate) {
        List<ItemStack> out = new ArrayList<>();

        for (int i = pool.size() - 1; i >= 0; i--) {
            ItemStack st = pool.get(i);
            if (st == null || st.m_41619_()) continue;

            if (predicate.test(st)) {
                out.add(0, st);
                pool.remove(i);
            }
        }

        return out;
    }

    /**
     * Overwrites the slot; empty stacks and out-of-range slots are ignored.
     */
    private static void setPrimarySlot(ServerPlayer player, int slot, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) return;
        if (slot < 0 || slot >= player.m_150109_().f_35974_.size()) return;

        player.m_150109_().f_35974_.set(slot, stack);
    }

    /**
     * Puts the stack in the first empty main-list slot outside slots 0 to 3, without merging into
     * matching stacks. A null or empty stack counts as placed, and false means no free slot was
     * found.
     */
    private static boolean placeInFirstNonPrimarySlot(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) return true;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            if (isPrimarySlot(i) || !player.m_150109_().f_35974_.get(i).m_41619_()) continue;

            player.m_150109_().f_35974_.set(i, stack);

            return true;
        }

        return false;
    }

    private static boolean isPrimarySlot(int slot) {
        return slot == SLOT_HEAVY || slot == SLOT_LIGHT || slot == SLOT_KNIFE || slot == SLOT_UTILITY;
    }

    private static void dropExtra(ServerPlayer player, List<ItemStack> stacks) {
        if (player == null || stacks == null || stacks.isEmpty()) return;

        for (ItemStack stack : stacks) dropStack(player, stack);
    }

    private static void dropStack(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) return;

        player.m_36176_(stack, false);
    }

    /**
     * True only when scope restriction and the hub are on, the player is a living non-spectator,
     * and the stack is a TaCZ weapon whose id and shop id match none of the scope-allowed hints.
     */
    private static boolean shouldBlockScopeUse(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) return false;
        if (!cfgScopeRestrictionEnabled) return false;
        if (!hubEnabled || player.m_5833_() || !player.m_6084_()) return false;

        if (!isLikelyTaczWeapon(stack)) return false;

        return !isScopeAllowedWeapon(stack);
    }

    /**
     * Starts from isTaczGunStack, then excludes ammo boxes, knives, the bomb, ammo-like ids, and
     * the grenade and armor categories. Heavy and light always count as weapons, and other ids
     * count unless their path names ammo, bullets, cartridges, shells or magazines.
     */
    private static boolean isLikelyTaczWeapon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;

        if (!isTaczGunStack(stack)) return false;
        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();

        if (isAmmoBoxStack(stack) || isKnifeStack(stack) || BombManager.isBombStack(stack)) return false;
        if (id != null && isAmmoItemId(id)) return false;

        ShopCategory cat = categoryForStack(stack);
        if (cat == ShopCategory.GRENADES || cat == ShopCategory.ARMOR) return false;
        if (cat == ShopCategory.HEAVY || cat == ShopCategory.LIGHT) return true;
        if (id == null) return true;

        String key = id.m_135815_().toLowerCase(Locale.ROOT);

        return !key.contains("ammo") && !key.contains("bullet") && !key.contains("cartridge") && !key.contains("shell") && !key.contains("mag");
    }

    /**
     * Three tests in turn: the item implements TaCZ's IGun, its class has a public
     * getGunId(ItemStack), or any of the reflective ammo setters was found for it.
     */
    private static boolean isTaczGunStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;

        Class<?> igunClass = resolveTaczIGunClass();
        if (igunClass != null && igunClass.isInstance(stack.m_41720_())) return true;

        Object item = stack.m_41720_();
        if (findMethod(item.getClass(), "getGunId", ItemStack.class) != null) return true;

        return resolveTaczGunApiAccess(item.getClass()).supported();
    }

    /**
     * Looks up the IGun interface once; the result is null when it is absent.
     */
    private static Class<?> resolveTaczIGunClass() {
        if (taczIGunClassResolved) return taczIGunClass;

        taczIGunClassResolved = true;
        try {
            taczIGunClass = Class.forName("com.tacz.guns.api.item.IGun");
        } catch (Exception ignored) {
            taczIGunClass = null;
        }

        return taczIGunClass;
    }

    /**
     * Hints are matched against "namespace:path" plus, when present, "|" and the shop item id. A
     * shop entry whose id contains "awp" therefore allows scoping even on an item whose registry
     * id has no hint.
     */
    private static boolean isScopeAllowedWeapon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;

        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        if (id == null) return false;

        String key = id.toString().toLowerCase(Locale.ROOT);
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            String shopId = tag.m_128461_(SHOP_ITEM_ID_TAG);
            if (!shopId.isBlank()) key += "|" + shopId.toLowerCase(Locale.ROOT);
        }

        for (String hint : SCOPE_ALLOWED_HINTS) if (key.contains(hint)) return true;

        return false;
    }

    /**
     * The kit is recognised purely by item type, so any stack of that item counts, tagged or not.
     */
    private static boolean isDefuseKitStack(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(Items.f_42574_);
    }

    /**
     * The knife flag wins; otherwise any id containing "knife" counts.
     */
    private static boolean isKnifeStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;

        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128471_(KNIFE_HINT_TAG)) return true;

        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        String key = id.toString().toLowerCase(Locale.ROOT);

        return key.contains("knife");
    }

    /**
     * Stores the enum name, which categoryForStack reads back case-insensitively.
     */
    private static void markShopCategory(ItemStack stack, ShopCategory category) {
        if (stack == null || stack.m_41619_() || category == null) return;

        stack.m_41784_().m_128359_(SHOP_CATEGORY_TAG, category.name());
    }

    /**
     * An explicit category tag wins when it names a valid ShopCategory in any case. An invalid or
     * absent tag falls back to categoryForItem on the item id.
     */
    private static ShopCategory categoryForStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;

        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            String marked = tag.m_128461_(SHOP_CATEGORY_TAG);

            if (!marked.isBlank()) try {
                return ShopCategory.valueOf(marked.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {}
        }

        return categoryForItem(stack.m_41720_().m_204114_().m_205785_().m_135782_());
    }

    /**
     * The first enabled catalog entry for the same item id decides. Hidden "__cfg_" templates are
     * skipped, so the LIGHT fallback used when saving a held start item does not classify other
     * stacks of that item.
     */
    private static ShopCategory categoryForItem(ResourceLocation id) {
        for (ShopItemDef def : ShopCatalog.all()) {
            if (!def.enabled()) continue;
            if (def.id() != null && def.id().startsWith("__cfg_")) continue;
            if (!def.itemId().equals(id)) continue;

            return def.category();
        }

        // Not in the shop catalog: guess the category from the item id.
        String s = id.toString().toLowerCase(Locale.ROOT);
        // The guesses are substring checks in a fixed order, and the first match wins. "tacz:m4a1"
        // hits no light list and is HEAVY through "m4", while "tacz:cz75" is LIGHT through "cz".
        // Ids in the tacz namespace never come out as ARMOR.
        if (s.startsWith("tacz:")) {
            if (s.contains("glock") || s.contains("usp") || s.contains("pistol") || s.contains("deagle") || s.contains("revolver")) return ShopCategory.LIGHT;
            if (s.contains("smg") || s.contains("mp5") || s.contains("mp7") || s.contains("uzi") || s.contains("p90") || s.contains("mac10")) return ShopCategory.LIGHT;
            if (s.contains("beretta") || s.contains("five") || s.contains("cz") || s.contains("m9") || s.contains("g18") || s.contains("p226") || s.contains("tec9")) return ShopCategory.LIGHT;
            if (s.contains("grenade") || s.contains("molotov") || s.contains("flash") || s.contains("smoke")) return ShopCategory.GRENADES;
            if (s.contains("awp") || s.contains("sniper") || s.contains("ak") || s.contains("m4") || s.contains("rifle") || s.contains("shotgun") || s.contains("nova") || s.contains("scar") || s.contains("g3") || s.contains("lmg")) return ShopCategory.HEAVY;

            return null;
        }

        if (s.contains("glock") || s.contains("usp") || s.contains("pistol") || s.contains("deagle") || s.contains("smg") || s.contains("mp5")) return ShopCategory.LIGHT;
        if (s.contains("awp") || s.contains("sniper") || s.contains("ak") || s.contains("m4") || s.contains("rifle") || s.contains("shotgun") || s.contains("nova")) return ShopCategory.HEAVY;
        if (s.contains("grenade") || s.contains("tnt")) return ShopCategory.GRENADES;
        if (s.contains("chestplate") || s.contains("armor")) return ShopCategory.ARMOR;

        return null;
    }

    /**
     * Removes every heavy stack, or every light stack, from both item lists and drops a copy of
     * each into the world. Other categories are ignored.
     */
    private static void enforceSingleByCategory(ServerPlayer player, ShopCategory cat) {
        if (cat != ShopCategory.HEAVY && cat != ShopCategory.LIGHT) return;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack st = player.m_150109_().f_35974_.get(i);
            if (st.m_41619_()) continue;

            ShopCategory existingCat = categoryForStack(st);
            if (existingCat == null || !sameBucket(existingCat, cat)) continue;

            ItemStack old = st.m_41777_();

            player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            player.m_36176_(old, false);
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack st = player.m_150109_().f_35976_.get(i);
            if (st.m_41619_()) continue;

            ShopCategory existingCat = categoryForStack(st);
            if (existingCat == null || !sameBucket(existingCat, cat)) continue;

            ItemStack old = st.m_41777_();

            player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            player.m_36176_(old, false);
        }
    }

    /**
     * Plain equality: heavy and light are separate buckets, so one of each may be held.
     */
    private static boolean sameBucket(ShopCategory a, ShopCategory b) {
        return a == b;
    }

    /**
     * Heavy and light are always allowed here because replacement happens elsewhere. Armor needs a
     * free head or chest slot, a grenade needs fewer than four grenades and no identical one, and
     * a kit filed as a grenade needs a CT without a kit. Null and other categories pass.
     */
    private static boolean canAcquireCategoryItem(ServerPlayer player, ShopCategory cat, ItemStack candidate) {
        if (cat == ShopCategory.HEAVY || cat == ShopCategory.LIGHT) return true;

        if (cat == ShopCategory.ARMOR) return armorPieceCount(player) < 2;
        if (cat == ShopCategory.GRENADES) {
            if (isDefuseKitStack(candidate)) return isCt(player) && !hasSameItem(player, candidate);

            return grenadeCount(player) < MAX_GRENADES && !hasSameItem(player, candidate);
        }

        return true;
    }

    /**
     * At most two pieces, head (armor index 3) and chest (index 2), all locked. A bought helmet or
     * chestplate goes to its own slot if free, carrying the lock flag, otherwise a locked piece of
     * the other kind is given instead. A purchase that is not an ArmorItem fills whichever of the
     * two slots are empty with locked pieces.
     */
    private static boolean equipArmorPurchase(ServerPlayer player, ItemStack input) {
        if (player == null) return false;
        if (armorPieceCount(player) >= 2) return false;

        Item item = input.m_41720_();
        ItemStack bought = input.m_41777_();
        // The bought stack is locked even when the other piece is equipped in its place.
        bought.m_41784_().m_128379_("killfeedtacz_armor_lock", true);
        ItemStack helmet = buildArmorPiece(Items.f_42468_);
        ItemStack chest = buildArmorPiece(Items.f_42469_);

        if (item instanceof ArmorItem armorItem) {
            if (armorItem.m_266204_() == ArmorItem.Type.HELMET) {
                if (equipHelmet(player, bought)) return true;

                return equipChest(player, buildArmorPiece(Items.f_42469_));
            }

            if (armorItem.m_266204_() == ArmorItem.Type.CHESTPLATE) {
                if (equipChest(player, bought)) return true;

                return equipHelmet(player, buildArmorPiece(Items.f_42468_));
            }
        }

        boolean equipped = false;
        // A non-armor purchase fills each empty slot, so one purchase can give both a helmet and a
        // chestplate.
        if (player.m_150109_().f_35975_.get(3).m_41619_()) equipped |= equipHelmet(player, helmet);
        if (player.m_150109_().f_35975_.get(2).m_41619_()) equipped |= equipChest(player, chest);

        return equipped;
    }

    /**
     * Locked, unbreakable piece; the lock flag is what onArmorChange looks for.
     */
    private static ItemStack buildArmorPiece(Item item) {
        ItemStack piece = new ItemStack(item);

        piece.m_41784_().m_128379_("killfeedtacz_armor_lock", true);
        piece.m_41784_().m_128379_("Unbreakable", true);

        return piece;
    }

    /**
     * Puts the stack at armor index 3 only when it is empty; false means the head slot is
     * occupied.
     */
    private static boolean equipHelmet(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().f_35975_.get(3).m_41619_()) return false;
        player.m_150109_().f_35975_.set(3, stack);

        return true;
    }

    /**
     * Puts the stack at armor index 2 only when it is empty; false means the chest slot is
     * occupied.
     */
    private static boolean equipChest(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().f_35975_.get(2).m_41619_()) return false;
        player.m_150109_().f_35975_.set(2, stack);

        return true;
    }

    /**
     * Counts only the head and chest slots, so boots or leggings never block an armor purchase.
     */
    private static int armorPieceCount(ServerPlayer player) {
        int count = 0;
        ItemStack helmet = player.m_150109_().f_35975_.get(3);
        ItemStack chest = player.m_150109_().f_35975_.get(2);

        if (!helmet.m_41619_()) count++;
        if (!chest.m_41619_()) count++;

        return count;
    }

    /**
     * Counts grenade stacks, not items, in both item lists; defuse kits filed as grenades are left
     * out.
     */
    private static int grenadeCount(ServerPlayer player) {
        int count = 0;

        for (ItemStack st : player.m_150109_().f_35974_) {
            if (st.m_41619_()) continue;

            ShopCategory c = categoryForStack(st);
            if (c == ShopCategory.GRENADES && !isDefuseKitStack(st)) count++;
        }

        for (ItemStack st : player.m_150109_().f_35976_) {
            if (st.m_41619_()) continue;

            ShopCategory c = categoryForStack(st);
            if (c == ShopCategory.GRENADES && !isDefuseKitStack(st)) count++;
        }

        return count;
    }

    /**
     * True when any stack in either item list or the armor list has the given category.
     */
    private static boolean hasCategoryItem(ServerPlayer player, ShopCategory cat) {
        for (ItemStack st : player.m_150109_().f_35974_) {
            if (st.m_41619_()) continue;

            ShopCategory c = categoryForStack(st);
            if (c == cat) return true;
        }

        for (ItemStack st : player.m_150109_().f_35976_) {
            if (st.m_41619_()) continue;

            ShopCategory c = categoryForStack(st);
            if (c == cat) return true;
        }

        for (ItemStack st : player.m_150109_().f_35975_) {
            if (st.m_41619_()) continue;

            ShopCategory c = categoryForStack(st);
            if (c == cat) return true;
        }

        return false;
    }

    /**
     * Searches both item lists and the armor list for a stack with the same shop identity.
     */
    private static boolean hasSameItem(ServerPlayer player, ItemStack candidate) {
        if (candidate == null || candidate.m_41619_()) return false;

        for (ItemStack st : player.m_150109_().f_35974_) {
            if (st.m_41619_()) continue;
            if (!sameShopIdentity(st, candidate)) continue;
            return true;
        }

        for (ItemStack st : player.m_150109_().f_35976_) {
            if (st.m_41619_()) continue;
            if (!sameShopIdentity(st, candidate)) continue;
            return true;
        }

        for (ItemStack st : player.m_150109_().f_35975_) {
            if (st.m_41619_()) continue;
            if (!sameShopIdentity(st, candidate)) continue;
            return true;
        }

        return false;
    }

    /**
     * When both stacks carry a shop item id, those ids decide, ignoring case, so ammo refills and
     * other tag changes do not break the match. Otherwise item and full tag must be equal.
     */
    private static boolean sameShopIdentity(ItemStack current, ItemStack candidate) {
        if (current == null || current.m_41619_() || candidate == null || candidate.m_41619_()) return false;

        String currentShopId = shopItemId(current);
        String candidateShopId = shopItemId(candidate);
        if (!currentShopId.isBlank() && !candidateShopId.isBlank()) return currentShopId.equalsIgnoreCase(candidateShopId);

        return ItemStack.m_41656_(current, candidate);
    }

    private static String shopItemId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || stack.m_41783_() == null) return "";

        return stack.m_41783_().m_128461_(SHOP_ITEM_ID_TAG);
    }

    /**
     * Sets the team color and friendly fire, enables the team flag set through the third call, and
     * hides name tags from other teams. A null team is ignored.
     */
    private static void configureTeam(PlayerTeam team, ChatFormatting color, boolean allowFriendlyFire) {
        if (team == null) return;

        team.m_83351_(color);
        team.m_83355_(allowFriendlyFire);
        team.m_83362_(true);
        team.m_83346_(Team.Visibility.HIDE_FOR_OTHER_TEAMS);
    }

    /**
     * For every non-admin: removes them from CT or T, clears the dead marker, ends spectator mode,
     * heals fully, and teleports them to the hub when they are in another level or more than 2
     * blocks away (squared distance 4). Players with permission level 2 are left alone.
     */
    private static void enforceIdleHubState(List<ServerPlayer> players) {
        if (players == null || players.isEmpty()) return;

        Scoreboard sb = players.get(0).f_8924_.m_129896_();

        for (ServerPlayer p : players) {
            if (p == null || p.m_213877_() || isAdmin(p)) continue;

            if (isCt(p) || isT(p)) sb.m_83495_(p.m_6302_());
            SpectatorEnforcer.clearDeadMarker(p);
            if (p.m_5833_()) p.m_143403_(GameType.SURVIVAL);
            p.m_21153_(p.m_21233_());

            if (p.m_9236_() != p.f_8924_.m_129783_() || p.m_20275_(hubX, hubY, hubZ) > 4.0) p.m_8999_(p.f_8924_.m_129783_(), hubX, hubY, hubZ, p.m_146908_(), p.m_146909_());
        }
    }

    /**
     * Shows the GUI-scale tip on the action bar every 25 seconds to each non-admin in the idle
     * hub. The first showing is immediate, because a missing entry reads as tick 0.
     */
    private void showHubGuiScaleHint(List<ServerPlayer> players) {
        if (players == null || players.isEmpty()) return;

        Set<UUID> online = new HashSet<>();

        for (ServerPlayer p : players) {
            if (p == null || p.m_213877_()) continue;
            UUID id = p.m_20148_();

            online.add(id);
            if (isAdmin(p)) continue;
            int nextTick = nextHubGuiTipTick.getOrDefault(id, 0);
            if (serverTickCounter < nextTick) continue;

            p.m_5661_(Component.m_237113_("Tip: set GUI Scale = 2 for best HUD.").m_130940_(ChatFormatting.GRAY), true);
            nextHubGuiTipTick.put(id, serverTickCounter + HUB_GUI_HINT_INTERVAL_TICKS);
        }

        nextHubGuiTipTick.keySet().removeIf(id -> !online.contains(id));
    }

    private static boolean isAdmin(ServerPlayer player) {
        return player != null && player.m_20310_(2);
    }

    /**
     * Writes the boolean game rule through the server's rules. The server comes from the first
     * listed player, or the current server when the list is empty.
     */
    private static void setShowDeathMessages(List<ServerPlayer> players, boolean enabled) {
        MinecraftServer server = players.isEmpty() ? ServerLifecycleHooks.getCurrentServer() : players.get(0).f_8924_;
        if (server == null) return;

        server.m_129900_().m_46170_(GameRules.f_46142_).m_46246_(enabled, server);
    }

    /**
     * Creates CT and T when missing and applies their colors; friendly fire follows the warmup
     * flag.
     */
    private void ensureMatchTeams(List<ServerPlayer> players, boolean warmup) {
        if (players.isEmpty()) return;

        Scoreboard sb = players.get(0).f_8924_.m_129896_();
        PlayerTeam ct = sb.m_83489_("CT");
        if (ct == null) ct = sb.m_83492_("CT");

        PlayerTeam t = sb.m_83489_("T");
        if (t == null) t = sb.m_83492_("T");

        configureTeam(ct, ChatFormatting.AQUA, warmup);
        configureTeam(t, ChatFormatting.GOLD, warmup);
    }

    /**
     * Index 0 stands on the base point. Index n stands at n * 72 degrees, with radius 1.4 for even
     * n and 2.2 for odd n; for example index 1 is 2.2 blocks at 72 degrees and index 2 is 1.4
     * blocks at 144. From index 5 the five angles repeat.
     */
    private static Vec3 spreadSpawn(boolean ct, int index) {
        double baseX = ct ? spawnCTX : spawnTX;
        double baseY = ct ? spawnCTY : spawnTY;
        double baseZ = ct ? spawnCTZ : spawnTZ;
        if (index <= 0) return new Vec3(baseX, baseY, baseZ);

        // Additional players are placed on a ring around the base spawn, alternating radius.
        double angle = (index * 72.0) * (Math.PI / 180.0);
        double radius = 1.4 + (index % 2) * 0.8;

        return new Vec3(baseX + Math.cos(angle) * radius, baseY, baseZ + Math.sin(angle) * radius);
    }

    /**
     * Position of the player among non-spectating members of the side in server list order. A
     * player not found gets the count of such members.
     */
    private int spawnIndexInTeam(ServerPlayer player, boolean ct) {
        if (player == null) return 0;

        int index = 0;
        for (ServerPlayer p : getPlayers()) {
            boolean sameTeam = ct ? isCt(p) : isT(p);
            if (!sameTeam || p.m_5833_()) continue;
            if (p.m_20148_().equals(player.m_20148_())) return index;

            index++;
        }

        return Math.max(0, index);
    }

    /**
     * Removes matching dropped items in every level, inside a box spanning the full horizontal
     * world range and heights from -128 to 512.
     */
    private void clearWorldRoundDrops(List<ServerPlayer> players) {
        if (players.isEmpty()) return;

        AABB allLoaded = new AABB(-30_000_000, -128, -30_000_000, 30_000_000, 512, 30_000_000);
        for (ServerLevel level : players.get(0).f_8924_.m_129785_()) {
            for (ItemEntity entity : level.m_6443_(ItemEntity.class, allLoaded, e -> shouldClearRoundDrop(e.m_32055_())))
                entity.m_146870_();
        }
    }

    /**
     * Clears the bomb, defuse kits, ammo boxes, heavy, light and grenade items, and anything from
     * the tacz or Timeless and Classics namespaces.
     */
    private static boolean shouldClearRoundDrop(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (BombManager.isBombStack(stack)) return true;
        if (isDefuseKitStack(stack)) return true;
        if (isAmmoBoxStack(stack)) return true;

        ShopCategory cat = categoryForStack(stack);
        if (cat == ShopCategory.HEAVY || cat == ShopCategory.LIGHT || cat == ShopCategory.GRENADES) return true;

        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);

        return "tacz".equals(ns) || "timelessandclassics".equals(ns) || "timeless_and_classics_zero".equals(ns);
    }

    /**
     * A saved value overrides the default only when it is set: positive durations and counts,
     * flags of 0 or above, non-NaN spawn triples taken as a whole, and bomb coordinates other than
     * Integer.MIN_VALUE. Item settings are always overwritten after normalisation, and the ammo
     * box falls back to its default when blank. Saved shop entries replace the catalog whenever
     * the list is present.
     */
    private void loadPersistentState() {
        CsPersistentConfig.ConfigData data = CsPersistentConfig.load();

        if (data.mr > 0) cfgMr = data.mr;
        if (data.warmupSeconds > 0) cfgWarmupSeconds = data.warmupSeconds;
        if (data.freezeSeconds > 0) cfgFreezeSeconds = data.freezeSeconds;
        if (data.buySeconds > 0) cfgBuySeconds = data.buySeconds;
        if (data.roundSeconds > 0) cfgRoundSeconds = data.roundSeconds;
        if (data.bombSeconds > 0) cfgBombSeconds = data.bombSeconds;
        BombManager.setBombDurationSeconds(cfgBombSeconds);

        if (data.plantTicks > 0) BombManager.setTiming("plant", data.plantTicks);
        if (data.defuseTicks > 0) BombManager.setTiming("defuse", data.defuseTicks);
        if (data.defuseKitTicks > 0) BombManager.setTiming("defusekit", data.defuseKitTicks);
        if (data.winRounds > 0) cfgWinRounds = data.winRounds;
        if (data.bombEnabled >= 0) cfgBombEnabled = data.bombEnabled != 0;
        if (data.giveBombAtRoundStart >= 0) cfgGiveBombAtRoundStart = data.giveBombAtRoundStart != 0;
        if (data.autoRespawnRoundStart >= 0) cfgAutoRespawnRoundStart = data.autoRespawnRoundStart != 0;
        if (data.scopeRestrictionEnabled >= 0) cfgScopeRestrictionEnabled = data.scopeRestrictionEnabled != 0;

        if (!Double.isNaN(data.spawnTX) && !Double.isNaN(data.spawnTY) && !Double.isNaN(data.spawnTZ)) {
            spawnTX = data.spawnTX;
            spawnTY = data.spawnTY;
            spawnTZ = data.spawnTZ;
        }

        if (!Double.isNaN(data.spawnCTX) && !Double.isNaN(data.spawnCTY) && !Double.isNaN(data.spawnCTZ)) {
            spawnCTX = data.spawnCTX;
            spawnCTY = data.spawnCTY;
            spawnCTZ = data.spawnCTZ;
        }

        if (!Double.isNaN(data.hubX) && !Double.isNaN(data.hubY) && !Double.isNaN(data.hubZ)) {
            hubX = data.hubX;
            hubY = data.hubY;
            hubZ = data.hubZ;
        }

        if (data.bombX != Integer.MIN_VALUE) cfgBombX = data.bombX;
        if (data.bombY != Integer.MIN_VALUE) cfgBombY = data.bombY;
        if (data.bombZ != Integer.MIN_VALUE) cfgBombZ = data.bombZ;
        if (data.bomb2X != Integer.MIN_VALUE) cfgBomb2X = data.bomb2X;
        if (data.bomb2Y != Integer.MIN_VALUE) cfgBomb2Y = data.bomb2Y;
        if (data.bomb2Z != Integer.MIN_VALUE) cfgBomb2Z = data.bomb2Z;
        BombManager.setSitePoint(1, new BlockPos(cfgBombX, cfgBombY, cfgBombZ));
        BombManager.setSitePoint(2, new BlockPos(cfgBomb2X, cfgBomb2Y, cfgBomb2Z));

        cfgStartItemAll = normalizeItemId(data.startItemAll);
        cfgStartItemT = normalizeItemId(data.startItemT);
        cfgStartItemCT = normalizeItemId(data.startItemCT);
        cfgClassic1 = normalizeItemId(data.classic1);
        cfgClassic2 = normalizeItemId(data.classic2);
        cfgClassic3 = normalizeItemId(data.classic3);
        cfgAmmoBox = normalizeItemId(data.ammoBox);
        if (cfgAmmoBox.isBlank()) cfgAmmoBox = "tacz:creative_ammo_box";
        if (data.shop != null) {
            List<ShopItemDef> defs = new ArrayList<>();

            for (CsPersistentConfig.ShopEntry e : data.shop) {
                // Entries without an id, with a malformed item id or with an unknown category are
                // skipped without stopping the load.
                if (e == null || e.id == null || e.id.isBlank()) continue;

                ResourceLocation itemId = ResourceLocation.m_135820_(e.itemId);
                if (itemId == null) continue;

                ShopCategory category;
                try {
                    category = ShopCategory.valueOf((e.category == null ? "" : e.category).toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ex) {
                    continue;
                }

                // Negative prices become 0, missing stats default to the category name, and a
                // missing template to the empty string.
                defs.add(new ShopItemDef(e.id, category, itemId, Math.max(0, e.price), e.stats == null ? category.name() : e.stats, e.scope, e.silencer, e.enabled, e.templateSnbt == null ? "" : e.templateSnbt));
            }

            ShopCatalog.replaceAll(defs);
        }
    }

    /**
     * Writes every static setting, the three bomb timings read back from BombManager, and one
     * entry per catalog item in the snapshot.
     */
    private void savePersistentState() {
        CsPersistentConfig.ConfigData data = new CsPersistentConfig.ConfigData();

        data.mr = cfgMr;
        data.warmupSeconds = cfgWarmupSeconds;
        data.freezeSeconds = cfgFreezeSeconds;
        data.buySeconds = cfgBuySeconds;
        data.roundSeconds = cfgRoundSeconds;
        data.bombSeconds = cfgBombSeconds;
        data.plantTicks = BombManager.getPlantTicks();
        data.defuseTicks = BombManager.getDefuseTicks();
        data.defuseKitTicks = BombManager.getDefuseKitTicks();
        data.winRounds = cfgWinRounds;
        data.bombEnabled = cfgBombEnabled ? 1 : 0;
        data.giveBombAtRoundStart = cfgGiveBombAtRoundStart ? 1 : 0;
        data.autoRespawnRoundStart = cfgAutoRespawnRoundStart ? 1 : 0;
        data.scopeRestrictionEnabled = cfgScopeRestrictionEnabled ? 1 : 0;
        data.bombX = cfgBombX;
        data.bombY = cfgBombY;
        data.bombZ = cfgBombZ;
        data.bomb2X = cfgBomb2X;
        data.bomb2Y = cfgBomb2Y;
        data.bomb2Z = cfgBomb2Z;
        data.spawnTX = spawnTX;
        data.spawnTY = spawnTY;
        data.spawnTZ = spawnTZ;
        data.spawnCTX = spawnCTX;
        data.spawnCTY = spawnCTY;
        data.spawnCTZ = spawnCTZ;
        data.hubX = hubX;
        data.hubY = hubY;
        data.hubZ = hubZ;
        data.startItemAll = cfgStartItemAll;
        data.startItemT = cfgStartItemT;
        data.startItemCT = cfgStartItemCT;
        data.classic1 = cfgClassic1;
        data.classic2 = cfgClassic2;
        data.classic3 = cfgClassic3;
        data.ammoBox = cfgAmmoBox;
        data.shop = new ArrayList<>();

        for (ShopItemDef def : ShopCatalog.snapshot()) {
            CsPersistentConfig.ShopEntry e = new CsPersistentConfig.ShopEntry();

            e.id = def.id();
            e.category = def.category().name();
            e.itemId = def.itemId().toString();
            e.price = def.price();
            e.stats = def.stats();
            e.scope = def.scope();
            e.silencer = def.silencer();
            e.enabled = def.enabled();
            e.templateSnbt = def.templateSnbt();
            data.shop.add(e);
        }

        CsPersistentConfig.save(data);
    }

    /**
     * Shows "3 • …", "2 • …" and "1 • …" on the action bar during the last three seconds of warmup
     * and freeze, once per second value. Other phases only reset the marker. A switch between
     * warmup and freeze resets it too, so the new phase's countdown is announced even if the last
     * value matches.
     */
    private void announcePhaseCountdown(List<ServerPlayer> players) {
        if (phase != RoundPhase.WARMUP && phase != RoundPhase.FREEZE) {
            lastCountdownPhase = phase;
            lastCountdownSecond = Integer.MIN_VALUE;
            return;
        }

        if (lastCountdownPhase != phase) {
            lastCountdownPhase = phase;
            lastCountdownSecond = Integer.MIN_VALUE;
        }

        // Integer division: 79 to 60 ticks read as 3 and 59 to 40 as 2.
        int second = Math.max(0, phaseTicks / 20);
        if (second == lastCountdownSecond) return;

        lastCountdownSecond = second;
        if (second <= 0 || second > 3) return;

        Component subtitle = phase == RoundPhase.WARMUP ? Component.m_237115_("title.killfeedtacz.countdown_warmup") : Component.m_237115_("title.killfeedtacz.countdown_live");
        TitleFx.broadcastActionBar(players, Component.m_237113_(second + " • " + subtitle.getString()));
    }

    /**
     * Announces the bomb's remaining seconds whenever the value changes and is 10 or less, a
     * multiple of 10, or 15 or 45. For a 40 s bomb the bar shows 40, 30, 20, 15, 10, 9 and so on
     * down to 1.
     */
    private void announceBombActionBars(List<ServerPlayer> players) {
        if (phase != RoundPhase.BOMB_PLANTED || !cfgBombEnabled || !bombManager.isPlanted()) {
            lastBombActionSecond = Integer.MIN_VALUE;
            return;
        }

        int second = Math.max(0, bombManager.getBombSecondsLeft());
        if (second == lastBombActionSecond) return;

        lastBombActionSecond = second;
        if (second <= 0) return;

        boolean show = second <= 10 || second % 10 == 0 || second == 15 || second == 30 || second == 45;
        if (!show) return;
        TitleFx.broadcastActionBar(players, Component.m_237110_("actionbar.killfeedtacz.bomb_timer", second));
    }

    private void announceLiveStart(List<ServerPlayer> players) {
        TitleFx.broadcastActionBar(players, Component.m_237115_("title.killfeedtacz.live_sub"));
    }

    /**
     * The subtitle carries the active site index and the configured bomb duration.
     */
    private void announceBombPlanted(List<ServerPlayer> players) {
        TitleFx.broadcastActionBar(players, Component.m_237110_("title.killfeedtacz.bomb_planted_sub", bombManager.getActiveSiteIndex(), cfgBombSeconds));
    }

    /**
     * One translation key per reason; elimination picks the key by winning side, and any other
     * reason throws.
     */
    private static Component roundEndTitle(boolean ctWin, RoundEndReason reason) {
        MutableComponent component;
        switch (reason) {
            case BOMB_DEFUSED -> component = Component.m_237115_("title.killfeedtacz.bomb_defused_title");
            case BOMB_EXPLODED -> component = Component.m_237115_("title.killfeedtacz.bomb_exploded_title");
            case TIME -> component = Component.m_237115_("title.killfeedtacz.time_over_title");
            case ELIMINATION -> component = Component.m_237115_(ctWin ? "title.killfeedtacz.ct_win_title" : "title.killfeedtacz.t_win_title");
            default -> throw new IncompatibleClassChangeError();
        }

        return component;
    }

    /**
     * An MVP name takes precedence, with "-" for a blank reason; without a name the subtitle is
     * the reason's own line.
     */
    private static Component roundEndSubtitle(RoundEndReason reason, String mvpName, String mvpReason) {
        if (mvpName != null && !mvpName.isBlank()) return Component.m_237110_("title.killfeedtacz.mvp_line", mvpName, (mvpReason == null || mvpReason.isBlank()) ? "-" : mvpReason);
        MutableComponent component;
        switch (reason) {
            case BOMB_DEFUSED -> component = Component.m_237115_("title.killfeedtacz.bomb_defused_sub");
            case BOMB_EXPLODED -> component = Component.m_237115_("title.killfeedtacz.bomb_exploded_sub");
            case TIME -> component = Component.m_237115_("title.killfeedtacz.time_over_sub");
            case ELIMINATION -> component = Component.m_237115_("title.killfeedtacz.elimination_sub");
            default -> throw new IncompatibleClassChangeError();
        }

        return component;
    }

    /**
     * Keeps at most 10 active players in list order, at most 5 per side, and both sides non-empty
     * when there are at least 2. A spectator counts only while holding a side (a dead player).
     * Members of teams that teamKey does not recognise are removed from them first.
     */
    private void autoAssignTeams(List<ServerPlayer> players) {
        if (players == null || players.isEmpty()) return;

        ensureMatchTeams(players, phase == RoundPhase.WARMUP);
        Scoreboard sb = players.get(0).f_8924_.m_129896_();
        PlayerTeam ctTeam = sb.m_83489_("CT");
        if (ctTeam == null) ctTeam = sb.m_83492_("CT");

        PlayerTeam tTeam = sb.m_83489_("T");
        if (tTeam == null) tTeam = sb.m_83492_("T");

        List<ServerPlayer> pool = new ArrayList<>();
        for (ServerPlayer p : players) {
            // Spectators without a side are left out of the pool and keep spectating.
            if (p.m_5833_() && !isCt(p) && !isT(p)) continue;
            pool.add(p);
        }

        // Anyone beyond the first 10 active players becomes a spectator.
        if (pool.size() > 10) {
            for (int i = 10; i < pool.size(); i++) {
                ServerPlayer extra = pool.get(i);
                sb.m_83495_(extra.m_6302_());
                extra.m_143403_(GameType.SPECTATOR);
            }

            pool = new ArrayList<>(pool.subList(0, 10));
        }

        int ctCount = 0;
        int tCount = 0;
        // Members of teams that teamKey does not map to CT or T are removed from them here.
        for (ServerPlayer p : pool) {
            if (isCt(p)) ctCount++;
            else if (isT(p)) tCount++;
            else sb.m_83495_(p.m_6302_());
        }

        for (ServerPlayer p : pool) {
            if (isCt(p) || isT(p)) continue;

            // New players go to CT while CT is not larger than T and has room. For example 2 CT
            // and 2 T puts the next on CT, and 3 CT and 2 T puts them on T.
            if (ctCount <= tCount && ctCount < 5) {
                assignToTeam(sb, p, ctTeam);
                ctCount++;
            } else if (tCount < 5) {
                assignToTeam(sb, p, tTeam);
                tCount++;
            } else if (ctCount < 5) {
                assignToTeam(sb, p, ctTeam);
                ctCount++;
            } else {
                p.m_143403_(GameType.SPECTATOR);
            }
        }

        // Overflow moves the first members in list order to the other side.
        while (ctCount > 5) {
            ServerPlayer move = firstFromTeam(pool, true);

            if (move == null) break;

            assignToTeam(sb, move, tTeam);
            ctCount--;
            tCount++;
        }

        while (tCount > 5) {
            ServerPlayer move = firstFromTeam(pool, false);

            if (move == null) break;

            assignToTeam(sb, move, ctTeam);
            tCount--;
            ctCount++;
        }

        // With at least two players, make sure neither side is empty.
        int total = ctCount + tCount;
        if (total < 2) return;

        // Only one player is moved, so 3 T and 0 CT becomes 1 CT and 2 T.
        if (ctCount == 0) {
            ServerPlayer move = firstFromTeam(pool, false);

            if (move != null) {
                assignToTeam(sb, move, ctTeam);
                ctCount++;
                tCount--;
            }
        }

        if (tCount == 0) {
            ServerPlayer move = firstFromTeam(pool, true);

            if (move != null) assignToTeam(sb, move, tTeam);
        }
    }

    private static ServerPlayer firstFromTeam(List<ServerPlayer> players, boolean ct) {
        for (ServerPlayer p : players) {
            if (ct && isCt(p)) return p;
            if (!ct && isT(p)) return p;
        }

        return null;
    }

    /**
     * Removes the player from any team, adds them to the given one, and ends spectator mode so
     * they play this phase.
     */
    private static void assignToTeam(Scoreboard sb, ServerPlayer player, PlayerTeam team) {
        if (sb == null || player == null || team == null) return;

        sb.m_83495_(player.m_6302_());
        sb.m_6546_(player.m_6302_(), team);

        if (player.m_5833_()) player.m_143403_(GameType.SURVIVAL);
    }

    /**
     * Prompts every non-spectator without a side, honouring the 4-second throttle unless forced.
     */
    private void promptTeamSelectionForUnassigned(List<ServerPlayer> players, boolean force) {
        for (ServerPlayer p : players) {
            if (p.m_5833_() || isCt(p) || isT(p)) continue;

            promptTeamSelection(p, force);
        }
    }

    /**
     * Sends at most one prompt every 4 seconds per player unless forced. The chat line carries
     * clickable [CT], [T] and [SPEC] buttons that run /joinct, /joint and /joinspec.
     */
    private void promptTeamSelection(ServerPlayer player, boolean force) {
        long now = System.currentTimeMillis();
        long prev = teamPromptTime.getOrDefault(player.m_20148_(), 0L);
        if (!force && now - prev < 4000) return;

        teamPromptTime.put(player.m_20148_(), now);
        MutableComponent msg = Component.m_237115_("chat.killfeedtacz.team_select")
                .m_7220_(teamButton("[CT]", "/joinct", ChatFormatting.AQUA, "chat.killfeedtacz.team_ct_hover"))
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(teamButton("[T]", "/joint", ChatFormatting.GOLD, "chat.killfeedtacz.team_t_hover"))
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(teamButton("[SPEC]", "/joinspec", ChatFormatting.GRAY, "chat.killfeedtacz.team_spec_hover"));

        player.m_213846_(msg);
    }

    /**
     * Bold, colored text that runs the command on click and shows the translated hover text.
     */
    private static MutableComponent teamButton(String text, String cmd, ChatFormatting color, String hoverKey) {
        return Component.m_237113_(text).m_130938_(style -> style.m_131140_(color).m_131136_(true).m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd)).m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_(hoverKey))));
    }

    /**
     * Zeroes velocity for each living side member. A player who has moved more than 0.05 blocks
     * from the anchor (squared distance 0.0025) is teleported back to it.
     */
    private void enforceFreeze(List<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            if (p.m_5833_() || !p.m_6084_() || (!isCt(p) && !isT(p))) continue;

            Vec3 anchor = freezeAnchors.computeIfAbsent(p.m_20148_(), u -> p.m_20182_());
            p.m_20256_(Vec3.f_82478_);
            if (p.m_20182_().m_82557_(anchor) > 0.0025) p.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        }
    }

    /**
     * Sets walking speed to 0.09 during a running match and 0.1 otherwise, and pushes the
     * abilities to the client only when the value differs.
     */
    private void applyMovementTuning(List<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            if (p.m_5833_()) continue;

            float targetSpeed = matchRunning ? 0.090f : 0.100f;
            if (Math.abs(p.m_150110_().m_35947_() - targetSpeed) <= 0.0001f) continue;

            p.m_150110_().m_35948_(targetSpeed);
            p.m_6885_();
        }
    }

    /**
     * Counts everyone else still alive on a side; the 60-second (1200-tick) pause starts only if
     * both sides still have someone. All living side members are anchored where they stand.
     */
    private void startDisconnectPause(UUID playerId, List<ServerPlayer> players) {
        if (playerId == null || players == null || players.isEmpty()) return;

        int ctAlive = 0;
        int tAlive = 0;
        for (ServerPlayer p : players) {
            if (p.m_5833_() || !p.m_6084_() || p.m_20148_().equals(playerId)) continue;

            if (isCt(p)) ctAlive++; else if (isT(p)) tAlive++;
        }

        // No pause if the disconnect already decided the round.
        if (ctAlive == 0 || tAlive == 0) return;
        disconnectPauseActive = true;
        disconnectPauseTicks = 60 * 20;
        disconnectPausePlayer = playerId;
        freezeAnchors.clear();

        for (ServerPlayer p : players) if (!p.m_5833_() && p.m_6084_() && (isCt(p) || isT(p))) freezeAnchors.put(p.m_20148_(), p.m_20182_());
    }

    /**
     * While a pause is active it counts down, freezes players, announces each whole second ("PAUSE
     * 59s" at 1180 ticks), and throttles HUD pushes. It returns true for every paused tick, the
     * last included, so the phase clock skips that tick. At zero the pause ends and the anchors
     * are cleared.
     */
    private boolean handleDisconnectPauseTick(List<ServerPlayer> players) {
        if (!disconnectPauseActive) return false;
        if (disconnectPauseTicks > 0) disconnectPauseTicks--;

        enforceFreeze(players);

        int sec = disconnectPauseTicks / 20;
        if (disconnectPauseTicks % 20 == 0) TitleFx.broadcastActionBar(players, Component.m_237113_("PAUSE " + sec + "s (player disconnected)"));

        if (disconnectPauseTicks <= 0) {
            disconnectPauseActive = false;
            disconnectPausePlayer = null;
            freezeAnchors.clear();
        }

        if (System.currentTimeMillis() - lastSync > 250) {
            syncHud(players);
            ScoreboardSyncManager.sync(players, this);
            lastSync = System.currentTimeMillis();
        }

        return true;
    }

    /**
     * Holds the two aim methods, found together; supported only when both are present.
     */
    private static final class TaczAimApiAccess {
        private static final TaczAimApiAccess UNSUPPORTED = new TaczAimApiAccess(null, null);

        private final Method fromLivingEntity;

        private final Method aim;

        private TaczAimApiAccess(Method fromLivingEntity, Method aim) {
            this.fromLivingEntity = fromLivingEntity;
            this.aim = aim;
        }

        private boolean supported() {
            return fromLivingEntity != null && aim != null;
        }

        private Method fromLivingEntity() {
            return fromLivingEntity;
        }

        private Method aim() {
            return aim;
        }
    }

    /**
     * Holds the four gun methods for one item class; supported when any one of them was found.
     */
    private static final class TaczGunApiAccess {
        private static final TaczGunApiAccess UNSUPPORTED = new TaczGunApiAccess(null, null, null, null);

        private final Method setCurrentAmmoCount;

        private final Method setDummyAmmoAmount;

        private final Method setMaxDummyAmmoAmount;

        private final Method setBulletInBarrel;

        private TaczGunApiAccess(Method setCurrentAmmoCount, Method setDummyAmmoAmount, Method setMaxDummyAmmoAmount, Method setBulletInBarrel) {
            this.setCurrentAmmoCount = setCurrentAmmoCount;
            this.setDummyAmmoAmount = setDummyAmmoAmount;
            this.setMaxDummyAmmoAmount = setMaxDummyAmmoAmount;
            this.setBulletInBarrel = setBulletInBarrel;
        }

        private boolean supported() {
            return setCurrentAmmoCount != null || setDummyAmmoAmount != null || setMaxDummyAmmoAmount != null || setBulletInBarrel != null;
        }

        private Method setCurrentAmmoCount() {
            return setCurrentAmmoCount;
        }

        private Method setDummyAmmoAmount() {
            return setDummyAmmoAmount;
        }

        private Method setMaxDummyAmmoAmount() {
            return setMaxDummyAmmoAmount;
        }

        private Method setBulletInBarrel() {
            return setBulletInBarrel;
        }
    }
}
