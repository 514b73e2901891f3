/*
 * Shows a dialog that prefills an edit box with a backup's name minus any ".zip" suffix, then
 * sends a rename action through TalvaRelClient carrying the old and new file names. The Save
 * button and keyPressed both call save(), which does nothing until init() has created the field.
 * Cancel reopens BackupRestoreScreen, rebuilt from the list and limit passed in.
 */
package com.talvarel;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Rename screen: pick a new name for a backup and send the rename action.
 */
@Environment(EnvType.CLIENT)
public final class RenameBackupScreen extends Screen {
    private final String oldName;
    private final List<String> backups;
    private final int maxBackups;
    private EditBox nameField;

    /**
     * backups and maxBackups are only kept so that Cancel can rebuild the restore screen with the
     * same data.
     */
    public RenameBackupScreen(String oldName, List<String> backups, int maxBackups) {
        super(Component.literal("Rename backup"));
        this.oldName = oldName;
        this.backups = backups;
        this.maxBackups = maxBackups;
    }

    @Override
    protected void init() {
        // The field is capped at 300 wide but shrinks to leave 20px margins on narrow windows; for
        // example, width 250 gives fieldW 210 and fx 20.
        int fieldW = Math.min(300, width - 40);
        int fx = (width - fieldW) / 2;
        int fy = height / 2 - 10;
        String initial = oldName;
        // The ".zip" suffix is stripped case-insensitively, so "World.ZIP" shows as "World".
        if (initial.toLowerCase().endsWith(".zip")) {
            initial = initial.substring(0, initial.length() - 4);
        }
        nameField = new EditBox(font, fx, fy, fieldW, 20, Component.literal("Name"));
        nameField.setMaxLength(64);
        nameField.setValue(initial);
        nameField.setFocused(true);
        addRenderableWidget(nameField);
        setInitialFocus(nameField);

        // Both buttons sit 35px below the field, each 100 wide and 8px either side of the centre.
        int bw = 100, by = fy + 35, cx = width / 2;
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> save())
                .bounds(cx - bw - 8, by, bw, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> {
            if (minecraft != null) {
                minecraft.gui.setScreen(new BackupRestoreScreen(backups, maxBackups));
            }
        }).bounds(cx + 8, by, bw, 20).build());
    }

    private void save() {
        if (nameField == null)
            return;
        String typed = nameField.getValue().trim();
        // Blank or whitespace-only input does nothing and leaves the screen open.
        if (typed.isEmpty())
            return;
        // ".zip" is added unless some casing of it is already present, so "old" becomes "old.zip"
        // while "old.Zip" is kept as typed.
        if (!typed.toLowerCase().endsWith(".zip")) {
            typed += ".zip";
        }
        // Payload "old::new"
        TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_RENAME_BACKUP, oldName + "::" + typed);
        // The screen closes as soon as the action is sent, with no reply awaited here.
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // Each line is centred by subtracting half its width from the midpoint, with the title
        // 50px and the hint 30px above the middle.
        graphics.text(font, title, width / 2 - font.width(title) / 2, height / 2 - 50, 0xFFFFFFFF, true);
        Component hint = Component.literal("Enter a new name for the backup:");
        graphics.text(font, hint, width / 2 - font.width(hint) / 2, height / 2 - 30, 0xFFAAAAAA, true);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Either of these two key codes saves and consumes the event, so the default handler never
        // sees it.
        if (event.key() == 257 || event.key() == 335) {
            save();
            return true;
        }
        return super.keyPressed(event);
    }
}
