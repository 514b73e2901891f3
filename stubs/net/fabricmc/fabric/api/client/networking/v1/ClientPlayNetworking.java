// Stand-in for Fabric API's ClientPlayNetworking: payloads between the client and its server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return receivers().putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(receivers().keySet());
    }

    /**
     * Delivers in-process: the payload is encoded, decoded and queued to the server's handler, not
     * sent over a network connection.
     */
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.receive(connection.player(), connection.server(),
                PayloadTypeRegistry.serverboundPlay().transfer(payload));
    }

    /** The client's side of a server's send: queues the type's receiver on the client. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) receivers().get(payload.type().id());
        Minecraft client = Minecraft.getInstance();
        if (handler != null) {
            client.execute(() -> handler.receive(payload, new Context(client)));
        }
    }

    private static Map<Identifier, PlayPayloadHandler<?>> receivers() {
        return Main.state(ClientPlayNetworking.class, HashMap::new);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Holds only the client, unlike Fabric API's Context, which also gives the player and a
     * response sender.
     */
    public record Context(Minecraft client) {}
}
