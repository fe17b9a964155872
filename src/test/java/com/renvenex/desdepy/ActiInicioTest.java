/*
 * Robolectric tests for ActiInicio, the splash screen. After the logo animation it loads the
 * config JSON and opens ActiPrincipal, passing the URLs and flags from the config as extras along
 * with any deep-link data. Other tests cover dropping the load when the screen is destroyed, the
 * error dialog whose Retry loads the alternate config URL, and the update prompt when the config
 * announces a newer version. withoutSplash removes the animation listener so a test can call
 * loadConfig itself without a second, automatic load.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActiInicioTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls because the activity starts only after the load completes in the background. The
     * one-element array lets the lambda hand back the intent it found.
     */
    private Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Started without its splash load: the logo animation no longer reports its end. */
    private ActiInicio withoutSplash() throws Exception {
        Host.prepare();
        ActiInicio acti = Robolectric.buildActivity(ActiInicio.class).setup().get();
        acti.findViewById(R.id.logoInicio).getAnimation().setAnimationListener(null);
        return acti;
    }

    @Test
    public void splashLoadsConfigAndOpensMain() throws Exception {
        Host.prepare();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ActiInicio.class);
        Robolectric.buildActivity(ActiInicio.class, launch).setup();
        Intent next = nextActivity();
        assertEquals(ActiPrincipal.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/medios.json", next.getStringExtra("listado_url"));
        assertEquals("http://127.0.0.1:8089/cotizaciones.json", next.getStringExtra("cotizaciones_url"));
        assertEquals("http://127.0.0.1:8089/clima.json", next.getStringExtra("clima_url"));
        assertEquals("http://127.0.0.1:8089/horoscopo.json", next.getStringExtra("horoscopo_url"));
        assertEquals("http://127.0.0.1:8089/futbol.json", next.getStringExtra("futbol_url"));
        assertEquals("https://www.facebook.com/example", next.getStringExtra("facebook"));
        assertEquals("https://twitter.com/example", next.getStringExtra("twitter"));
        assertTrue(next.getBooleanExtra("habilitar_menu", false));
        assertNull(next.getData());
        // The config load also subscribes to these messaging topics.
        assertTrue(FirebaseMessaging.topics().containsAll(Arrays.asList("candy", "desdepy_android")));

        Uri link = Uri.parse("desdepy://medio/5");
        // A launch carrying a deep link passes its URI on as the data of the next activity.
        Robolectric.buildActivity(ActiInicio.class, new Intent(Intent.ACTION_VIEW, link).setClass(app, ActiInicio.class)).setup();
        assertEquals(link, nextActivity().getData());
    }

    @Test
    public void leavingTheSplashDropsTheConfigLoad() throws Exception {
        Host.prepare();
        ActivityController<ActiInicio> waiting = Robolectric.buildActivity(ActiInicio.class).setup();
        // the logo animation ends; the config load is due 2 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ActivityController<ActiInicio> loading = Robolectric.buildActivity(ActiInicio.class).setup();
        loading.get().findViewById(R.id.logoInicio).getAnimation().setAnimationListener(null);
        loading.get().loadConfig("http://127.0.0.1:8089/config.json");
        waiting.pause().stop().destroy();
        loading.pause().stop().destroy();
        // Waits five seconds of wall-clock time; the waitFor result is ignored because the
        // condition becomes true only when the wait is over.
        long end = System.currentTimeMillis() + 5000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private AlertDialog shownDialog(Dialog before) throws InterruptedException {
        // Requires a dialog other than the previous one, so each failure must show a new dialog.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void badUrlFailedLoadAndBadJsonShowErrorWithRetry() throws Exception {
        ActiInicio acti = withoutSplash();
        // A malformed URL shows the error for code 18.
        acti.loadConfig("not a url");
        AlertDialog dialog = shownDialog(null);
        assertEquals(AppUtils.getErrorMessage(acti, 18), message(dialog));

        // Binding to port 0 takes a free port, and closing the socket leaves that port with no
        // listener for the next load.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        acti.loadConfig("http://127.0.0.1:" + closed.getLocalPort() + "/config.json");
        dialog = shownDialog(dialog);
        assertTrue(message(dialog), message(dialog).startsWith(acti.getString(R.string.error_json_txt)));

        // A page that is not JSON gives the check-connection text followed by "\n\nDetalles: " and
        // the details.
        acti.loadConfig("http://127.0.0.1:8089/politica.html");
        dialog = shownDialog(dialog);
        assertTrue(message(dialog), message(dialog).startsWith(acti.getString(R.string.error_verificar_conexion) + "\n\nDetalles: "));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Ion's request factory (its own setting) records which URL Retry loads
        Ion.Config config = Ion.getDefault(acti).configure();
        AsyncHttpRequestFactory factory = config.getAsyncHttpRequestFactory();
        List<Uri> loaded = new ArrayList<>();
        // Wraps Ion's factory to record each requested URI before delegating to the original
        // factory.
        config.setAsyncHttpRequestFactory((uri, method, headers) -> {
            loaded.add(uri);
            return factory.createAsyncHttpRequest(uri, method, headers);
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent next = nextActivity();
            assertEquals(ActiPrincipal.class.getName(), next.getComponent().getClassName());
            assertEquals("http://127.0.0.1:8089/medios.json", next.getStringExtra("listado_url"));
            // The first request made by Retry goes to the alternate config URL, not to the URL
            // that failed.
            assertEquals(Uri.parse(acti.getString(R.string.appConfigURLConfigAlt)), loaded.get(0));
        } finally {
            config.setAsyncHttpRequestFactory(factory);
        }
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        ActiInicio acti = withoutSplash();
        // The config's newer version makes the update buttons appear instead of ActiPrincipal
        // opening.
        acti.loadConfig("http://127.0.0.1:8089/config_nueva.json");
        assertTrue(Host.waitFor(() -> acti.findViewById(R.id.btnAhoraActu) != null));
        assertEquals(View.VISIBLE, acti.findViewById(R.id.btnAhoraActu).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        acti.findViewById(R.id.btnAhoraActu).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update now opens the store page for the app's package and saves the new version, 64,
        // under VERSION; 63 is only the fallback passed to getPreferenceLong.
        assertEquals("market://details?id=com.renvenex.desdepy", store.getDataString());
        assertEquals(Long.valueOf(64), AppUtils.getPreferenceLong(acti, "VERSION", 63));

        // Later skips the update and continues to ActiPrincipal.
        acti.findViewById(R.id.btnMasTardeActu).performClick();
        assertEquals(ActiPrincipal.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
