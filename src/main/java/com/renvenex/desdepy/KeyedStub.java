package com.renvenex.desdepy;

/**
 * A list item that holds only a text.
 */
class KeyedStub implements ListItem {
    String text;

    KeyedStub(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        // Every stub reports type 0, whatever its text.
        return 0;
    }
}
