/*
 * Holds one recording's fields for the recordings list; getType returns 1, which
 * RecordingListAdapter uses as the view type that selects the recording row layout and the cast to
 * RecordingItem.
 */
package com.renvenex.desdepy;

/**
 * A recording row of the recordings list.
 */
class RecordingItem implements ListItem {
    String id, name, date, schedule, streamUrl, logoUrl;
    /**
     * When true, the adapter sets the row's divider to GONE; when false it sets it VISIBLE.
     */
    boolean hideDivider;
    /**
     * Compared case-insensitively with "tv" to pick the camera icon; any other value gets the
     * microphone icon.
     */
    String type;

    RecordingItem(String id, String name, String date, String schedule, String streamUrl, String logoUrl, boolean hideDivider, String type) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.schedule = schedule;
        this.streamUrl = streamUrl;
        this.logoUrl = logoUrl;
        this.hideDivider = hideDivider;
        this.type = type;
    }

    @Override
    public int getType() {
        return 1;
    }
}
