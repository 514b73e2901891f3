// Stand-in for Minecraft's Relative: the teleport flags that would make a coordinate an offset.
// The mod passes none.
package net.minecraft.world.entity;

public enum Relative {
}
