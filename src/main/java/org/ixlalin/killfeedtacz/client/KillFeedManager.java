/*
 * A process-wide singleton that holds at most MAX_ENTRIES kill-feed rows, newest first. All
 * methods are synchronized, so packet handling can add rows while rendering takes snapshots.
 */
package org.ixlalin.killfeedtacz.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.ixlalin.killfeedtacz.KillFeedConstants;

public final class KillFeedManager {

    private static final KillFeedManager INSTANCE = new KillFeedManager();

    public static KillFeedManager getInstance() {
        return INSTANCE;
    }

    private final List<KillFeedEntry> entries = new ArrayList<>();

    private KillFeedManager() {
    }

    public synchronized void addEntry(KillFeedEntry entry) {
        // A new entry goes to index 0, and the tail is trimmed, so a sixth entry evicts the oldest
        // one.
        entries.add(0, entry);
        while (entries.size() > KillFeedConstants.MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
    }

    public synchronized List<KillFeedEntry> getEntriesSnapshot() {
        cleanupExpired();
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public synchronized void cleanupExpired() {
        long now = System.currentTimeMillis();
        Iterator<KillFeedEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            KillFeedEntry entry = iterator.next();
            // Removed once older than 4300 ms, the point at which getAlpha has reached 0.
            if (now - entry.createdAtMillis() > KillFeedConstants.DISPLAY_MILLIS + KillFeedConstants.FADE_OUT_MILLIS) {
                iterator.remove();
            }
        }
    }
}
