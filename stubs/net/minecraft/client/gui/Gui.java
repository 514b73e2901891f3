// Stand-in for Minecraft's Gui: the screen shown and the chat lines received.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    private final Minecraft minecraft;
    private final List<String> chat = new ArrayList<>();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Null closes the screen; with no world open the title screen shows instead. */
    public void setScreen(Screen screen) {
        if (screen == null && minecraft.getConnection() == null) {
            screen = new TitleScreen();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft, 427, 240);
        }
    }

    public Screen getScreen() {
        return screen;
    }

    public List<String> getChat() {
        return chat;
    }
}
