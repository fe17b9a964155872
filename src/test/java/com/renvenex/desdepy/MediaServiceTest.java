/*
 * Drives MediaService directly. setUp prepares it and installs a callback that records each
 * playback event in avisos, and tearDown destroys it. Streams are registered with
 * ShadowMediaPlayer, started through AppUtils.startPlayback and handed to the service by
 * Host.handOnServices; send issues action intents the same way. idle advances the main looper so
 * that preparation, playback and timers run. The state is a static field of MediaService, and the
 * tests read it directly.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {
    private static final String RADIO = "http://127.0.0.1:8089/radio.mp3";
    private static final String GRABACION = "http://127.0.0.1:8089/grabacion.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Event names in the order they arrived; last reads the newest one.
     */
    private final List<String> avisos = new ArrayList<>();
    private MediaService service;

    @Before
    public void setUp() throws Exception {
        service = Host.prepare();
        // As ActiGrabaciones does once bound
        service.setPlaybackCallback(new PlaybackCallback() {
            public void onError() { avisos.add("error"); }
            public void onClose() { avisos.add("close"); }
            public void onPreparing() { avisos.add("preparing"); }
            public void onPaused() { avisos.add("paused"); }
            public void onPlaying() { avisos.add("playing"); }
            public void onStopped() { avisos.add("stopped"); }
        });
    }

    @After
    public void tearDown() {
        // Destroys the service created in setUp, since each test prepares its own.
        service.onDestroy();
    }

    /** A stream of the given length, ready after 200 ms, started as the app starts it. */
    private ShadowMediaPlayer.MediaInfo play(String url, int durationMs, boolean live) throws Exception {
        // The stream lasts durationMs and becomes ready 200 ms after preparation starts.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 200);
        ShadowMediaPlayer.addMediaInfo(toDataSource(url), info);
        // live marks a radio stream and false a recording; the other arguments are passed through
        // as given.
        AppUtils.startPlayback(app, url, "Radio Uno", "Noticias", null, live, true);
        // startPlayback only queues a service intent under Robolectric; handing it on runs
        // onStartCommand synchronously.
        Host.handOnServices(service);
        return info;
    }

    private void send(String accion, long temporizador) {
        // The timer extra is always attached and is 0 for actions that ignore it.
        app.startService(new Intent(app, MediaService.class).setAction("com.renvenex.desdepy." + accion)
                .putExtra("com.renvenex.desdepy.temporizador", temporizador));
        Host.handOnServices(service);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Notification notificacion() {
        // Id 1 is the foreground notification id checked below; the result is null once the
        // notification is removed.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private String last() {
        return avisos.get(avisos.size() - 1);
    }

    @Test
    public void radioPlaysInForegroundAndStops() throws Exception {
        play(RADIO, 3600000, true);
        // Right after the start the player is still preparing, so the state is conectando.
        assertEquals(PlayerState.conectando, MediaService.state);
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification noti = notificacion();
        assertEquals("Radio Uno", noti.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Noticias", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ActiPrincipal.class.getName(),
                shadowOf(noti.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the 200 ms preparation delay the state becomes reproduciendo, with the callbacks
        // preparing and then playing.
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));
        assertEquals(List.of("preparing", "playing"), avisos);
        assertTrue(MediaService.isPlaying() && MediaService.isPlaybackActive());
        // This is the light-theme accent. Once TEMA is saved and accionNotificar is sent, the
        // notification is rebuilt in the dark accent and playback continues.
        assertEquals(0xFFD52B1E, notificacion().color);
        // Dark theme chosen: ConfigFragment asks for the notification again, in the dark accent
        AppUtils.savePreferenceBoolean(app, "TEMA", true);
        send("accionNotificar", 0);
        assertEquals(0xFFFF6B5E, notificacion().color);
        assertEquals(PlayerState.reproduciendo, MediaService.state);

        // Stopping sets the state to desconectado, reports stopped and removes the notification,
        // yet the service does not stop itself.
        send("accionStop", 0);
        assertEquals(PlayerState.desconectado, MediaService.state);
        assertTrue(MediaService.isStopped());
        assertEquals("stopped", last());
        assertNull(notificacion());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void recordingPausesResumesSeeksAndEnds() throws Exception {
        play(GRABACION, 600000, false);
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));
        assertEquals(ActiGrabaciones.class.getName(),
                shadowOf(notificacion().contentIntent).getSavedIntent().getComponent().getClassName());
        // The duration equals the 600000 ms given to MediaInfo.
        assertEquals(600000, MediaService.getDuration());

        // accionPlayStop pauses a recording (the player bar's button) and keeps its position
        send("accionPlayStop", 0);
        assertEquals(PlayerState.pausado, MediaService.state);
        assertEquals("paused", last());
        int pos = MediaService.getCurrentPosition();
        // While the recording is paused, five seconds of looper time leave the position unchanged.
        idle(5000);
        assertEquals(pos, MediaService.getCurrentPosition());

        MediaService.seekTo(120000);
        // Idling 100 ms lets the seek take effect. After resuming, two seconds of playback put the
        // position at 122000 ms or more.
        idle(100);
        assertEquals(120000, MediaService.getCurrentPosition());
        send("accionPlayStop", 0);
        assertEquals(PlayerState.reproduciendo, MediaService.state);
        assertEquals("playing", last());
        idle(2000);
        assertTrue(MediaService.getCurrentPosition() >= 122000);

        // At its end a recording stays loaded, finished
        MediaService.seekTo(599000);
        idle(2000);
        assertEquals(PlayerState.finalizado, MediaService.state);
        assertFalse(MediaService.isStopped());
    }

    @Test
    public void playerErrorsReachOnError() throws Exception {
        // A stream that fails while playing
        play(RADIO, 3600000, true).scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));
        idle(4000);
        assertEquals(PlayerState.error, MediaService.state);
        assertEquals("error", last());
        assertTrue(MediaService.isStopped());
        assertNull(notificacion());

        // A stream that cannot be opened
        avisos.clear();
        // addException makes setDataSource throw for this URL, so the failure comes before
        // preparation completes; the callbacks are preparing and then error.
        ShadowMediaPlayer.addException(toDataSource(GRABACION), new IOException("no"));
        AppUtils.startPlayback(app, GRABACION, "Programa", "Hoy", null, false, true);
        Host.handOnServices(service);
        assertEquals(List.of("preparing", "error"), avisos);
        assertEquals(PlayerState.error, MediaService.state);
        assertNull(notificacion());
    }

    @Test
    public void unplugStopsOnlyWhenSet() throws Exception {
        play(RADIO, 3600000, true);
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));

        // With DETENER_AURICULAR off, the noisy broadcast is ignored; with it on, the same
        // broadcast stops playback.
        AppUtils.savePreferenceBoolean(app, "DETENER_AURICULAR", false);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        assertEquals(PlayerState.reproduciendo, MediaService.state);

        AppUtils.savePreferenceBoolean(app, "DETENER_AURICULAR", true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(100);
        assertEquals(PlayerState.desconectado, MediaService.state);
        assertEquals("stopped", last());
        assertNull(notificacion());
    }

    @Test
    public void autoStopStopsAfterItsTimeAndZeroCancels() throws Exception {
        play(RADIO, 3600000, true);
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));
        // The timer is 300000 ms, five minutes: playback continues at 290000 ms and has stopped by
        // 305000 ms.
        send("accionAutoStop", 300000);
        idle(290000);
        assertEquals(PlayerState.reproduciendo, MediaService.state);
        idle(15000);
        assertEquals(PlayerState.desconectado, MediaService.state);
        assertNull(notificacion());

        play(RADIO, 3600000, true);
        assertTrue(Host.waitFor(() -> MediaService.state == PlayerState.reproduciendo));
        send("accionAutoStop", 300000);
        // A second request with 0 cancels the pending timer, so playback is still running 400000
        // ms later.
        send("accionAutoStop", 0);
        idle(400000);
        assertEquals(PlayerState.reproduciendo, MediaService.state);
    }
}
