package com.renvenex.desdepy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;


/**
 * Adapter with seven row kinds by getType(): 0 score header, 1 standing, 2 no data, 3 fixture
 * date, 4 match, 5 native ad banner, 6 section title. Each type code fixes the item class cast in
 * getView.
 */
class SportsAdapter extends ArrayAdapter<ListItem>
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

	SportsAdapter (Context context, ArrayList<ListItem> items) {
		// Resource id 0 is unused; each case inflates its own layout. The list is shared with
		// ArrayAdapter.
		super (context, 0, items);
		this.context = context;
		this.items   = items;
	} // contructor


	// Recursos usados para dibujar cada uno de los elementos de fútbol

	private class SportsScoreHolder   {
		HeaderItem score;
		TextView   text;
	} // SportsScoreHolder


	private class SportsNoDataHolder   {
		SeparatorItem item;
		TextView      text;
	} // SportsNoDataHolder


	private class SportsStandingHolder   {
		StandingItem standing;
		View         divider;
		TextView     clubText;
		TextView     scoreText;
	} // SportsStandingHolder


	private class SportsDateHolder   {
		TextItem date;
		TextView dateText;
	} // SportsDateHolder


	private class SportsMatchHolder   {
		MatchItem match;
		View      divider;
		TextView  dateText;
		ImageView logo;
		TextView  team1Text;
		TextView  resultText;
		TextView  team2Text;
	} // SportsMatchHolder


	private class SportsSectionTitleHolder   {
		SectionTitleItem sectionTitle;
		TextView         text;
	} // SportsSectionTitleHolder


	/*
	 * Debe devolver el tipo de vista del elemento que se está analizando
	 *
	 * @param position  Posición del elemento a considerar
	 *
	 * @return  el entero con el tipo de vista
	*/

    @Override
    public int getItemViewType (int position) {
        // Entries must be non-null, since the type is read from the item.
        return items.get (position).getType ();
    } // getItemViewType

	

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		// The case labels are the type codes, not in numeric order. Each cast below must match the
		// item class produced for that code.
		switch (getItemViewType (position))   {

			case 0:
				SportsScoreHolder sholder   = null;
				View              headView = convertView;
				if (headView == null)    {
					sholder  = new SportsScoreHolder ();
					headView = LayoutInflater.from (context).inflate (R.layout.inc_item_cab_futbol, parent, false);
					// Recuperación inicial de los campos
					sholder.text = headView.findViewById (R.id.titPuntajeFutbol);
					headView.setTag (sholder);
					} // if convertView == null
				else   {
					sholder         = (SportsScoreHolder) convertView.getTag ();
					headView   		= convertView;
					} // else
				// Declared in the first case, this variable stays in scope for the rest of the
				// switch, so later cases only reassign it.
				ListItem listItem = items.get (position);
				if (listItem != null)  {
					// Type 0 items must be HeaderItem.
					sholder.score   = (HeaderItem) listItem;
					if (sholder.text != null && sholder.score.title != null)   {
						sholder.text.setText (sholder.score.title);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), sholder.text);
						} // if sholder.score.title
					} // if listItem != null
		    	return headView;

			case 2:
				SportsNoDataHolder  ndholder    = null;
				View                notView  = convertView;
				if (notView == null)    {
					ndholder = new SportsNoDataHolder ();
					notView  = LayoutInflater.from  (context).inflate (R.layout.inc_item_nodisponible, parent, false);
					// Recuperación inicial de los campos
					ndholder.text = notView.findViewById (R.id.noDisponible);
					notView.setTag (ndholder);
					} // if convertView == null
				else   {
					ndholder      = (SportsNoDataHolder) convertView.getTag ();
					notView   = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					// Type 2 items must be SeparatorItem. The message comes from the layout; only
					// the font is applied.
					ndholder.item   = (SeparatorItem) listItem;
					AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), ndholder.text);
					} // if listItem != null
		    	return notView;

			case 1:
				SportsStandingHolder tholder     = null;
				View                 tabView = convertView;
				if (tabView == null)    {
					tholder   = new SportsStandingHolder ();
					tabView   = LayoutInflater.from (context).inflate (R.layout.inc_item_futbol, parent, false);
					// Recuperación inicial de los campos
					tholder.divider   = tabView.findViewById (R.id.divisor);
					tholder.clubText  = tabView.findViewById (R.id.clubFutbol);
					tholder.scoreText = tabView.findViewById (R.id.puntajeFutbol);
					tabView.setTag (tholder);
					} // if tabView == null)
				else   {
					tholder      = (SportsStandingHolder) convertView.getTag ();
					tabView   = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					// Type 1 items must be StandingItem. Null fields leave a recycled row's
					// previous text.
					tholder.standing   = (StandingItem) listItem;
					if (tholder.standing.club != null)   {
						tholder.clubText.setText (tholder.standing.club);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), tholder.clubText);
					} // if tholder.standing.club
					if (tholder.standing.score != null)   {
						tholder.scoreText.setText (tholder.standing.score);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), tholder.scoreText);
					} // if tholder.standing.score
					// Muestro o no divisor
					if (tholder.standing.hideDivider)
						tholder.divider.setVisibility (View.GONE);
					else
						tholder.divider.setVisibility (View.VISIBLE);
					} // if listItem != null
		    	return tabView;

			case 3:
				SportsDateHolder dholder = null;
				View             dateView = convertView;
				if (dateView == null)    {
					dholder = new SportsDateHolder ();
					dateView = LayoutInflater.from  (context).inflate (R.layout.inc_item_futbol_fix_fecha, parent, false);
					// Recuperación inicial de los campos
					dholder.dateText = dateView.findViewById (R.id.fixFecha);
					dateView.setTag (dholder);
					} // if convertView == null
				else   {
					dholder     = (SportsDateHolder) convertView.getTag ();
					dateView = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					dholder.date = (TextItem) listItem;
					if (dholder.dateText != null && dholder.date.text != null)   {
						dholder.dateText.setText (dholder.date.text);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), dholder.dateText);
						} // if holder.date.text
					} // if listItem != null
		    	return dateView;

			case 4:
				SportsMatchHolder mholder = null;
				View              matchView = convertView;
				if (matchView == null)    {
					mholder = new SportsMatchHolder ();
					matchView = LayoutInflater.from (context).inflate (R.layout.inc_item_futbol_fix_match, parent, false);
					// Recuperación inicial de los campos
					mholder.divider    = matchView.findViewById (R.id.divisor);
					mholder.dateText   = matchView.findViewById (R.id.fixFechaMatch);
					mholder.logo       = matchView.findViewById (R.id.fixImagen);
					mholder.team1Text  = matchView.findViewById (R.id.fixEquipo1);
					mholder.resultText = matchView.findViewById (R.id.fixResultado);
					mholder.team2Text  = matchView.findViewById (R.id.fixEquipo2);
					matchView.setTag (mholder);
					} // if matchView == null)
				else   {
					mholder     = (SportsMatchHolder) convertView.getTag ();
					matchView = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					// Type 4 items must be MatchItem.
					mholder.match   = (MatchItem) listItem;
					if (mholder.match.date != null)   {
						mholder.dateText.setText (mholder.match.date);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), mholder.dateText);
					} // if mholder.match.date
					if (mholder.match.logoUrl != null)   {
						mholder.logo.setVisibility (View.VISIBLE);
						Ion.with (mholder.logo).load (mholder.match.logoUrl);
					} // if mholder.match.logoUrl
					else
						mholder.logo.setVisibility (View.GONE);
					if (mholder.match.team1 != null)   {
						mholder.team1Text.setText (mholder.match.team1);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), mholder.team1Text);
					} // if mholder.match.team1
					if (mholder.match.result != null)   {
						mholder.resultText.setText (mholder.match.result);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), mholder.resultText);
					} // if mholder.match.result
					if (mholder.match.team2 != null)   {
						mholder.team2Text.setText (mholder.match.team2);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), mholder.team2Text);
					} // if mholder.match.team2
					// Oculta el divisor
					mholder.divider.setVisibility (View.GONE);
					} // if listItem != null
		    	return matchView;

			// Banner rows ignore convertView and build a fresh layout on every call.
			case 5:
				listItem = items.get (position);
				// With a null item this returns convertView, which is null when nothing is being
				// recycled.
				if (listItem == null)
					return convertView;
				BannerItem banItem = (BannerItem) listItem;
				return bindAdBanner (banItem.banner, parent);

			case 6:
				SportsSectionTitleHolder shholder = null;
				View                     shView = convertView;
				if (shView == null)    {
					shholder = new SportsSectionTitleHolder ();
					shView   = LayoutInflater.from  (context).inflate (R.layout.inc_item_cab_titulo_seccion, parent, false);
					// Recuperación inicial de los campos
					shholder.text = shView.findViewById (R.id.tituloSeccion);
					shView.setTag (shholder);
					} // if convertView == null
				else   {
					shholder     = (SportsSectionTitleHolder) convertView.getTag ();
					shView = convertView;
					} // else
				listItem = items.get (position);
				if (listItem != null)  {
					shholder.sectionTitle   = (SectionTitleItem) listItem;
					if (shholder.sectionTitle.text != null)   {
						shholder.text.setText (shholder.sectionTitle.text);
						AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), shholder.text);
					} // if shholder.sectionTitle.text
					} // if listItem != null
		    	return shView;

			default:
		    	return convertView;
			} // switch (type)

		} // getView


	/*
	 * Obtiene un identificador de número entero identificando la cantidad de tipos de vista de fútbol
	 *
	 * @return el entero con el valor calculado
	*/

    @Override
    public int getViewTypeCount () {
		// Types 0..6 give seven. A new row kind needs this raised.
		return 7;
    } // getViewTypeCount


	/*
	 * Se crean las vistas para ponerlas en el View y registrarlas para que se pueda publicidad
	 *
	 * @param nbAd      Banner nativo a mostrar
	 * @param container Contenedor padre
	 *
	 * @return layout con los datos
	*/

	private View bindAdBanner (NativeBannerAd nbAd, ViewGroup container) {

		// Actualiza desde nuevo banner
		nbAd.unregisterView ();

		// Contenedor para el banner
		LayoutInflater inflater         = LayoutInflater.from (context);
		View           adLayout         = inflater.inflate (R.layout.inc_banner_nativo_container, container, false);
		NativeAdLayout nativeAdLayout   = adLayout.findViewById (R.id.native_ad_container);
		// Inflated with attach false, then added explicitly to the ad container.
		LinearLayout   adView           = (LinearLayout) LayoutInflater.from (context).inflate (R.layout.inc_banner_nativo_item, nativeAdLayout, false);
		nativeAdLayout.addView (adView);

		// Configura AdChoices.
		RelativeLayout adChoicesContainer = adView.findViewById (R.id.ad_choices_container);
		AdOptionsView  adOptionsView      = new AdOptionsView (context, nbAd, nativeAdLayout);
		// Cleared first so the container holds exactly one AdOptionsView, at index 0.
		adChoicesContainer.removeAllViews ();
		adChoicesContainer.addView (adOptionsView, 0);

		// Establece los datos del banner
		TextView  nativeAdTitle        = adView.findViewById (R.id.native_ad_title);
		TextView  nativeAdSocialContext= adView.findViewById (R.id.native_ad_social_context);
		TextView  sponsoredLabel       = adView.findViewById (R.id.native_ad_sponsored_label);
		MediaView nativeAdIconView     = adView.findViewById (R.id.native_icon_view);
		Button    nativeAdCallToAction = adView.findViewById (R.id.native_ad_call_to_action);

		// Configura el texto del llamado a la función para realizar, como según el botón
		nativeAdCallToAction.setText (nbAd.getAdCallToAction ());
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		nativeAdCallToAction.setVisibility (nbAd.hasCallToAction () ? View.VISIBLE : View.INVISIBLE);
		nativeAdTitle.setText (nbAd.getAdvertiserName ());
		nativeAdSocialContext.setText (nbAd.getAdSocialContext ());
		sponsoredLabel.setText (nbAd.getSponsoredTranslation ());
		AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_negrita), nativeAdTitle);
		AppUtils.applyFontToButton (context, context.getString (R.string.fuente_negrita), nativeAdCallToAction);
		AppUtils.applyFontToTextView (context, context.getString (R.string.fuente_fina), nativeAdSocialContext);

		// Registra las vistas para los clics
		List<View> clickableViews = new ArrayList<> ();
		clickableViews.add (nativeAdTitle);
		clickableViews.add (nativeAdCallToAction);
		nbAd.registerViewForInteraction (adView, nativeAdIconView, clickableViews);

		return adLayout;
	} // bindAdBanner


    } // class SportsAdapter
