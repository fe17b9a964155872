/*
 * Fills a list with exchange-rate rows built from ListItem objects. Each item reports its view
 * type through getType, and getView switches on that type. It either inflates a layout and caches
 * the child views in a holder stored as the view's tag, or reuses the holder of a recycled view.
 * Type 0 items are PairItem headers whose first and second strings become the two column titles.
 * Type 1 items are ExchangeRateItem rows with an optional remote icon, currency, buy and sell
 * texts and a divider.
 */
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


class ExchangeRateAdapter extends ArrayAdapter<ListItem>
    {

	/*
	 * Propiedades
	*/

	private Context             context;
	/**
	 * Rows are read by position from this list, both for their type and for their data.
	 */
	private ArrayList<ListItem> items;

	/*
	 * Crea una instancia de la clase
	 *
	 * @param context   Contexto a considerar
	 * @param items     Elementos del adaptador
	*/

	ExchangeRateAdapter (Context context, ArrayList<ListItem> items) {
		// Resource id 0 is passed because getView inflates its own layouts and never falls back on
		// ArrayAdapter's default row view.
		super (context, 0, items);
		this.context = context;
		this.items   = items;
	} // contructor


	// Recursos usados para dibujar cada uno de los elementos de cotizaciones

	private class ExchangeRateHolder   {
		/**
		 * rate keeps the item last bound to this row; the view fields are found once, when the
		 * layout is inflated.
		 */
		ExchangeRateItem rate;
		View             divider;
		ImageView        icon;
		TextView         currencyText;
		TextView         buyText;
		TextView         sellText;
	} // ExchangeRateHolder


	private class ExchangeHeaderHolder   {
		/**
		 * Holds the two column-title views of a header row and the PairItem last bound to it.
		 */
		PairItem header;
		TextView buyTitle;
		TextView sellTitle;
	} // ExchangeHeaderHolder



    @Override
    public int getItemViewType (int position) {
        // The type comes straight from the item, so for this adapter each getType must return 0 or
        // 1, below getViewTypeCount.
        return items.get (position).getType ();
    } // getItemViewType

	

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType (position);

		switch (type)   {

			case 0:
				ExchangeHeaderHolder chholder = null;
				View headView = convertView;
				// The list hands back a convertView only for a position of the same view type, so
				// the cast of its tag in the else branch finds the holder created here.
				if (headView == null)    {
					chholder = new ExchangeHeaderHolder ();
					headView = LayoutInflater.from (context).inflate (R.layout.inc_item_cab_cotizaciones, parent, false);
					// Recuperación inicial de los campos
					chholder.buyTitle  = headView.findViewById (R.id.titCompraCoti);
					chholder.sellTitle = headView.findViewById (R.id.titVentaCoti);
					headView.setTag (chholder);
					} // if convertView == null
				else   {
					chholder      = (ExchangeHeaderHolder) convertView.getTag ();
					headView   = convertView;
					} // else
				ListItem listItem = items.get (position);
				if (listItem != null)  {
					chholder.header   = (PairItem) listItem;
					// A null first or second leaves that title's current text as it is.
					if (chholder.buyTitle != null && chholder.header.first != null)   {
						chholder.buyTitle.setText (chholder.header.first);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), chholder.buyTitle);
						} // if chholder.header.first
					if (chholder.sellTitle != null && chholder.header.second != null)   {
						chholder.sellTitle.setText (chholder.header.second);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), chholder.sellTitle);
						} // if chholder.header.second
					} // if listItem != null
		    	return headView;

			case 1:
				ExchangeRateHolder rateHolder    = null;
				View                 rateView   = convertView;
				if (rateView == null)    {
					rateHolder = new ExchangeRateHolder ();
					rateView = LayoutInflater.from (context).inflate (R.layout.inc_item_cotizacion, parent, false);
					// Recuperación inicial de los campos
					rateHolder.divider      = rateView.findViewById (R.id.divisor);
					rateHolder.icon         = rateView.findViewById (R.id.imagenCoti);
					rateHolder.currencyText = rateView.findViewById (R.id.monedaCoti);
					rateHolder.buyText      = rateView.findViewById (R.id.compraCoti);
					rateHolder.sellText     = rateView.findViewById (R.id.ventaCoti);
					rateView.setTag (rateHolder);
					} // if rateView == null
				else   {
					rateHolder      = (ExchangeRateHolder) convertView.getTag ();
					rateView   = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					rateHolder.rate   = (ExchangeRateItem) listItem;
					// With no URL the icon is hidden; otherwise it is shown and Ion loads the
					// image into it asynchronously.
					if (rateHolder.rate.iconUrl != null)   {
						rateHolder.icon.setVisibility (View.VISIBLE);
						Ion.with (rateHolder.icon).load (rateHolder.rate.iconUrl);
					} // rateHolder.rate.iconUrl
					else
						rateHolder.icon.setVisibility (View.GONE);
					// A null value clears its column, so a recycled view keeps no previous row's text.
					if (rateHolder.rate.currency != null)   {
						rateHolder.currencyText.setText (rateHolder.rate.currency);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), rateHolder.currencyText);
					} // if rateHolder.rate.currency
					else
						rateHolder.currencyText.setText ("");
					if (rateHolder.rate.buy != null)   {
						rateHolder.buyText.setText (rateHolder.rate.buy);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), rateHolder.buyText);
					} // if rateHolder.rate.buy
					else
						rateHolder.buyText.setText ("");
					if (rateHolder.rate.sell != null)   {
						rateHolder.sellText.setText (rateHolder.rate.sell);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), rateHolder.sellText);
					} // if rateHolder.rate.sell
					else
						rateHolder.sellText.setText ("");
					// Muestro o no divisor
					if (rateHolder.rate.hideDivider)
						rateHolder.divider.setVisibility (View.GONE);
					else
						rateHolder.divider.setVisibility (View.VISIBLE);
					} // if listItem != null
		    	return rateView;

			default:
		    	// Any other type gets the recycled view back without binding.
		    	return convertView;
			} // switch (type)

		} // getView


    @Override
    public int getViewTypeCount () {
		// Two layouts: the header for type 0 and the rate row for type 1.
		return 2;
    } // getViewTypeCount


    } // class ExchangeRateAdapter
