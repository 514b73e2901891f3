// Stand-in for Minecraft's MinecraftServer: the integrated server of one singleplayer world. It
// starts and stops in the game's order and saves level.dat as gzip NBT.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer extends BlockableEventLoop {
    private final Path worldDir;
    private final String levelName;
    private final NameAndId singleplayerOwner;
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private int tickCount;

    public MinecraftServer(Path worldDir, String levelName, NameAndId singleplayerOwner) {
        this.worldDir = worldDir;
        this.levelName = levelName;
        this.singleplayerOwner = singleplayerOwner;
        for (String dimension : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                    Identifier.fromNamespaceAndPath("minecraft", dimension));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public WorldData getWorldData() {
        return () -> levelName;
    }

    /** True for the player whose singleplayer world this is. */
    public boolean isSingleplayerOwner(NameAndId player) {
        return player.equals(singleplayerOwner);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Null for a dimension that the game does not know. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld")));
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Commands are built, SERVER_STARTING fires, then the world loads. */
    public void start() {
        // The build context argument is null here, whereas Fabric passes the server's
        // CommandBuildContext, so a callback that reads it gets null.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        if (!Files.exists(worldDir.resolve("level.dat"))) {
            saveEverything(false, true, true);
        }
    }

    public void tick() {
        tickCount++;
        runAllTasks();
        // Only END_SERVER_TICK fires here; Fabric also fires START_SERVER_TICK before each tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Runs a command line as the player; one that cannot run is told in chat. */
    public void performCommand(ServerPlayer player, String command) {
        try {
            dispatcher.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /** Writes level.dat: Data.LevelName, and Data.Player while a player is in the world. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        // Only LevelName and the first player are written; Minecraft's level.dat holds much more,
        // and Minecraft also saves chunks and each player's own data file.
        CompoundBinaryTag.Builder data = CompoundBinaryTag.builder().putString("LevelName", levelName);
        playerList.getPlayers().stream().findFirst().ifPresent(player -> data.put("Player", player.save()));
        try {
            NbtIo.writeCompressed(new CompoundTag(CompoundBinaryTag.builder().put("Data", data.build()).build()),
                    worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.saveAll();
        saveEverything(false, true, true);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
