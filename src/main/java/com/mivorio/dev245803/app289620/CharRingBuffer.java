/*
 * Fixed-capacity ring of chars whose capacity is a power of two, so indices wrap by masking with
 * capacity − 1. Once full, addLast overwrites the oldest char, so the buffer keeps the most recent
 * input, and endsWith checks that tail against a pattern. head is the index of the first char and
 * size is the count held.
 */
package com.mivorio.dev245803.app289620;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] buffer;
    int mask;
    int head;
    int size;

    public CharRingBuffer(int minCapacity) {
        // Round the capacity up to a power of two so indices can wrap with a mask
        if (minCapacity >= 4) {
            // Bit smearing sets every bit below the highest set bit: 5 becomes 4 and then 7,
            // giving capacity 8, while 8 stays 8.
            int i = minCapacity - 1;
            i |= i >>> 1;
            i |= i >>> 2;
            i |= i >>> 4;
            i |= i >>> 8;
            i |= i >>> 16;
            minCapacity = i + 1;
        } else {
            minCapacity = 4;
        }
        buffer = new char[minCapacity];
        mask = buffer.length - 1;
    }

    public final int remaining() {
        return buffer.length - size;
    }

    public final boolean addLast(char e) {
        int tailIndex = mask & (head + size);
        buffer[tailIndex] = e;

        // When full, the write above replaced the oldest char, so head moves forward instead of
        // size growing.
        if (size == buffer.length) {
            head = mask & (head + 1);
        } else {
            ++size;
        }

        return true;
    }

    public final void addFirst(char e) {
        // Masking turns head − 1 = −1 into capacity − 1. When the buffer is full, this slot holds
        // the last char, which gets overwritten.
        int headIndex = mask & (head - 1);
        head = headIndex & mask;
        buffer[headIndex] = e;

        if (size != buffer.length) {
            ++size;
        }
    }

    public final char peekFirst() {
        if (size == 0) {
            // An empty buffer peeks as char 0, unlike removeFirst, which throws.
            return 0;
        }
        return buffer[head];
    }

    public final char removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        char x = buffer[head];
        head = (head + 1) & mask;
        --size;
        return x;
    }


    public final char peekLast() {
        if (size == 0) {
            return 0;
        }
        return buffer[mask & (head + size - 1)];
    }

    /**
     * Compares the last seq.length chars in order; an empty seq always matches.
     */
    public final boolean endsWith(CharSequence seq) {
        if (size >= seq.length()) {
            for (int i = 0,
                     offset = size - seq.length() + head,
                     length = seq.length();
                 i < length;
                 i++) {
                if (buffer[mask & (offset + i)] != seq.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean endsWith(char[] seq) {
        if (size >= seq.length) {
            for (int i = 0,
                     offset = size - seq.length + head,
                     length = seq.length;
                 i < length;
                 i++) {
                if (buffer[mask & (offset + i)] != seq[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        char[] array = new char[size];
        if (size > 0) {
            int tail = mask & (head + size);
            // Example: capacity 8, head 6 and size 4 give tail 2, so slots 6–7 are copied first,
            // then 0–1. A full buffer has tail equal to head and is copied whole when head is 0.
            if (head < tail) {
                System.arraycopy(buffer, head, array, 0, size);
            } else if (head == 0) {
                System.arraycopy(buffer, 0, array, 0, size);
            } else if (head >= tail) {
                int len = buffer.length - head;
                System.arraycopy(buffer, head, array, 0, len);
                System.arraycopy(buffer, 0, array, len, tail);
            }
        }
        return new String(array);
    }
}
