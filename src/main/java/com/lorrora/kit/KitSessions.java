package com.lorrora.kit;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Tracks each player's open kit editor so it can be reopened later.
 */
public final class KitSessions {

    /**
     * The session holds the live container, not a copy, so a reopened editor continues the same
     * edit.
     */
    public static final class Session {
        public final KitEditorMenu.KitContainer container;
        public final String kitName;
        Session(KitEditorMenu.KitContainer container, String kitName) {
            this.container = container;
            this.kitName = kitName;
        }
    }

    /**
     * Entries stay until KitSessions.end runs. Switching to the browser does not end the session.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    /** players who should re-open their editor on the next tick. */
    private static final Set<UUID> PENDING_REOPEN = ConcurrentHashMap.newKeySet();

    private KitSessions() {}

    public static void start(ServerPlayer player, KitEditorMenu.KitContainer container, String kitName) {
        SESSIONS.put(player.getUUID(), new Session(container, kitName));
    }

    public static Session get(ServerPlayer player) {
        return SESSIONS.get(player.getUUID());
    }

    /** Removes the player's session. */
    public static void end(ServerPlayer player) {
        SESSIONS.remove(player.getUUID());
    }

    /** Mark the player to reopen their editor on the next server tick. */
    public static void requestReopen(ServerPlayer player) {
        PENDING_REOPEN.add(player.getUUID());
    }

    /** Called by the server tick hook. Reopens editors that were queued. */
    public static void tick(MinecraftServer server) {
        // Most ticks have no queued reopens, so they return before creating an iterator.
        if (PENDING_REOPEN.isEmpty()) return;
        Iterator<UUID> it = PENDING_REOPEN.iterator();
        while (it.hasNext()) {
            UUID uuid = it.next();
            // A request is removed before its checks, so one with no session or an offline player
            // is dropped, not retried.
            it.remove();
            Session session = SESSIONS.get(uuid);
            if (session == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p == null) continue;
            // The menu is built directly instead of through open(), so the existing session is
            // reused and not restarted.
            p.openMenu(new SimpleMenuProvider(
                (id, inv, ignored) -> new KitEditorMenu(id, inv, session.container, session.kitName),
                Component.literal("Kit: " + session.kitName)));
        }
    }
}
