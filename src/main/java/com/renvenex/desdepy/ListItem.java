/*
 * Common contract for list entries, each reporting an integer type code.
 */
package com.renvenex.desdepy;

interface ListItem {

    int getType();
}
