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
    // Define si existe contenido cargado actualmente
    private boolean loaded = false;
    // Código de estado del servicio
    private int errorCode = 0;
    /**
     * Kept together with errorCode and loaded so onCreateView can restore the last status after
     * the view is recreated.
     */
    private String errorMessage = null;
    // Status en la transmisión de datos
    private d.b.a.b0.d_2<d.a.d.a> request;

    // Manejador para evento cuando muestra el fragmento
    @Override
    public void R0() {
        // Reloads on every call; loadData returns early while an earlier request is still running.
        loadData(serviceUrl);

        super.R0();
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
    void parseCurrent(d.a.d.a response) {
        // Only the first element of the array is read; a NullPointerException leaves data null and
        // adds no item.
        d.a.d.e_2 data = null;

        // Verifica que el resultado de la consulta no sea nulo
        try {
            data = response.q(0).c();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Valida que existan contenidos
        if(data != null) {
            // Ciudad
            String city = null;
            if(data.t("ciudad") && data.r("ciudad").k() !=null) {
                city = data.r("ciudad").k().trim();
            } else {
                // City falls back to Asunción when the field is missing or null.
                city = "Asunción";
            }

            // Imagen
            String image = null;
            if(data.t("imagen") && data.r("imagen").k() !=null) {
                image = data.r("imagen").k().trim();
            }

            // Temperatura
            String temperature = null;
            if(data.t("temperatura") && data.r("temperatura").k() !=null) {
                // Degree suffix is added here, e.g. "31" becomes "31º C".
                temperature = data.r("temperatura").k().trim() + "º C";
            }

            // Descripción
            String description = null;
            if(data.t("descripcion") && data.r("descripcion").k() !=null) {
                description = data.r("descripcion").k().trim();
            }

            // Detalles
            String details = "";
            if(data.t("humedad") && data.r("humedad").k() !=null) {
                details += Y(R.string.humedad) + ": " + data.r("humedad").k().trim() + " %";
            }

            // Each later detail line begins with a newline, so without humedad the text starts
            // with a line break.
            if(data.t("sensacion_termica") && data.r("sensacion_termica").k() !=null) {
                details += "\n" + Y(R.string.sensacion) + ": " + data.r("sensacion_termica").k().trim() + "°";
            }

            if(data.t("viento_velocidad") && data.r("viento_velocidad").k() !=null) {
                details += "\n" + Y(R.string.viento) + ": " + data.r("viento_velocidad").k().trim() + " km/h";

                // Direction is added only after a speed, separated by one space.
                if(data.t("viento_direccion") && data.r("viento_direccion").k() !=null) {
                    details += " " + data.r("viento_direccion").k().trim();
                }
            }

            if(data.t("amanecer") && data.r("amanecer").k() !=null) {
                details += "\n" + Y(R.string.amanecer) + ": " + data.r("amanecer").k().trim() + " AM";
            }

            if(data.t("puesta_sol") && data.r("puesta_sol").k() !=null) {
                details += "\n" + Y(R.string.puesta_sol) + ": " + data.r("puesta_sol").k().trim() + " PM";
            }

            // Actualización
            String update = null;
            if(data.t("actualizado") && data.r("actualizado").k() !=null) {
                update = Y(R.string.ultima_actualizacion) + ": " + data.r("actualizado").k().trim().toLowerCase();
            }

            // Image, temperature, description and update may be null; city and details never are.
            CurrentWeatherItem currentWeatherItem = new CurrentWeatherItem(image, city, temperature, description, details, update);
            items.add(currentWeatherItem);
        }
    }

    // Método ejecutado cuando se cargan los datos correctamente desde el servidor
    void onDataLoaded(d.a.d.a response) {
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
            errorMessage = ": " + AppUtils.getErrorMessage(r(), 19);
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
    void parseForecast(d.a.d.a response) {
        // Verifica que haya resultados para cargar
        if (response == null) return;

        // Datos principales obtenidos del JSONObject
        String day = null; // Nombre del día
        // day, high, low and logo persist across iterations, so an entry missing a field reuses
        // the value from an earlier entry.
        String high = null; // Temperatura máxima
        String low = null; // Temperatura mínima
        String logo = null; // Imagen con el estado del clima

        // Counts items added; only the first forecast item gets the true flag.
        int fake = 0;

        // Organiza el contenido por método show
        for(int i = 0; i < response.size(); i++) {
            // Verifica que exista un objeto en la posición
            if (response.q(i) != null && response.q(i).c() != null) {
                // Asigna el objeto JSON para acceder al contenido
                d.a.d.e_2 data = response.q(i).c();

                // Verifica que exista un Nombre del día
                if(data.t("dia") && data.r("dia").k() != null) {
                    day = data.r("dia").k().trim();
                }

                // Verifica que exista una Temperatura máxima
                if(data.t("maxima") && data.r("maxima").k() != null) {
                    high = data.r("maxima").k().trim() + "°";
                }

                // Verifica que exista una Temperatura mínima
                if(data.t("minima") && data.r("minima").k() != null) {
                    low = data.r("minima").k().trim() + "°";
                }

                // Si se cargó completo el día comienza a ser crear el item
                if (day != null && high != null && low != null) {
                    // Verifica que exista un Logo
                    if(data.t("logo") && data.r("logo").k() != null) {
                        logo = data.r("logo").k().trim();
                    }

                    // Resultado semanal
                    ForecastItem forecastItem = new ForecastItem(day, logo, high, low, fake == 0);
                    items.add(forecastItem);
                    fake++;
                }
            }
        }
    }

    // Muestra la información del servicio en un contenedor principal
    void showContent(boolean showText) {
        // Passing false hides the status container and clears loaded, so a recreated view will not
        // bring back an old error.
        showState(showText, 0, null);
    }

    // Muestra la información del servicio en un contenedor principal
    void showState(boolean showLayout, int status, String message) {
        // true marks content as loaded and shows the status container; false clears loaded and
        // hides it.
        if(showLayout) {
            loaded = true;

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
                String text = AppUtils.getErrorMessage(r(), status);

                if (message != null && !message.trim().isEmpty()) {
                    text += message;
                }

                if (statusText != null) {
                    statusText.setText(text);
                }
            }
        } else {
            loaded = false;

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
        d.b.b.d0.i<d.b.b.d0.c_2> builder = d.b.b.k.u(this);
        builder.a(url);

        // Listener para detectar el progreso de la descarga, handler y método que será
        // llamado automáticamente cuando los datos sean recibidos desde el servidor
        request = ((d.b.b.d0.c_2) ((d.b.b.d0.c_2) ((d.b.b.d0.c_2) ((d.b.b.d0.c_2) builder).i()).c(new d.b.b.w() {
            @Override
            public void a(long downloaded, long total) {
                // Progress as a whole percent, e.g. 512 of 2048 bytes gives 25. The bar is shown
                // again only while below 100.
                float ratio = (float) downloaded / total;
                int percent = (int) (ratio * 100);

                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE && percent < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        })).g(handler)).b().g(new d.b.a.b0.e_2<d.a.d.a>() {
            @Override
            public void c(Exception error, d.a.d.a response) {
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
    public void v0(Bundle icicle) {
        super.v0(icicle);

        // Analytics are logged only outside test mode and only while y() is non-null.
        if (!S().getBoolean(R.bool.modoPrueba) && y() != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(y());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clima");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Servicios");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        // Asigna la URL del servicio
        if (w() != null) {
            // A missing urlServicio argument leaves serviceUrl null, which loadData reports as
            // code 18.
            serviceUrl = w().getString("urlServicio", null);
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
        AppUtils.applyFontToButton(y(), Y(R.string.fuente_fina), reloadButton);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), statusText);

        // Restores the last status text when the view is recreated after a load.
        if (loaded) showState(true, errorCode, errorMessage);

        // Enlaza los resultados con el adaptador
        adapter = new WeatherAdapter(r(), items);

        // Muestra los resultados con el adaptador
        ((ListView) v.findViewById(R.id.listaClima)).setAdapter(adapter);

        return v;
    }
}
