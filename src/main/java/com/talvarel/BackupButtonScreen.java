/*
 * Shows a client-side backup menu of four stacked, centred buttons that turn clicks into actions
 * sent through TalvaRelClient.sendAction, plus a line showing the backup limit and mode. "Create
 * backup" sends its action and closes the screen, while "Open backups" sends its action and leaves
 * the screen open. The automatic-backup toggle flips a local flag and relabels itself before
 * sending, so its label follows the screen's own copy of the setting.
 */
package com.talvarel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Backup menu screen.
 * Button actions are forwarded through {@link TalvaRelClient#sendAction}.
 */
@Environment(EnvType.CLIENT)
public final class BackupButtonScreen extends Screen {

    /**
     * Seeded by the constructor and flipped only by this screen's toggle button; nothing here
     * reads it back from elsewhere.
     */
    private boolean automaticBackupsEnabled;
    private final int maxBackups;

    public BackupButtonScreen(final boolean automaticBackupsEnabled, final int maxBackups) {
        super(Component.literal("Backup Menu"));
        this.automaticBackupsEnabled = automaticBackupsEnabled;
        this.maxBackups = maxBackups;
    }

    @Override
    protected void init() {
        final int w = 200;
        final int h = 20;
        // Centres the fixed 200-wide column, e.g. a width of 400 gives left = 100.
        final int left = (this.width - w) / 2;
        // Rows sit at offsets 0, 25, 50 and 85 from this top, so Close has a wider gap above it.
        final int top  = this.height / 2 - 60;

        this.addRenderableWidget(
            Button.builder(Component.literal("Create backup"), b -> {
                TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_CREATE_BACKUP, "");
                this.onClose();
            }).bounds(left, top, w, h).build()
        );

        this.addRenderableWidget(
            Button.builder(Component.literal("Open backups"),
                b -> TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_OPEN_RESTORE, ""))
            .bounds(left, top + 25, w, h).build()
        );

        this.addRenderableWidget(
            Button.builder(autoText(), b -> {
                // The flag is flipped before setMessage because autoText reads the field, so the
                // label shows the new state.
                this.automaticBackupsEnabled = !this.automaticBackupsEnabled;
                b.setMessage(autoText());
                TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_TOGGLE_AUTO, "");
            }).bounds(left, top + 50, w, h).build()
        );

        this.addRenderableWidget(
            Button.builder(Component.literal("Close"), b -> this.onClose())
                .bounds(left, top + 85, w, h).build()
        );
    }

    private Component autoText() {
        return Component.literal("Automatic backups: " + (this.automaticBackupsEnabled ? "ON" : "OFF"));
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
                                   final int mouseY, final float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(this.font, this.title, this.width / 2 - this.font.width(this.title) / 2, 20, -1, true);
        // A limit of 0 is shown as "unlimited" rather than as the number.
        final String max  = this.maxBackups == 0 ? "unlimited" : String.valueOf(this.maxBackups);
        final String info = "Max: " + max + "  |  Mode: SAFE sync";
        graphics.text(this.font, info, this.width / 2 - this.font.width(info) / 2, this.height / 2 + 50, 0xFFAAAAAA, true);
    }
}
