package com.renvenex.desdepy;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reproductor de video (podría ser canales en vivo)
 */
public class ActiVideo extends AppCompatActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    private ProgressBar progressBar;
    private VideoView videoView;

    /**
     * Ocultar las barras del sistema (usado desde KitKat en adelante).
     * @param window Ventana en la que fue llamado el elemento para poder ocultarlo.
     */
    public static void hideSystemUi(Window window) {
        // Immersive sticky lets the bars reappear on swipe and hide again. The LAYOUT_ flags keep
        // the video from resizing when they do.
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Navegación oculta
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Ocultar la barra de estado / notificaciones
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Inicia la reproducción del video con la ruta.
     * @param url URL a reproducir.
     */
    protected void playVideo(String url) {
        // The info listener is registered only above API 16. On API 16 onPrepared hides the wheel
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            videoView.setOnInfoListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.requestFocus();
        Uri video = Uri.parse(url);
        // Listeners are set before the URI so no callback from the prepare that follows is missed.
        videoView.setVideoURI(video);
    }

    /**
     * Muestra el mensaje pasado por parámetro en una ventana.
     * @param msj Información a mostrar al usuario.
     */
    public void showMessage(String msj) {
        showToast(msj, Toast.LENGTH_SHORT);
    }

    /**
     * Muestra el mensaje al usuario con la duración indicada.
     * @param msj Mensaje a mostrar.
     * @param duracion 0: Toast.LENGTH_SHORT, otro valor: Toast.LENGTH_LONG.
     */
    public void showToast(String msj, int duracion) {
        // Any nonzero duracion gives the long toast.
        Toast.makeText(this, msj, (duracion == 0) ? Toast.LENGTH_SHORT :
                Toast.LENGTH_LONG).show();
    }

    /**
     * Establecer lo que se ejecutará cuando llegue al final la reproducción del instancia de videoView.
     * @param mp Reproductor del MediaPlayer.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        showMessage(getString(R.string.final_archivo_msj));
        this.finish(); //cerrar actividad
    }

    /**
     * Establecer el cargar prolongado de la actividad.
     * @param savedInstanceState El estado de la última instancia de la actividad que se guardo (en reinicios).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Para ocultar el menu del sistema.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //If Build.VERSION.SDK_INT >= KITKAT ([4.4 / API 19]: Hide the navigation bar).
            hideSystemUi(getWindow());
        } else {
            // requestWindowFeature must run before setContentView below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        setContentView(R.layout.actividad_video);

        Intent intent = getIntent();
        String idMedio = intent.getStringExtra("idMedio");
        String nombreMedio = intent.getStringExtra("nombreMedio");
        String streamMedio = intent.getStringExtra("streamMedio");
        if(!getResources().getBoolean(R.bool.modoPrueba)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, idMedio);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nombreMedio);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Vídeo");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
        videoView = findViewById(R.id.videov);
        progressBar = findViewById(R.id.rueda);

        // Only a stream that matches the url type is played. Otherwise nothing plays and the wheel
        // keeps spinning.
        if (streamMedio != null && AppUtils.matchesInputType(streamMedio, ContactType.url)) { //URL
            playVideo(streamMedio);
        }
    }

    /**
     * Qué hacer cuando salga un error
     * @param mp Reproductor de video.
     * @param what Tipo de error.
     * @param extra Extra.
     * @return true: el error queda manejado.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showMessage(getString(R.string.error_video));
        this.finish(); //cerrar actividad
        // Returning true keeps VideoView from showing its own error dialog and from calling
        // onCompletion.
        return true;
    }

    /**
     * Información del reproductor para mostrar o no el progreso.
     * @param mp Reproductor de video.
     * @param what Evento.
     * @param extra Extra.
     * @return false: el evento no se consume.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        //Si es informacion del mp parar la rueda
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // Only the rendering start hides the wheel. Every other event leaves it as it is.
            progressBar.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Lo que se hará cuando el MediaPlayer está preparado para reproducir.
     * @param mp Reproductor de video.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //Empezar en el hilo principal
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.start();
            }
        });
        //En API 16 no se registra onInfo: ocultar la rueda aquí
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            // API 16 registers no onInfo listener, so the wheel is hidden here.
            progressBar.setVisibility(View.GONE);// API 16
        }
    }

    /**
     * Lo que se hará cuando se obtiene el foco.
     * @param hasFocus - Foco.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Focus comes back after toasts, dialogs or a swipe, so the bars are hidden again.
            hideSystemUi(getWindow());
        }
    }
}
