package com.mivorio.dev245803.app289620;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Feed body stream that drops a UTF-8 byte order mark and blank space before the first tag,
 * which the XML parser would otherwise reject.
 */
final class StreamWrapper extends FilterInputStream {
    private boolean started = false;

    StreamWrapper(InputStream in) {
        super(new PushbackInputStream(in, 1));
    }

    private void skipLeading() throws IOException {
        if (started) {
            return;
        }
        started = true;
        int c;
        do {
            c = in.read();
        } while (c == 0xEF || c == 0xBB || c == 0xBF || c == ' ' || c == '\t' || c == '\r' || c == '\n');
        if (c != -1) {
            ((PushbackInputStream) in).unread(c);
        }
    }

    @Override
    public int read() throws IOException {
        skipLeading();
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        skipLeading();
        return in.read(b, off, len);
    }
}
