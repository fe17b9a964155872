package com.renvenex.desdepy;

/**
 * Avisos del servicio de reproducción a la pantalla ligada (ActiGrabaciones).
 */
interface PlaybackCallback {

    void onError();

    void onClose();

    void onPreparing();

    void onPaused();

    void onPlaying();

    void onStopped();
}
