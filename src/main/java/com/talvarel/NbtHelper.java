/*
 * Reads a saved player tag into a teleport target: position from the Pos list, facing from
 * Rotation and the dimension id. Any error while reading yields null instead of an exception.
 */
package com.talvarel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NbtHelper {
    private NbtHelper() {}

    public static BackupManager.PendingTeleport readPlayerPos(CompoundTag tag) {
        if (tag == null) return null;
        try {
            ListTag posList = tag.getList("Pos").orElse(null);
            if (posList == null || posList.size() < 3) return null;

            // Missing entries become NaN, so the single check below rejects an incomplete
            // position.
            double x = posList.getDouble(0).orElse(Double.NaN);
            double y = posList.getDouble(1).orElse(Double.NaN);
            double z = posList.getDouble(2).orElse(Double.NaN);
            if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) return null;

            // Rotation is optional; without two entries the result faces yaw 0 and pitch 0.
            float yaw = 0.0F, pitch = 0.0F;
            ListTag rotList = tag.getList("Rotation").orElse(null);
            if (rotList != null && rotList.size() >= 2) {
                yaw   = rotList.getFloat(0).orElse(0.0F);
                pitch = rotList.getFloat(1).orElse(0.0F);
            }

            // A missing or empty dimension falls back to the overworld.
            String dim = tag.getString("Dimension").orElse("minecraft:overworld");
            if (dim.isEmpty()) dim = "minecraft:overworld";
            return new BackupManager.PendingTeleport(x, y, z, yaw, pitch, dim);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
