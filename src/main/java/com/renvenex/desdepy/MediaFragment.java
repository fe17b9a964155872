package com.renvenex.desdepy;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Sección Medios: listado de radios y canales de TV agrupados por categoría.
 */
public class MediaFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private String listUrl;
    //enlace compartido (deep link) cuyo último segmento es el ident del medio a reproducir
    private Uri urlScheme;
    private boolean autoplayChecked = false;

    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private TextView centerText;
    private ListView listView;

    private MediaAdapter adapter;

    /**
     * The same list for the fragment's life, so the service (setMediaList) sees every reload.
     */
    ArrayList<ListItem> mediaList = new ArrayList<>();

    private Handler handler = new Handler();
    private Future<JsonArray> pendingRequest;

    //estado mostrado en el centro, restaurado al recrear la vista
    private boolean messageShown = false;
    private int errorCode = 0;
    private String errorMessage = null;

    @Override
    public void onResume() {
        loadMedia(listUrl);
        super.onResume();
    }

    void cancelRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    private static String text(JsonObject o, String key) {
        return (o.has(key) && !o.get(key).isJsonNull()) ? o.get(key).getAsString().trim() : null;
    }

    void onMediaLoaded(JsonArray categorias) {
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);

        mediaList.clear(); //limpiar la lista
        int medios = 0;
        try {
            for (int c = 0; c < categorias.size(); c++) {
                JsonObject cat = categorias.get(c).getAsJsonObject();
                String categoria = text(cat, "categoria");
                if (!cat.has("medios") || !cat.get("medios").isJsonArray()) continue;
                JsonArray lista = cat.getAsJsonArray("medios");
                for (int i = 0; i < lista.size(); i++) {
                    JsonObject m = lista.get(i).getAsJsonObject();
                    // La cabecera va antes del primer medio de la categoría
                    if (i == 0) mediaList.add(new MenuHeaderItem(categoria));
                    mediaList.add(new MediaItem(text(m, "ident"), text(m, "nombre"), text(m, "logo"),
                            text(m, "logo_grande"), text(m, "stream"), "tv".equals(text(m, "tipo")),
                            text(m, "grabaciones"), text(m, "whatsapp"), categoria, i == 0));
                    medios++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        adapter.notifyDataSetChanged();

        if (medios == 0) {
            errorCode = 1; errorMessage = ": " + AppUtils.getErrorMessage(getActivity(), 19);
            showState(true, errorCode, errorMessage);
            return;
        }
        showState(false, 0, null);

        // Una sola vez: el medio del enlace compartido o, con AUTOPLAY, el último elegido
        if (urlScheme != null) {
            setPlaybackState(findStation(urlScheme.getLastPathSegment()), true);
            urlScheme = null;
        } else if (!autoplayChecked && getActivity() != null && MediaService.isStopped()
                && AppUtils.getPreferenceBoolean(getActivity(), "AUTOPLAY", false)) {
            String[] ultMedioSel = AppUtils.getPreferenceStringArray(getActivity(), "ULT_MEDIO_SEL");
            if (ultMedioSel.length > 0)
                setPlaybackState(findStation(ultMedioSel[0].replaceFirst("^00", "")), true);
        }
        autoplayChecked = true;
    }

    private int findStation(String ident) {
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) instanceof MediaItem && ident != null && ident.equals(((MediaItem) mediaList.get(i)).id))
                return i;
        }
        return -1;
    }

    /**
     * Marks the row of the station at position; with play, saves it as ULT_MEDIO_SEL and plays it
     * (radio in MediaService, TV in ActiVideo). A position that is not a station does nothing.
     */
    void setPlaybackState(int position, boolean play) {
        if (position < 0 || position >= mediaList.size() || !(mediaList.get(position) instanceof MediaItem)) return;
        MediaItem item = (MediaItem) mediaList.get(position);

        if (listView != null) listView.setItemChecked(position, true);

        FragmentActivity ctx = getActivity();
        if (!play || ctx == null) return;

        AppUtils.savePreferenceStringSet(ctx, "ULT_MEDIO_SEL", Collections.singleton("00" + item.id));

        if (item.isVideo) {
            //Detener el audio antes del video
            if (MediaService.isPlaying()) {
                Intent serviceIntent = new Intent(ctx, MediaService.class);
                serviceIntent.setAction("com.renvenex.desdepy.accionStop");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ctx.startForegroundService(serviceIntent);
                else
                    ctx.startService(serviceIntent);
            }
            Intent intent = new Intent(ctx, ActiVideo.class);
            intent.putExtra("idMedio", item.id);
            intent.putExtra("nombreMedio", item.name);
            intent.putExtra("streamMedio", item.streamUrl);
            AppUtils.startActivitySafely(ctx, intent);
        } else {
            AppUtils.startPlayback(ctx, item.streamUrl, item.name, item.category, item.logoUrl, true, true);
        }
    }

    /**
     * show true shows the center panel, with an error text when error is nonzero. false hides it.
     */
    void showState(final boolean show, int error, String errorMessage) {
        messageShown = show;
        if (show) {
            if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
            if (contentLayout != null) contentLayout.setVisibility(View.VISIBLE);
            if (error != 0 && centerText != null) {
                centerText.setText(AppUtils.getErrorMessage(getActivity(), error) +
                        ((errorMessage != null && !errorMessage.trim().isEmpty()) ? errorMessage : ""));
            }
        } else if (contentLayout != null) {
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    void loadMedia(final String url) {
        if (url == null) {
            errorMessage = null; errorCode = 18;
            showState(true, errorCode, errorMessage);
            return;
        }

        //no reiniciar el proceso si hay uno en progreso
        if ((pendingRequest != null) && (!pendingRequest.isDone()) && (!pendingRequest.isCancelled()))
            return;

        if (contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        pendingRequest = Ion.with(this)
                .load(url)
                .noCache()
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        if ((progressBar != null && progressBar.getVisibility() != View.VISIBLE) &&
                                ((int) ((float) downloaded / total * 100) < 100)) progressBar.setVisibility(View.VISIBLE);
                    }
                })
                .setHandler(handler)
                .asJsonArray();
        pendingRequest.setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray json) {
                cancelRequest();

                if (e != null) {
                    errorCode = 1;
                    errorMessage = ": " + e.getMessage();
                    showState(true, errorCode, errorMessage);
                    e.printStackTrace();
                } else {
                    onMediaLoaded(json);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCentro) loadMedia(listUrl);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setPlaybackState(position, true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null || !(mediaList.get(position) instanceof MediaItem)) return false;
        MediaItem item = (MediaItem) mediaList.get(position);
        AlertFragment.showMenuDialog(getActivity().getSupportFragmentManager(), item.id, item.name, item.logoUrl,
                item.logoLargeUrl, item.streamUrl, item.recordingsUrl, item.isVideo, item.whatsapp);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            listUrl = getArguments().getString("listado_url", null);
            urlScheme = getArguments().getParcelable("url_scheme");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_medios, container, false);

        progressBar = view.findViewById(R.id.ruedaCentro);
        contentLayout = view.findViewById(R.id.contenidoCentro);
        centerText = view.findViewById(R.id.txtCentro);

        final Button retryButton = view.findViewById(R.id.btnCentro);
        retryButton.setOnClickListener(this);

        AppUtils.applyFontToButton(getContext(), getString(R.string.fuente_fina), retryButton);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), centerText);

        if (messageShown) showState(true, errorCode, errorMessage);

        adapter = new MediaAdapter(getActivity(), mediaList);
        listView = view.findViewById(R.id.listaMedios);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        return view;
    }
}
