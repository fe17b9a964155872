/*
 * A list entry with no data that reports type code 2.
 */
package com.renvenex.desdepy;

class SeparatorItem implements ListItem {

    SeparatorItem() {

    }

    @Override
    public int getType() {
        return 2;
    }
}
