/*
 * Row holding two strings; it reports type 0, the same as HeaderItem.
 */
package com.renvenex.desdepy;

class PairItem implements ListItem {
    // ATTRS
    final String first, second;

    PairItem(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getType() {
        return 0;
    }

}
