package com.mivorio.dev245803.app289620;

/**
 * Progress of a PlaylistSerializer or PlaylistBuilder job. CANCELLED may be written from another
 * thread while the job runs.
 */
enum CancelState {
    PENDING, RUNNING, FINISHED, ERROR, CANCELLED
}
