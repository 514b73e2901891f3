// Stand-in for Minecraft's Screen: a titled set of widgets; it draws its renderable widgets, and
// only those.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown: sets its minecraft, font and size, then builds it. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public Component getTitle() {
        return title;
    }

    public List<AbstractWidget> renderables() {
        return renderables;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        focused = null;
    }

    protected void setInitialFocus(AbstractWidget widget) {
        focused = widget;
        widget.setFocused(true);
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Esc (256) closes the screen where shouldCloseOnEsc() allows it. */
    public boolean keyPressed(KeyEvent event) {
        // Handles only Esc; Minecraft's Screen also moves focus with Tab and the arrow keys and
        // passes other keys to the focused widget.
        if (event.key() == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        renderables.forEach(widget -> widget.extractRenderState(graphics));
    }
}
