/*
 * Builds MessagingService through Robolectric and feeds it RemoteMessage objects made from
 * bundles, calling onMessageReceived directly, then reads back what the shadow NotificationManager
 * recorded. The tests cover three kinds of payload: data keys (titulo, mensaje, accion, sonido),
 * gcm.notification keys, and a candy key, which stores a preference instead of posting. A fourth
 * check turns the NOTIFICACIONES preference off and expects nothing to be posted. The service and
 * manager are instance fields, so JUnit gives each test a freshly created service.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
    private final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * keysAndValues alternates key then value; an odd count throws at keysAndValues[i + 1]. Every
     * value goes in as a String, which is the only type RemoteMessage copies into its data.
     */
    private RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        RemoteMessage message = new RemoteMessage(bundle);
        service.onMessageReceived(message);
        return message;
    }

    private Notification posted() {
        // Every test here looks for notification id 3; a null result means nothing was posted
        // under that id.
        return shadowOf(manager).getNotification(3);
    }

    @Test
    public void dataAndNotificationPayloadsPostNotifications() {
        push("titulo", "Aviso", "mensaje", "Nueva radio", "accion", "https://example.com/nueva", "sonido", "true");
        Notification notification = posted();
        assertEquals("Aviso", shadowOf(notification).getContentTitle().toString());
        assertEquals("Nueva radio", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.com/nueva", tap.getDataString());
        // Because sonido is "true", the channel the notification was posted on must carry a sound;
        // messageWithoutSoundPostsOnASilentChannel checks the opposite case.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()).getSound());

        // This message has no data keys, so title and body reach the service only through
        // getNotification. With no accion, the tap intent must open ActiInicio as a launcher
        // intent rather than a VIEW of a URL.
        push("gcm.notification.title", "Titular", "gcm.notification.body", "Cuerpo");
        notification = posted();
        assertEquals("Titular", shadowOf(notification).getContentTitle().toString());
        assertEquals("Cuerpo", shadowOf(notification).getContentText().toString());
        tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActiInicio.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void messageWithoutSoundPostsOnASilentChannel() {
        push("mensaje", "Nueva radio");
        assertNull(manager.getNotificationChannel(posted().getChannelId()).getSound());
    }

    @Test
    public void candyRenewsTokenAndSwitchedOffPostsNone() {
        push("candy", "1", "mensaje", "Nueva radio");
        assertNull(posted());
        String candy = AppUtils.getPreferenceString(service, "candy", null);
        // The stored value must be 64 lowercase hex characters followed by "&exp=" and digits;
        // passing candy as the message shows the actual value if the match fails.
        assertTrue(candy, candy.matches("[0-9a-f]{64}&exp=\\d+"));

        AppUtils.savePreferenceBoolean(service, "NOTIFICACIONES", false);
        push("mensaje", "Nueva radio", "gcm.notification.title", "Titular", "gcm.notification.body", "Cuerpo");
        // The candy push posted nothing earlier, so a size of 0 proves that even a notification
        // payload is dropped once the preference is false.
        assertEquals(0, shadowOf(manager).size());
    }
}
