/*
 * Copies the server's shop catalog to the client. encode writes a count and then nine fields for
 * each ShopItemDef, decode rebuilds the list in the same order, and handle replaces the contents
 * of ShopCatalog with it. The constructor keeps an unmodifiable copy and treats a null list as
 * empty.
 */
package org.ixlalin.killfeedtacz.cs.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

import org.ixlalin.killfeedtacz.cs.shop.ShopCatalog;
import org.ixlalin.killfeedtacz.cs.shop.ShopCategory;
import org.ixlalin.killfeedtacz.cs.shop.ShopItemDef;

public class ShopCatalogSyncPacket {
    private final List<ShopItemDef> items;

    public ShopCatalogSyncPacket(List<ShopItemDef> items) {
        // List.copyOf detaches the stored list from the caller's list, so later changes to that
        // list do not change what is sent.
        this.items = items == null ? List.of() : List.copyOf(items);
    }

    public static void encode(ShopCatalogSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.items.size());
        for (ShopItemDef def : packet.items) {
            buffer.m_130072_(def.id(), 128);
            buffer.m_130068_(def.category());
            buffer.m_130085_(def.itemId());
            buffer.m_130130_(def.price());
            // A null stats or templateSnbt value is sent as an empty string, so it arrives as an
            // empty string, not as null.
            buffer.m_130072_(def.stats() == null ? "" : def.stats(), 128);
            buffer.writeBoolean(def.scope());
            buffer.writeBoolean(def.silencer());
            buffer.writeBoolean(def.enabled());
            // The template text has the largest limit of any field, 32767, and decode uses the
            // same value.
            buffer.m_130072_(def.templateSnbt() == null ? "" : def.templateSnbt(), 32767);
        }
    }

    public static ShopCatalogSyncPacket decode(FriendlyByteBuf buffer) {
        // A negative count is clamped to zero, so the loop does not run and ArrayList is never
        // given a negative capacity, which would throw.
        int size = Math.max(0, buffer.m_130242_());
        List<ShopItemDef> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String id = buffer.m_130136_(128);
            ShopCategory category = buffer.m_130066_(ShopCategory.class);
            ResourceLocation itemId = buffer.m_130281_();
            // A negative price is clamped to zero; a decoded -5 becomes 0.
            int price = Math.max(0, buffer.m_130242_());
            String stats = buffer.m_130136_(128);
            boolean scope = buffer.readBoolean();
            boolean silencer = buffer.readBoolean();
            boolean enabled = buffer.readBoolean();
            String templateSnbt = buffer.m_130136_(32767);
            list.add(new ShopItemDef(id, category, itemId, price, stats, scope, silencer, enabled, templateSnbt));
        }
        return new ShopCatalogSyncPacket(list);
    }

    public static void handle(ShopCatalogSyncPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The catalog is replaced only when the packet is received on the client or its direction
        // is unknown. On the server it is just marked handled.
        if (ctx.getDirection() == null || ctx.getDirection().getReceptionSide().isClient()) {
            ctx.enqueueWork(() -> ShopCatalog.replaceAll(packet.items));
        }
        ctx.setPacketHandled(true);
    }
}
