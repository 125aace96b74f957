package com.mivorio.dev245803.app289620;

import java.util.List;

/**
 * Receives, in one call, the list of parsed items together with a second list named deleteList.
 */
public interface EntriesListener {
    void onEntriesParsed(List items, List deleteList);
}
