package com.renvenex.desdepy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and turns them into notifications, honoring the user's NOTIFICACIONES
 * preference, which defaults to true.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * Every notification is posted with id 3, so each new one replaces the one still shown. The
     * channel id string given to the builder and to the channel must stay identical.
     */
    private void showNotification(String title, String text, String action, boolean sound) {
        // Obtenemos una referencia al manejador del servicio de notificaciones
        NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Construimos la notificación
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, "com.renvenex.desdepy.NotiPush");

        // Determinamos la siguiente acción de la notificación
        Intent intent;

        // A non-null action is parsed as a URI and opened with ACTION_VIEW; otherwise a tap starts
        // ActiInicio as the launcher entry.
        if (action != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        } else {
            intent = new Intent(this, ActiInicio.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        PendingIntent pendingNoti = PendingIntent.getActivity(this, 0, intent, 0);

        // Obtenemos acceso al sonido de notificación del sistema
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notiBuilder.setSmallIcon(R.drawable.ic_be);
        notiBuilder.setContentTitle(title); // Título principal
        notiBuilder.setContentText(text); // Cuerpo del mensaje
        notiBuilder.setTicker(title); // Cabecera (texto que aparece en la barra de notificaciones)
        notiBuilder.setContentIntent(pendingNoti); // Acción al pulsar la notificación
        notiBuilder.setAutoCancel(true); // Cierra la notificación al ser pulsada

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(text);

        notiBuilder.setStyle(bigStyle);

        // Below Lollipop none of the color, priority or sound settings are applied, so sound is
        // never set there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Color de fondo del ícono de la notificación
            notiBuilder.setColor(ContextCompat.getColor(this, R.color.colorAccent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notiBuilder.setChannelId("com.renvenex.desdepy.NotiPush");

                // En Android 8.0 debemos utilizar un Channel para manipular
                // las características de una notificación
                String channelName = getString(R.string.tit_notifi);

                // Importancia: IMPORTANCE_HIGH sirve para notificaciones con sonido y efecto Heads-Up
                NotificationChannel notificationChannel = new NotificationChannel("com.renvenex.desdepy.NotiPush", channelName, NotificationManager.IMPORTANCE_HIGH);
                // Android keeps a channel's importance, sound and vibration once it exists, so
                // later calls with a different sound flag only refresh its name and description.
                notificationChannel.setDescription(getString(R.string.des_noti_push));
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                // Values alternate off and on durations in milliseconds, starting with a 100 ms
                // wait.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setShowBadge(false);

                // Reproducir sonido solamente si así fué solicitado
                if (sound) {
                    notificationChannel.setSound(notificationSound, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                } else {
                    notificationChannel.setSound(null, null);
                }

                // Crea el Channel
                if (notifyMgr != null) notifyMgr.createNotificationChannel(notificationChannel);
            } else {
                // En Android 7.1 ó inferior debemos utilizar niveles de prioridad para
                // manipular las características de una notificación
                notiBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // Before Android O the sound goes on the notification itself instead of on a
                // channel.
                if (sound) {
                    notiBuilder.setSound(notificationSound);
                }
            }
        }

        // Construye la notificación y ejecuta su comportamiento
        if (notifyMgr != null) notifyMgr.notify(3, notiBuilder.build());
    }

    /**
     * Data and notification payloads are handled independently, so one message carrying both can
     * post twice, the second replacing the first under the same id.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Verifica la preferencia para recibir notificaciones
        boolean notificar = AppUtils.getPreferenceBoolean(this, "NOTIFICACIONES", true);

        // Claves de los datos recibidos en el mensaje
        final String DATA_CANDY = "candy";
        final String DATA_MENSAJE = "mensaje";
        final String DATA_TITULO = "titulo";
        final String DATA_ACCION = "accion";
        final String DATA_SONIDO = "sonido";

        // Mensaje recibido con datos
        if (remoteMessage.getData().size() > 0) {
            // Guarda un nuevo Candy del usuario
            if (remoteMessage.getData().get(DATA_CANDY) != null) {
                // A data message with a candy key only renews the stored token; it never shows a
                // notification, even when it also carries a mensaje.
                try {
                    String candy = AppUtils.generateToken();
                    AppUtils.savePreferenceString(this, "candy", candy);
                    Log.d("Candy nuevo", candy);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Muestra una notificación a partir de los datos del mensaje
            else if (notificar && remoteMessage.getData().get(DATA_MENSAJE) != null) {
                String titulo;

                if(remoteMessage.getData().get(DATA_TITULO) != null) {
                    titulo = remoteMessage.getData().get(DATA_TITULO);
                } else {
                    titulo = getString(R.string.appConfigNombre);
                }

                String accion = remoteMessage.getData().get(DATA_ACCION);
                // Sound plays only when sonido equals "true", ignoring case; any other value or a
                // missing key means silent.
                boolean sonido = remoteMessage.getData().get(DATA_SONIDO) != null && remoteMessage.getData().get(DATA_SONIDO).equalsIgnoreCase("true");

                showNotification(titulo, remoteMessage.getData().get(DATA_MENSAJE), accion, sonido);
                Log.d("Mensaje nuevo", remoteMessage.getData().get(DATA_MENSAJE));
            }
        }

        // Muestra una notificación a partir de la notificación del mensaje
        if (notificar && remoteMessage.getNotification() != null) {
            String titulo;

            if(remoteMessage.getNotification().getTitle() != null) {
                titulo = remoteMessage.getNotification().getTitle();
            } else {
                titulo = getString(R.string.appConfigNombre);
            }

            // Notification payloads always open the launcher activity and never request sound.
            showNotification(titulo, remoteMessage.getNotification().getBody(), null, false);
            Log.d("Notificacion", remoteMessage.getNotification().getBody());
        }
    }
}
