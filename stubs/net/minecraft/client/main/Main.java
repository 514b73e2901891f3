// Stand-in for the game with Fabric Loader: the launcher that plays the host's part. It creates the
// entry points that the fabric.mod.json files on the classpath list, opens one singleplayer world
// with one player, and takes the player's typed lines (the README lists them). The tests drive it
// the same way.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private static final Pattern CLICK = Pattern.compile("(.*?)(?: (\\d+))?");
    private static Main current;

    public final FabricLoader loader;
    public final Minecraft minecraft;
    private final Map<Object, Object> state = new HashMap<>();
    private final Path worldDir;
    private final String world;
    private int chatShown;
    private String screenShown = "";
    private boolean quit;

    /** A new launcher starts from empty registries. */
    public Main(Path gameDir, String world) {
        current = this;
        this.loader = new FabricLoader(gameDir.toAbsolutePath().normalize());
        this.minecraft = new Minecraft();
        this.worldDir = loader.getGameDir().resolve("saves").resolve(world);
        this.world = world;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        Main game = new Main(Path.of(options.getOrDefault("--gameDir", ".")), options.getOrDefault("--world", "New World"));
        System.out.print(game.start());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !game.quit && (line = in.readLine()) != null; ) {
            System.out.print(game.input(line));
        }
        if (!game.quit) {
            System.out.print(game.input("quit"));
        }
    }

    public static Main current() {
        return current;
    }

    /** What the host keeps for this run (listeners, codecs, receivers), made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> T state(Object key, Supplier<T> initial) {
        return (T) current.state.computeIfAbsent(key, k -> initial.get());
    }

    /** Initializes the mods, main entry points first, once a run; then opens the world. */
    public String start() throws IOException {
        Map<String, List<String>> entryPoints = Map.of("main", new ArrayList<>(), "client", new ArrayList<>());
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject declared = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                entryPoints.forEach((kind, names) -> {
                    if (declared != null && declared.has(kind)) {
                        // Takes only plain class-name strings; Fabric Loader also accepts object
                        // entries with a value and an adapter, and method or field references.
                        declared.getAsJsonArray(kind).forEach(name -> names.add(name.getAsString()));
                    }
                });
            }
        }
        for (String name : entryPoints.get("main")) {
            ((ModInitializer) create(name)).onInitialize();
        }
        for (String name : entryPoints.get("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        minecraft.gui.setScreen(null);
        return input("join");
    }

    /**
     * Takes one typed line, runs the tasks that it queued until none is left, and gives back the
     * chat lines that came and, when it changed, the screen as text.
     */
    public String input(String line) {
        StringBuilder out = new StringBuilder();
        String[] words = line.trim().split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        try {
            if (line.startsWith("/")) {
                connection().server().performCommand(connection().player(), line.substring(1));
            } else {
                switch (words[0]) {
                    case "click" -> click(arg);
                    case "type" -> {
                        if (!(screen().getFocused() instanceof EditBox box)) {
                            throw new IllegalStateException("no text box has focus");
                        }
                        box.setValue(arg);
                    }
                    case "key" -> screen().keyPressed(new KeyEvent(Integer.parseInt(arg)));
                    case "tick" -> {
                        for (int i = Integer.parseInt(arg); i > 0; i--) {
                            connection().server().tick();
                        }
                    }
                    case "tp" -> teleport(arg.split(" "));
                    case "leave" -> {
                        connection();
                        minecraft.disconnect(new TitleScreen(), false);
                    }
                    case "join" -> {
                        if (minecraft.getConnection() != null) {
                            throw new IllegalStateException("a world is open");
                        }
                        minecraft.joinWorld(worldDir, world);
                    }
                    case "quit" -> {
                        minecraft.disconnect(new TitleScreen(), false);
                        quit = true;
                    }
                    default -> throw new IllegalArgumentException("unknown input");
                }
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            out.append("Cannot take: ").append(line).append(" (").append(e.getMessage()).append(")\n");
        }
        while (minecraft.runAllTasks() | (minecraft.getConnection() != null && minecraft.getConnection().server().runAllTasks())) {
            // until neither side has a task left
        }
        List<String> chat = minecraft.gui.getChat();
        for (; chatShown < chat.size(); chatShown++) {
            out.append("chat: ").append(chat.get(chatShown)).append('\n');
        }
        String shown = screenText();
        if (!shown.equals(screenShown)) {
            out.append(shown);
            screenShown = shown;
        }
        return out.toString();
    }

    private ClientPacketListener connection() {
        if (minecraft.getConnection() == null) {
            throw new IllegalStateException("no world is open");
        }
        return minecraft.getConnection();
    }

    private Screen screen() {
        if (minecraft.gui.getScreen() == null) {
            throw new IllegalStateException("no screen is open");
        }
        return minecraft.gui.getScreen();
    }

    /** Presses the Nth active button with the label, top to bottom; N is 1 when not given. */
    private void click(String arg) {
        Matcher m = CLICK.matcher(arg);
        m.matches();
        int n = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
        List<Button> buttons = screen().renderables().stream()
                .filter(w -> w instanceof Button && w.active && w.getMessage().getString().equals(m.group(1)))
                .map(Button.class::cast)
                .sorted(Comparator.comparingInt(Button::getY))
                .toList();
        if (buttons.size() < n) {
            throw new IllegalArgumentException("no such active button");
        }
        buttons.get(n - 1).onPress();
    }

    private void teleport(String[] args) {
        ServerPlayer player = connection().player();
        if (args.length < 3) {
            throw new IllegalArgumentException("tp X Y Z [DIMENSION]");
        }
        ServerLevel level = args.length > 3
                ? player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(args[3])))
                : (ServerLevel) player.level();
        if (level == null) {
            throw new IllegalArgumentException("unknown dimension");
        }
        player.teleportTo(level, Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                Set.of(), 0, 0, false);
    }

    private String screenText() {
        Screen screen = minecraft.gui.getScreen();
        if (screen == null) {
            return "== no screen ==\n";
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0);
        return "== " + screen.getTitle().getString() + " ==\n" + graphics;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entry point " + className, e);
        }
    }
}
