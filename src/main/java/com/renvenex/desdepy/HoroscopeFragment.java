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
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Lists horoscope entries from the service URL, with the same load, message and retry flow as
 * FutbolFragment.
 */
public class HoroscopeFragment extends Fragment implements View.OnClickListener {

    // Atributos
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private String url;
    private boolean messageShown = false;
    private int errorCode = 0;
    private String errorMessage = null;
    private TextView messageText;
    private Future<JsonArray> request;
    private HoroscopeAdapter adapter;
    private ArrayList<ListItem> items;
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        // Reloads on every onResume call. loadUrl returns early while a request is still running.
        loadUrl(this.url);
        super.onResume();
    }

    void cancelRequest(){
        if(this.request != null){
            this.request.cancel();
            this.request = null;
        }
    }


    // Adds horoscopes to the items list
    void addHoroscopes(JsonArray dataArray){
        JsonObject dataObject;
        String zodiacSign = null, detail = null, date = null, image = null;

        if(dataArray == null) return;

        // Loop through Array
        for (int i = 0; i < dataArray.size(); i++){
            if(dataArray.get(i) != null && dataArray.get(i).getAsJsonObject() != null){
                dataObject = dataArray.get(i).getAsJsonObject();
                zodiacSign = detail = date = image = null;
                // An entry is added only when it has both a sign and a detail.
                if(dataObject.has("signo") && dataObject.get("signo").getAsString() != null) {
                    zodiacSign = dataObject.get("signo").getAsString().trim();
                }
                if(dataObject.has("detalle") && dataObject.get("detalle").getAsString() != null) {
                    detail = dataObject.get("detalle").getAsString().trim();
                }
                if(zodiacSign != null && detail != null ){
                    if(dataObject.has("fecha") && dataObject.get("fecha").getAsString() != null) {
                        // The date is lowercased; the other fields are only trimmed.
                        date = dataObject.get("fecha").getAsString().trim().toLowerCase();
                    }
                    if(dataObject.has("imagen") && dataObject.get("imagen").getAsString() != null) {
                        image = dataObject.get("imagen").getAsString().trim();
                    }
                    items.add(new HoroscopeItem(zodiacSign, detail, date, image));
                }
            }
        }
    }

    // Displays data
    void showResults(JsonArray arr){
        JsonArray horoscopesArray;

        // If JSON was loaded, don't display progress bar
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.INVISIBLE);

        // Clear list
        if(items != null) items.clear();

        try{
            horoscopesArray = AppUtils.findArray("horoscopo", arr);
            addHoroscopes(horoscopesArray);
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        // If No Elements on the List
        if(items.size() == 0) {
            errorCode = 1;
            errorMessage = ": " + AppUtils.getErrorMessage(getActivity(), 19);
            showMessage(true, errorCode, errorMessage);
        }

        // If There's Content to display
        else {
            // Notifies only when there is content; the empty case shows the message instead.
            adapter.notifyDataSetChanged();
            showContent(false);
        }
    }

    // Shows content (not message)
    void showContent(boolean show){
        // Hide message, ignoring error codes
        showMessage(show, 0, null);
    }

    // Shows message
    void showMessage(boolean show, int error, String additionalError){
        // Show message
        if(show) {
            messageShown = true;
            if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if(contentLayout != null && contentLayout.getVisibility() == View.INVISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            // Error message
            if(error != 0){
                String message = AppUtils.getErrorMessage(getActivity(), error);
                if(additionalError != null && !additionalError.trim().isEmpty()) message += additionalError;
                if(messageText != null) messageText.setText(message);
            }

        }

        // If message is visible, hide message
        else {
            messageShown = false;
            if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Carga la página que se le pasa como Argumento
    void loadUrl(String urlToLoad){

        // Si no se especificó la url del servidor
        if(urlToLoad == null){
            errorCode = 18; // Url de servidor no encontrada
            errorMessage = null;
            showMessage(true, errorCode, errorMessage);
            return;
        }

        // If a request is already happening, return;
        if(this.request != null && !this.request.isDone() && !this.request.isCancelled()){
            return;
        }

        // If responses are currently being displayed
        if(items != null) {
            items.clear(); // Clear list
            adapter.notifyDataSetChanged();
        }

        // Hide content
        if(contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);

        // Make loader visible
        if(progressBar != null) progressBar.setVisibility(View.VISIBLE);

        this.request = Ion.with(this).load(urlToLoad).
                noCache().
                progress((downloaded, total) -> {
                    if(progressBar != null) {
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            // 300 of 1200 bytes gives 25. The loader is shown again only below
                            // 100.
                            int progress = (int) ((float) downloaded / (float) total * 100);
                            if (progress < 100) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }).
                setHandler(handler).
                asJsonArray();
        this.request.setCallback((e, result) -> {
                    // Cleared first so the retry button can start a fresh request.
                    cancelRequest();
                    if(e != null) {
                        errorCode = 1;
                        errorMessage = ": " + e.getMessage();
                        showMessage(true, errorCode, errorMessage); // Show error message
                        e.printStackTrace();
                    }
                    else showResults(result); // Show results, data was loaded
                }
        );
    }

    public void onClick(View v){
        int id = v.getId();

        if(id == R.id.btnCentro){
            loadUrl(this.url);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase Analytics (Services will be considered items in this classification)
        if(!getResources().getBoolean(R.bool.modoPrueba) && getContext() != null){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Horóscopo");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Servicios");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        // Sets url
        if(getArguments() != null) this.url = getArguments().getString("urlServicio", null);

        // Create list
        items = new ArrayList<>();
        // Made in onCreate so loadUrl can notify before the view exists. onCreateView replaces it with
        // one over the same list.
        adapter = new HoroscopeAdapter(getActivity(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frag_horoscopo, contenedor, false);

        // Get Layout Elements
        progressBar = layout.findViewById(R.id.ruedaCentro);
        contentLayout = layout.findViewById(R.id.contenidoCentro);
        messageText = layout.findViewById(R.id.txtCentro);
        Button reintentar = layout.findViewById(R.id.btnCentro);

        // Reintentar Button (Set Click Listener)
        reintentar.setOnClickListener(this);

        // Set Fonts to Components
        String typefaceCamino = getString(R.string.fuente_fina);
        AppUtils.applyFontToButton(getContext(), typefaceCamino, reintentar);
        AppUtils.applyFontToTextView(getContext(), typefaceCamino, messageText);

        // If any message is being shown, show it again
        if(messageShown) {
            showMessage(true, errorCode, errorMessage);
        }

        // The new adapter shares items, so entries loaded earlier appear again.
        adapter = new HoroscopeAdapter(getActivity(), items);
        ((ListView) layout.findViewById(R.id.listaHoroscopo)).setAdapter(adapter);

        return layout;
    }
}
