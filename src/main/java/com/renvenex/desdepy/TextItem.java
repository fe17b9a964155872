/*
 * A list entry holding one fixed string, reporting type code 3.
 */
package com.renvenex.desdepy;

class TextItem implements ListItem {

    final String text;

    TextItem(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 3;
    }
}
