// Stand-in for Minecraft's ListTag: a list of tags, read through adventure-nbt.
package net.minecraft.nbt;

import java.util.Optional;

import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;

public final class ListTag {
    private final ListBinaryTag list;

    ListTag(ListBinaryTag list) {
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public Optional<Double> getDouble(int index) {
        return list.get(index) instanceof NumberBinaryTag number ? Optional.of(number.doubleValue()) : Optional.empty();
    }

    public Optional<Float> getFloat(int index) {
        return list.get(index) instanceof NumberBinaryTag number ? Optional.of(number.floatValue()) : Optional.empty();
    }
}
