// Stand-in for Forge's PacketDistributor: picks the players a message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(s -> List.of(s.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(
            s -> List.copyOf(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()));

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) { this.targets = targets; }

    public PacketTarget with(Supplier<T> arg) { return new PacketTarget(targets.apply(arg)); }

    public PacketTarget noArg() { return new PacketTarget(targets.apply(() -> null)); }

    /**
     * Holds a fixed player list; Forge's target holds a sender that dispatches the packet.
     */
    public record PacketTarget(List<ServerPlayer> players) {}
}
