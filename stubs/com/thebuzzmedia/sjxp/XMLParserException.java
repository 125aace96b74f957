/*
 * Stand-in for the outside XML rule library SJXP, com.thebuzzmedia.sjxp (no registry serves it), written from its
 * callers in this app. Thrown by XMLParser.parse(InputStream, Object) for malformed XML and read errors.
 */
package com.thebuzzmedia.sjxp;

public class XMLParserException extends RuntimeException {
    public XMLParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
