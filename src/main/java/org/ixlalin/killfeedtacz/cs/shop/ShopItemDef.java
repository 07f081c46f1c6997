/*
 * Immutable shop entry: ShopCatalog replaces the whole record to change any field, and displayName
 * returns the id unchanged.
 */
package org.ixlalin.killfeedtacz.cs.shop;

import net.minecraft.resources.ResourceLocation;

public record ShopItemDef(String id, ShopCategory category, ResourceLocation itemId, int price,
                          String stats, boolean scope, boolean silencer, boolean enabled,
                          String templateSnbt) {
    public String displayName() {
        return id;
    }
}
