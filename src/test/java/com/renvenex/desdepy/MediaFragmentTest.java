/*
 * Tests the stations list in ActiPrincipal against the stub server's list. It covers headers and
 * rows, and taps that either play a radio through MediaService or open ActiVideo for TV. It also
 * covers the long-press station menu, deep links, autoplay of the last station, and the messages
 * shown for bad or missing list URLs. start builds the activity and waits until the list fills or
 * the centre message shows. played drains Robolectric's service queue and joins the stream extras
 * of the play intents, so each call reports only what started since the one before.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The Medios section as ActiPrincipal opens it, on medios.json of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
    static final String MEDIOS = "http://127.0.0.1:8089/medios.json";

    /** Opens ActiPrincipal with the list URL (none if null) and data Uri; waits for the list or its message. */
    static ActiPrincipal start(String url, Uri data) throws Exception {
        // Starts the stub server and binds MediaService before the activity's setup needs them.
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiPrincipal.class).setData(data);
        if (url != null) intent.putExtra("listado_url", url);
        ActiPrincipal acti = Robolectric.buildActivity(ActiPrincipal.class, intent).setup().get();
        ListView list = acti.findViewById(R.id.listaMedios);
        View centro = acti.findViewById(R.id.contenidoCentro);
        // Loading is asynchronous. The wait ends on either outcome, so the error tests use the
        // same helper, and it gives up after Host's 15-second limit.
        assertTrue(Host.waitFor(() -> list.getCount() > 0 || centro.getVisibility() == View.VISIBLE));
        return acti;
    }

    static ListView list(ActiPrincipal acti) {
        return acti.findViewById(R.id.listaMedios);
    }

    static void tap(ActiPrincipal acti, int position) {
        // Simulates a row click without a rendered view, passing the position as both position and
        // id.
        list(acti).performItemClick(null, position, position);
    }

    /** The station menu of the row, as a long press opens it. */
    static DialogFragment longPress(ActiPrincipal acti, int position) throws Exception {
        ListView list = list(acti);
        // Calls the long-click listener directly, then waits for the popup under its tag. The
        // wait's result is not asserted, so a missing popup shows up as a null return.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Host.waitFor(() -> acti.getSupportFragmentManager().findFragmentByTag("com.renvenex.desdepy.FragPopUp") != null);
        return (DialogFragment) acti.getSupportFragmentManager().findFragmentByTag("com.renvenex.desdepy.FragPopUp");
    }

    private static String text(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // View type 0 is a category header with its own title view; any other type is a station
        // row.
        TextView t = row.findViewById(list.getAdapter().getItemViewType(position) == 0 ? R.id.titulo_categoria : R.id.tituloItem);
        return t.getText().toString();
    }

    /** The accionPlay intents the app started since the last call, their streams in order. */
    private static String played() {
        Intent i;
        String streams = "";
        // Every queued service intent is consumed, not only play intents, so later calls never see
        // the others.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ("com.renvenex.desdepy.accionPlay".equals(i.getAction()))
                streams += i.getStringExtra("com.renvenex.desdepy.streamURL");
        }
        return streams;
    }

    private static String ultMedioSel() {
        // The preference holds a string array; joining it with commas turns a single saved id into
        // a value such as 002.
        return String.join(",", AppUtils.getPreferenceStringArray(RuntimeEnvironment.getApplication(), "ULT_MEDIO_SEL"));
    }

    @Test
    public void listsStationsUnderHeaders() throws Exception {
        ListView list = list(start(MEDIOS, null));
        // Seven rows: headers at positions 0 and 4, three radios after the first header and two TV
        // channels after the second.
        assertEquals(7, list.getCount());
        assertEquals("Radios de Asunción", text(list, 0));
        assertEquals("Radio Tereré 92.7 FM", text(list, 1));
        assertEquals("Radio Lapacho 840 AM", text(list, 3));
        assertEquals("Canales de TV", text(list, 4));
        assertEquals("Canal Urunde'y", text(list, 6));
        // Loading the list alone must start no playback.
        assertEquals("", played());
        // a recycled row of a station without logo shows no other station's logo
        MediaAdapter adapter = new MediaAdapter(list.getContext(), new ArrayList<>(Arrays.asList((ListItem) list.getAdapter().getItem(1),
                new MediaItem("9", "Radio sin logo", null, null, "http://127.0.0.1:8089/stream/radio9.mp3", false, null, null, "Radios", false))));
        // The second getView call reuses the first row's view, as ListView recycling does. The
        // image must therefore be reset to no_logo instead of keeping the previous station's logo.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(R.drawable.no_logo, shadowOf(((ImageView) row.findViewById(R.id.imagenItem)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOnRadioPlaysItInTheServiceAndSavesIt() throws Exception {
        ActiPrincipal acti = start(MEDIOS, null);
        // Position 2 is the second radio. It plays its stream, is saved as 002 and becomes the
        // checked row.
        tap(acti, 2);
        assertEquals("http://127.0.0.1:8089/stream/radio2.mp3", played());
        assertEquals("002", ultMedioSel());
        assertEquals(2, list(acti).getCheckedItemPosition());
        // a header does nothing
        tap(acti, 0);
        // No stream plays, and the saved selection is unchanged.
        assertEquals("", played());
        assertEquals("002", ultMedioSel());
    }

    @Test
    public void tapOnTvOpensActiVideo() throws Exception {
        ActiPrincipal acti = start(MEDIOS, null);
        tap(acti, 5);
        // A TV row starts ActiVideo with its id, name and stream as extras instead of a play
        // intent to the service. The selection is still saved: id 4 is stored as 004.
        Intent video = shadowOf(acti).getNextStartedActivity();
        assertEquals(ActiVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("4", video.getStringExtra("idMedio"));
        assertEquals("Yvága TV", video.getStringExtra("nombreMedio"));
        assertEquals("http://127.0.0.1:8089/stream/tv1.m3u8", video.getStringExtra("streamMedio"));
        assertEquals("", played());
        assertEquals("004", ultMedioSel());
    }

    @Test
    public void longPressOpensTheStationMenu() throws Exception {
        ActiPrincipal acti = start(MEDIOS, null);
        ListAdapter menu = ((ListView) longPress(acti, 1).getDialog().findViewById(R.id.lista_menu)).getAdapter();
        // The station at position 1 gets a title entry plus the three listed modes, four items in
        // all; the last entry is labelled for listening to recordings.
        assertEquals(4, menu.getCount());
        assertEquals("Radio Tereré 92.7 FM", ((MenuSectionItem) menu.getItem(0)).getTitle());
        String[] modes = {"mensaje", "mensaje_whatsapp", "grabaciones"};
        for (int i = 0; i < 3; i++) assertEquals(modes[i], ((MediaMenuItem) menu.getItem(i + 1)).modo);
        assertEquals(acti.getString(R.string.menu_escuchar_grabados), ((MediaMenuItem) menu.getItem(3)).label);
        // without WhatsApp and recordings only the message entry is left
        menu = ((ListView) longPress(acti, 2).getDialog().findViewById(R.id.lista_menu)).getAdapter();
        // The station at position 2 gets only the title and the message entry.
        assertEquals(2, menu.getCount());
        assertEquals(acti.getString(R.string.menu_enviar_mensajes), ((MediaMenuItem) menu.getItem(1)).label);
    }

    @Test
    public void deepLinkPlaysItsStation() throws Exception {
        // The deep link names station 3. Its stream plays on load, and its row, at list position
        // 3, is checked.
        ActiPrincipal acti = start(MEDIOS, Uri.parse("desdepy://medio/3"));
        assertEquals("http://127.0.0.1:8089/stream/radio3.mp3", played());
        assertEquals(3, list(acti).getCheckedItemPosition());
    }

    @Test
    public void autoplayPlaysTheLastStationOnlyWhenOn() throws Exception {
        // The saved selection is seeded before the activity starts, so the list can restore it
        // when it loads.
        AppUtils.savePreferenceStringSet(RuntimeEnvironment.getApplication(), "ULT_MEDIO_SEL", Collections.singleton("002"));
        // off: not played, but its row is checked again when shown
        assertEquals(2, list(start(MEDIOS, null)).getCheckedItemPosition());
        assertEquals("", played());
        // With AUTOPLAY on, a fresh activity plays the saved station as soon as the list loads.
        AppUtils.savePreferenceBoolean(RuntimeEnvironment.getApplication(), "AUTOPLAY", true);
        ActiPrincipal acti = start(MEDIOS, null);
        assertEquals("http://127.0.0.1:8089/stream/radio2.mp3", played());
        assertEquals(2, list(acti).getCheckedItemPosition());
    }

    @Test
    public void emptyListFailedLoadAndNoUrlShowTheirMessages() throws Exception {
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_carga_contenido);
        // This URL answers, but not with a station list, so the centre text is the load error
        // followed by ERROR_FORMATO_JSON and the list stays empty.
        ActiPrincipal acti = start("http://127.0.0.1:8089/config.json", null);
        assertEquals(error + ": ERROR_FORMATO_JSON", ((TextView) acti.findViewById(R.id.txtCentro)).getText().toString());
        assertEquals(0, list(acti).getCount());

        // This file fails to load. The reason text after the prefix is not fixed, so the check
        // only requires it to be non-empty.
        String text = ((TextView) start("http://127.0.0.1:8089/nada.json", null).findViewById(R.id.txtCentro)).getText().toString();
        assertTrue(text, text.startsWith(error + ": ") && text.length() > error.length() + 2);

        // Without a listado_url extra, only the ERROR_URL key is shown, with no error prefix.
        assertEquals("ERROR_URL", ((TextView) start(null, null).findViewById(R.id.txtCentro)).getText().toString());
    }
}
