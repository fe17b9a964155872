/*
 * Fills a list with two row kinds chosen by each item's type: type 0 rows show a section title,
 * and type 1 rows show a media entry with a logo, a name and a divider. The constructor builds one
 * state-dependent colour list for entry names from theme colours. getView inflates a row or reuses
 * one, keeps its child views in a holder stored as the view's tag, and binds the item at that
 * position. A media row whose id matches the first value stored under a preference key is marked
 * checked in the parent list.
 */
package com.renvenex.desdepy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Lista de medios agrupados bajo cabeceras (tipo 0: cabecera, tipo 1: medio).
 */
 class MediaAdapter extends ArrayAdapter<ListItem> {

    /**
     * Shared by every media name; which colour shows is decided by the row's state at draw time.
     */
    private ColorStateList textColors;
    private ArrayList<ListItem> items;
    private Context context;

    MediaAdapter(Context context, ArrayList<ListItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;

        int prim = AppUtils.resolveColor(context, ThemeColor.primario);
        int sec = AppUtils.resolveColor(context, ThemeColor.secundario);
        int accent = AppUtils.resolveColor(context, ThemeColor.acent);

        // States are tried in order and the first match wins, so the empty set must stay last as
        // the default: an activated row gets accent, a pressed one sec, any other prim; swapping
        // the first two would change the colour of a row that is both activated and pressed.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        int[] colors = new int[]{
                accent,
                sec,
                prim
        };

        textColors = new ColorStateList(states, colors);

    }

    @Override
    public int getItemViewType(int position) {
        // Must be 0 or 1 to fit the count below; the platform hands back a convertView only for a
        // row of the same type, which is what lets the tag casts in getView hold.
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        View view = convertView;
        ListItem item = null;
        switch (type) {
            case 0:
                HeaderHolder headerHolder;
                if (convertView == null) {
                    headerHolder = new HeaderHolder();
                    LayoutInflater vi = LayoutInflater.from(context);
                    view = vi.inflate(R.layout.inc_item_cab_medios, parent, false);
                    // Setting a click listener, even a null one, makes the header clickable, so it
                    // takes presses itself instead of acting as a list item; long presses are
                    // turned off outright.
                    view.setOnClickListener(null);
                    view.setOnLongClickListener(null);
                    view.setLongClickable(false);
                    headerHolder.title = view.findViewById(R.id.titulo_categoria);
                    view.setTag(headerHolder);
                } else {
                    headerHolder = (HeaderHolder) convertView.getTag();
                }
                item = items.get(position);
                // Holder fields are reassigned on every bind because a recycled view may have
                // shown a different item.
                headerHolder.item = (MenuHeaderItem) item;

                if (item != null) {

                    String headerText = headerHolder.item.getTitle();
                    // Each phrase is swapped for its string resource in its own try, so one
                    // failing still lets the other apply; a null title makes replace throw, which
                    // is caught, and the null check below then skips setting text.
                    try {
                        headerText = headerText.replace("Radios de", context.getString(R.string.radios_de));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        headerText = headerText.replace("Radios Online", context.getString(R.string.radios_online));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (headerText != null) {
                        headerHolder.title.setText(headerText);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_negrita), headerHolder.title);

                    }

                }
                break;
            case 1:
                MediaItemHolder mediaHolder;
                if (convertView == null) {
                    mediaHolder = new MediaItemHolder();
                    LayoutInflater vi = LayoutInflater.from(context);
                    view = vi.inflate(R.layout.inc_item_medio, parent, false);
                    mediaHolder.divider = view.findViewById(R.id.divisor);
                    mediaHolder.logo = view.findViewById(R.id.imagenItem);
                    mediaHolder.title = view.findViewById(R.id.tituloItem);

                    view.setTag(mediaHolder);
                } else {
                    mediaHolder = (MediaItemHolder) convertView.getTag();
                }
                item = items.get(position);
                mediaHolder.item = (MediaItem) item;

                if (item != null) {
                    if (mediaHolder.item.logoUrl != null) {
                        // Ion shows no_logo while the image loads and again if the load fails.
                        Ion.with(mediaHolder.logo).placeholder(R.drawable.no_logo).error(R.drawable.no_logo)
                                .load(mediaHolder.item.logoUrl);
                        // From Lollipop on, the outline of the background drawable clips the logo
                        // to that drawable's shape.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mediaHolder.logo.setBackground(ContextCompat.getDrawable(context, R.drawable.fondo_logo_lista));
                            mediaHolder.logo.setClipToOutline(true);
                        }
                    } else {
                        mediaHolder.logo.setImageResource(R.drawable.no_logo);
                    }
                    String name = mediaHolder.item.name;
                    if (name != null) {
                        mediaHolder.title.setText(name);
                        mediaHolder.title.setTextColor(textColors);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), mediaHolder.title);
                    }
                    // Both branches set visibility because a recycled row may carry the other
                    // state.
                    if (mediaHolder.item.hideDivider) {
                        mediaHolder.divider.setVisibility(View.GONE);
                    } else {
                        mediaHolder.divider.setVisibility(View.VISIBLE);
                    }
                    // Only the first stored value is compared, against the id prefixed with "00":
                    // an id of "42" matches a stored "0042".
                    String[] ultMedioSel = AppUtils.getPreferenceStringArray(getContext(), "ULT_MEDIO_SEL");
                    // Marca como seleccionado el último medio elegido
                    if (ultMedioSel.length > 0) {
                        if (mediaHolder.item.id != null) {
                            if (ultMedioSel[0].equals("00" + mediaHolder.item.id)) {
                                try {
                                    // If the parent is not a ListView the cast throws and is only
                                    // logged; in a choice mode a checked row is drawn activated,
                                    // which picks the accent text colour.
                                    ListView listView = (ListView) parent;
                                    listView.setItemChecked(position, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
        return view;
    }

    /**
     * Keeps the header's title view so a reused row skips findViewById.
     */
    private class HeaderHolder {
        MenuHeaderItem item;
        TextView title;
    }

    /**
     * Keeps a media row's child views together with the item currently bound to it.
     */
    private class MediaItemHolder {
        MediaItem item;
        ImageView logo;
        TextView title;
        View divider;
    }

}
