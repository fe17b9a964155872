/*
 * Fills a popup menu list with two row kinds picked by each item's type: type 0 rows show a
 * section title in the bold font, and type 1 rows show an option label in the thin font. Rows are
 * inflated once, their child views kept in a holder set as the view's tag, and rebound on reuse.
 * Option labels share one colour list built from theme colours in the constructor.
 */
package com.renvenex.desdepy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lista para menús emergentes (tipo 0: cabecera, tipo 1: opción).
 */
 class MenuListAdapter extends ArrayAdapter<ListItem> {

    private ColorStateList textColors;
    private ArrayList<ListItem> items;
    private Context context;

    MenuListAdapter(Context context, ArrayList<ListItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;

        int prim = AppUtils.resolveColor(context, ThemeColor.primario);
        int terc = AppUtils.resolveColor(context, ThemeColor.terciario);

        // The first matching state wins, so the empty default must stay last; with activated and
        // default both prim, only a pressed option changes colour, to terc.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        int[] colors = new int[]{
                prim,
                terc,
                prim
        };

        textColors = new ColorStateList(states, colors);

    }

    @Override
    public int getItemViewType(int position) {
        // Only 0 and 1 fit the count of two below; recycled views reach getView only for rows of
        // the same type, so the holder casts hold.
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
                PopupHeaderHolder headerHolder;
                if (convertView == null) {
                    headerHolder = new PopupHeaderHolder();
                    LayoutInflater vi = LayoutInflater.from(context);
                    view = vi.inflate(R.layout.inc_item_cab_popup, parent, false);
                    // A click listener, even a null one, makes the header clickable, so it takes
                    // presses itself rather than acting as a list item; long presses are disabled.
                    view.setOnClickListener(null);
                    view.setOnLongClickListener(null);
                    view.setLongClickable(false);
                    headerHolder.title = view.findViewById(R.id.titPopUp);
                    view.setTag(headerHolder);
                } else {
                    headerHolder = (PopupHeaderHolder) convertView.getTag();
                }
                item = items.get(position);
                // A type 0 item must be a MenuSectionItem or this cast throws.
                headerHolder.item = (MenuSectionItem) item;

                if (item != null) {

                    String headerText = headerHolder.item.getTitle();
                    // A null title leaves the text view's current text in place.
                    if (headerText != null) {
                        headerHolder.title.setText(headerText);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_negrita), headerHolder.title);
                    }

                }
                break;
            case 1:
                MenuItemHolder itemHolder;
                if (convertView == null) {
                    itemHolder = new MenuItemHolder();
                    LayoutInflater vi = LayoutInflater.from(context);
                    view = vi.inflate(R.layout.inc_item_menu, parent, false);
                    itemHolder.title = view.findViewById(R.id.tituloItem);

                    view.setTag(itemHolder);
                } else {
                    itemHolder = (MenuItemHolder) convertView.getTag();
                }
                item = items.get(position);
                // A type 1 item must be a MediaMenuItem or this cast throws.
                itemHolder.item = (MediaMenuItem) item;

                if (item != null) {

                    String label = itemHolder.item.label;
                    if (label != null) {
                        itemHolder.title.setText(label);
                        // The colour list is set on every bind, so a reused row always gets the
                        // state colours.
                        itemHolder.title.setTextColor(textColors);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), itemHolder.title);
                    }

                }
                break;
        }
        return view;
    }

    /**
     * Holds the title view so reuse skips findViewById.
     */
    private class PopupHeaderHolder {
        MenuSectionItem item;
        TextView title;
    }

    private class MenuItemHolder {
        MediaMenuItem item;
        TextView title;
    }

}
