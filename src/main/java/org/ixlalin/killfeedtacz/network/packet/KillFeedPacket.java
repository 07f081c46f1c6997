/*
 * Carries one kill event to the client: killer and victim names, team labels, team colors, whether
 * each has a team, the weapon stack, and the headshot and wallbang flags. encode writes the fields
 * in a fixed order and decode reads them back in that same order straight into the constructor, so
 * the two must change together. handle runs the client work on the game thread by looking up a
 * client class by name, which keeps client code out of this class's linking.
 */
package org.ixlalin.killfeedtacz.network.packet;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class KillFeedPacket {

    private final UUID killerId;
    private final String killerTeamLabel;
    private final boolean killerHasTeam;
    private final int killerTeamColor;
    private final String killerName;
    private final ItemStack weapon;
    private final boolean headshot;
    private final boolean wallbang;

    private final String victimName;
    private final String victimTeamLabel;
    private final boolean victimHasTeam;
    private final int victimTeamColor;

    public KillFeedPacket(UUID killerId,
                          String killerTeamLabel,
                          boolean killerHasTeam,
                          int killerTeamColor,
                          String killerName,
                          ItemStack weapon,
                          boolean headshot,
                          boolean wallbang,
                          String victimName,
                          String victimTeamLabel,
                          boolean victimHasTeam,
                          int victimTeamColor) {

        this.killerId = killerId;
        this.killerTeamLabel = killerTeamLabel;
        this.killerHasTeam = killerHasTeam;
        this.killerTeamColor = killerTeamColor;
        this.killerName = killerName;
        // weapon must be non-null because m_41777_ is called on it; the field holds that call's
        // result, not the argument.
        this.weapon = weapon.m_41777_();
        this.headshot = headshot;
        this.wallbang = wallbang;

        this.victimName = victimName;
        this.victimTeamLabel = victimTeamLabel;
        this.victimHasTeam = victimHasTeam;
        this.victimTeamColor = victimTeamColor;
    }

    /**
     * Team labels use the limit 32 and names use 64, and decode passes the same limits, so each
     * pair must stay matched.
     */
    public static void encode(KillFeedPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.killerId);

        buffer.m_130072_(packet.killerTeamLabel, 32);
        buffer.writeBoolean(packet.killerHasTeam);
        buffer.writeInt(packet.killerTeamColor);

        buffer.m_130072_(packet.killerName, 64);
        buffer.m_130055_(packet.weapon);

        buffer.writeBoolean(packet.headshot);
        buffer.writeBoolean(packet.wallbang);

        buffer.m_130072_(packet.victimName, 64);
        buffer.m_130072_(packet.victimTeamLabel, 32);
        buffer.writeBoolean(packet.victimHasTeam);
        buffer.writeInt(packet.victimTeamColor);
    }

    /**
     * Argument order mirrors encode exactly. Swapping two booleans or two ints would still decode,
     * but the values would land in the wrong fields.
     */
    public static KillFeedPacket decode(FriendlyByteBuf buffer) {
        return new KillFeedPacket(
                buffer.m_130259_(),
                buffer.m_130136_(32),
                buffer.readBoolean(),
                buffer.readInt(),
                buffer.m_130136_(64),
                buffer.m_130267_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130136_(64),
                buffer.m_130136_(32),
                buffer.readBoolean(),
                buffer.readInt()
        );
    }

    /**
     * Work is queued only when the direction is unknown or the packet arrives on the client; in
     * every case the packet is marked handled.
     */
    public static void handle(KillFeedPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        if (ctx.getDirection() == null || ctx.getDirection().getReceptionSide().isClient()) {
            ctx.enqueueWork(() -> runClientHandler(packet));
        }
        ctx.setPacketHandled(true);
    }

    /**
     * Uses reflection at run time so this class can load where the client handler class is absent;
     * the handler must expose a public static handle(KillFeedPacket).
     */
    private static void runClientHandler(KillFeedPacket packet) {
        try {
            Class<?> handlerClass = Class.forName("org.ixlalin.killfeedtacz.client.KillFeedPacketClientHandler");
            Method method = handlerClass.getMethod("handle", KillFeedPacket.class);
            method.invoke(null, packet);
        } catch (ReflectiveOperationException ex) {
            // Client-only handler; ignored when it cannot be loaded or invoked.
        }
    }

    public UUID killerId() {
        return killerId;
    }

    public String killerTeamLabel() {
        return killerTeamLabel;
    }

    public boolean killerHasTeam() {
        return killerHasTeam;
    }

    public int killerTeamColor() {
        return killerTeamColor;
    }

    public String killerName() {
        return killerName;
    }

    /**
     * Returns m_41777_() of the stored stack on each call instead of the field itself.
     */
    public ItemStack weapon() {
        return weapon.m_41777_();
    }

    public boolean headshot() {
        return headshot;
    }

    public boolean wallbang() {
        return wallbang;
    }

    public String victimName() {
        return victimName;
    }

    public String victimTeamLabel() {
        return victimTeamLabel;
    }

    public boolean victimHasTeam() {
        return victimHasTeam;
    }

    public int victimTeamColor() {
        return victimTeamColor;
    }
}
