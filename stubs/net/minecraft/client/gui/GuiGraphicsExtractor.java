// Stand-in for Minecraft's GuiGraphicsExtractor, in text mode: it keeps what a screen draws with
// its place and gives it back as lines, top to bottom and left to right.
package net.minecraft.client.gui;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final Map<Integer, Map<Integer, String>> rows = new TreeMap<>();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        rows.computeIfAbsent(y, k -> new TreeMap<>()).merge(x, text, (a, b) -> a + " " + b);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        rows.values().forEach(row -> out.append(String.join("  ", row.values())).append('\n'));
        return out.toString();
    }
}
