package com.mivorio.dev245803.app289620;

/**
 * One queued icon load: the index to read from the icon array and the callback that receives the
 * drawable.
 */
final class IconLoadRequest
{

    public int iconIndex;
    public DrawableCallback callback;
    final IconArrayLoader loader;

    private IconLoadRequest(IconArrayLoader paramLoader) {
        loader = paramLoader;
    }

    IconLoadRequest(IconArrayLoader paramLoader, byte paramByte) {
        this(paramLoader);
    }


}
