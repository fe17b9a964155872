/*
 * Opens the info section and checks that its rows start the expected outside intents. It also
 * checks that the licences and privacy rows show their pages in a WebView popup. click taps a view
 * and returns the next activity intent Robolectric recorded. page waits for the AlertFragment
 * dialog under its popup tag and returns the HTML last loaded into the dialog's WebView.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Job 15: the info section, its links and its pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
    /**
     * Robolectric's record of the activities the app started; each getNextStartedActivity call
     * removes the oldest entry.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Returns null if the click started no activity, so the next assertion in the caller then
     * fails.
     */
    private Intent click(View v, int id) {
        v.findViewById(id).performClick();
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void linksStartTheirIntents() throws Exception {
        View v = SectionsTest.open(SectionsTest.start().get(), R.id.nav_info, "fragInfo");
        while (shadowApp.getNextStartedActivity() != null) ;
        assertEquals("https://www.facebook.com/desdepy", click(v, R.id.btn_facebook).getDataString());
        Intent twitter = click(v, R.id.btn_twitter);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/desdepy", twitter.getDataString());

        // Sharing goes through a chooser that wraps an ACTION_SEND intent, so the plain-text share
        // is read from EXTRA_INTENT.
        Intent chooser = click(v, R.id.linkCompartir);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the package id inside the share text is checked, so the rest of the wording can
        // change.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.renvenex.desdepy"));

        assertEquals("market://details?id=com.renvenex.desdepy", click(v, R.id.linkTienda).getDataString());
        assertEquals("http://www.sitioejemplo.example", click(v, R.id.linkWeb).getDataString());
        // The version row opens a mailto intent. Only the scheme and the start of the data are
        // checked, so subject or body parameters may follow.
        Intent mail = click(v, R.id.version);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getDataString().startsWith("mailto:contacto@sitioejemplo.example"));
    }

    /** Taps the row and returns the page that the WebView dialog shows, with the dialog's title. */
    private String page(View v, int id, FragmentManager fm, String title) throws Exception {
        v.findViewById(id).performClick();
        // The Dialog of a DialogFragment is created after the fragment is added, so the wait
        // covers both the tagged AlertFragment and its Dialog before either is inspected.
        assertTrue(Host.waitFor(() -> fm.findFragmentByTag("com.renvenex.desdepy.FragPopUp") instanceof AlertFragment
                && ((DialogFragment) fm.findFragmentByTag("com.renvenex.desdepy.FragPopUp")).getDialog() != null));
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(title, ((TextView) dialog.getDialog().findViewById(R.id.titulo_alerta)).getText().toString());
        ShadowWebView web = shadowOf((WebView) dialog.getDialog().findViewById(R.id.webview_alerta));
        // The shadow records loadDataWithBaseURL calls, so the wait ends once the dialog has
        // loaded content into its WebView.
        assertTrue(Host.waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void licencesAndLegalShowInWebViewDialog() throws Exception {
        ActiPrincipal acti = SectionsTest.start().get();
        View v = SectionsTest.open(acti, R.id.nav_info, "fragInfo");
        FragmentManager fm = acti.getSupportFragmentManager();
        String licences;
        // The licences page must equal the raw resource byte for byte, decoded as UTF-8 so
        // accented text matches.
        try (InputStream in = acti.getResources().openRawResource(R.raw.licencias)) {
            licences = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(licences, page(v, R.id.linkLicencias, fm, "Licencias"));
        // The privacy page is only checked for its heading.
        assertTrue(page(v, R.id.linkLegal, fm, "Política de privacidad").contains("<h1>Política de privacidad</h1>"));
    }
}
