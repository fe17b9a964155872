package com.renvenex.desdepy;

/**
 * Opción del menú de un medio; type 1 in MenuListAdapter. modo picks the action in AlertFragment.
 */
class MediaMenuItem implements ListItem {
    final String idMedio;
    final String nombreMedio;
    final String logoChico;
    final String logoGrande;
    final String stream;
    final String grabURL;
    final String label;
    final String modo;
    final String whatsapp;

    MediaMenuItem(String idMedio, String nombreMedio, String logoChico, String logoGrande, String stream,
                  String grabURL, String label, String modo, String whatsapp) {
        this.idMedio = idMedio;
        this.nombreMedio = nombreMedio;
        this.logoChico = logoChico;
        this.logoGrande = logoGrande;
        this.stream = stream;
        this.grabURL = grabURL;
        this.label = label;
        this.modo = modo;
        this.whatsapp = whatsapp;
    }

    @Override
    public int getType() {
        return 1;
    }
}
