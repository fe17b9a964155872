/*
 * Seven player states; their ordinals run 0 (conectando) to 6 (error).
 */
package com.renvenex.desdepy;

enum PlayerState {
    conectando,
    almacenando,
    reproduciendo,
    pausado,
    desconectado,
    finalizado,
    error
}
