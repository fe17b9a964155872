package com.renvenex.desdepy;

/**
 * Medio (radio o canal de TV) del listado; type 1 in MediaAdapter.
 */
class MediaItem implements ListItem {
    final String id;
    final String name;
    final String logoUrl;
    final String logoLargeUrl;
    final String streamUrl;
    final boolean isVideo;
    final String recordingsUrl;
    final String whatsapp;
    final String category;
    final boolean hideDivider;

    MediaItem(String id, String name, String logoUrl, String logoLargeUrl, String streamUrl, boolean isVideo,
              String recordingsUrl, String whatsapp, String category, boolean hideDivider) {
        this.id = id;
        this.name = name;
        this.logoUrl = logoUrl;
        this.logoLargeUrl = logoLargeUrl;
        this.streamUrl = streamUrl;
        this.isVideo = isVideo;
        this.recordingsUrl = recordingsUrl;
        this.whatsapp = whatsapp;
        this.category = category;
        this.hideDivider = hideDivider;
    }

    @Override
    public int getType() {
        return 1;
    }
}
