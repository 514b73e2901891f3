// Stand-in for Minecraft's NbtIo: gzip NBT files, read and written by adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP));
    }

    /** Makes the file's folder when it is missing. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        Files.createDirectories(path.getParent());
        BinaryTagIO.writer().write(tag.tag, path, BinaryTagIO.Compression.GZIP);
    }
}
