package com.mivorio.dev245803.app289620;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image download stream for BitmapFactory: a skip that a slow network stream answers with 0 reads
 * a byte instead, so the decoder does not stop early.
 */
final class ThumbnailStream extends FilterInputStream {
    ThumbnailStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long total = 0;
        while (total < n) {
            long skipped = in.skip(n - total);
            if (skipped == 0) {
                if (read() < 0) {
                    break;
                }
                skipped = 1;
            }
            total += skipped;
        }
        return total;
    }
}
