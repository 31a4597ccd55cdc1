package com.lorrora.duel;

import com.lorrora.DuelConfig;

import java.util.UUID;

/**
 * A pending duel invite. Invites are held purely in memory and time out
 * according to {@link DuelConfig#inviteTimeoutSeconds}.
 */
public record Challenge(UUID challengerId, String challengerName, String kitName, long createdAtMillis) {

    /**
     * Expired only when elapsed time strictly exceeds the timeout; e.g. 30 seconds allows exactly
     * 30000 ms.
     */
    public boolean isExpired(long nowMillis) {
        return (nowMillis - createdAtMillis) > DuelConfig.get().inviteTimeoutSeconds * 1000L;
    }
}
