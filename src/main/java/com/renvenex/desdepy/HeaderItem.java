/*
 * Header row holding one title, reporting row type 0 to the adapter.
 */
package com.renvenex.desdepy;

class HeaderItem implements ListItem {
    // ATTRS
    final String title;

    HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public int getType() {
        return 0;
    }

}
