/*
 * Keeps the player from aiming with held guns that are not on a scope allow list while hub mode
 * and scope restriction are both on. Three event handlers (each tick phase, use-item key input,
 * and right mouse button release) run the same checks and then force aiming off.
 * shouldBlockScopeUse decides from the item id, the item's class and methods, and a shop id tag.
 * Aiming is switched off in two ways: the com.tacz.guns aim key is set to not-down, and aim(false)
 * is called on the local player's gun operator. Both are found by reflection only once and cached
 * in static fields, so if a lookup fails those calls do nothing.
 */
package org.ixlalin.killfeedtacz.cs.client;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "killfeedtacz", value = Dist.CLIENT)
public final class ScopeRestrictionClientHandler {
    private static final String SHOP_ITEM_ID_TAG = "killfeedtacz_shop_item_id";
    /**
     * Matched as substrings anywhere in the full item id and shop id, so "m24" also matches ids
     * such as "m249".
     */
    private static final String[] SCOPE_ALLOWED_HINTS = new String[]{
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
     * Each resolved flag is set before its lookup is tried, so a failed lookup leaves the cached
     * values null for the rest of the session and is never retried.
     */
    private static boolean apiResolved;
    private static Method fromLocalPlayerMethod;
    private static Method aimMethod;
    private static Class<?> taczIGunClass;
    private static boolean taczIGunResolved;
    private static boolean aimKeyResolved;
    private static Object taczAimKey;
    private static Method aimKeySetDownMethod;

    private ScopeRestrictionClientHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Both phases pass this check, so the handler runs twice per tick, and aiming is cleared
        // again before and after the tick's other work.
        if (event.phase != TickEvent.Phase.START && event.phase != TickEvent.Phase.END) return;
        if (!ClientCsState.hubEnabled || !ClientCsState.scopeRestrictionEnabled) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !player.m_6084_() || player.m_5833_()) return;

        ItemStack stack = player.m_21205_();
        if (!shouldBlockScopeUse(stack)) return;

        forceReleaseTaczAimKey();
        forceDisableLocalAim(player);
    }

    /**
     * Cancelling the use-item trigger stops the click from reaching the item for a blocked gun.
     */
    @SubscribeEvent
    public static void onUseItemInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        if (!ClientCsState.hubEnabled || !ClientCsState.scopeRestrictionEnabled) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !player.m_6084_() || player.m_5833_()) return;

        ItemStack stack = player.m_21205_();
        if (!shouldBlockScopeUse(stack)) return;
        // Disable mouse-button "use/aim" input for non-scope-eligible guns in hub.
        event.setCanceled(true);
        forceReleaseTaczAimKey();
        forceDisableLocalAim(player);
    }

    @SubscribeEvent
    public static void onMouseButtonPost(InputEvent.MouseButton.Post event) {
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return;
        if (!ClientCsState.hubEnabled || !ClientCsState.scopeRestrictionEnabled) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !player.m_6084_() || player.m_5833_()) return;
        ItemStack stack = player.m_21205_();
        if (!shouldBlockScopeUse(stack)) return;
        forceReleaseTaczAimKey();
        forceDisableLocalAim(player);
    }

    /**
     * Worked case: an item path "awp_asiimov" is gun-like because it contains "awp", and it is not
     * excluded, but the "awp" hint allows it, so nothing is blocked. A gun-class item with path
     * "ak47" and no matching shop id gets true and is blocked.
     */
    private static boolean shouldBlockScopeUse(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        String path = id == null ? "" : id.m_135815_().toLowerCase(Locale.ROOT);

        // An item counts as a gun if it passes the class or method check, or if its path contains
        // one of three sniper-style words.
        boolean gunLike = isTaczGunStack(stack) || path.contains("awp") || path.contains("aug") || path.contains("sniper");
        if (!gunLike) return false;

        // Checked after the gun test, so a gun whose path contains one of these words, such as
        // "mag", is never blocked.
        if (path.contains("ammo") || path.contains("bullet") || path.contains("cartridge")
                || path.contains("shell") || path.contains("mag") || path.contains("knife") || path.contains("grenade") || path.contains("molotov") || path.contains("smoke")) {
            return false; // never block ammo/knives
        }
        return !isScopeAllowedWeapon(stack, id);
    }

    private static boolean isScopeAllowedWeapon(ItemStack stack, ResourceLocation id) {
        // Uses the full id with its namespace, so a hint inside the namespace also allows the
        // item.
        String key = id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            String shopId = tag.m_128461_(SHOP_ITEM_ID_TAG);
            if (!shopId.isBlank()) {
                // The shop id is appended after "|", so a hint can match either the item id or the
                // shop id.
                key = key + "|" + shopId.toLowerCase(Locale.ROOT);
            }
        }
        for (String hint : SCOPE_ALLOWED_HINTS) {
            if (key.contains(hint)) return true;
        }
        return false;
    }

    /**
     * Uses the interface check when that class loads; otherwise it accepts any item class with a
     * public getGunId(ItemStack) or setDummyAmmoAmount(ItemStack, int) method.
     */
    private static boolean isTaczGunStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Class<?> igunClass = resolveTaczIGunClass();
        if (igunClass != null && igunClass.isInstance(stack.m_41720_())) return true;
        Class<?> itemClass = stack.m_41720_().getClass();
        return findMethod(itemClass, "getGunId", ItemStack.class) != null
                || findMethod(itemClass, "setDummyAmmoAmount", ItemStack.class, int.class) != null;
    }

    private static Class<?> resolveTaczIGunClass() {
        if (taczIGunResolved) return taczIGunClass;
        taczIGunResolved = true;
        try {
            taczIGunClass = Class.forName("com.tacz.guns.api.item.IGun");
        } catch (Exception ignored) {
            taczIGunClass = null;
        }
        return taczIGunClass;
    }

    /**
     * getMethod finds only public methods, including inherited ones; a missing method gives null
     * instead of an exception.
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
     * Return type and parameter types must match exactly. getMethods has no defined order, so if
     * several methods fit, which one is returned is not fixed.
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
     * and each parameter only has to accept the given argument type.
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
     * Gets the operator through the static lookup with the player, then calls aim(false) on it. A
     * null operator or any reflective failure is ignored.
     */
    private static void forceDisableLocalAim(LocalPlayer player) {
        if (player == null) return;
        resolveApi();
        if (fromLocalPlayerMethod == null || aimMethod == null) return;
        try {
            Object operator = fromLocalPlayerMethod.invoke(null, player);
            if (operator != null) aimMethod.invoke(operator, false);
        } catch (Exception ignored) {
            // best effort
        }
    }

    private static void resolveApi() {
        if (apiResolved) return;
        apiResolved = true;
        try {
            // The lookup by name is tried first; if any step throws, the signature search below is
            // used instead.
            Class<?> operatorClass = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
            Class<?> localPlayerClass = Class.forName("net.minecraft.client.player.LocalPlayer");
            fromLocalPlayerMethod = operatorClass.getMethod("fromLocalPlayer", localPlayerClass);
            aimMethod = operatorClass.getMethod("aim", boolean.class);
        } catch (Exception ignored) {
            // Fallback: look the methods up by signature instead of by name.
            try {
                Class<?> operatorClass = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
                Class<?> localPlayerClass = Class.forName("net.minecraft.client.player.LocalPlayer");
                // Looks for a static method that takes a LocalPlayer and returns the operator
                // type.
                fromLocalPlayerMethod = findStaticMethodBySignature(operatorClass, operatorClass, localPlayerClass);
                // Takes the first public instance method of shape void(boolean) as the aim call.
                aimMethod = findInstanceMethodBySignature(operatorClass, void.class, boolean.class);
            } catch (Exception ignored2) {
                fromLocalPlayerMethod = null;
                aimMethod = null;
            }
        }
    }

    private static void forceReleaseTaczAimKey() {
        resolveAimKeyApi();
        if (taczAimKey == null || aimKeySetDownMethod == null) return;
        try {
            // Passing false marks the key as not held, so holding the button down does not keep
            // aiming on.
            aimKeySetDownMethod.invoke(taczAimKey, false);
        } catch (Exception ignored) {
            // best effort
        }
    }

    private static void resolveAimKeyApi() {
        if (aimKeyResolved) return;
        aimKeyResolved = true;
        try {
            Class<?> aimKeyClass = Class.forName("com.tacz.guns.client.input.AimKey");
            // Reads the public static AIM_KEY field; a missing class or field sends control to the
            // catch, which leaves both values null.
            Object keyObj = aimKeyClass.getField("AIM_KEY").get(null);
            taczAimKey = keyObj;

            if (keyObj instanceof KeyMapping km) {
                // For a KeyMapping, setDown(boolean) by name is tried before the looser signature
                // search.
                Method direct = findMethod(km.getClass(), "setDown", boolean.class);
                if (direct != null) {
                    aimKeySetDownMethod = direct;
                } else {
                    aimKeySetDownMethod = findInstanceMethodBySignature(km.getClass(), void.class, boolean.class);
                }
            } else if (keyObj != null) {
                aimKeySetDownMethod = findInstanceMethodBySignature(keyObj.getClass(), void.class, boolean.class);
            }
        } catch (Exception ignored) {
            taczAimKey = null;
            aimKeySetDownMethod = null;
        }
    }
}
