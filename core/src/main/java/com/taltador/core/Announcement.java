/*
 * Turns the backend's announcements payload into validated Announcement records and renders each
 * record as chat text. listFromJson reads the "announcements" array and cleans and length-limits
 * id, title and body through AnnouncementText. It filters the link through allowedLink and skips
 * rows that cannot be shown. chatLines then turns one record into at most two chat lines.
 */
package com.taltador.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A one-way Buddy announcement shown to players in chat. */
public record Announcement(String id, String title, String body, String link) {

    public static final int MAX_TITLE = 120;
    public static final int MAX_BODY = 400;

    /**
     * Parses only well-formed announcements; malformed rows are ignored so
     * one bad entry cannot prevent an otherwise valid list from appearing.
     */
    public static List<Announcement> listFromJson(Object json) {
        Object value = Json.get(json, "announcements");
        // A missing or non-list field yields an empty list rather than an error.
        if (!(value instanceof List<?> raw)) return List.of();
        var announcements = new ArrayList<Announcement>();
        for (Object entry : raw) {
            if (!(entry instanceof Map<?, ?>)) continue;
            // Ids use their own limit of 80, separate from the title and body limits.
            String id = AnnouncementText.clean(Json.string(Json.get(entry, "id")), 80);
            String title = AnnouncementText.clean(Json.string(Json.get(entry, "title")), MAX_TITLE);
            String body = AnnouncementText.clean(Json.string(Json.get(entry, "body")), MAX_BODY);
            // A row needs an id and at least one of title or body; a link with neither is not
            // enough to keep it.
            if (id.isEmpty() || (title.isEmpty() && body.isEmpty())) continue;
            announcements.add(new Announcement(
                    id,
                    title,
                    body,
                    AnnouncementText.allowedLink(Json.string(Json.get(entry, "link")))));
        }
        return List.copyOf(announcements);
    }

    /** The chat representation, without dropping the body when the title is absent. */
    public List<String> chatLines() {
        var lines = new ArrayList<String>(2);
        if (!title.isEmpty()) lines.add(title);
        // The link rides on the body line when there is a body; with no body it gets its own line,
        // so a title-only entry with a link still yields two lines.
        if (!body.isEmpty()) lines.add(link == null ? body : body + " " + link);
        else if (link != null) lines.add(link);
        return List.copyOf(lines);
    }
}
