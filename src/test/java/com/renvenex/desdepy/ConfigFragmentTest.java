/*
 * Exercises the settings fragment, opened through the SectionsTest helpers. Each row toggles its
 * switch and writes a shared preference. Changing the theme recreates the activity and sends
 * MediaService an accionNotificar intent. The auto-stop row steps through its timer values.
 * Service starts are popped from Robolectric's queue by nextService, which also checks that each
 * one targets MediaService.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Job 14: the settings section. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's record of the services the app started; each getNextStartedService call
     * removes the oldest entry.
     */
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * If no service was started, the queue returns null and getComponent throws, so callers must
     * use it only after an action that starts one.
     */
    private Intent nextService() {
        Intent intent = shadowApp.getNextStartedService();
        assertEquals(MediaService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void switchesStorePreferencesAndThemeRecreates() throws Exception {
        ActivityController<ActiPrincipal> controller = SectionsTest.start();
        ActiPrincipal acti = controller.get();
        View v = SectionsTest.open(acti, R.id.nav_config, "fragConfig");
        // The defaults are autoplay off, stop on unplug on and notifications on.
        assertFalse(((SwitchCompat) v.findViewById(R.id.switch_config_autoplay)).isChecked());
        assertTrue(((SwitchCompat) v.findViewById(R.id.switch_config_auricular)).isChecked());
        assertTrue(((SwitchCompat) v.findViewById(R.id.switch_config_notifi)).isChecked());

        // Clicking the row container toggles its switch, and so does setChecked on the
        // notifications switch directly.
        v.findViewById(R.id.contenedor_config_autoplay).performClick();
        v.findViewById(R.id.contenedor_config_auricular).performClick();
        ((SwitchCompat) v.findViewById(R.id.switch_config_notifi)).setChecked(false);
        // Each fallback is the opposite of the expected value, so an assertion passes only if the
        // preference was really written.
        assertTrue(AppUtils.getPreferenceBoolean(app, "AUTOPLAY", false));
        assertFalse(AppUtils.getPreferenceBoolean(app, "DETENER_AURICULAR", true));
        assertFalse(AppUtils.getPreferenceBoolean(app, "NOTIFICACIONES", true));
        // A second click turns autoplay back off, which shows that the row toggles rather than
        // only setting the value.
        v.findViewById(R.id.contenedor_config_autoplay).performClick();
        assertFalse(AppUtils.getPreferenceBoolean(app, "AUTOPLAY", true));

        while (shadowApp.getNextStartedService() != null) ;
        v.findViewById(R.id.contenedor_config_tema).performClick();
        // Recreation puts a new activity instance in the controller, so waiting for a different
        // instance proves the theme change restarted it.
        assertTrue(Host.waitFor(() -> controller.get() != acti));
        assertTrue(AppUtils.getPreferenceBoolean(app, "TEMA", false));
        assertEquals("com.renvenex.desdepy.accionNotificar", nextService().getAction());
        // The fragment is looked up on the new activity. Its switches show that the saved values,
        // including notifications turned off, survived recreation.
        View again = controller.get().getSupportFragmentManager().findFragmentByTag("fragConfig").getView();
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_config_tema)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_config_notifi)).isChecked());
    }

    @Test
    public void autoStopCyclesItsTimes() throws Exception {
        View v = SectionsTest.open(SectionsTest.start().get(), R.id.nav_config, "fragConfig");
        View row = v.findViewById(R.id.contenedor_config_autostop);
        TextView description = v.findViewById(R.id.descripcion_config_autostop);
        // With no AUTOSTOP value saved, the description reads Nunca.
        assertEquals("Nunca", description.getText().toString());
        while (shadowApp.getNextStartedService() != null) ;
        // Each click moves to the next timer in milliseconds: 5, 10, 15, 20, 30 and 60 minutes,
        // then 0, which wraps back to off. The description is checked once, at 1800000 ms, which
        // is 30 minutes.
        for (long ms : new long[] {300000, 600000, 900000, 1200000, 1800000, 3600000, 0}) {
            row.performClick();
            Intent intent = nextService();
            assertEquals("com.renvenex.desdepy.accionAutoStop", intent.getAction());
            assertEquals(ms, intent.getLongExtra("com.renvenex.desdepy.temporizador", -1));
            if (ms == 1800000) assertTrue(Host.waitFor(() -> description.getText().toString().equals("Después de 30 minutos")));
        }
        // After the wrap, one click starts the cycle again and queues an intent, and the long
        // press queues a second one. The first is dropped and the second must carry 0, matching
        // the stored AUTOSTOP.
        row.performClick();
        assertTrue(row.performLongClick());
        nextService();
        assertEquals(0, nextService().getLongExtra("com.renvenex.desdepy.temporizador", -1));
        assertEquals(0L, (long) AppUtils.getPreferenceLong(app, "AUTOSTOP", -1));
    }
}
