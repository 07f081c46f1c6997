// Stand-in for Forge's SimpleChannel: every message is encoded, decoded on the receiving side, then handled.
package net.minecraftforge.network.simple;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringJoiner;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import standin.Console;

public class SimpleChannel {
    private record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    private final Map<Integer, Codec<?>> byId = new HashMap<>();
    private final Map<String, String> lastShown = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(id)) throw new IllegalArgumentException(name + ": message id " + id + " is taken");
        Codec<M> codec = new Codec<>(id, encoder, decoder, handler);
        codecs.put(type, codec);
        byId.put(id, codec);
    }

    /**
     * Packets reach the client of the local player; for other players they are decoded and dropped.
     * Each is printed for its receiver unless only its numbers changed since the last one of its kind.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Object decoded = deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, Minecraft.m_91087_().isLocal(player));
            String name = player.m_36316_().getName(), kind = decoded.getClass().getSimpleName();
            // Forge's channel prints nothing; here a field such as ammo=3 keys as ammo=#, so
            // ammo=2 next prints no line, but a collection keys by its full contents, so a changed
            // number inside a list still prints.
            String key = describe(decoded, true);
            if (!key.equals(lastShown.put(name + " " + kind, key))) {
                Console.line(name + " [net] " + kind + " " + describe(decoded, false));
            }
        }
    }

    private static String describe(Object message, boolean withoutNumbers) {
        StringJoiner fields = new StringJoiner(", ");
        for (Field f : message.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                Object v = f.get(message);
                String text = v instanceof Collection<?> c ? (withoutNumbers ? c.toString() : "[" + c.size() + " entries]")
                        : withoutNumbers && v instanceof Number ? "#" : String.valueOf(v);
                fields.add(f.getName() + "=" + text);
            } catch (ReflectiveOperationException | RuntimeException e) {
                fields.add(f.getName() + "=?");
            }
        }
        return fields.toString();
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = Minecraft.m_91087_().localServerPlayer();
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true);
    }

    @SuppressWarnings("unchecked")
    private <M> Object deliver(M message, NetworkDirection direction, ServerPlayer sender, boolean handle) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.id());
        codec.encoder().accept(message, buf);
        Codec<Object> received = (Codec<Object>) byId.get(buf.m_130242_());
        Object decoded = received.decoder().apply(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(name + ": " + buf.readableBytes() + " bytes left after decoding");
        if (!handle) return decoded;
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the calling thread, before send or sendToServer returns;
        // Forge runs it on a network thread.
        received.handler().accept(decoded, () -> context);
        return decoded;
    }
}
