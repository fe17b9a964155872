package com.renvenex.desdepy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ActiGrabaciones extends AppCompatActivity implements View.OnClickListener, ListView.OnItemClickListener {

    //region MIEMBROS INTERNOS
    private ArrayList<ListItem> items = new ArrayList<>();
    private static String EMPTY_TIME = "--:--";
    private String lastDate = "";
    private Future<JsonArray> infoRequest;

    private FirebaseAnalytics analytics;

    private ProgressBar loadingSpinner;
    private TextView centerText;
    private RelativeLayout centerContent;
    private boolean messageShown = false;
    private int errorCode = 0;
    private String errorDetail = null;


    /**
     * Ion delivers the list callbacks on this handler, which belongs to the thread that built the
     * activity, the main thread.
     */
    private Handler handler = new Handler();

    //Estado del reproductor
    private LinearLayout playerLayout;
    private ImageView playerImage;
    private TextView playerTitle;
    private ImageView playPauseIcon;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;

    private Drawable playDrawable;
    private Drawable pauseDrawable;

    private Future<Bitmap> coverRequest;

    private PlaybackCallback playbackCallback = new ReproductorListener();

    //Propiedades para el Servicio de reproducción
    private boolean serviceBound = false;
    private Intent serviceIntent;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> progressTask;
    private final Handler mainHandler = new Handler();

    // Conexión con el servicio
    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaService.LocalBinder binder = (MediaService.LocalBinder) service;
            MediaService mediaService = binder.getService();
            serviceBound = true;
            // Once bound, the service reports playback changes to ReproductorListener, which keeps
            // the player bar in step.
            mediaService.setPlaybackCallback(playbackCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };


    //AdMob
    private FrameLayout adContainer;
    private AdView adView;

    //Último listado JSON recibido
    private JsonArray lastJson;

    //Listado Grabaciones
    private RecordingListAdapter recordingAdapter;

    //Objetos para la lectura de información del stream
    private String mediaId, mediaName, grabUrl, logoUrl, recordingId, recordingName, recordingDate, schedule, streamUrl, recordingType;

    //endregion

    private void startProgressTimer() {
        // Cancel any earlier task first so that at most one timer drives the bar.
        stopProgressTimer();
        // After onDestroy shuts the scheduler down, scheduling would be rejected, so no timer
        // starts then.
        if(!scheduler.isShutdown()) {
            // The first tick comes after 100 ms, then one every second. Ticks run on the scheduler
            // thread, so the view update is posted to the main thread.
            progressTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(updateRunnable);
                }
            }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressTimer() {
        if(progressTask != null){
            // false lets a tick already running finish instead of interrupting it.
            progressTask.cancel(false);
        }
    }

    //Ejecutar actualización de progreso
    private final Runnable updateRunnable = new Runnable(){
        @Override
        public void run() {
            updateProgress();
        };
    };

    private void updateProgress() {
        //Tomar la posición directamente del servicio
        int position = MediaService.getCurrentPosition();

        // A position of 0 or less leaves the bar where it is.
        if(position > 0){
            if(progressBar != null) {
                progressBar.setProgress(position);
            }
        }
    }

    /**
     * Método para la lectura de información del stream
     */
    private void loadStream(String url) {
        if (url != null && AppUtils.matchesInputType(url, ContactType.url)) {
            // Only one list request runs at a time. While one is pending, a reload tap does
            // nothing.
            if (infoRequest == null || infoRequest.isDone() || infoRequest.isCancelled()) {

                if (centerContent != null && centerContent.getVisibility() == View.VISIBLE)
                    centerContent.setVisibility(View.INVISIBLE);


                if (loadingSpinner != null) {//Mostrar el Spinner
                    if (loadingSpinner.getVisibility() != View.VISIBLE)
                        loadingSpinner.setVisibility(View.VISIBLE);
                }

                infoRequest = Ion.with(ActiGrabaciones.this)
                        .load(url)
                        .noCache()
                        .progress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) { //Actualizar barra de progreso
                                if (loadingSpinner != null) {//Mostrar el Spinner
                                    if (loadingSpinner.getVisibility() != View.VISIBLE) {
                                        // Percentage of the download so far, for example 512 of
                                        // 2048 bytes gives 25. The spinner is made visible again
                                        // only while under 100.
                                        int pRatio = (int) ((float) downloaded / (float) total * 100);
                                        if (pRatio < 100) {
                                            loadingSpinner.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        })
                        .setHandler(handler)
                        .asJsonArray();
                infoRequest.setCallback(new FutureCallback<JsonArray>() {
                            @Override
                            public void onCompleted(Exception e, JsonArray json) {
                                // Clearing the reference here lets the guard in loadStream accept
                                // the next reload.
                                cancelInfoRequest();//Llamar para asegurar que se elimine la referencia

                                //Procesar errores de la lectura
                                if (e != null) {//Mostrar mensaje de error
                                    // Error 1 carries the request exception's message as its
                                    // detail.
                                    errorCode = 1;
                                    errorDetail = ": " + e.getMessage();
                                    showMessage(true, errorCode, errorDetail);
                                    e.printStackTrace();
                                    return;

                                }

                                //Success
                                lastJson = json;
                                fillRecordings(json);

                            }
                        });

            }
        } else {//ERROR DE URL DEL STREAM
            // Error 18 covers a missing URL or one that does not match the URL format, with no
            // detail.
            errorCode = 18;
            errorDetail = null;
            showMessage(true, errorCode, errorDetail);
        }
    }


    //Función para obtener el tamaño para el Banner Inferior
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is in dp, for example 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    //Función para obtener el Banner basado en el ID
    private void loadAd() {
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Set the ad size on the AdView.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Preference "ANIMACIONES" off means no transition. On means the slide-back pair is used.
        super.onBackPressed();
        /*Animación*/
        if(!AppUtils.getPreferenceBoolean(ActiGrabaciones.this,"ANIMACIONES",true))
            overridePendingTransition(0, 0);
        else
            overridePendingTransition(R.anim.acti_desde_izquierda, R.anim.acti_hacia_derecha);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCentro: //Recargar los programas
                loadStream(grabUrl);
                break;
            case R.id.btnPlayPauseRepro: //Reproducir o detener en el servicio
                Intent serviceIntent = new Intent(this, MediaService.class);
                serviceIntent.setAction("com.renvenex.desdepy.accionPlayStop");
                // From API 26 on, the service is started as a foreground service. Below that, a
                // plain start is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(serviceIntent);
                else
                    startService(serviceIntent);
                break;
            case R.id.textosBH:
                final ListView list = findViewById(R.id.listaGrabaciones);
                // Tapping the toolbar title scrolls the list back to the top.
                if (list != null) {
                    list.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            list.smoothScrollToPosition(0);
                        }
                    });
                }
                break;
        }
    }

    //region Ciclo de Vida
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Definir Tema
        if (AppUtils.getPreferenceBoolean(this, "TEMA", false) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUtils.isDarkTheme(ActiGrabaciones.this)) )
            setTheme(R.style.WowDesdePy_Oscuro);
        else
            setTheme(R.style.WowDesdePy);
        //Cargar la vista
        setContentView(R.layout.actividad_grabaciones);

        //Obtener los parámetros adicionales
        Bundle extras = getIntent().getExtras();

        // When opened from the service, the media data comes from the static fields set in
        // onItemClick rather than from the extras.
        boolean fromService = getIntent() != null && getIntent().getBooleanExtra("desdeServicio", false);

        //id del medio
        //Obtener el texto desde el Bundle si existe
        mediaId = fromService ? AppUtils.playbackMediaId : AppUtils.getBundleString(extras, "idMedio", null);
        //nombre del medio
        //Obtener el texto desde el Bundle si existe
        mediaName = fromService ? AppUtils.playbackMediaName :
                AppUtils.getBundleString(extras, "nombreMedio", null);
        //URL de las grabaciones
        //Obtener el texto desde el Bundle si existe
        grabUrl = fromService ? AppUtils.playbackGrabUrl :
                AppUtils.getBundleString(extras, "grabURL", null);
        //logo del medio
        //Obtener el texto desde el Bundle si existe
        logoUrl = fromService ? AppUtils.playbackLogoUrl :
                AppUtils.getBundleString(extras, "logoGrande", null);


        Log.d("Grabaciones", "grabURL = " + grabUrl);
        Log.d("Grabaciones", "idMedio = " + mediaId);
        Log.d("Grabaciones", "logoGrandeURL = " + logoUrl);

        //Verificar si se debe estar en modo prueba o no
        if (!getResources().getBoolean(R.bool.modoPrueba)) {
            //Obtener el componente analytics
            analytics = FirebaseAnalytics.getInstance(this);

            //Evento VIEW ITEM para Analytics
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mediaId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Grabaciones " + mediaName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Listado Grabaciones Android");

            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            //Adaptar AdMob para dar soporte a los anuncios
            //Obtener el contenedor de anuncios
            adContainer = findViewById(R.id.ad_view_container_grabaciones);

            //Instanciar el objeto AdView
            adView = new AdView(this);

            //Determinar el identificador del Anuncio
            adView.setAdUnitId(getString(R.string.idBannerInferiorGrabaciones));

            //Añadir el anuncio al contenedor
            adContainer.addView(adView);

            //Cargar el Banner Inferior
            loadAd();
        }


        //Configurar el Servicio de reprodución
        serviceIntent = new Intent(this, MediaService.class);

        //Obtener la barra de herramienta
        Toolbar toolbar = findViewById(R.id.bh);

        //Soportar la barra de herramientas
        if (toolbar != null) {
            //Poblar la barra de herramientas
            setSupportActionBar(toolbar);

            //Mostrar el botón flecha para que funcione el botón Atrás
            if (getSupportActionBar() != null) {
                ActionBar ab = getSupportActionBar();

                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);

                ab.setTitle("");
            }
        }

        //Añadir listener al Botón superior
        findViewById(R.id.textosBH).setOnClickListener(this);

        //Modificar el título y subtítulo
        TextView bhTitle = findViewById(R.id.tituloBH);

        bhTitle.setText(getString(R.string.prog_grabados_msj).toUpperCase());
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_negrita), bhTitle);

        TextView bhSubtitle = findViewById(R.id.subtituloBH);
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), bhSubtitle);

        if (mediaName != null) {
            bhSubtitle.setText(getString(R.string.de_txt) + ": " + mediaName);
            bhSubtitle.setVisibility(View.VISIBLE);
        }

        //Generar el componente y poblar el listado
        items = new ArrayList<>();//Instanciar
        recordingAdapter = new RecordingListAdapter(this, items);//Instanciar

        ListView recordingsList = findViewById(R.id.listaGrabaciones);
        recordingsList.setAdapter(recordingAdapter);
        recordingsList.setOnItemClickListener(this);
        recordingsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //Tambien a los elementos de la pantalla de CARGA
        loadingSpinner = findViewById(R.id.ruedaCentro);

        centerContent = findViewById(R.id.contenidoCentro);


        //Obtener el Button
        Button reloadButton = findViewById(R.id.btnCentro);
        reloadButton.setOnClickListener(this);
        AppUtils.applyFontToButton(this, getString(R.string.fuente_fina), reloadButton);

        centerText = findViewById(R.id.txtCentro);
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), centerText);

        if (messageShown)
            showMessage(true, errorCode, errorDetail);//Mostrar mensajes en base a los errores

        //CONFIGURAR EL REPRODUCTOR
        setupPlayer();

        if (savedInstanceState != null && lastJson != null) {//Reconstruir la pantalla
            try {
                //Obtener el Bundle y su información enviada por parámetros.
                String savedJson = savedInstanceState.getString("infoJson");

                JsonParser parser = new JsonParser();//Instanciar
                if (savedJson != null) {
                    lastJson = parser.parse(savedJson).getAsJsonArray();
                    fillRecordings(lastJson);//Procesar el documento almacenado
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            //Comenzar la búsqueda de los programas
            loadStream(grabUrl);
        }

    }

    @Override
    protected void onDestroy() {
        //Borrar el Banner
        if (adView != null)
            adView.destroy();

        // Cancel the cover load so its callback does not set a bitmap after the activity is gone.
        if (coverRequest != null) {//Cancelar petición
            coverRequest.cancel();
            coverRequest = null;
        }

        // After shutdown, startProgressTimer will no longer schedule anything.
        scheduler.shutdown();

        super.onDestroy();
    }

    //Manejar los clicks en los elementos del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            /*Animación*/
            if (!AppUtils.getPreferenceBoolean(ActiGrabaciones.this, "ANIMACIONES", true)) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(R.anim.acti_desde_izquierda, R.anim.acti_hacia_derecha);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The timer stops while the activity is paused. onResume restarts it only if the service
        // is active and playing.
        stopProgressTimer();

        //Actualizar el Banner
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!MediaService.isStopped()){
            if(MediaService.state == PlayerState.reproduciendo) {
                startProgressTimer();
            }
        }

        //Actualizar el Banner
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (lastJson != null)
            outState.putString("infoJson", lastJson.toString());//Guardar en el Bundle el listado de grabaciones en Formato JSON

        super.onSaveInstanceState(outState);
    }

    //endregion

    //region Listener de los Elementos del Listado de Programación
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //El tipo 0 corresponde a los encabezados de fecha
        if (items.get(position).getType() != 0) {
            // The cast relies on every entry of a type other than 0 being a RecordingItem.
            RecordingItem element = (RecordingItem) items.get(position);
            if (element.streamUrl != null) {
                // A tap on the recording that is already playing is ignored. This applies only
                // when the ids match, the service is not stopped and it reports playing.
                if (AppUtils.pendingPlayback != null && AppUtils.pendingPlayback.id != null && element.id.equals(AppUtils.pendingPlayback.id) && !MediaService.isStopped() && MediaService.isPlaying()) {
                    Log.d("Grabaciones", element.name + " ya se está reproduciendo");
                    return;//Salir del click
                } else {
                    // These static fields are what onCreate reads when opened with
                    // "desdeServicio". They are rewritten only when the media differs from the
                    // stored one.
                    if (!mediaId.equals(AppUtils.playbackMediaId)) {
                        AppUtils.playbackGrabUrl = grabUrl;
                        AppUtils.playbackMediaId = mediaId;
                        AppUtils.playbackMediaName = mediaName;
                        AppUtils.playbackLogoUrl = logoUrl;
                    }
                    AppUtils.pendingPlayback = new MediaLink(element.id, element.name, element.logoUrl);
                }
                //CARGAR UN VIDEO SI ES EL CASO
                if (element.type.equalsIgnoreCase("tv")) {
                    //Verificar si se debe estar en modo prueba o no
                    if (!getResources().getBoolean(R.bool.modoPrueba)) {
                        if (analytics != null) {
                            //Evento VIEW ITEM para Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, element.id);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, element.name);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Grabación TV Android");

                            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        }
                    }

                    //DETENER EL SERVICIO
                    if (MediaService.isPlaying()) {
                        Intent serviceIntent = new Intent(this, MediaService.class);
                        serviceIntent.setAction("com.renvenex.desdepy.accionStop");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            startForegroundService(serviceIntent);
                        else
                            startService(serviceIntent);
                    }

                    Intent intent = new Intent(this, ActiVideo.class);
                    intent.putExtra("idMedio", mediaId);//id emisora
                    intent.putExtra("nombreMedio", mediaName);//nombre emisora
                    intent.putExtra("streamMedio", element.streamUrl);//Stream

                    if (!AppUtils.startActivitySafely(this, intent)) {
                        Toast.makeText(ActiGrabaciones.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //Verificar si se debe estar en modo prueba o no
                    if (!getResources().getBoolean(R.bool.modoPrueba)) {
                        if (analytics != null) {
                            //Evento VIEW ITEM para Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, element.id);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, element.name);
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Grabación Audio Android");

                            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        }
                    }

                    AppUtils.startPlayback(ActiGrabaciones.this, element.streamUrl, element.name, element.date, element.logoUrl, false, true);

                    // The bar shows the media logo and empty times until onPlaying fills them in.
                    showPlayer(logoUrl, element.name, ActiGrabaciones.EMPTY_TIME, ActiGrabaciones.EMPTY_TIME);
                }

            }
        }

    }
    //endregion

    //region MÉTODOS PROPIOS
    //Cancelar la petición del listado
    void cancelInfoRequest(){
        if(infoRequest != null){
            infoRequest.cancel();
            infoRequest = null;
        }
    }

    void fillRecordings(JsonArray json){
        try {

            // Obtener la lista de elementos
            if(items != null){
                items.clear();
                lastDate = "";
                recordingAdapter.notifyDataSetChanged();
            }

            //Crear dinámicamente todos los ítems según el listado
            for (int i = 0; i < json.size(); i++) {
                JsonObject item = json.get(i).getAsJsonObject();

                // A key only counts when it is present, not JSON null and not blank after
                // trimming. Otherwise the field keeps the value from the previous entry, because
                // these are activity fields and are not cleared per entry.
                if (item.has("ident") && !item.get("ident").isJsonNull() && !item.get("ident").getAsString().trim().isEmpty()) {
                    recordingId = item.get("ident").getAsString().trim();
                }

                if (item.has("fecha_raw") && !item.get("fecha_raw").isJsonNull() && !item.get("fecha_raw").getAsString().trim().isEmpty()) {
                    recordingDate = item.get("fecha_raw").getAsString().trim();
                }

                if (item.has("nombre") && !item.get("nombre").isJsonNull() && !item.get("nombre").getAsString().trim().isEmpty()) {
                    // Only the named HTML entities for Spanish accented vowels and ñ are decoded.
                    // For example, "Canci&oacute;n" becomes "Canción", and other entities stay as
                    // written.
                    recordingName = item.get("nombre").getAsString().replace("&aacute;", "\u00E1").replace("&Aacute;", "\u00C1").replace("&eacute;", "\u00E9").replace("&Eacute;", "\u00C9").replace("&iacute;", "\u00ED").replace("&Iacute;", "\u00CD").replace("&oacute;", "\u00F3").replace("&Oacute;", "\u00D3").replace("&uacute;", "\u00FA").replace("&Uacute;", "\u00DA").replace("&ntilde;", "\u00F1").replace("&Ntilde;", "\u00D1").trim();
                }

                if (item.has("horario") && !item.get("horario").isJsonNull() && !item.get("horario").getAsString().trim().isEmpty()) {
                    schedule = item.get("horario").getAsString().trim();
                }

                if (item.has("stream_rtsp") && !item.get("stream_rtsp").isJsonNull() && !item.get("stream_rtsp").getAsString().trim().isEmpty()) {
                    streamUrl = item.get("stream_rtsp").getAsString().trim();
                    streamUrl = streamUrl.replace("rtsp", "http") + "/playlist.m3u8";
                }

                if(item.has("tipo") && !item.get("tipo").isJsonNull() && !item.get("tipo").getAsString().trim().isEmpty()){
                    recordingType = item.get("tipo").getAsString().trim();
                }

                //Determinar si este Item requiere un encabezado
                boolean headerRequired = (recordingDate != null && !recordingDate.equals(lastDate));

                //Determinar si se debe hacer el cambio de fecha o no
                if (headerRequired) {
                    //Sí cambió la fecha se debe dividir
                    items.add(new DateHeaderItem(recordingDate));

                    //Actualizar la fecha
                    lastDate = recordingDate;
                }

                //Finalmente añadir el item de la grabación pero adjuntando o no el título de la fecha
                items.add(new RecordingItem(mediaId + "-" + recordingId, recordingName, recordingDate, schedule, streamUrl, logoUrl, headerRequired, recordingType));
            }

            //Ocultar la rueda de carga
            if (loadingSpinner != null) {//Ocultar el Spinner
                loadingSpinner.setVisibility(View.INVISIBLE);
            }

            // An empty list shows the "no recordings" text (code 19) in place of the list.
            if (items.size() == 0) {//Sin grabaciones
                errorCode = 1;
                errorDetail = ": " + AppUtils.getErrorMessage(ActiGrabaciones.this, 19);
                showMessage(true, errorCode, errorDetail);
                return;//Salir del método
            }

            //Notificar cambios en el listado
            recordingAdapter.notifyDataSetChanged();

            //SI SE OBTUVO EL LISTADO SE PUEDE OCULTAR EL MENSAJE DEL BUSCADOR
            hideMessage();

        } catch (Exception ex) {
            errorCode = 1;
            // Only this exact cast message is mapped to the "no recordings" text (code 19). Any
            // other exception shows its own message after ": ".
            errorDetail = ": " + (ex.getMessage().trim().equals("com.google.gson.JsonNull cannot be cast to com.google.gson.JsonArray") ? AppUtils.getErrorMessage(ActiGrabaciones.this, 19) : ex.getMessage());
            showMessage(true, errorCode, errorDetail);
            ex.printStackTrace();
        }

    }
    //endregion

    //region Gestión y Control del Reproductor
    void setupPlayer() {
        //Obtener la información del reproductor inferior
        playerLayout = findViewById(R.id.reproductor);

        //Obtener el botón Play/Pausa
        View playPauseButton = findViewById(R.id.btnPlayPauseRepro);
        playPauseButton.setOnClickListener(this);

        //Obtener el icono del botón Play/Pausa
        playPauseIcon = findViewById(R.id.iconoPlayPauseRepro);
        playPauseIcon.setColorFilter(AppUtils.resolveColor(ActiGrabaciones.this, ThemeColor.acent));

        //Obtener la imagen del reproductor
        playerImage = findViewById(R.id.imagenRepro);

        //Obtener el título del player
        playerTitle = findViewById(R.id.tituloRepro);
        //LLAMAR PARA QUE TRABAJE EL MARQUESINA DE TEXTO
        playerTitle.setSelected(true);
        playerTitle.setFocusable(false);
        playerTitle.setSingleLine(true);
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), playerTitle);

        //Obtener el tiempo actual
        currentTimeText = findViewById(R.id.tiempoActualRepro);
        currentTimeText.setTextSize(10);
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), currentTimeText);

        //Obtener el tiempo total
        totalTimeText = findViewById(R.id.tiempoTotalRepro);
        totalTimeText.setTextSize(10);
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), totalTimeText);

        //Obtener y configurar la barra de progreso
        progressBar = findViewById(R.id.barraProgresoRepro);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds and formatElapsedTime takes seconds, so 125000 shows
                // as "02:05".
                currentTimeText.setText(DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ticks stop while the user drags so they do not move the thumb under the finger.
                stopProgressTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = MediaService.getCurrentPosition();
                int maxDuration = MediaService.getDuration() ;

                // When the service position equals the duration, playback goes back to the start
                // and the timer stays stopped until the next onPlaying.
                if (position == maxDuration) {//Reiniciar
                    seekBar.setProgress(0);
                    MediaService.seekTo(0);
                    stopProgressTimer();//Detener el contador
                } else {
                    // Asignar la posición en el servicio
                    MediaService.seekTo(seekBar.getProgress());

                    // Reanudar reproducción si estaba pausado
                    if(MediaService.state != PlayerState.reproduciendo) {
                        Intent serviceIntent = new Intent(ActiGrabaciones.this, MediaService.class);
                        serviceIntent.setAction("com.renvenex.desdepy.accionPlay");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }

                    //Volver a iniciar el contador
                    startProgressTimer();
                }
            }
        });

        //Cargar los íconos de los botones de Play y Pausa
        playDrawable = ContextCompat.getDrawable(this, R.drawable.ic_play);
        pauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_pause);

        //REVISAR SI EL REPRODUCTOR DEBERÍA DE VISUALIZARSE O NO
        if (AppUtils.pendingPlayback != null) {//Hay algo en pendingPlayback
            // The player bar is restored only when something was queued for playback and the
            // service is still active.
            if (!MediaService.isStopped()) {//Servicio de reproducción está activo
                //Verificar si está reproduciendo
                if (MediaService.isPlaying()) {
                    //Cambiar el ícono del botón Play/Pausa
                    playPauseIcon.setImageDrawable(pauseDrawable);
                }

                String currentTime = ActiGrabaciones.EMPTY_TIME;
                String totalTime;

                //Actualizar visor de tiempo de Inicio y Fin
                if(MediaService.state == PlayerState.reproduciendo ||
                        MediaService.state == PlayerState.pausado ||
                        MediaService.state == PlayerState.finalizado) {
                    //Obtener duración
                    int maxDuration = MediaService.getDuration();

                    //Tiempo total
                    totalTime = DateUtils.formatElapsedTime(maxDuration / 1000);

                    progressBar.setMax(maxDuration);

                    //Colorear la barra de Progreso
                    progressBar.getThumb().setColorFilter(AppUtils.resolveColor(ActiGrabaciones.this, ThemeColor.acent), PorterDuff.Mode.SRC_ATOP);

                    //Obtener la posición
                    int position = MediaService.getCurrentPosition();

                    //Tiempo actual actualizado
                    currentTime = DateUtils.formatElapsedTime(position / 1000);

                    //Hacer un seteo de valores para evitar inconsistencias
                    progressBar.setProgress(position);

                    //Iniciar el temporizador para mostrar el tiempo actual
                    if(MediaService.state == PlayerState.reproduciendo) {
                        startProgressTimer();
                    }
                } else {//Deshabilitar la barra de Progreso
                    //Tiempo total
                    totalTime = ActiGrabaciones.EMPTY_TIME;

                    //Colorear la barra de Progreso
                    progressBar.getThumb().setColorFilter(AppUtils.resolveColor(ActiGrabaciones.this, ThemeColor.grisMedio), PorterDuff.Mode.SRC_ATOP);
                }

                updatePlayerInfo(AppUtils.pendingPlayback.imageUrl,
                        AppUtils.pendingPlayback.title,
                        currentTime,
                        totalTime,
                        false);
            }
        }
    }

    //Mostrar el reproductor con animación
    void showPlayer(String imgUrl, String playerTitleStr, String curTime, String totTime) {
        updatePlayerInfo(imgUrl, playerTitleStr, curTime, totTime, true);
    }

    void updatePlayerInfo(String imgUrl, String playerTitleStr, String curTime, String totTime, boolean toAnimate){
        if(playerLayout != null) {
            // The grow animation runs only when the bar goes from hidden to visible, never on
            // later updates.
            if (playerLayout.getVisibility() != View.VISIBLE) {

                //Mostrar el contenedor
                playerLayout.setVisibility(View.VISIBLE);

                //Animación SI ES NECESARIO
                if(toAnimate){
                    //Animar el nuevo ítem
                    ScaleAnimation zoom = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                            1.0f);

                    zoom.setFillEnabled(true);
                    zoom.setFillAfter(true);
                    zoom.setDuration(200);

                    //Ejecutar
                    playerLayout.startAnimation(zoom);
                }
            }
        }

        if(playerImage != null) {
            //Cargar la imagen desde la URL y mientras tanto dejar la de por defecto
            if(imgUrl != null) {
                //Dejar por defecto
                playerImage.setImageDrawable(ContextCompat.getDrawable(ActiGrabaciones.this, R.drawable.no_logo));

                //Si existe un request pendiente, cancelarlo
                if (coverRequest != null) {//Cancelar petición
                    // Only the latest cover request is kept, so an older image cannot replace a
                    // newer one.
                    coverRequest.cancel();
                    coverRequest = null;
                }

                coverRequest = Ion.with(this)
                        .load(imgUrl)
                        .asBitmap();
                coverRequest.setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if (e == null) {//Success
                                    playerImage.setImageBitmap(result);
                                }
                            }
                        });
            }
        }

        //Poner el Título del Archivo del Reproductor
        if(playerTitle != null && playerTitleStr != null)
        playerTitle.setText(playerTitleStr);

        //Modificar el tiempo actual del reproductor
        if(currentTimeText != null && curTime != null)
        currentTimeText.setText(curTime);

        //Modificar el tiempo total del reproductor
        if(totalTimeText != null && totTime != null)
        totalTimeText.setText(totTime);
    }

    //endregion

    //region Mensajes de Estado
    //Mostrar u ocultar los mensajes de estado
    void showMessage(boolean show, int errCode, String errDetail){
        if(show){
            // messageShown and the error fields are kept so the same message can be shown again.
            messageShown = true;

            //Ocultar el Spinner
            if(loadingSpinner != null && loadingSpinner.getVisibility() == View.VISIBLE)
                loadingSpinner.setVisibility(View.INVISIBLE);

            //Mostrar el cascarón del mensaje
            if(centerContent != null && centerContent.getVisibility() == View.INVISIBLE)
                centerContent.setVisibility(View.VISIBLE);

            // With code 0 the message text is left unchanged. The detail, which already starts
            // with ": ", is appended only when it is not blank.
            if(errCode != 0) {
                //Concatenar los mensajes
                String errorMessage = AppUtils.getErrorMessage(ActiGrabaciones.this, errCode) +
                        ((errDetail == null || errDetail.trim().isEmpty()) ? "" : errDetail);
                //Modificar el mensaje de error
                if(centerText != null)
                    centerText.setText(errorMessage);
            }
        } else {
            messageShown = false;
            //Ocultar el cascarón del mensaje
            if(centerContent != null && centerContent.getVisibility() == View.VISIBLE)
                centerContent.setVisibility(View.INVISIBLE);
        }
    }

    void hideMessage(){
        showMessage(false, 0, null);
    }
    //endregion

    @Override
    protected void onStart() {
        super.onStart();

        if (AppUtils.isPowerSaveMode(this)) {//Mostrar mensaje de ahorro de energía
            Toast.makeText(this, getString(R.string.powerSaver), Toast.LENGTH_LONG).show();
        }

        // Binding happens in onStart and unbinding in onStop. serviceBound keeps each from running
        // twice.
        if (serviceIntent != null && !serviceBound) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        if(serviceBound){
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Each callback keeps the play/pause icon, the progress bar and the timer in step with the
     * service state.
     */
    private class ReproductorListener implements PlaybackCallback {
        @Override
        public void onError() {
            Toast.makeText(ActiGrabaciones.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

            if (playPauseIcon != null && playDrawable != null) {
                playPauseIcon.setImageDrawable(playDrawable);
            }

            if (progressBar != null) {
                progressBar.setEnabled(false);
                progressBar.getThumb()
                        .setColorFilter(AppUtils.resolveColor(ActiGrabaciones.this, ThemeColor.grisMedio), PorterDuff.Mode.SRC_ATOP);
            }

            // After an error, the position returns to the start and the bar stays disabled until
            // onPlaying.
            MediaService.seekTo(0);
            stopProgressTimer();

        }

        @Override
        public void onClose() {
            // The service asked to close, so the activity finishes.
            finish();
        }

        @Override
        public void onPreparing() {
            // While preparing, the pause icon shows and the bar is reset and disabled because the
            // duration is not known yet.
            if (playPauseIcon != null && pauseDrawable != null) {
                playPauseIcon.setImageDrawable(pauseDrawable);
            }

            if (progressBar != null) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.getThumb()
                        .setColorFilter(AppUtils.resolveColor(ActiGrabaciones.this, ThemeColor.grisMedio), PorterDuff.Mode.SRC_ATOP);
            }

            stopProgressTimer();

        }

        @Override
        public void onPaused() {
            if (playPauseIcon != null) {
                playPauseIcon.setImageDrawable(playDrawable);
            }

            stopProgressTimer();
        }

        @Override
        public void onPlaying() {
            int maxDuration = MediaService.getDuration();

            //Tiempo total
            String totalTime = DateUtils.formatElapsedTime(maxDuration / 1000);

            if (playPauseIcon != null && pauseDrawable != null) {
                playPauseIcon.setImageDrawable(pauseDrawable);
            }

            if (progressBar != null) {
                progressBar.setEnabled(true);
                // The bar maximum is the duration in milliseconds, matching the positions set by
                // the timer.
                progressBar.setMax(maxDuration);
                progressBar.getThumb().setColorFilter(AppUtils.resolveColor(ActiGrabaciones.this, ThemeColor.acent), PorterDuff.Mode.SRC_ATOP);
            }

            if (totalTimeText != null) {
                totalTimeText.setText(totalTime);
            }

            startProgressTimer();
        }

        @Override
        public void onStopped() {
            if (playPauseIcon != null && playDrawable != null) {
                playPauseIcon.setImageDrawable(playDrawable);
            }

            if (progressBar != null) {
                progressBar.setProgress(0);
            }

            if (totalTimeText != null) {
                totalTimeText.setText(EMPTY_TIME);
            }

            // A stop resets both the service position and the bar to the start.
            MediaService.seekTo(0);
            stopProgressTimer();
        }
    }
}
