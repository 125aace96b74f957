package com.mivorio.dev245803.app289620;

/**
 * Status of a playlist manager's last step. It is stored in shared preferences and broadcast by
 * name(), so the constant names are a storage format.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
