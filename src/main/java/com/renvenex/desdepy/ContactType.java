/*
 * Lists three contact kinds; their ordinals run 0 (correo) to 2 (url).
 */
package com.renvenex.desdepy;

enum ContactType {
    correo,
    tel,
    url
}
