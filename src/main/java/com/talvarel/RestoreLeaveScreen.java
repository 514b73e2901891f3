/*
 * Shows a title and a message centered below it, one row per newline, with a single button that
 * opens a fresh title screen. Escape can also dismiss the screen.
 */
package com.talvarel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/**
 * Shows a restore-related message and offers a single button to go back
 * to the title menu.
 */
@Environment(EnvType.CLIENT)
public final class RestoreLeaveScreen extends Screen {

    private final String message;

    public RestoreLeaveScreen(String message) {
        super(Component.literal("Better Backup"));
        // A null message becomes empty so the split in rendering cannot fail; an empty message
        // draws one blank row.
        this.message = message == null ? "" : message;
    }

    @Override
    protected void init() {
        int w = 200;
        int x = (this.width - w) / 2;
        // The button sits 40 below center, under the first few message rows.
        int y = this.height / 2 + 40;
        addRenderableWidget(Button.builder(
                Component.literal("Back to title menu"),
                btn -> {
                    if (this.minecraft != null) {
                        this.minecraft.gui.setScreen(new TitleScreen());
                    }
                }).bounds(x, y, w, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(this.font, this.title,
                this.width / 2 - this.font.width(this.title) / 2,
                this.height / 2 - 40,
                0xFFFFFFFF, true);
        // Multi-line render: split on '\n'.
        String[] lines = message.split("\n");
        // Rows start 15 above center and step 12, so three lines land at -15, -3 and +9 from
        // center. String.split drops trailing empty pieces, so a final newline adds no row.
        int y = this.height / 2 - 15;
        for (String line : lines) {
            graphics.text(this.font, line,
                    this.width / 2 - this.font.width(line) / 2,
                    y, 0xFFE0E0E0, true);
            y += 12;
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape closes through the default close path rather than through the title-menu button.
        return true;
    }
}
