/*
 * A list row of type 0 that holds one title, read through getTitle.
 */
package com.renvenex.desdepy;

class MenuHeaderItem implements ListItem {
    private final String title;

    MenuHeaderItem(String title) {
        this.title= title;
    }

    @Override
    public int getType() {
        return 0;
    }

    String getTitle() {
        return title;
    }
}
