/*
 * Renders a mixed list of date headers and recording rows for a ListView. Each item's getType code
 * picks one of two layouts: 0 for a header, 1 for a recording. Views are reused through holder
 * objects kept in each view's tag. Theme colors are resolved once in the constructor into state
 * lists, so activated rows show the accent color and pressed rows the tertiary one, for both the
 * text and the tinted icon. A recording whose id matches AppUtils.pendingPlayback is marked
 * checked in the ListView while MediaService is not stopped, so the playing recording stays
 * highlighted when rows are rebuilt.
 */
package com.renvenex.desdepy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

class RecordingListAdapter extends ArrayAdapter<ListItem> {
    private Context context;
    private ArrayList<ListItem> items;
    private int[][] stateSets;
    private int[] stateColors;
    private ColorStateList primaryTextColors;
    private ColorStateList secondaryTextColors;

    RecordingListAdapter(Context context, ArrayList<ListItem> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;

        int primary = AppUtils.resolveColor(context, ThemeColor.primario);
        int secondary = AppUtils.resolveColor(context, ThemeColor.secundario);
        int tertiary = AppUtils.resolveColor(context, ThemeColor.terciario);
        int accent = AppUtils.resolveColor(context, ThemeColor.acent);
        // State sets are matched in order and the first match wins, so an activated row keeps the
        // accent color even while pressed. The empty set matches any state and acts as the
        // default.
        stateSets = new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        // Icon tint for the three state sets: only the activated state differs, since pressed and
        // default both use the tertiary color.
        stateColors = new int[]{accent, tertiary, tertiary};
        primaryTextColors = new ColorStateList(stateSets, new int[]{accent, tertiary, primary});
        secondaryTextColors = new ColorStateList(stateSets, new int[]{accent, tertiary, secondary});
    }

    /**
     * Must cover every code returned by ListItem.getType, here 0 and 1, because ListView keeps one
     * recycle pool per type.
     */
    @Override public int getViewTypeCount() {
        return 2;
    }
    @Override public int getItemViewType(int position) {
        return items.get(position).getType();
    }
    /**
     * The incoming itemView comes from the pool for this position's type, so casting its tag to
     * the matching holder is sound. A fresh view is inflated and tagged only when none is
     * recycled.
     */
    @Override public View getView(int position, View itemView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        RecordingViewHolder recordingViewHolder;
        switch (getItemViewType(position)) {
            case 0:
                if (itemView == null) {
                    headerViewHolder = new HeaderViewHolder();
                    itemView = LayoutInflater.from(context).inflate(R.layout.inc_item_cab_medios, parent, false);
                    // Clears the header's listeners and long-click so a header row offers no
                    // long-press action.
                    itemView.setOnClickListener(null);
                    itemView.setOnLongClickListener(null);
                    itemView.setLongClickable(false);
                    headerViewHolder.titleView = itemView.findViewById(R.id.titulo_categoria);
                    itemView.setTag(headerViewHolder);
                } else
                    headerViewHolder = (HeaderViewHolder) itemView.getTag();
                ListItem headerItem = items.get(position);
                if (headerItem != null) {
                    headerViewHolder.item = (DateHeaderItem) headerItem;
                    // The header text is a raw date string formatted through AppUtils.formatDate.
                    // On a null result the recycled view keeps its previous title.
                    final String headerTitle = AppUtils.formatDate(getContext(), headerViewHolder.item.text);
                    if (headerTitle != null) {
                        headerViewHolder.titleView.setText(headerTitle);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_negrita), headerViewHolder.titleView);
                    }
                }
                break;
            case 1:
                if (itemView == null) {
                    recordingViewHolder = new RecordingViewHolder();
                    itemView = LayoutInflater.from(context).inflate(R.layout.inc_item_grabacion, parent, false);
                    recordingViewHolder.divider = itemView.findViewById(R.id.divisor);
                    recordingViewHolder.imageView = itemView.findViewById(R.id.imagenItem);
                    recordingViewHolder.titleView = itemView.findViewById(R.id.tituloItem);
                    recordingViewHolder.subtitleView = itemView.findViewById(R.id.subtituloItem);
                    itemView.setTag(recordingViewHolder);
                } else
                    recordingViewHolder = (RecordingViewHolder) itemView.getTag();
                ListItem recordingItem = items.get(position);
                if (recordingItem != null) {
                    recordingViewHolder.item = (RecordingItem) recordingItem;
                    final Drawable drawable = ContextCompat.getDrawable(
                            context,
                            recordingViewHolder.item.type.equalsIgnoreCase("tv") ?
                                    R.drawable.ic_camera : R.drawable.ic_mic
                    );
                    if (drawable != null) {
                        // Mutating keeps the tint wrapper's state changes from spreading to other
                        // drawables loaded from the same resource.
                        drawable.mutate();
                        recordingViewHolder.imageView.setImageDrawable(
                                new TintStateDrawable(drawable, stateSets, stateColors)
                        );
                    }
                    final String recordingTitle = recordingViewHolder.item.name;
                    if (recordingTitle != null) {
                        recordingViewHolder.titleView.setText(recordingTitle);
                        recordingViewHolder.titleView.setTextColor(primaryTextColors);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), recordingViewHolder.titleView);
                    }
                    final String recordingSubtitle = recordingViewHolder.item.schedule;
                    if (recordingSubtitle != null) {
                        recordingViewHolder.subtitleView.setText(recordingSubtitle);
                        recordingViewHolder.subtitleView.setTextColor(secondaryTextColors);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), recordingViewHolder.subtitleView);
                    }
                    // Both branches set the visibility so a recycled row never keeps the divider
                    // state of the item it showed before.
                    if (recordingViewHolder.item.hideDivider)
                        recordingViewHolder.divider.setVisibility(View.GONE);
                    else
                        recordingViewHolder.divider.setVisibility(View.VISIBLE);
                    // The row is checked only when a pending playback exists, its id matches this
                    // recording's id, and the service is not stopped. The item's own id must be
                    // non-null for the equals call.
                    if (AppUtils.pendingPlayback != null
                            && AppUtils.pendingPlayback.id != null
                            && recordingViewHolder.item.id.equals(AppUtils.pendingPlayback.id)
                            && !MediaService.isStopped()) {
                        // Marks the row checked in the parent's choice mode. Any exception, such
                        // as a parent that is not a ListView, is printed and the row is still
                        // returned.
                        try {
                            ((ListView) parent).setItemChecked(position, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        return itemView;
    }

    private class HeaderViewHolder {
        DateHeaderItem item;
        TextView titleView;
    }

    private class RecordingViewHolder {
        RecordingItem item;
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
        View divider;
    }
}
