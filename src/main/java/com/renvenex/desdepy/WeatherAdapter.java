/*
 * Fills a weather list from ListItem objects of three kinds. Type 0 is the current-conditions card
 * (CurrentWeatherItem), type 1 a forecast header (MenuDividerItem) and type 2 one forecast day
 * (ForecastItem). getView asks getItemViewType for the item's type, then inflates that layout and
 * caches its child views in a holder stored as the view's tag, or reuses the holder of a recycled
 * view. It then copies the item's non-null strings into the views, loads remote icons with Ion and
 * applies fonts through AppUtils on every bind.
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

class WeatherAdapter extends ArrayAdapter<ListItem>
    {

	/*
	 * Propiedades
	*/

	private Context        context;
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

	WeatherAdapter (Context context, ArrayList<ListItem> items)    {
		// Resource id 0 is passed because getView inflates its own layouts and never uses
		// ArrayAdapter's default row view.
		super (context, 0, items);
		this.context = context;
		this.items   = items;
	} // constructor


    @Override
    public int getItemViewType (int position)    {
		// For this adapter each item's getType must return 0, 1 or 2, below getViewTypeCount.
		return items.get (position).getType ();
    } // getItemViewType


	// Recursos usados para dibujar cada uno de los elementos de clima

	private class WeatherCurrentHolder   {
		/**
		 * currentWeather keeps the item last bound to the card; the view fields are found once,
		 * when the layout is inflated.
		 */
		CurrentWeatherItem currentWeather;
		ImageView          icon;
		TextView           cityText;
		TextView           tempText;
		TextView           descText;
		TextView           detailText;
		TextView           dateText;
	} // WeatherCurrentHolder


	private class WeatherHeaderHolder   {
		/**
		 * header is stored on each bind, but none of its data is read.
		 */
		MenuDividerItem header;
		TextView        titleText;
	} // WeatherHeaderHolder


	private class WeatherForecastHolder   {
		/**
		 * Holds the divider, day, icon, maximum and minimum views of one forecast row and the
		 * ForecastItem last bound to it.
		 */
		ForecastItem forecast;
		View         divider;
		TextView     dayText;
		ImageView    icon;
		TextView     maxText;
		TextView     minText;
	} // WeatherForecastHolder


	@Override
	public View getView (final int position, View convertView, ViewGroup parent)    {

		int type = getItemViewType (position);

		switch (type)   {

			////////////////////////////////////////////////////////////////////////////////////////
			// Datos actuales de clima
			////////////////////////////////////////////////////////////////////////////////////////

			case 0:
				WeatherCurrentHolder ccholder    = null;
				View                 currentView = convertView;
				// The list hands back a convertView only for a position of the same view type, so
				// the tag cast in the else branch finds the holder created here.
				if (currentView == null)    {
					ccholder    = new WeatherCurrentHolder ();
					currentView = LayoutInflater.from (context).inflate (R.layout.inc_item_clima_actual, parent, false);
					// Deshabilita elementos
					currentView.setOnClickListener (null);
					currentView.setOnLongClickListener (null);
					currentView.setLongClickable (false);
					// Recuperación inicial de los campos
					ccholder.icon       = currentView.findViewById (R.id.caImagen);
					ccholder.cityText   = currentView.findViewById (R.id.caCiudad);
					ccholder.tempText   = currentView.findViewById (R.id.caTemperatura);
					ccholder.descText   = currentView.findViewById (R.id.caDescripcion);
					ccholder.detailText = currentView.findViewById (R.id.caDetalle);
					ccholder.dateText   = currentView.findViewById (R.id.caFecha);
					currentView.setTag (ccholder);
				} // if convertView == null
				else   {
					ccholder      = (WeatherCurrentHolder) convertView.getTag ();
					currentView   = convertView;
					} // else
				ListItem listItem = items.get (position);
				if (listItem != null)  {
					ccholder.currentWeather   = (CurrentWeatherItem) listItem;
					// With no URL the icon is hidden; otherwise it is shown and Ion loads the
					// image into it asynchronously.
					if (ccholder.currentWeather.iconUrl != null)   {
						ccholder.icon.setVisibility (View.VISIBLE);
						Ion.with (ccholder.icon).load (ccholder.currentWeather.iconUrl);
					} // if ccholder.currentWeather.iconUrl
					else
						ccholder.icon.setVisibility (View.GONE);
					if (ccholder.currentWeather.city != null)   {
						ccholder.cityText.setText (ccholder.currentWeather.city);
						// Sizes are set on every bind in TextView's default unit, scaled pixels:
						// city and description 11, detail 10, date 9. The temperature keeps the
						// size from its layout.
						ccholder.cityText.setTextSize (11);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), ccholder.cityText);
						} // if ccholder.currentWeather.city
					if (ccholder.currentWeather.temp != null)   {
						ccholder.tempText.setText (ccholder.currentWeather.temp);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), ccholder.tempText);
						} // if ccholder.currentWeather.temp
					if (ccholder.currentWeather.desc != null)   {
						ccholder.descText.setText (ccholder.currentWeather.desc);
						ccholder.descText.setTextSize (11);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), ccholder.descText);
						} // if ccholder.currentWeather.desc
					if (ccholder.currentWeather.detail != null)   {
						ccholder.detailText.setText (ccholder.currentWeather.detail);
						ccholder.detailText.setTextSize (10);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), ccholder.detailText);
						} // if ccholder.currentWeather.detail
					if (ccholder.currentWeather.date != null)   {
						ccholder.dateText.setText (ccholder.currentWeather.date);
						ccholder.dateText.setTextSize (9);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), ccholder.dateText);
						} // if ccholder.currentWeather.date
					} // if listItem != null
		    	return currentView;

			////////////////////////////////////////////////////////////////////////////////////////
			// Titulo de cabecera de pronosticos
			////////////////////////////////////////////////////////////////////////////////////////

			case 1:
				WeatherHeaderHolder chholder = null;
				View                headView = convertView;
				if (headView == null)    {
					chholder = new WeatherHeaderHolder ();
					headView = LayoutInflater.from (context).inflate (R.layout.inc_item_cab_pronostico, parent, false);
					// Recuperación inicial de los campos
					chholder.titleText = headView.findViewById (R.id.titPronostico);
					headView.setTag (chholder);
					} // if convertView == null
				else   {
					chholder      = (WeatherHeaderHolder) convertView.getTag ();
					headView   = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					chholder.header   = (MenuDividerItem) listItem;
					// Only the font is applied here; the header shows whatever text the inflated
					// layout defines.
					AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), chholder.titleText);
					} // if listItem != null
		    	return headView;

			////////////////////////////////////////////////////////////////////////////////////////
			// Cada uno de los días del pronóstico
			////////////////////////////////////////////////////////////////////////////////////////

			case 2:
				WeatherForecastHolder fcholder  = null;
				View                  forcView  = convertView;
				if (forcView == null)    {
					fcholder = new WeatherForecastHolder ();
					forcView = LayoutInflater.from (context).inflate (R.layout.inc_item_pronostico, parent, false);
					// Recuperación inicial de los campos
					fcholder.divider  = forcView.findViewById (R.id.divisor);
					fcholder.dayText  = forcView.findViewById (R.id.diaPron);
					fcholder.icon     = forcView.findViewById (R.id.imagenPron);
					fcholder.maxText  = forcView.findViewById (R.id.maxPron);
					fcholder.minText  = forcView.findViewById (R.id.minPron);
					forcView.setTag (fcholder);
					} // if forcView == null
				else   {
					fcholder      = (WeatherForecastHolder) convertView.getTag ();
					forcView   = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					// hideDivider sets the divider gone or visible in both cases, so a recycled
					// row never carries the previous item's divider state.
					fcholder.forecast   = (ForecastItem) listItem;
					if (fcholder.forecast.iconUrl != null)   {
						// The icon is loaded only when a URL is present; this branch does not
						// change the icon's visibility.
						Ion.with (fcholder.icon).load (fcholder.forecast.iconUrl);
					} // fcholder.forecast.iconUrl
					if (fcholder.forecast.day != null)   {
						fcholder.dayText.setText (fcholder.forecast.day);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), fcholder.dayText);
					} // if fcholder.forecast.day
					if (fcholder.forecast.max != null)   {
						fcholder.maxText.setText (fcholder.forecast.max);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), fcholder.maxText);
					} // if fcholder.forecast.max
					if (fcholder.forecast.min != null)   {
						fcholder.minText.setText (fcholder.forecast.min);
						// Only the minimum temperature gets the smaller size of 10.
						fcholder.minText.setTextSize (10);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), fcholder.minText);
					} // if fcholder.forecast.min
					// Muestro o no divisor
					if (fcholder.forecast.hideDivider)
						fcholder.divider.setVisibility (View.GONE);
					else
						fcholder.divider.setVisibility (View.VISIBLE);
					} // if listItem != null
		    	return forcView;

			default:
		    	// Any other type gets the recycled view back without binding.
		    	return convertView;
			} // switch (type)

		} // getView


    @Override
    public int getViewTypeCount ()   {
		// Three layouts, matching types 0, 1 and 2.
		return 3;
    } // getViewTypeCount


    } // class WeatherAdapter
