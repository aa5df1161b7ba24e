/*
 * Builds a profile summary from the /me response's plan and stats objects. Absent fields get
 * defaults: plan free, status active, zero counts, not flagged. describe formats the summary for
 * display.
 */
package com.taltador.core;

/** Summary of {@code GET /me}. Unknown fields are ignored for forward compatibility. */
public record Me(
        String plan,
        String planStatus,
        long tasksDone,
        long points,
        long eliminations,
        long bestStreak,
        long currentStreak,
        boolean flagged
) {

    public static Me fromJson(Object json) {
        Object plan = Json.get(json, "plan");
        Object stats = Json.get(json, "stats");
        return new Me(
                text(plan, "plan", "free"),
                text(plan, "status", "active"),
                Session.numberOr(stats, "tasks_done", 0),
                Session.numberOr(stats, "points", 0),
                Session.numberOr(stats, "eliminations", 0),
                Session.numberOr(stats, "best_streak", 0),
                Session.numberOr(stats, "current_streak", 0),
                Json.bool(Json.get(stats, "flagged"), false));
    }

    private static String text(Object map, String key, String fallback) {
        String value = Json.string(Json.get(map, key));
        return value == null ? fallback : value;
    }

    /**
     * planStatus and bestStreak are not shown; e.g. plan pro, 3 tasks, 40 points, 1 elimination,
     * streak 2 and flagged gives "pro plan, 3 tasks, 40 points, 1 eliminated, streak 2 (flagged)".
     */
    public String describe() {
        return plan + " plan, " + tasksDone + " tasks, " + points + " points, "
                + eliminations + " eliminated, streak " + currentStreak
                + (flagged ? " (flagged)" : "");
    }
}
