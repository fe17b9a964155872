/*
 * ArrayAdapter that renders horoscope entries in list rows, using a view holder so recycled rows
 * skip the findViewById lookups. For each position it shows the sign, an optional date and an
 * optional image loaded with Ion, then the detail text, setting fonts through AppUtils. When an
 * entry has an image, the detail text gets an IndentSpan built from the image width plus margin
 * computed once in the constructor.
 */
package com.renvenex.desdepy;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

class HoroscopeAdapter extends ArrayAdapter<ListItem> {
    private Context context;
    private ArrayList<ListItem> items;
    /**
     * Pixel width of the horoscope image plus its margin, read once from dimension resources.
     */
    private int imageOffset;

    HoroscopeAdapter(Context context, ArrayList<ListItem> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // ArrayAdapter default.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        imageOffset = context.getResources().getDimensionPixelOffset(R.dimen.anchoImagenHoroscopo)
            + context.getResources().getDimensionPixelOffset(R.dimen.margenImagenHoroscopo);
    }

    /**
     * A new row is inflated and its child views cached in a holder stored as the tag; a recycled
     * row reuses that holder.
     */
    @Override public View getView(int position, View itemView, ViewGroup parent) {
        HoroscopeViewHolder viewHolder;
        if (itemView == null) {
            viewHolder = new HoroscopeViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.inc_item_horoscopo, parent, false);
            viewHolder.signView  = itemView.findViewById(R.id.signoHor);
            viewHolder.imageView = itemView.findViewById(R.id.imagenHor);
            viewHolder.dateView = itemView.findViewById(R.id.fechaHor);
            viewHolder.detailView = itemView.findViewById(R.id.detalleHor);
            itemView.setTag(viewHolder);
        } else
            viewHolder = (HoroscopeViewHolder) itemView.getTag();
        ListItem listItem = items.get(position);
        if (listItem != null) {
            // Every entry in the list must be a HoroscopeItem, or this cast throws
            // ClassCastException.
            viewHolder.item = (HoroscopeItem) listItem;
            if (viewHolder.item.imageUrl != null) {
                // Visibility is set on both branches because a recycled row may still carry the
                // state of a previous entry.
                viewHolder.imageView.setVisibility(View.VISIBLE);
                Ion.with(viewHolder.imageView).load(viewHolder.item.imageUrl);
            } else
                viewHolder.imageView.setVisibility(View.GONE);
            final String signLabel = viewHolder.item.sign;
            if (signLabel != null) {
                viewHolder.signView.setText(signLabel);
                AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_negrita), viewHolder.signView);
            }
            final String dateLabel = viewHolder.item.date;
            if (dateLabel != null) {
                viewHolder.dateView.setText(dateLabel);
                viewHolder.dateView.setTextSize(10f);
                viewHolder.dateView.setVisibility(View.VISIBLE);
                AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), viewHolder.dateView);
            } else
                viewHolder.dateView.setVisibility(View.GONE);
            final String bodyText = viewHolder.item.detail;
            if (bodyText != null) {
                if (viewHolder.item.imageUrl != null) {
                    SpannableString spannableString = new SpannableString(viewHolder.item.detail);
                    // Flag 0 is the plain span flag; the span covers the whole detail and receives
                    // 2 and the image offset.
                    spannableString.setSpan(new IndentSpan(2, imageOffset), 0, spannableString.length(), 0);
                    viewHolder.detailView.setText(spannableString);
                }
                else
                    viewHolder.detailView.setText(bodyText);
                AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), viewHolder.detailView);
            }
        }
        return itemView;
    }

    /**
     * Holds the row's child views and its current item.
     */
    private class HoroscopeViewHolder {
        HoroscopeItem item;
        ImageView imageView;
        TextView signView;
        TextView dateView;
        TextView detailView;
    }
}
