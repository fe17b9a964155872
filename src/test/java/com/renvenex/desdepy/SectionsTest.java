/*
 * Starts ActiPrincipal with intent extras that point each service section at a JSON file under
 * STUB, opens sections through the drawer menu, waits for the load to end and then reads the list
 * adapters row by row. The arguments of start are positional, so the file at position i goes to
 * section i. The last two tests feed JSON straight into fragment methods to check entries with
 * missing fields, recycled rows, a malformed second element and ad banner rows.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.ads.NativeBannerAd;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 10-13: the service sections, each chosen in the drawer of ActiPrincipal. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {
    /**
     * Base for every URL handed to the activity; the file names passed to start are appended to
     * it.
     */
    static final String STUB = "http://127.0.0.1:8089/";
    /**
     * KEYS, MENU, TAGS and LISTS are parallel arrays: entry i of each belongs to the same section,
     * in the order quotes, weather, horoscope, football. Reordering one array breaks every index
     * and loop below.
     */
    static final String[] KEYS = {"cotizaciones_url", "clima_url", "horoscopo_url", "futbol_url"};
    static final int[] MENU = {R.id.nav_cotizaciones, R.id.nav_clima, R.id.nav_horoscopo, R.id.nav_futbol};
    static final String[] TAGS = {"fragCotizaciones", "fragClima", "fragHoroscopo", "fragFutbol"};
    static final int[] LISTS = {R.id.listaCotizaciones, R.id.listaClima, R.id.listaHoroscopo, R.id.listaFutbol};

    /** ActiPrincipal with the extras ActiInicio hands it; files[i] is the file of section i (null: no URL). */
    static ActivityController<ActiPrincipal> start(String... files) throws Exception {
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiPrincipal.class)
                .putExtra("listado_url", STUB + "medios.json")
                .putExtra("facebook", "https://www.facebook.com/desdepy")
                .putExtra("twitter", "https://twitter.com/desdepy");
        // A null or missing file leaves that extra unset. For example, start(null, "clima.json")
        // sets only clima_url, and start() sets none, which sectionsShowErrorsAndRetry expects to
        // produce ERROR_URL.
        for (int i = 0; i < files.length; i++) if (files[i] != null) intent.putExtra(KEYS[i], STUB + files[i]);
        return Robolectric.buildActivity(ActiPrincipal.class, intent).setup();
    }

    /** Chooses the section in the drawer; returns its fragment's view once it is shown. */
    static View open(ActiPrincipal acti, int menuId, String tag) throws Exception {
        ((NavigationView) acti.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuId, 0);
        FragmentManager fm = acti.getSupportFragmentManager();
        // The fragment must be both present under its tag and visible before its view is returned;
        // the assertion fails if Host.waitFor reports that this never happened.
        assertTrue(Host.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).isVisible()));
        return fm.findFragmentByTag(tag).getView();
    }

    /** Opens service section i and waits until its load has ended. */
    private static View section(ActiPrincipal acti, int i) throws Exception {
        View v = open(acti, MENU[i], TAGS[i]);
        // A load counts as over once ruedaCentro is no longer VISIBLE, whether it succeeded or
        // failed, so callers still have to check which outcome they got.
        assertTrue(Host.waitFor(() -> v.findViewById(R.id.ruedaCentro).getVisibility() != View.VISIBLE));
        return v;
    }

    private static ListAdapter list(View v, int i, int count) {
        ListAdapter adapter = ((ListView) v.findViewById(LISTS[i])).getAdapter();
        assertEquals(count, adapter.getCount());
        // contenidoCentro holds the error text and retry button (see sectionsShowErrorsAndRetry),
        // so after a load that filled the list it must be INVISIBLE.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.contenidoCentro).getVisibility());
        return adapter;
    }

    /** The text of view id in row position of the adapter. */
    static String text(ListAdapter adapter, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so the text read back cannot
        // come from an earlier row.
        View row = adapter.getView(position, null, null);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void quotesListRatesUnderHeader() throws Exception {
        // Five rows: row 0 is a header carrying the Compra title and rows 1 to 4 are rates. Row 1
        // hides its divisor while row 4 shows it.
        ListAdapter a = list(section(start("cotizaciones.json").get(), 0), 0, 5);
        assertEquals("Compra", text(a, 0, R.id.titCompraCoti));
        assertEquals("Dólar americano", text(a, 1, R.id.monedaCoti));
        assertEquals("7.350", text(a, 1, R.id.ventaCoti));
        assertEquals(View.GONE, a.getView(1, null, null).findViewById(R.id.divisor).getVisibility());
        assertEquals("8.050", text(a, 4, R.id.ventaCoti));
        assertEquals(View.VISIBLE, a.getView(4, null, null).findViewById(R.id.divisor).getVisibility());
    }

    @Test
    public void weatherListsCurrentThenForecast() throws Exception {
        // Seven rows: current weather at 0, a MenuDividerItem at 1, then five forecast days at 2
        // to 6. Only the suffix of caDetalle is checked.
        ListAdapter a = list(section(start(null, "clima.json").get(), 1), 1, 7);
        assertEquals("Asunción", text(a, 0, R.id.caCiudad));
        assertEquals("31º C", text(a, 0, R.id.caTemperatura));
        assertTrue(text(a, 0, R.id.caDetalle).endsWith("5:42 PM"));
        assertTrue(a.getItem(1) instanceof MenuDividerItem);
        assertEquals("Martes", text(a, 2, R.id.diaPron));
        assertEquals("16°", text(a, 6, R.id.minPron));
    }

    @Test
    public void horoscopeListsSigns() throws Exception {
        // Twelve signs at positions 0 to 11, Aries first and Piscis last.
        ListAdapter a = list(section(start(null, null, "horoscopo.json").get(), 2), 2, 12);
        assertEquals("Aries", text(a, 0, R.id.signoHor));
        assertEquals("del 21 de marzo al 19 de abril", text(a, 0, R.id.fechaHor));
        assertEquals("Piscis", text(a, 11, R.id.signoHor));
    }

    @Test
    public void footballListsStandingsAndFixtures() throws Exception {
        // title, header, 12 clubs, title, date, 4 matches, date, 4 matches
        ListAdapter a = list(section(start(null, null, null, "futbol.json").get(), 3), 3, 25);
        assertEquals("Torneo Apertura - Tabla de posiciones", text(a, 0, R.id.tituloSeccion));
        assertEquals("Tabla de posiciones", text(a, 1, R.id.titPuntajeFutbol));
        assertEquals("Libertad", text(a, 2, R.id.clubFutbol));
        assertEquals("32", text(a, 2, R.id.puntajeFutbol));
        // Positions follow the comment above: title 0, header 1, clubs 2 to 13, title 14, date 15,
        // matches 16 to 19, date 20, matches 21 to 24. That makes 24 the last match, whose empty
        // results are expected to show as " - ".
        assertEquals("Fecha 15", text(a, 15, R.id.fixFecha));
        assertEquals("Sáb 11/05 16:00", text(a, 16, R.id.fixFechaMatch));
        assertEquals("1 - 1", text(a, 16, R.id.fixResultado));
        assertEquals(" - ", text(a, 24, R.id.fixResultado));
        assertEquals("Olimpia", text(a, 24, R.id.fixEquipo2));
    }

    @Test
    public void sectionsShowErrorsAndRetry() throws Exception {
        // Every load failure is expected to start with this prefix; the text that follows differs
        // by cause.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_carga_contenido) + ": ";
        // Three activities cover three failures for all four sections: no URL at all, URLs to a
        // file named nada.json, and each section given another section's file, which must give
        // ERROR_FORMATO_JSON.
        ActiPrincipal noUrl = start().get();
        ActiPrincipal missing = start("nada.json", "nada.json", "nada.json", "nada.json").get();
        ActiPrincipal wrong = start("clima.json", "horoscopo.json", "futbol.json", "cotizaciones.json").get();
        for (int i = 0; i < 4; i++) {
            View v = section(noUrl, i);
            assertEquals(TAGS[i], "ERROR_URL", ((TextView) v.findViewById(R.id.txtCentro)).getText().toString());
            assertEquals(View.VISIBLE, v.findViewById(R.id.contenidoCentro).getVisibility());

            v = section(missing, i);
            TextView centre = v.findViewById(R.id.txtCentro);
            assertTrue(TAGS[i], centre.getText().toString().startsWith(failed));
            // The text is cleared before retrying so that waitFor only succeeds on a failure
            // message written by the new attempt. Right after the click, contenidoCentro must
            // already be hidden.
            centre.setText("");
            v.findViewById(R.id.btnCentro).performClick();
            assertEquals(View.INVISIBLE, v.findViewById(R.id.contenidoCentro).getVisibility());
            assertTrue(TAGS[i], Host.waitFor(() -> centre.getText().toString().startsWith(failed)));

            v = section(wrong, i);
            assertEquals(TAGS[i], failed + "ERROR_FORMATO_JSON", ((TextView) v.findViewById(R.id.txtCentro)).getText().toString());
        }
    }

    private static JsonArray json(String text) {
        // Single quotes become double quotes so the JSON can be written inside Java strings; any
        // apostrophe in the content would be turned into a quote as well.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonArray();
    }

    /** Lays the list out as Android does after a change. */
    private static void layOut(ListView list) {
        // ListView creates child views only when it is measured and laid out, so getChildCount
        // below depends on this exact 480 by 2000 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void entriesTakeNothingFromEarlierOnes() throws Exception {
        ActiPrincipal acti = start("cotizaciones.json", null, "horoscopo.json").get();
        View v = section(acti, 0);
        ((QuotesFragment) acti.getSupportFragmentManager().findFragmentByTag(TAGS[0])).onQuotesLoaded(json(
                "[{'cotizaciones': [{'dia': 'Euro', 'compra': '1', 'venta': '2', 'logo': 'http://127.0.0.1:8089/img/moneda.png'},"
                        + " {'dia': 'Real', 'compra': '3'}, {'dia': 'Peso', 'compra': '4', 'venta': '5'}]}]"));
        // Three entries give three rows. Peso has no logo, so its row must hide imagenCoti.
        ListAdapter a = list(v, 0, 3);
        assertEquals("Peso", text(a, 2, R.id.monedaCoti));
        assertEquals(View.GONE, a.getView(2, null, null).findViewById(R.id.imagenCoti).getVisibility());
        // a recycled row keeps no text of the row it showed before
        ArrayList<ListItem> rates = new ArrayList<>(Arrays.asList((ListItem) a.getItem(1), new ExchangeRateItem(null, "Real", null, null, false)));
        ExchangeRateAdapter rateAdapter = new ExchangeRateAdapter(acti, rates);
        View row = rateAdapter.getView(1, rateAdapter.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.compraCoti)).getText().toString());

        v = section(acti, 2);
        ((HoroscopeFragment) acti.getSupportFragmentManager().findFragmentByTag(TAGS[2])).showResults(json(
                "[{'horoscopo': [{'signo': 'Aries', 'detalle': 'A', 'fecha': 'marzo', 'imagen': 'http://127.0.0.1:8089/img/signo.png'},"
                        + " {'signo': 'Tauro', 'detalle': 'B'}, {'detalle': 'C'}]}]"));
        // The third entry has no signo and is dropped, leaving two rows. Tauro has no fecha or
        // imagen, so both must stay null instead of being carried over from Aries.
        a = list(v, 2, 2);
        HoroscopeItem tauro = (HoroscopeItem) a.getItem(1);
        assertEquals("Tauro", tauro.sign);
        assertNull(tauro.date);
        assertNull(tauro.imageUrl);
    }

    @Test
    public void footballParsesPastIncompleteEntriesAndShowsBanners() throws Exception {
        ActiPrincipal acti = start(null, null, null, "futbol.json").get();
        View v = section(acti, 3);
        FutbolFragment futbol = (FutbolFragment) acti.getSupportFragmentManager().findFragmentByTag(TAGS[3]);
        String standings = "{'tituloSeccion': 'Tabla', 'futbol': [{'club': 'Libertad', 'puntaje': '32'}]}";
        futbol.showResults(json("[" + standings + ", {'tituloSeccion': 'Fixture', 'fixture': [{'fecha': 'Fecha 1'},"
                + " {'fecha': 'Fecha 2', 'encuentros': [null, {'fechaJuego': 'Sáb 11/05', 'equipo1': 'Olimpia', 'resultado1': '1',"
                + " 'equipo2': 'Guaraní', 'resultado2': '0', 'horaJuego': null}, {'fechaJuego': 'Dom 12/05', 'horaJuego': '16:00',"
                + " 'equipo1': 'Nacional', 'resultado1': '', 'equipo2': 'Tacuary', 'resultado2': ''}]}]}]"));
        // title, header, club, title, 2 dates, 2 matches
        ListAdapter a = list(v, 3, 8);
        // The first match has a null horaJuego, so only its date shows; the second appends its
        // hour after a space. Fecha 1 has no encuentros and the null match is skipped, giving the
        // two match rows at 6 and 7.
        assertEquals("Sáb 11/05", text(a, 6, R.id.fixFechaMatch));
        assertEquals("Dom 12/05 16:00", text(a, 7, R.id.fixFechaMatch));
        assertEquals(View.GONE, a.getView(7, null, null).findViewById(R.id.fixImagen).getVisibility());

        // a second element that is no object still refreshes the list with the standings
        ListView list = v.findViewById(R.id.listaFutbol);
        layOut(list);
        // The second element is the number 1, not an object. The list must still be rebuilt from
        // the standings: after layout it has three children (title, header, club), and the club
        // reads Olimpia.
        futbol.showResults(json("[" + standings.replace("Libertad", "Olimpia") + ", 1]"));
        layOut(list);
        assertEquals(3, list.getChildCount());
        assertEquals("Olimpia", ((TextView) list.getChildAt(2).findViewById(R.id.clubFutbol)).getText().toString());

        // a banner row is the ad's own container, held by the list alone
        list.setAdapter(new SportsAdapter(acti, new ArrayList<>(Arrays.<ListItem>asList(new BannerItem(new NativeBannerAd())))));
        layOut(list);
        View shown = list.findViewById(R.id.native_ad_container);
        // The row found by id must be a direct child of the ListView, so the adapter returns the
        // ad container itself as the row rather than wrapping it.
        assertTrue(shown != null && shown.getParent() == list);
    }
}
