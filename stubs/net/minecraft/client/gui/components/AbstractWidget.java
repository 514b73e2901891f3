// Stand-in for Minecraft's AbstractWidget: a widget's place, label and state.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    protected boolean focused;
    private final int x;
    private final int y;
    private Component message;

    /**
     * Takes no width or height, unlike Minecraft's AbstractWidget, whose constructor also sets its
     * size.
     */
    protected AbstractWidget(int x, int y, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor graphics);
}
