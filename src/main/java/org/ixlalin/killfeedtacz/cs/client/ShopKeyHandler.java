/*
 * Opens and closes the buy screen with a key that defaults to key code 66 (B). At the end of each
 * client tick it reads presses of the registered mapping and also polls the raw key, toggling on
 * the raw key's press edge. rawBHeld carries the raw key state from one tick to the next.
 * tryOpenShop allows a toggle only in hub mode, during warmup or a freeze phase with buy time
 * left, for a player with a team label other than "-" who passes the alive and spectator checks.
 */
package org.ixlalin.killfeedtacz.cs.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.cs.RoundPhase;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ShopKeyHandler {
    private static final KeyMapping OPEN_SHOP = new KeyMapping(
            "key.killfeedtacz.shop",
            66,
            "key.categories.killfeedtacz"
    );
    /**
     * This holds the raw key state from the last tick, so holding the key down toggles the shop
     * only once.
     */
    private static boolean rawBHeld;

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SHOP);
    }

    @Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
    public static class Runtime {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            boolean toggledThisTick = false;
            // While any other screen is open, the raw state is reset and the mapping loop is not
            // reached.
            if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ShopScreen)) {
                rawBHeld = false;
                return;
            }

            while (OPEN_SHOP.m_90859_()) {
                tryOpenShop(mc);
                toggledThisTick = true;
            }

            // Fallback: poll the raw B key (66) and toggle on its press edge.
            long window = mc.m_91268_().m_85439_();
            boolean rawDown = InputConstants.m_84830_(window, 66);
            // toggledThisTick stops the raw poll from toggling a second time on the same press,
            // which would open the shop and then close it at once.
            if (!toggledThisTick && rawDown && !rawBHeld) {
                tryOpenShop(mc);
            }
            rawBHeld = rawDown;
        }

        private static void tryOpenShop(Minecraft mc) {
            if (!ClientCsState.hubEnabled) return;
            boolean warmup = ClientCsState.phase == RoundPhase.WARMUP;
            boolean freezeBuy = ClientCsState.phase == RoundPhase.FREEZE && ClientCsState.buySecondsLeft > 0;
            if (!warmup && !freezeBuy) return;
            if ("-".equals(ClientCsState.teamLabel)) return;
            if (mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_()) return;

            // The guards above also apply to closing, so once the buy window ends this key no
            // longer closes an open shop.
            if (mc.f_91080_ instanceof ShopScreen) {
                mc.m_91152_(null);
            } else {
                mc.m_91152_(new ShopScreen());
            }
        }
    }
}
