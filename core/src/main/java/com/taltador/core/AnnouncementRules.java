/*
 * Chooses which announcements to show on a join and records which have been shown. selectNew keeps
 * unseen entries in list order, ignores repeated ids, and stops at MAX_PER_JOIN. remember adds the
 * shown ids to a copy of seen and trims that copy to MAX_SEEN_IDS.
 */
package com.taltador.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Limits one-way announcements to two unseen entries per game join. */
public final class AnnouncementRules {
    public static final int MAX_PER_JOIN = 2;
    public static final int MAX_SEEN_IDS = 500;

    private AnnouncementRules() {}

    public static List<Announcement> selectNew(List<Announcement> announcements, Set<String> seen) {
        // Keeps the backend's list order.
        var unique = new LinkedHashMap<String, Announcement>();
        for (Announcement announcement : announcements) {
            if (!seen.contains(announcement.id())) unique.putIfAbsent(announcement.id(), announcement);
            // Checked after each insertion, so the loop stops as soon as two distinct unseen ids
            // are held; e.g. ids a (seen), b, b, c, d give [b, c].
            if (unique.size() >= MAX_PER_JOIN) break;
        }
        return List.copyOf(unique.values());
    }

    public static Set<String> remember(Set<String> seen, List<Announcement> shown) {
        var next = new LinkedHashSet<>(seen);
        for (Announcement announcement : shown) next.add(announcement.id());
        // Iteration order is insertion order, so the iterator's first element is the oldest id;
        // re-adding an id already in seen does not move it to the end.
        while (next.size() > MAX_SEEN_IDS) {
            // Keep the newest acknowledgements; this prevents a permanent local-store bloat.
            next.remove(next.iterator().next());
        }
        return next;
    }
}
