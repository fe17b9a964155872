/*
 * Robolectric tests for ActiGrabaciones, the recordings screen. It loads a JSON list from the
 * grabURL extra and groups it by date through RecordingListAdapter. Audio recordings play in the
 * in-screen player through MediaService, and video recordings are handed to ActiVideo. The service
 * returned by Host.prepare is kept in a field so the @After method can destroy it. That method
 * also clears AppUtils.pendingPlayback, which would otherwise make the adapter check rows in later
 * tests.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActiGrabacionesTest {

    private MediaService service;

    @After
    public void stopService() {
        if (service != null) service.onDestroy();
        AppUtils.pendingPlayback = null;
    }

    private ActiGrabaciones open(String grabUrl) throws Exception {
        service = Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiGrabaciones.class)
                .putExtra("idMedio", "7")
                .putExtra("nombreMedio", "Radio Uno")
                .putExtra("grabURL", grabUrl)
                .putExtra("logoGrande", "http://127.0.0.1:8089/img/radio1.png");
        return Robolectric.buildActivity(ActiGrabaciones.class, intent).setup().get();
    }

    /**
     * Returns the resource id the view's drawable was created from, so icons can be compared by
     * resource.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsByDatePlaysAudioAndOpensTv() throws Exception {
        ActiGrabaciones acti = open("http://127.0.0.1:8089/grabaciones_1.json");
        ListView list = acti.findViewById(R.id.listaGrabaciones);
        // Five entries are expected: a header, two recordings, a header, and one recording,
        // matching the types array below.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 5));
        int[] types = {0, 1, 1, 0, 1};
        for (int i = 0; i < 5; i++) assertEquals(types[i], ((ListItem) list.getAdapter().getItem(i)).getType());
        View header = list.getAdapter().getView(3, null, list);
        assertTrue(((TextView) header.findViewById(R.id.titulo_categoria)).getText().toString().contains("12/05/2024"));
        // With the format "dd/MM/yyyy HH:mm" saved, the input "5/12/2024 1:30:00 PM" is read as
        // month 5, day 12, 13:30 and gives "12/05/2024 13:30".
        AppUtils.savePreferenceString(acti, "FORMATO_FECHA_HORA", "dd/MM/yyyy HH:mm");
        assertEquals("12/05/2024 13:30", AppUtils.formatDate(acti, "5/12/2024 1:30:00 PM"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Buen d\u00EDa Paraguay", ((TextView) row.findViewById(R.id.tituloItem)).getText().toString());
        assertEquals("06:00 - 09:00", ((TextView) row.findViewById(R.id.subtituloItem)).getText().toString());
        // The first recording under its header is expected to have hideDivider set.
        assertEquals(View.GONE, row.findViewById(R.id.divisor).getVisibility());

        String audio = "http://127.0.0.1:8089/grabaciones/101/playlist.m3u8";
        // Registers a duration of 125000 ms and a preparation delay of 200 ms with Robolectric's
        // media player. 125000 ms is 2 min 5 s, which appears as "02:05" and as the seek bar
        // maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(125000, 200));
        list.performItemClick(row, 1, 1);
        // Delivers the service intents queued by the click so playback actually starts.
        Host.handOnServices(service);
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));
        assertEquals(View.VISIBLE, acti.findViewById(R.id.reproductor).getVisibility());
        assertEquals("Buen d\u00EDa Paraguay", ((TextView) acti.findViewById(R.id.tituloRepro)).getText().toString());
        assertEquals("02:05", ((TextView) acti.findViewById(R.id.tiempoTotalRepro)).getText().toString());
        ImageView playPause = acti.findViewById(R.id.iconoPlayPauseRepro);
        assertEquals(R.drawable.ic_pause, icon(playPause));
        SeekBar seek = acti.findViewById(R.id.barraProgresoRepro);
        assertEquals(125000, seek.getMax());
        assertTrue(Host.waitFor(() -> seek.getProgress() > 0));

        // The first click pauses and the icon switches to play; the second click resumes playback.
        acti.findViewById(R.id.btnPlayPauseRepro).performClick();
        Host.handOnServices(service);
        assertEquals(PlayerState.pausado, MediaService.state);
        assertEquals(R.drawable.ic_play, icon(playPause));

        acti.findViewById(R.id.btnPlayPauseRepro).performClick();
        Host.handOnServices(service);
        assertTrue(MediaService.isPlaying());
        // Clicking a TV recording starts ActiVideo with the station extras and the recording's
        // stream. Handing on the service afterwards shows that the audio player stops.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent video = shadowOf(acti).getNextStartedActivity();
        assertEquals(ActiVideo.class.getName(), video.getComponent().getClassName());
        assertEquals("7", video.getStringExtra("idMedio"));
        assertEquals("Radio Uno", video.getStringExtra("nombreMedio"));
        assertEquals("http://127.0.0.1:8089/grabaciones/102/playlist.m3u8", video.getStringExtra("streamMedio"));
        Host.handOnServices(service);
        assertFalse(MediaService.isPlaying());
    }

    @Test
    public void missingUrlAndFailedLoadShowErrors() throws Exception {
        // With no grabURL, the screen shows the error for code 18 without loading anything.
        TextView text = open(null).findViewById(R.id.txtCentro);
        assertEquals(AppUtils.getErrorMessage(text.getContext(), 18), text.getText().toString());

        ActiGrabaciones acti = open("http://127.0.0.1:8089/nada.json");
        // A failed load shows the message for code 1 followed by ": " and the failure's details,
        // so only the prefix is compared.
        String failed = AppUtils.getErrorMessage(acti, 1) + ": ";
        TextView error = acti.findViewById(R.id.txtCentro);
        assertTrue(Host.waitFor(() -> error.getText().toString().startsWith(failed)));
        assertEquals(View.VISIBLE, acti.findViewById(R.id.contenidoCentro).getVisibility());
    }
}
