/*
 * Fifteen named theme color slots; NavDrawerToggle passes acent to AppUtils.resolveColor to tint
 * its button.
 */
package com.renvenex.desdepy;

enum ThemeColor {
    primaryDark,
    primary,
    acent,
    ventana,
    primario,
    primarioInv,
    secundario,
    secundarioInv,
    terciario,
    terciarioInv,
    fondoSecundario,
    fondoTerciario,
    fondoRepro,
    grisMedio,
    error
}
