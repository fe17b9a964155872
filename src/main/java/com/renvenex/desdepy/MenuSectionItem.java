/*
 * A list row of type 0 that holds one title. onCreateDialog adds it as the menu's header.
 */
package com.renvenex.desdepy;

class MenuSectionItem implements ListItem {
    private final String title;

    MenuSectionItem(String title) {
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
