/*
 * Each player gets two SimpleProvider wrappers, one holding a MoneyData and one a PlayerStatsData,
 * which answer capability lookups and save their instance to NBT. On clone, the old player's
 * values are copied into the fresh instances before the old capabilities are invalidated again.
 * sync reads both capabilities, merges them with the all-time HubProgressManager snapshot and
 * sends one PlayerDataSyncPacket to that player. The money commands call it too.
 */
package org.ixlalin.killfeedtacz.cs.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.ixlalin.killfeedtacz.cs.manager.HubProgressManager;
import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.cs.network.packet.PlayerDataSyncPacket;

/**
 * Attaches money and stats to players, carries them across death and the return from the End, and
 * pushes them to the client on login.
 */
@Mod.EventBusSubscriber(modid = "killfeedtacz")
public class CapabilityHandler {
    /**
     * These are usable only once CapabilityRegistrar has registered IMoney and IPlayerStats.
     */
    public static final Capability<IMoney> MONEY_CAP = CapabilityManager.get(new CapabilityToken<>() {});
    public static final Capability<IPlayerStats> STATS_CAP = CapabilityManager.get(new CapabilityToken<>() {});

    private static final ResourceLocation MONEY_ID = new ResourceLocation("killfeedtacz", "money");
    private static final ResourceLocation STATS_ID = new ResourceLocation("killfeedtacz", "player_stats");

    private CapabilityHandler() {}

    public static void register(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
        });
    }

    @SubscribeEvent
    public static void onAttachCaps(AttachCapabilitiesEvent<Entity> event) {
        // Non-player entities get neither capability, so lookups on them come back empty.
        if (!(event.getObject() instanceof Player)) return;
        // Every attach starts from fresh defaults: a balance of 800 and zero stats. "money"
        // becomes the balance's NBT key, while the stats provider writes fixed field names instead
        // of its key.
        event.addCapability(MONEY_ID, new SimpleProvider<>(MONEY_CAP, new MoneyData(), "money"));
        event.addCapability(STATS_ID, new SimpleProvider<>(STATS_CAP, new PlayerStatsData(), "stats"));
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The old player's capabilities are invalidated on death; revive them long enough to copy
        event.getOriginal().reviveCaps();
        // setMoney replaces the new instance's 800 default with the old balance.
        event.getOriginal().getCapability(MONEY_CAP).ifPresent(oldCap ->
                event.getEntity().getCapability(MONEY_CAP).ifPresent(newCap -> newCap.setMoney(oldCap.getMoney())));
        event.getOriginal().getCapability(STATS_CAP).ifPresent(oldCap ->
                event.getEntity().getCapability(STATS_CAP).ifPresent(newCap -> {
                    // IPlayerStats has no setters, so each count is rebuilt by repeated
                    // increments. For example, 12 old kills means twelve addKill calls. This
                    // reproduces the old values only because the new instance starts at zero.
                    for (int i = 0; i < oldCap.getKills(); i++) newCap.addKill();
                    for (int i = 0; i < oldCap.getDeaths(); i++) newCap.addDeath();
                    for (int i = 0; i < oldCap.getAssists(); i++) newCap.addAssist();
                    for (int i = 0; i < oldCap.getMvpStars(); i++) newCap.addMvp();
                }));
        // Reverses the reviveCaps above so the old player's capabilities end up invalidated again.
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            sync(sp);
        }
    }

    public static void sync(ServerPlayer player) {
        // The fallback of 800 matches MoneyData's starting balance and absent stats fall back to
        // zero, so the packet is always complete.
        int money = player.getCapability(MONEY_CAP).map(IMoney::getMoney).orElse(800);
        int kills = player.getCapability(STATS_CAP).map(IPlayerStats::getKills).orElse(0);
        int deaths = player.getCapability(STATS_CAP).map(IPlayerStats::getDeaths).orElse(0);
        int assists = player.getCapability(STATS_CAP).map(IPlayerStats::getAssists).orElse(0);
        int mvp = player.getCapability(STATS_CAP).map(IPlayerStats::getMvpStars).orElse(0);
        // All-time figures come from HubProgressManager, not from the capability counters, and
        // travel in the same packet.
        HubProgressManager.Snapshot allTime = HubProgressManager.snapshot(player);
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PlayerDataSyncPacket(money, kills, deaths, assists, mvp,
                        allTime.hubMoney(), allTime.kills(), allTime.deaths(), allTime.wins()));
    }

    /**
     * Wraps one capability instance. The LazyOptional is built once, so every lookup for this
     * capability hands out the same instance.
     */
    private static final class SimpleProvider<T> implements ICapabilitySerializable<CompoundTag> {
        private final Capability<T> capability;
        private final T instance;
        private final LazyOptional<T> optional;
        private final String key;

        private SimpleProvider(Capability<T> capability, T instance, String key) {
            this.capability = capability;
            this.instance = instance;
            this.optional = LazyOptional.of(() -> instance);
            this.key = key;
        }

        @Override
        public @NotNull <R> LazyOptional<R> getCapability(@NotNull Capability<R> cap, @Nullable Direction side) {
            // Only the capability's identity decides the result; the side is not consulted.
            return cap == capability ? optional.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            // Chooses the layout by the instance's runtime type. An instance of neither class
            // saves an empty tag.
            if (instance instanceof MoneyData money) {
                tag.m_128405_(key, money.getMoney());
            } else if (instance instanceof PlayerStatsData stats) {
                tag.m_128405_("kills", stats.getKills());
                tag.m_128405_("deaths", stats.getDeaths());
                tag.m_128405_("assists", stats.getAssists());
                tag.m_128405_("mvp", stats.getMvpStars());
            }
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            if (instance instanceof MoneyData money) {
                // Loading goes through setMoney, so a stored negative balance loads as zero.
                money.setMoney(nbt.m_128451_(key));
            } else if (instance instanceof PlayerStatsData stats) {
                // Counts are added to the current values, so loading restores the saved numbers
                // only while the instance is still at zero, as it is right after attach.
                for (int i = 0; i < nbt.m_128451_("kills"); i++) stats.addKill();
                for (int i = 0; i < nbt.m_128451_("deaths"); i++) stats.addDeath();
                for (int i = 0; i < nbt.m_128451_("assists"); i++) stats.addAssist();
                for (int i = 0; i < nbt.m_128451_("mvp"); i++) stats.addMvp();
            }
        }
    }
}
