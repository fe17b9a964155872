package com.renvenex.desdepy;

/**
 * A list item that holds only a text: the date over a day's recordings.
 */
class DateHeaderItem implements ListItem {
    String text;

    DateHeaderItem(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        // Every date header reports type 0, whatever its text.
        return 0;
    }
}
