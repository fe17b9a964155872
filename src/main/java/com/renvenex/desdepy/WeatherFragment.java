package com.renvenex.desdepy;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.util.ArrayList;

/**
 * Extiende los métodos y propiedades de un fragmento estándar
 */
@SuppressWarnings("NullableProblems")
public class WeatherFragment extends Fragment implements View.OnClickListener{
    // Listado de items del ListView
    private ArrayList<ListItem> items;
    // Adaptador para la lista principal del ListView
    private WeatherAdapter adapter;
    // Ruta para el archivo
    private String serviceUrl;
    // Manejador principal para mostrar ProgressBar en contenido
    private Handler handler = new Handler();
    // Rueda para el ProgressBar
    private ProgressBar progressBar;
    // Contenedor principal
    private RelativeLayout contentLayout;
    // Texto del estado del servicio
    private TextView statusText;
    // Define si se muestra el contenedor de estado
    private boolean messageShown = false;
    // Código de estado del servicio
    private int errorCode = 0;
    /**
     * Kept together with errorCode and messageShown so onCreateView can restore the last status after
     * the view is recreated.
     */
    private String errorMessage = null;
    // Status en la transmisión de datos
    private Future<JsonArray> request;

    // Manejador para evento cuando muestra el fragmento
    @Override
    public void onResume() {
        // Reloads on every call; loadData returns early while an earlier request is still running.
        loadData(serviceUrl);

        super.onResume();
    }

    // Cancela el envío de datos al servicio
    void cancelRequest(){
        // Setting request to null lets the next loadData start even if the old request has not
        // finished.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    // Organiza el clima actual
    void parseCurrent(JsonArray response) {
        // Only the first element of the array is read; a NullPointerException leaves data null and
        // adds no item.
        JsonObject data = null;

        // Verifica que el resultado de la consulta no sea nulo
        try {
            data = response.get(0).getAsJsonObject();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Valida que existan contenidos
        if(data != null) {
            // Ciudad
            String city = null;
            if(data.has("ciudad") && data.get("ciudad").getAsString() !=null) {
                city = data.get("ciudad").getAsString().trim();
            } else {
                // City falls back to Asunción when the field is missing or null.
                city = "Asunción";
            }

            // Imagen
            String image = null;
            if(data.has("imagen") && data.get("imagen").getAsString() !=null) {
                image = data.get("imagen").getAsString().trim();
            }

            // Temperatura
            String temperature = null;
            if(data.has("temperatura") && data.get("temperatura").getAsString() !=null) {
                // Degree suffix is added here, e.g. "31" becomes "31º C".
                temperature = data.get("temperatura").getAsString().trim() + "º C";
            }

            // Descripción
            String description = null;
            if(data.has("descripcion") && data.get("descripcion").getAsString() !=null) {
                description = data.get("descripcion").getAsString().trim();
            }

            // Detalles
            String details = "";
            if(data.has("humedad") && data.get("humedad").getAsString() !=null) {
                details += getString(R.string.humedad) + ": " + data.get("humedad").getAsString().trim() + " %";
            }

            // Each later detail line begins with a newline, so without humedad the text starts
            // with a line break.
            if(data.has("sensacion_termica") && data.get("sensacion_termica").getAsString() !=null) {
                details += "\n" + getString(R.string.sensacion) + ": " + data.get("sensacion_termica").getAsString().trim() + "°";
            }

            if(data.has("viento_velocidad") && data.get("viento_velocidad").getAsString() !=null) {
                details += "\n" + getString(R.string.viento) + ": " + data.get("viento_velocidad").getAsString().trim() + " km/h";

                // Direction is added only after a speed, separated by one space.
                if(data.has("viento_direccion") && data.get("viento_direccion").getAsString() !=null) {
                    details += " " + data.get("viento_direccion").getAsString().trim();
                }
            }

            if(data.has("amanecer") && data.get("amanecer").getAsString() !=null) {
                details += "\n" + getString(R.string.amanecer) + ": " + data.get("amanecer").getAsString().trim() + " AM";
            }

            if(data.has("puesta_sol") && data.get("puesta_sol").getAsString() !=null) {
                details += "\n" + getString(R.string.puesta_sol) + ": " + data.get("puesta_sol").getAsString().trim() + " PM";
            }

            // Actualización
            String update = null;
            if(data.has("actualizado") && data.get("actualizado").getAsString() !=null) {
                update = getString(R.string.ultima_actualizacion) + ": " + data.get("actualizado").getAsString().trim().toLowerCase();
            }

            // Image, temperature, description and update may be null; city and details never are.
            CurrentWeatherItem currentWeatherItem = new CurrentWeatherItem(image, city, temperature, description, details, update);
            items.add(currentWeatherItem);
        }
    }

    // Método ejecutado cuando se cargan los datos correctamente desde el servidor
    void onDataLoaded(JsonArray response) {
        // Oculta el progreso
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // Limpia los resultados de cargas anteriores
        if(items != null) items.clear();

        // Obtiene el pronóstico del Clima actual
        try {
            // Each section catches its own NullPointerException, so a failure in the current
            // weather still lets the forecast load. Current weather, when present, is added first
            // and so sits at index 0.
            parseCurrent(AppUtils.findArray("clima_actual", response));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Obtiene el pronóstico del Clima semanal
        try {
            parseForecast(AppUtils.findArray("clima", response));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Verifica si contiene items para mostrar el resultado
        if(items.size() == 0) {
            // Muestra el contenedor con status de error
            errorCode = 1;
            // An empty list is reported as code 1 with the message for code 19 appended.
            errorMessage = ": " + AppUtils.getErrorMessage(getActivity(), 19);
            showState(true, errorCode, errorMessage);
        } else {
            // The divider goes after the first item only when it reports type 0 and at least one
            // more item follows.
            if(items.size() >= 2 && items.get(0).getType() == 0){
                // Deja una línea separadora entre los máximos y mínimos
                items.add(1, new MenuDividerItem());
            }

            // Muestra el contenedor con los resultados
            // Actualiza el adaptador
            adapter.notifyDataSetChanged();
            // Esconde el contenedor principal
            showContent(false);
        }
    }

    // Organiza el pronóstico semanal del clima
    void parseForecast(JsonArray response) {
        // Verifica que haya resultados para cargar
        if (response == null) return;

        // Datos principales obtenidos del JSONObject
        String day = null; // Nombre del día
        // day, high, low and logo are cleared for each entry, so an entry missing a field takes
        // no value from an earlier entry.
        String high = null; // Temperatura máxima
        String low = null; // Temperatura mínima
        String logo = null; // Imagen con el estado del clima

        // Counts items added; only the first forecast item gets the true flag.
        int added = 0;

        // Organiza el contenido por método show
        for(int i = 0; i < response.size(); i++) {
            // Verifica que exista un objeto en la posición
            if (response.get(i) != null && response.get(i).getAsJsonObject() != null) {
                // Asigna el objeto JSON para acceder al contenido
                JsonObject data = response.get(i).getAsJsonObject();
                day = high = low = logo = null;

                // Verifica que exista un Nombre del día
                if(data.has("dia") && data.get("dia").getAsString() != null) {
                    day = data.get("dia").getAsString().trim();
                }

                // Verifica que exista una Temperatura máxima
                if(data.has("maxima") && data.get("maxima").getAsString() != null) {
                    high = data.get("maxima").getAsString().trim() + "°";
                }

                // Verifica que exista una Temperatura mínima
                if(data.has("minima") && data.get("minima").getAsString() != null) {
                    low = data.get("minima").getAsString().trim() + "°";
                }

                // Si se cargó completo el día comienza a ser crear el item
                if (day != null && high != null && low != null) {
                    // Verifica que exista un Logo
                    if(data.has("logo") && data.get("logo").getAsString() != null) {
                        logo = data.get("logo").getAsString().trim();
                    }

                    // Resultado semanal
                    ForecastItem forecastItem = new ForecastItem(day, logo, high, low, added == 0);
                    items.add(forecastItem);
                    added++;
                }
            }
        }
    }

    // Muestra la información del servicio en un contenedor principal
    void showContent(boolean showText) {
        // Passing false hides the status container and clears messageShown, so a recreated view will not
        // bring back an old error.
        showState(showText, 0, null);
    }

    // Muestra la información del servicio en un contenedor principal
    void showState(boolean showLayout, int status, String message) {
        // true sets messageShown and shows the status container; false clears messageShown and
        // hides it.
        if(showLayout) {
            messageShown = true;

            // Oculta el progreso
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Muestra el contenedor general
            if (contentLayout != null && contentLayout.getVisibility() == View.INVISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            // Status del texto
            if (status != 0) {
                // Text is updated only for a nonzero code; the message is appended only when not
                // blank, e.g. the code 1 text followed by ": " and the error.
                String text = AppUtils.getErrorMessage(getActivity(), status);

                if (message != null && !message.trim().isEmpty()) {
                    text += message;
                }

                if (statusText != null) {
                    statusText.setText(text);
                }
            }
        } else {
            messageShown = false;

            // Esconde el contenedor general
            if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Carga la información completa en la actividad
    void loadData(String url) {
        // Verifica que exista una URL de acceso válida
        if(url==null){
            // Without a service URL no request is sent; code 18 is shown instead.
            errorCode = 18;
            errorMessage = null;
            showState(true, errorCode, null);
            return;
        }

        // Verifica que no se esté ejecutando un comando anterior
        if(request != null && !request.isDone() && !request.isCancelled()) return;

        // Limpia el listado si existe algún valor cargado
        if (items != null) {
            // Old rows are cleared and the adapter, which wraps this same list, is notified before
            // the request, so stale results never show while loading.
            items.clear();
            adapter.notifyDataSetChanged();
        }

        // Esconde el contenedor principal
        if(contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);

        // Muestra el ProgressBar
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        // Prepara el envío de datos al servicio
        // Listener para detectar el progreso de la descarga, handler y método que será
        // llamado automáticamente cuando los datos sean recibidos desde el servidor
        request = Ion.with(this).load(url).noCache().progress(new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                // Progress as a whole percent, e.g. 512 of 2048 bytes gives 25. The bar is shown
                // again only while below 100.
                float ratio = (float) downloaded / total;
                int percent = (int) (ratio * 100);

                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE && percent < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }).setHandler(handler).asJsonArray();
        request.setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception error, JsonArray response) {
                // Se borra el objeto de envío de datos anterior
                cancelRequest();

                // cancelRequest runs first so request is null again and the next loadData is not
                // blocked.
                if (error != null) {
                    // No fué posible obtener el resultado del servicio
                    errorCode = 1;
                    // The exception's message is appended after the text for code 1.
                    errorMessage = ": " + error.getMessage();
                    showState(true, errorCode, errorMessage);
                    error.printStackTrace();
                } else {
                    // Envía el resultado obtenido desde el servidor a analisar
                    onDataLoaded(response);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Verifica el botón sobre el cual se ha pulsado
        if (v.getId() == R.id.btnCentro) {
            // Carga los datos del servicio
            loadData(serviceUrl);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Analytics are logged only outside test mode and only while getContext() is non-null.
        if (!getResources().getBoolean(R.bool.modoPrueba) && getContext() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clima");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Servicios");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        // Asigna la URL del servicio
        if (getArguments() != null) {
            // A missing urlServicio argument leaves serviceUrl null, which loadData reports as
            // code 18.
            serviceUrl = getArguments().getString("urlServicio", null);
        }

        // Inicializa una nueva lista para los resultados del servicio
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_clima, container, false);

        // Indicador de transferencia de datos
        progressBar = v.findViewById(R.id.ruedaCentro);

        // Contenedor general
        contentLayout = v.findViewById(R.id.contenidoCentro);

        statusText = v.findViewById(R.id.txtCentro);
        Button reloadButton = v.findViewById(R.id.btnCentro);
        reloadButton.setOnClickListener(this);

        // Aplica la fuente principal a todo el estado
        AppUtils.applyFontToButton(getContext(), getString(R.string.fuente_fina), reloadButton);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), statusText);

        // Restores the last status text when the view is recreated after a load.
        if (messageShown) showState(true, errorCode, errorMessage);

        // Enlaza los resultados con el adaptador
        adapter = new WeatherAdapter(getActivity(), items);

        // Muestra los resultados con el adaptador
        ((ListView) v.findViewById(R.id.listaClima)).setAdapter(adapter);

        return v;
    }
}
