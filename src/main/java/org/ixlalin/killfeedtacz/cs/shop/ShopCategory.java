/*
 * Groups shop items; ShopCatalog filters and removes entries by these values.
 */
package org.ixlalin.killfeedtacz.cs.shop;

public enum ShopCategory {
    LIGHT,
    HEAVY,
    GRENADES,
    ARMOR
}
