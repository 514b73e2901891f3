/*
 * Shows a paged list of backup names, five per page, where each row offers rename, restore and
 * delete, with navigation and a maximum-count button below. Every button either opens another
 * client screen or sends an action code, often with the row's file name, to the server through
 * TalvaRelClient.sendAction. The list and the limit come from the server when the screen is built
 * and stay fixed. Only the page index changes, and init rebuilds all widgets from it.
 */
package com.talvarel;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public final class BackupRestoreScreen extends Screen {

    private static final int PER_PAGE = 5;

    private final List<String> backups;
    private final int maxBackups;
    /**
     * Zero-based page index. A new instance starts at page 0, so reopening after a cancelled
     * confirmation returns to the first page.
     */
    private int page;

    public BackupRestoreScreen(List<String> backups, int maxBackups) {
        super(Component.literal("Backups"));
        this.backups = backups;
        this.maxBackups = maxBackups;
    }

    @Override
    protected void init() {
        // Needed because Previous and Next call init directly; without clearing, each page change
        // would stack new buttons over the old ones.
        clearWidgets();

        // Rows are at most 340 px wide, keep 20 px margins on each side and are centered; a 400 px
        // wide screen gives rowW 340 and left 30.
        int rowW = Math.min(340, this.width - 40);
        int left = (this.width - rowW) / 2;
        int top  = Math.max(40, this.height / 2 - 95);

        int start = page * PER_PAGE;

        if (!backups.isEmpty()) {
            for (int i = 0; i < PER_PAGE; i++) {
                int idx = start + i;
                if (idx >= backups.size()) break;
                String name = backups.get(idx);
                int y = top + i * 24;

                int editW  = 50;
                int delW   = 65;
                int gap    = 4;
                // The name button fills the rest, 340 - 50 - 65 - 8 = 217 px, so Edit, name and
                // Delete sit 4 px apart and Delete ends flush with the row's right edge.
                int nameW  = rowW - editW - delW - gap * 2;

                // Edit (rename)
                addRenderableWidget(Button.builder(Component.literal("Edit"), b -> {
                    if (minecraft != null)
                        minecraft.gui.setScreen(new RenameBackupScreen(name, backups, maxBackups));
                }).bounds(left, y, editW, 20).build());

                // Restore name
                addRenderableWidget(Button.builder(shortName(name), b -> {
                    if (minecraft != null) {
                        // Cancelling opens a new list screen rather than returning to this one, so
                        // the page resets to 0. Confirming only sends the request and leaves the
                        // screen as it is until the server sends something.
                        minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                            if (confirmed) TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_RESTORE_BACKUP, name);
                            else if (minecraft != null) minecraft.gui.setScreen(new BackupRestoreScreen(backups, maxBackups));
                        }, Component.literal("Restore this backup?"),
                                Component.literal(name + "\n\nCurrent world progress will be replaced.")));
                    }
                }).bounds(left + editW + gap, y, nameW, 20).build());

                // Delete
                addRenderableWidget(Button.builder(Component.literal("Delete"), b -> {
                    if (minecraft != null) {
                        minecraft.gui.setScreen(new ConfirmScreen(confirmed -> {
                            if (confirmed) TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_DELETE_BACKUP, name);
                            else if (minecraft != null) minecraft.gui.setScreen(new BackupRestoreScreen(backups, maxBackups));
                        }, Component.literal("Delete this backup?"),
                                Component.literal(name + "\n\nThis cannot be undone.")));
                    }
                }).bounds(left + rowW - delW, y, delW, 20).build());
            }
        } else {
            // A disabled button serves as the empty-state label, so it uses the same widget
            // styling as the rows.
            Button empty = Button.builder(Component.literal("No backups available"), b -> {})
                    .bounds(left, top + 30, rowW, 20).build();
            empty.active = false;
            addRenderableWidget(empty);
        }

        // Placed below five row slots (top + 132) whatever the row count, so the navigation stays
        // in place on a short last page.
        int navY = top + PER_PAGE * 24 + 12;
        Button prev = Button.builder(Component.literal("Previous"), b -> { page--; init(); })
                .bounds(left, navY, 80, 20).build();
        prev.active = page > 0;
        addRenderableWidget(prev);

        addRenderableWidget(Button.builder(Component.literal("Back"),
                b -> TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_OPEN_MAIN, ""))
                .bounds(left + (rowW - 80) / 2, navY, 80, 20).build());

        Button next = Button.builder(Component.literal("Next"), b -> { page++; init(); })
                .bounds(left + rowW - 80, navY, 80, 20).build();
        // Enabled only if a later page has entries; with 12 backups on page 2, 15 < 12 is false,
        // so Next is greyed out.
        next.active = (page + 1) * PER_PAGE < backups.size();
        addRenderableWidget(next);

        // Max backups selector
        String maxLabel = maxBackups == 0 ? "unlimited" : String.valueOf(maxBackups);
        // The server answers a cycle request by sending a fresh restore list, which replaces this
        // screen and shows the new limit.
        addRenderableWidget(Button.builder(
                Component.literal("Max: " + maxLabel + "  (click to change)"),
                b -> TalvaRelClient.sendAction(TalvaRelNetworking.ACTION_CYCLE_MAX, ""))
                .bounds(left, navY + 30, rowW, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.text(this.font, this.title, this.width / 2 - this.font.width(this.title) / 2, 18, 0xFFFFFFFF, true);

        if (!backups.isEmpty()) {
            // Ceiling division: 12 backups give (12 + 4) / 5 = 3 pages.
            int pages = Math.max(1, (backups.size() + PER_PAGE - 1) / PER_PAGE);
            String pageText = "Page " + (page + 1) + " / " + pages;
            graphics.text(this.font, pageText, this.width / 2 - this.font.width(pageText) / 2, 32, 0xFFAAAAAA, true);
        }
    }

    /**
     * Names wider than 240 px keep only their last 32 characters behind an ellipsis, so the
     * distinguishing tail stays visible. Math.max covers names shorter than 32 characters that are
     * still that wide.
     */
    private Component shortName(String backup) {
        if (this.font.width(backup) <= 240) return Component.literal(backup);
        return Component.literal("..." + backup.substring(Math.max(0, backup.length() - 32)));
    }
}
