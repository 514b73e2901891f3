// Stand-in for Minecraft's client: its screen and chat (gui), its task queue, and the connection to
// the integrated server of the open world.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    private static final NameAndId PLAYER = new NameAndId(UUID.fromString("00000000-0000-4000-8000-000000000001"), "Player");

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return Main.current().minecraft;
    }

    /** Null while no world is open. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Starts the world's integrated server, then the player ("Player") joins at 0 64 0. */
    public void joinWorld(Path worldDir, String levelName) {
        MinecraftServer server = new MinecraftServer(worldDir, levelName, PLAYER);
        server.start();
        ServerPlayer player = new ServerPlayer(server.overworld(), PLAYER, 0, 64, 0);
        server.getPlayerList().getPlayers().add(player);
        connection = new ClientPacketListener(server, player);
        gui.setScreen(null);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), null, server);
    }

    /** Leaves the world: its integrated server stops, and next is shown. */
    public void disconnect(Screen next, boolean keepResourcePacks) {
        if (connection != null) {
            connection.server().stop();
            connection = null;
        }
        gui.setScreen(next);
    }
}
