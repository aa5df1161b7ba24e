/*
 * The rules the mod applies to the backend's config and texts: maintenance, updates,
 * announcements, the status report and the profile line.
 */
package com.taltador.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RulesTest {

    private static ServerConfig config(String json) {
        return ServerConfig.fromJson(Json.parse(json));
    }

    @Test
    void maintenanceBlocksEveryFeatureAndADisabledFeatureOnlyItself() {
        ServerConfig down = config("{\"maintenance\": true, \"maintenance_message\": \"§cBack  at\\n5\"}");
        for (MaintenancePolicy.Feature feature : MaintenancePolicy.Feature.values()) {
            assertEquals(Optional.of("Back at 5"), MaintenancePolicy.blocked(down, feature));
        }
        ServerConfig noChat = config("{\"ai_chat_enabled\": false}");
        assertEquals(Optional.of(MaintenancePolicy.DEFAULT_MESSAGE),
                MaintenancePolicy.blocked(noChat, MaintenancePolicy.Feature.CHAT));
        assertEquals(Optional.empty(), MaintenancePolicy.blocked(noChat, MaintenancePolicy.Feature.LINK));
        assertEquals("maintenance: off | ai chat: off | tasks: on - " + MaintenancePolicy.DEFAULT_MESSAGE,
                MaintenancePolicy.statusLine(noChat));
        assertEquals("maintenance: off | ai chat: on | tasks: on", MaintenancePolicy.statusLine(config("{}")));
    }

    @Test
    void updateLinesFollowTheServerFlags() {
        ServerConfig both = config("{\"update_available\": true, \"update_required\": true, \"latest_version\": \"1.2\"}");
        assertEquals(UpdatePolicy.State.REQUIRED, UpdatePolicy.state(both));
        assertTrue(UpdatePolicy.requiredLine(both).orElseThrow().contains("Update to v1.2: "));
        assertTrue(UpdatePolicy.availableLine(both).orElseThrow().startsWith("Update available: Buddy v1.2 is out."));
        ServerConfig unnamed = config("{\"update_available\": true, \"latest_version\": \"§r \"}");
        assertTrue(UpdatePolicy.availableLine(unnamed).orElseThrow().contains("Buddy a newer version is out"));
        assertEquals(Optional.empty(), UpdatePolicy.requiredLine(unnamed));
        assertEquals(UpdatePolicy.State.NONE, UpdatePolicy.state(config("{}")));
    }

    @Test
    void aJoinShowsAtMostTwoUnseenAnnouncementsAndTheSeenListIsCapped() {
        List<Announcement> items = new ArrayList<>();
        for (String id : List.of("a", "b", "b", "c", "d")) items.add(new Announcement(id, id, "", null));
        assertEquals(List.of(items.get(1), items.get(3)), AnnouncementRules.selectNew(items, Set.of("a")));

        Set<String> seen = new LinkedHashSet<>();
        for (int i = 0; i < AnnouncementRules.MAX_SEEN_IDS; i++) seen.add("old" + i);
        Set<String> next = AnnouncementRules.remember(seen, List.of(items.get(0)));
        assertEquals(AnnouncementRules.MAX_SEEN_IDS, next.size());
        assertFalse(next.contains("old0"));
        assertTrue(next.contains("a"));
    }

    @Test
    void announcementTextIsCleanedAndCut() {
        assertEquals("Big news", AnnouncementText.clean(" §6Big\u0007\t news§", 80));
        assertEquals("Big", AnnouncementText.clean("Big news", 4));
        assertEquals("", AnnouncementText.clean(null, 10));
    }

    @Test
    void statusReportWarnsAboutCustomAndPlainHttpBackends() {
        ServerConfig defaults = ServerConfig.builtInDefaults();
        List<String> official = StatusReport.lines("0.1.0", "https://game-backend.example", false, defaults, "x", -1, 0);
        assertEquals("  host: official", official.get(1));
        assertTrue(official.contains("  announcements: not fetched yet"));
        assertTrue(official.contains("  update: none reported"));

        List<String> custom = StatusReport.lines("0.1.0", "https://other.example", true, defaults, "x", 3, 1);
        assertEquals("  WARNING: custom backend, not the official https://game-backend.example", custom.get(1));
        assertTrue(custom.contains("  announcements: 3 fetched, 1 shown"));
        assertTrue(StatusReport.lines("0.1.0", "http://other.example", true, defaults, "x", 0, 0)
                .get(1).contains("not https"));
    }

    @Test
    void profileAndFlagsReadMissingFieldsAsDefaults() {
        Me me = Me.fromJson(Json.parse("{\"plan\": {\"plan\": \"pro\"}, \"stats\": {\"tasks_done\": 3,"
                + " \"points\": 40, \"eliminations\": 1, \"current_streak\": 2, \"flagged\": true}}"));
        assertEquals("pro plan, 3 tasks, 40 points, 1 eliminated, streak 2 (flagged)", me.describe());

        ServerConfig flags = config("{\"flags\": {\"throw_enabled\": false}}");
        assertFalse(flags.flag("throw_enabled", true));
        assertTrue(flags.flag("missing", true));
        assertTrue(config("{\"flags\": 3}").flag("throw_enabled", true));
    }
}
