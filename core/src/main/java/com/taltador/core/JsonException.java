/*
 * Unchecked error for JSON that cannot be read or lacks a required field.
 */
package com.taltador.core;

/** Thrown when input is not valid JSON or has an unexpected shape. */
public class JsonException extends RuntimeException {

    public JsonException(String message) {
        super(message);
    }
    
}
