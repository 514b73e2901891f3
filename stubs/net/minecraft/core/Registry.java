// Stand-in for Minecraft's Registry: only its type is used, to key resource keys.
package net.minecraft.core;

public interface Registry<T> {
}
