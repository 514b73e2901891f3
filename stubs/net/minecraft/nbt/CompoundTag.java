// Stand-in for Minecraft's CompoundTag: named tags, read through adventure-nbt.
package net.minecraft.nbt;

import java.util.Optional;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public final class CompoundTag {
    final CompoundBinaryTag tag;

    /**
     * Unlike Minecraft's mutable CompoundTag, this stub only wraps a fixed adventure-nbt tag.
     */
    public CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tag.get(key) instanceof CompoundBinaryTag compound ? Optional.of(new CompoundTag(compound)) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tag.get(key) instanceof ListBinaryTag list ? Optional.of(new ListTag(list)) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return tag.get(key) instanceof StringBinaryTag string ? Optional.of(string.value()) : Optional.empty();
    }
}
