/*
 * Holds the editable shop item list as static state: a fixed set of default definitions built once
 * at class load, and a live map that every query and edit works on. Keys in both maps are ids that
 * have been trimmed and lower-cased. The live map keeps insertion order, so listings come back in
 * the order items were added. Edits rebuild whole ShopItemDef records and bump a version counter
 * through touch(), which callers can compare to notice a change.
 */
package org.ixlalin.killfeedtacz.cs.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ShopCatalog {

    /**
     * Filled only by the static block; resetToDefaults copies it into ITEMS.
     */
    private static final Map<String, ShopItemDef> DEFAULT_ITEMS = new LinkedHashMap<>();
    private static final Map<String, ShopItemDef> ITEMS = new LinkedHashMap<>();
    /**
     * Only touch() raises this; it starts at 0, and the static block's resetToDefaults call
     * already takes it to 1 before any caller can read it.
     */
    private static int version = 0;

    static {
        addDefault(new ShopItemDef("glock", ShopCategory.LIGHT, rl("tacz:glock_17"), 200, "LIGHT", false, false, true, ""));
        addDefault(new ShopItemDef("usp", ShopCategory.LIGHT, rl("tacz:usp"), 200, "LIGHT", false, true, true, ""));
        addDefault(new ShopItemDef("mp5", ShopCategory.LIGHT, rl("tacz:mp5"), 1200, "LIGHT", false, false, true, ""));
        addDefault(new ShopItemDef("ak", ShopCategory.HEAVY, rl("tacz:ak47"), 2700, "HEAVY", false, false, true, ""));
        addDefault(new ShopItemDef("m4", ShopCategory.HEAVY, rl("tacz:m4a1"), 3100, "HEAVY", false, false, true, ""));
        addDefault(new ShopItemDef("awp", ShopCategory.HEAVY, rl("tacz:awp"), 4750, "HEAVY", true, false, true, ""));
        addDefault(new ShopItemDef("nova", ShopCategory.HEAVY, rl("tacz:nova"), 1050, "HEAVY", false, false, true, ""));
        addDefault(new ShopItemDef("he", ShopCategory.GRENADES, rl("minecraft:tnt"), 300, "GRENADE", false, false, true, ""));
        addDefault(new ShopItemDef("defuse_kit", ShopCategory.GRENADES, rl("minecraft:shears"), 800, "KIT", false, false, true, ""));
        addDefault(new ShopItemDef("armor", ShopCategory.ARMOR, rl("minecraft:iron_chestplate"), 650, "ARMOR", false, false, true, ""));
        // Must follow the addDefault calls, since it copies DEFAULT_ITEMS into the live map.
        resetToDefaults();
    }

    private ShopCatalog() {
    }

    /**
     * Both all() and snapshot() return a new list of the current records, so later catalog edits
     * do not show up in it; all() also rejects changes to the list itself.
     */
    public static List<ShopItemDef> all() {
        return Collections.unmodifiableList(new ArrayList<>(ITEMS.values()));
    }

    public static List<ShopItemDef> snapshot() {
        return new ArrayList<>(ITEMS.values());
    }

    /**
     * Clears first, so a null list leaves the catalog empty rather than unchanged. Entries that
     * are null or have a null or blank id are skipped. Ids that normalize alike, such as "AK" and
     * " ak", collapse to one entry: the later record wins but keeps the first one's position.
     */
    public static void replaceAll(List<ShopItemDef> defs) {
        ITEMS.clear();
        if (defs == null) {
            touch();
            return;
        }
        for (ShopItemDef def : defs) {
            if (def != null && def.id() != null && !def.id().isBlank()) {
                ITEMS.put(normalizeId(def.id()), withNormalizedId(def));
            }
        }
        touch();
    }

    /**
     * addDefault already normalized the DEFAULT_ITEMS keys and ids, so ids serve as keys directly
     * here; any custom items are dropped.
     */
    public static void resetToDefaults() {
        ITEMS.clear();
        for (ShopItemDef def : DEFAULT_ITEMS.values()) {
            ITEMS.put(def.id(), def);
        }
        touch();
    }

    /**
     * A null id becomes the empty key. If the normalized lookup misses, a case-insensitive scan
     * over the stored ids is tried; null means no match.
     */
    public static ShopItemDef byId(String id) {
        String key = normalizeId(id);
        ShopItemDef exact = ITEMS.get(key);
        if (exact != null) {
            return exact;
        }
        for (ShopItemDef def : ITEMS.values()) {
            if (def.id().equalsIgnoreCase(key)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Negative prices clamp to 0, so -50 stores 0. Like the other setters, an unknown id is a
     * silent no-op with no version change. The replacement keeps the entry's place in the map.
     */
    public static void setPrice(String id, int price) {
        ShopItemDef old = byId(id);
        if (old != null) {
            put(new ShopItemDef(old.id(), old.category(), old.itemId(), Math.max(0, price),
                    old.stats(), old.scope(), old.silencer(), old.enabled(), old.templateSnbt()));
        }
    }

    public static void setItem(String id, ResourceLocation itemId) {
        ShopItemDef old = byId(id);
        if (old != null) {
            put(new ShopItemDef(old.id(), old.category(), itemId, old.price(),
                    old.stats(), old.scope(), old.silencer(), old.enabled(), old.templateSnbt()));
        }
    }

    public static void setCategory(String id, ShopCategory category) {
        ShopItemDef old = byId(id);
        if (old != null) {
            put(new ShopItemDef(old.id(), category, old.itemId(), old.price(),
                    old.stats(), old.scope(), old.silencer(), old.enabled(), old.templateSnbt()));
        }
    }

    public static void setEnabled(String id, boolean enabled) {
        ShopItemDef old = byId(id);
        if (old != null) {
            put(new ShopItemDef(old.id(), old.category(), old.itemId(), old.price(),
                    old.stats(), old.scope(), old.silencer(), enabled, old.templateSnbt()));
        }
    }

    /**
     * Bumps the version even when no entry matched.
     */
    public static void remove(String id) {
        String key = normalizeId(id);
        ITEMS.remove(key);
        ITEMS.entrySet().removeIf(e -> e.getKey().equalsIgnoreCase(key));
        touch();
    }

    /**
     * Leaves the catalog empty; defaults return only through resetToDefaults.
     */
    public static void clear() {
        ITEMS.clear();
        touch();
    }

    /**
     * Removes through the iterator so the map can change during the walk. The version moves only
     * when at least one item was removed, and the count is returned.
     */
    public static int removeByCategory(ShopCategory category) {
        int removed = 0;
        Iterator<Map.Entry<String, ShopItemDef>> it = ITEMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ShopItemDef> entry = it.next();
            if (entry.getValue().category() == category) {
                it.remove();
                removed++;
            }
        }
        if (removed > 0) {
            touch();
        }
        return removed;
    }

    /**
     * Does nothing when hand.m_41619_() is true. The hand's tag text is stored as the template and
     * searched for substrings, and any of the scope or silencer spellings sets that flag. The new
     * record is enabled, uses the category name as its stats label, and overwrites any item with
     * the same normalized id.
     */
    public static void addFromHand(String id, ShopCategory category, int price, ItemStack hand) {
        if (hand.m_41619_()) {
            return;
        }
        ResourceLocation itemId = hand.m_41720_().m_204114_().m_205785_().m_135782_();
        // An absent tag gives an empty template string, so the substring checks below are false.
        String snbt = hand.m_41783_() == null ? "" : hand.m_41783_().toString();
        boolean scope = snbt.contains("scope") || snbt.contains("Scope") || snbt.contains("tacz_scope");
        boolean silencer = snbt.contains("silencer") || snbt.contains("Silencer") || snbt.contains("tacz_silencer");
        put(new ShopItemDef(normalizeId(id), category, itemId, Math.max(0, price), category.name(), scope, silencer, true, snbt));
    }

    /**
     * Captures the hand the same way as addFromHand, but stores it as a disabled template with
     * price 0 and stats "TEMPLATE"; a null category falls back to LIGHT.
     */
    public static void upsertTemplateFromHand(String id, ShopCategory category, ItemStack hand) {
        if (hand.m_41619_()) {
            return;
        }
        ShopCategory cat = category == null ? ShopCategory.LIGHT : category;
        ResourceLocation itemId = hand.m_41720_().m_204114_().m_205785_().m_135782_();
        String snbt = hand.m_41783_() == null ? "" : hand.m_41783_().toString();
        boolean scope = snbt.contains("scope") || snbt.contains("Scope") || snbt.contains("tacz_scope");
        boolean silencer = snbt.contains("silencer") || snbt.contains("Silencer") || snbt.contains("tacz_silencer");
        put(new ShopItemDef(normalizeId(id), cat, itemId, 0, "TEMPLATE", scope, silencer, false, snbt));
    }

    private static void addDefault(ShopItemDef def) {
        DEFAULT_ITEMS.put(normalizeId(def.id()), withNormalizedId(def));
    }

    /**
     * Stores the key and the record's id in the same normalized form, so byId's direct lookup
     * finds it.
     */
    private static void put(ShopItemDef def) {
        ITEMS.put(normalizeId(def.id()), withNormalizedId(def));
        touch();
    }

    public static int version() {
        return version;
    }

    private static ShopItemDef withNormalizedId(ShopItemDef def) {
        if (def == null) {
            return null;
        }
        return new ShopItemDef(normalizeId(def.id()), def.category(), def.itemId(), def.price(),
                def.stats(), def.scope(), def.silencer(), def.enabled(), def.templateSnbt());
    }

    /**
     * Locale.ROOT keeps lower-casing independent of the default locale; null maps to the empty
     * string.
     */
    private static String normalizeId(String raw) {
        if (raw == null) {
            return "";
        }
        return raw.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Fails class loading with IllegalArgumentException if m_135820_ returns null for a default
     * id.
     */
    private static ResourceLocation rl(String id) {
        ResourceLocation result = ResourceLocation.m_135820_(id);
        if (result == null) {
            throw new IllegalArgumentException("Invalid resource location: " + id);
        }
        return result;
    }

    private static void touch() {
        version++;
    }
}
