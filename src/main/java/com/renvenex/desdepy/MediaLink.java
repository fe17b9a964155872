package com.renvenex.desdepy;

/**
 * The media queued for playback (AppUtils.pendingPlayback): its id, title and image URL.
 */
class MediaLink {
    // ATTRS
    final String id, title, imageUrl;

    MediaLink(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

}
