/*
 * Holds a status and body and reads the body as JSON in two ways: json() lets parse errors
 * propagate, while jsonOrNull() returns null for a null, empty or unparsable body.
 */
package com.taltador.core;

/** A raw HTTP response: status code plus the body text. */
public record HttpResponse(int status, String body) {

    public boolean ok() {
        // Only 2xx statuses count as success.
        return status >= 200 && status < 300;
    }

    public Object json() {
        return Json.parse(body);
    }

    public Object jsonOrNull() {
        if (body == null || body.isEmpty()) {
            return null;
        }
        try {
            return Json.parse(body);
        } catch (JsonException e) {
            return null;
        }
    }
}
