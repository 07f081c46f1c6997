/*
 * Registers the C4 item, whose registry object BombManager compares stacks against to recognise
 * the bomb; its properties pass 1 to m_41487_.
 */
package org.ixlalin.killfeedtacz.cs.content;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CsItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "killfeedtacz");

    public static final RegistryObject<Item> C4 = ITEMS.register("c4", () -> new Item(new Item.Properties().m_41487_(1)));

    private CsItems() {
    }
}
