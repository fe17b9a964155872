/*
 * Drives ActiPrincipal under Robolectric. The start helper prepares the stub server and the bound
 * MediaService, then launches the activity with the list URL, the quotes URL and a menu flag. One
 * test checks the logo and the seven navigation entries, and that choosing the quotes entry shows
 * its fragment while the list fragment is hidden. The other test checks that a false menu flag
 * keeps the drawer locked closed.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiPrincipalTest {

    /**
     * Host.prepare must run before the activity is built, because setup binds to MediaService and
     * loads the list from the stub server.
     */
    private ActiPrincipal start(boolean menu) throws Exception {
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiPrincipal.class)
                .putExtra("listado_url", "http://127.0.0.1:8089/medios.json")
                .putExtra("cotizaciones_url", "http://127.0.0.1:8089/cotizaciones.json")
                .putExtra("habilitar_menu", menu);
        return Robolectric.buildActivity(ActiPrincipal.class, intent).setup().get();
    }

    @Test
    public void showsLogoDrawerAndSections() throws Exception {
        ActiPrincipal acti = start(true);
        ImageView logo = acti.findViewById(R.id.logo_pr);
        assertNotNull(logo.getDrawable());
        NavigationView nav = acti.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(7, menu.size());
        // The list fragment must already be shown right after setup, before any menu entry is
        // chosen.
        Fragment medios = acti.getSupportFragmentManager().findFragmentByTag("fragMedios");
        assertTrue(medios instanceof MediaFragment && medios.isVisible());

        nav.getMenu().performIdentifierAction(R.id.nav_cotizaciones, 0);
        // Fragment transactions are committed asynchronously, so the main looper runs until the
        // quotes fragment exists before its visibility is read.
        Host.waitFor(() -> acti.getSupportFragmentManager().findFragmentByTag("fragCotizaciones") != null);
        Fragment quotes = acti.getSupportFragmentManager().findFragmentByTag("fragCotizaciones");
        assertTrue(quotes instanceof QuotesFragment && quotes.isVisible());
        assertTrue(medios.isHidden());
    }

    @Test
    public void menuDisabledLocksDrawer() throws Exception {
        ActiPrincipal acti = start(false);
        DrawerLayout drawer = acti.findViewById(R.id.drawer_layout);
        // The lock mode is read for the END edge, which is the edge this check expects the drawer
        // on.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));
    }
}
