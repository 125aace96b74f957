/*
 * Stand-in for the outside XML rule library com.a.a (no registry serves it), written from its
 * callers in this app. Thrown by a_2.a(InputStream, Object) for malformed XML and read errors.
 */
package com.a.a;

public class d extends RuntimeException {
    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
