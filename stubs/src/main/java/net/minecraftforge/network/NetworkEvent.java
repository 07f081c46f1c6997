// Stand-in for Forge's NetworkEvent: the context a received message is handled in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean handled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The host is single-threaded: the work runs at once on the receiving side. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) { this.handled = handled; }

        public NetworkDirection getDirection() { return direction; }
    }
}
