/*
 * Makes backend-supplied text safe for chat: clean drops control characters and the game's
 * section-sign formatting codes, folds whitespace runs to one space, trims and cuts to a limit.
 * allowedLink keeps only https URLs, so a link in chat never points anywhere else.
 */
package com.taltador.core;

import java.net.URI;

/** Cleans text that the backend sends for display in chat. */
public final class AnnouncementText {

    private AnnouncementText() {}

    /** Null gives ""; the result holds at most max characters. */
    public static String clean(String text, int max) {
        if (text == null) return "";
        String cleaned = text.replaceAll("§.?|[\\p{Cntrl}&&[^\\s]]", "").replaceAll("\\s+", " ").trim();
        return cleaned.length() <= max ? cleaned : cleaned.substring(0, max).trim();
    }

    /** The link itself when it is an https URL with a host, else null. */
    public static String allowedLink(String text) {
        if (text == null) return null;
        try {
            URI uri = URI.create(text.trim());
            return "https".equals(uri.getScheme()) && uri.getHost() != null ? text.trim() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
