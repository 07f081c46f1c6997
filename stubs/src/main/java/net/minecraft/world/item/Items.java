// Stand-in for Minecraft's Items: the vanilla items the mod and the host name.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_41996_ = reg("tnt", new BlockItem(Blocks.TNT, new Item.Properties()));
    public static final Item f_42468_ = reg("iron_helmet", new ArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42469_ = reg("iron_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42574_ = reg("shears", new Item(new Item.Properties().m_41487_(1)));
    public static final Item STICK = reg("stick", new Item(new Item.Properties()));
    public static final Item STONE_SWORD = reg("stone_sword", new Item(new Item.Properties().m_41487_(1)));
    public static final Item STONE = reg("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item OAK_DOOR = reg("oak_door", new BlockItem(Blocks.OAK_DOOR, new Item.Properties()));
    public static final Item OAK_TRAPDOOR = reg("oak_trapdoor", new BlockItem(Blocks.OAK_TRAPDOOR, new Item.Properties()));

    private static Item reg(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    /** Registers an item of another mod (the gun mod's items, which the host provides). */
    public static Item registerOther(String id, int maxStack) {
        // The game's Items class has no such method; it exists only in this stub.
        Item item = new Item(new Item.Properties().m_41487_(maxStack));
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
