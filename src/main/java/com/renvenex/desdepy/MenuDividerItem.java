/*
 * A list row that reports type 1 and holds no data.
 */
package com.renvenex.desdepy;

class MenuDividerItem implements ListItem {
    @Override
    public int getType() {
        return 1;
    }
}
