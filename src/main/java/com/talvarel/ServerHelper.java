package com.talvarel;

import net.minecraft.server.MinecraftServer;

/**
 * Caches the most recent non-null {@link MinecraftServer} reference handed
 * to {@link #cacheServer(MinecraftServer)}.
 */
public final class ServerHelper {
    /**
     * Volatile, so a server stored by one thread is seen by readers on other threads.
     */
    private static volatile MinecraftServer cachedServer;

    private ServerHelper() {
    }

    /**
     * Cache the given server. Ignored if {@code server} is null.
     */
    public static void cacheServer(MinecraftServer server) {
        // A null call keeps the earlier server.
        if (server != null) {
            cachedServer = server;
        }
    }

    /**
     * Returns the most recently cached server, or {@code null} if none has
     * been cached yet. The cache is never cleared.
     */
    public static MinecraftServer getServer() {
        return cachedServer;
    }
}
