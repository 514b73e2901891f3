/*
 * Disconnects the client to a fresh title screen, doing nothing for a null client.
 */
package com.talvarel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

public final class LeaveHelper {
    private LeaveHelper() {}

    public static void leaveToTitle(Minecraft minecraft) {
        if (minecraft == null) return;

        try {
            // Disconnect and return to the title screen.
            minecraft.disconnect(new TitleScreen(), false);
        } catch (Throwable t) {
            // Failures are only printed, so the caller goes on even if disconnecting failed.
            System.err.println("[TalvaRel] Failed to disconnect to title: " + t);
        }
    }
}
