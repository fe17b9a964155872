package com.renvenex.desdepy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;


/**
 * Adapter with two row kinds by getType(): 0 header (PairItem) and 1 rate (ExchangeRateItem).
 * Types must stay in 0..1.
 */
class ExchangeRateAdapter extends ArrayAdapter<ListItem>
    {

	/*
	 * Propiedades
	*/

	private Context             context;
	private ArrayList<ListItem> items;

	/*
	 * Crea una instancia de la clase
	 *
	 * @param context   Contexto a considerar
	 * @param items     Elementos del adaptador
	*/

	ExchangeRateAdapter (Context context, ArrayList<ListItem> items) {
		// Resource id 0 is unused because getView inflates its own layouts. The list is shared
		// with ArrayAdapter.
		super (context, 0, items);
		this.context = context;
		this.items   = items;
	} // contructor


	// Recursos usados para dibujar cada uno de los elementos de cotizaciones

	private class ExchangeRateHolder   {
		ExchangeRateItem rate;
		View             divider;
		ImageView        icon;
		TextView         currencyText;
		TextView         buyText;
		TextView         sellText;
	} // ExchangeRateHolder


	private class ExchangeHeaderHolder   {
		PairItem header;
		TextView buyTitle;
		TextView sellTitle;
	} // ExchangeHeaderHolder



    @Override
    public int getItemViewType (int position) {
        // Entries must be non-null, since the type is read from the item.
        return items.get (position).getType ();
    } // getItemViewType

	

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType (position);

		switch (type)   {

			case 0:
				ExchangeHeaderHolder chholder = null;
				View headView = convertView;
				if (headView == null)    {
					chholder = new ExchangeHeaderHolder ();
					headView = LayoutInflater.from (context).inflate (R.layout.inc_item_cab_cotizaciones, parent, false);
					// Recuperación inicial de los campos
					chholder.buyTitle  = headView.findViewById (R.id.titCompraCoti);
					chholder.sellTitle = headView.findViewById (R.id.titVentaCoti);
					headView.setTag (chholder);
					} // if convertView == null
				else   {
					// A recycled convertView only arrives for the same type, so this tag is an
					// ExchangeHeaderHolder.
					chholder      = (ExchangeHeaderHolder) convertView.getTag ();
					headView   = convertView;
					} // else
				ListItem orjIteman = items.get (position);
				if (orjIteman != null)  {
					// Type 0 items must be PairItem. first fills the buy column title, second the
					// sell column title.
					chholder.header   = (PairItem) orjIteman;
					// The view is checked as well as the text, so a layout without that id is
					// skipped rather than failing.
					if (chholder.buyTitle != null && chholder.header.first != null)   {
						chholder.buyTitle.setText (chholder.header.first);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), chholder.buyTitle);
						} // if chholder.header.first
					if (chholder.sellTitle != null && chholder.header.second != null)   {
						chholder.sellTitle.setText (chholder.header.second);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), chholder.sellTitle);
						} // if chholder.header.second
					} // if orjIteman != null
		    	return headView;

			case 1:
				ExchangeRateHolder fcholder    = null;
				View                 forcView   = convertView;
				if (forcView == null)    {
					fcholder = new ExchangeRateHolder ();
					forcView = LayoutInflater.from (context).inflate (R.layout.inc_item_cotizacion, parent, false);
					// Recuperación inicial de los campos
					fcholder.divider      = forcView.findViewById (R.id.divisor);
					fcholder.icon         = forcView.findViewById (R.id.imagenCoti);
					fcholder.currencyText = forcView.findViewById (R.id.monedaCoti);
					fcholder.buyText      = forcView.findViewById (R.id.compraCoti);
					fcholder.sellText     = forcView.findViewById (R.id.ventaCoti);
					forcView.setTag (fcholder);
					} // if forcView == null
				else   {
					fcholder      = (ExchangeRateHolder) convertView.getTag ();
					forcView   = convertView;
					} // else
				orjIteman = items.get (position);
				if (orjIteman != null)  {
					// Type 1 items must be ExchangeRateItem, or the cast throws.
					fcholder.rate   = (ExchangeRateItem) orjIteman;
					// Visibility is set both ways because rows are recycled.
					if (fcholder.rate.iconUrl != null)   {
						fcholder.icon.setVisibility (View.VISIBLE);
						Ion.with (fcholder.icon).load (fcholder.rate.iconUrl);
					} // fcholder.rate.iconUrl
					else
						fcholder.icon.setVisibility (View.GONE);
					// A null value clears its column, so a recycled view keeps no previous row's text.
					if (fcholder.rate.currency != null)   {
						fcholder.currencyText.setText (fcholder.rate.currency);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), fcholder.currencyText);
					} // if fcholder.rate.currency
					else
						fcholder.currencyText.setText ("");
					if (fcholder.rate.buy != null)   {
						fcholder.buyText.setText (fcholder.rate.buy);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), fcholder.buyText);
					} // if fcholder.rate.buy
					else
						fcholder.buyText.setText ("");
					if (fcholder.rate.sell != null)   {
						fcholder.sellText.setText (fcholder.rate.sell);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), fcholder.sellText);
					} // if fcholder.rate.sell
					else
						fcholder.sellText.setText ("");
					// Muestro o no divisor
					if (fcholder.rate.hideDivider)
						fcholder.divider.setVisibility (View.GONE);
					else
						fcholder.divider.setVisibility (View.VISIBLE);
					} // if orjIteman != null
		    	return forcView;

			default:
		    	return convertView;
			} // switch (type)

		} // getView


    @Override
    public int getViewTypeCount () {
		// Must equal the highest type code plus one.
		return 2;
    } // getViewTypeCount


    } // class ExchangeRateAdapter
