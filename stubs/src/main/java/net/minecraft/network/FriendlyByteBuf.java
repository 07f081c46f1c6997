// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer written and then read back in order.
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer;
    private int reader;

    public FriendlyByteBuf() {}

    public int readableBytes() { return writer - reader; }

    private void put(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    private int take() {
        if (reader >= writer) throw new IndexOutOfBoundsException("No bytes left to read");
        return data[reader++] & 0xFF;
    }

    public void writeBoolean(boolean v) { put(v ? 1 : 0); }

    public boolean readBoolean() { return take() != 0; }

    public void writeInt(int v) { for (int i = 24; i >= 0; i -= 8) put(v >>> i); }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | take();
        return v;
    }

    private void writeLong(long v) { writeInt((int) (v >>> 32)); writeInt((int) v); }

    private long readLong() { return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL); }

    /** VarInt: 7 bits a byte, low bits first, high bit set while more follow. */
    public void m_130130_(int v) {
        while ((v & ~0x7F) != 0) { put(v & 0x7F | 0x80); v >>>= 7; }
        put(v);
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = take();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        for (byte b : bytes) put(b);
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len < 0 || len > maxLength * 3L) throw new IllegalStateException("Encoded string too long: " + len + " bytes, max " + maxLength * 3L);
        if (len > readableBytes()) throw new IndexOutOfBoundsException("String runs past the end of the buffer");
        String s = new String(data, reader, len, StandardCharsets.UTF_8);
        reader += len;
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " characters, max " + maxLength);
        return s;
    }

    public void m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public void m_130068_(Enum<?> value) { m_130130_(value.ordinal()); }

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public void m_130085_(ResourceLocation id) { m_130072_(id.toString(), Short.MAX_VALUE); }

    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(Short.MAX_VALUE)); }

    /** Present flag, then item id, count (VarInt) and tag as SNBT text ("" for none). */
    public void m_130055_(ItemStack stack) {
        boolean present = stack != null && !stack.m_41619_();
        writeBoolean(present);
        if (!present) return;
        // Minecraft writes the item as a numeric registry id and the count as a single byte; here
        // the id goes as text and the count as a VarInt.
        m_130085_(stack.m_41720_().m_204114_().m_205785_().m_135782_());
        m_130130_(stack.m_41613_());
        CompoundTag tag = stack.m_41783_();
        // Minecraft sends the tag as binary NBT; this text form is read back only by the matching
        // read method below.
        m_130072_(tag == null ? "" : tag.toString(), Integer.MAX_VALUE / 3);
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(m_130281_());
        int count = m_130242_();
        String snbt = m_130136_(Integer.MAX_VALUE / 3);
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        if (!snbt.isEmpty()) {
            try {
                stack.m_41751_(TagParser.m_129359_(snbt));
            } catch (CommandSyntaxException e) {
                throw new IllegalStateException("Bad item tag in buffer: " + e.getMessage(), e);
            }
        }
        return stack;
    }
}
