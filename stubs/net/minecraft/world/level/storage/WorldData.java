// Stand-in for Minecraft's WorldData: the world's saved settings; here its name.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
