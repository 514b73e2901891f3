// Stand-in for Fabric API's ServerPlayNetworking: payloads between the server and the one client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return receivers().putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Ignores the player and delivers to the one in-process client, where Fabric API sends over
     * that player's connection.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().transfer(payload));
    }

    /** True only where the player's client registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Also ignores the player, reading the client's global receivers instead of the channels
        // that player's connection declared.
        return ClientPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    /** The server's side of a client's send: queues the type's receiver on the server. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, MinecraftServer server, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) receivers().get(payload.type().id());
        if (handler != null) {
            server.execute(() -> handler.receive(payload, new Context(player, server)));
        }
    }

    private static Map<Identifier, PlayPayloadHandler<?>> receivers() {
        return Main.state(ServerPlayNetworking.class, HashMap::new);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server) {}
}
