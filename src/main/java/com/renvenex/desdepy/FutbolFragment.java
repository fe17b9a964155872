/*
 * Fetches a JSON array from the URL passed in the fragment arguments and shows it as a list of
 * football standings and fixtures, or as a message panel on failure. loadUrl starts an Ion request
 * unless one is still running, and its callback either shows an error or calls showResults.
 * showResults clears the shared items list, adds section titles, the rows from the "futbol" array
 * and the matches from the "fixture" array, then notifies the adapter. The items list is created
 * in onCreate and wrapped by the adapter built in onCreateView. messageShown, errorCode and
 * errorMessage let a recreated view show the same message again.
 */
package com.renvenex.desdepy;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.NativeBannerAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Random;

public class FutbolFragment extends Fragment implements View.OnClickListener{

    // Atributos
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    /**
     * Used at most once per fixtures pass and then set to null, so a later reload adds no banner
     * unless this field is set again.
     */
    private NativeBannerAd nativeAd;
    private String url;
    /**
     * Read by onCreateView to show the message again, with errorCode and errorMessage, after the
     * view is recreated.
     */
    private boolean messageShown = false;
    private int errorCode = 0;
    private String errorMessage = null;
    private TextView messageText;
    private JsonArray response;
    /**
     * Non-null from the moment a load starts until its callback runs cancelRequest; loadUrl reads
     * it to skip overlapping loads.
     */
    private Future<JsonArray> request;
    private SportsAdapter adapter;
    private ArrayList<ListItem> items;
    /**
     * Passed to Ion through setHandler, so the progress and result callbacks run on the looper of
     * the thread that constructed the fragment.
     */
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        // Reloads on every onResume call. If a request is still running, loadUrl returns without
        // starting another.
        loadUrl(this.url);
        super.onResume();
    }

    /**
     * Called first in the request callback; clearing the field lets the next loadUrl call pass its
     * check for a running request.
     */
    void cancelRequest(){
        if(this.request != null){
            this.request.cancel();
            this.request = null;
        }
    }

    // Adds standing to the items list
    void addStandings(JsonArray dataArray){
        // j counts only rows that were accepted, so firstItem marks the first valid row even if
        // earlier entries were skipped.
        JsonObject dataObject;
        String teamName, teamScore;
        boolean firstItem;

        if(dataArray == null) return;

        // The header is added even when no row passes the checks below, so the list is never empty
        // after this call.
        items.add(new HeaderItem(getString(R.string.puntaje)));

        // Loop through Array
        for (int i = 0, j = 0; i < dataArray.size(); i++){
            // getAsJsonObject throws on an element that is not an object, which ends parsing in
            // showResults.
            if(dataArray.get(i) != null && dataArray.get(i).getAsJsonObject() != null){
                dataObject = dataArray.get(i).getAsJsonObject();
                // A JSON null in club or puntaje makes getAsString throw rather than return null,
                // so parsing ends in showResults.
                if(dataObject.has("club") && dataObject.has("puntaje") && dataObject.get("club").getAsString() != null && dataObject.get("puntaje").getAsString() != null) {
                    teamName = dataObject.get("club").getAsString().trim();
                    teamScore = dataObject.get("puntaje").getAsString().trim();
                    firstItem = (j == 0);

                    items.add(new StandingItem(teamName, teamScore, firstItem));
                    j++;
                }
            }
        }
    }

    // Adds matches to the items list
    void addFixtures(JsonArray dataArray){
        JsonObject dataObject;
        JsonArray matches;
        JsonObject matchObject;
        String date, team1, result1, result2, team2, result;

        if(dataArray == null) return;
        // nextInt(16) gives 0 to 15, so adPosition is 2 to 17, counted in valid matches across all
        // rounds; with fewer valid matches no banner is added.
        int adPosition = new Random().nextInt(16)+2;
        int adsCount = 1;

        // Loop through Array
        for(int i = 0; i < dataArray.size(); i++) {
            if (dataArray.get(i) != null && dataArray.get(i).getAsJsonObject() != null) {
                dataObject = dataArray.get(i).getAsJsonObject();

                //Item: Fecha
                if(dataObject.has("fecha") && dataObject.get("fecha").getAsString()  != null) {
                    items.add(new TextItem(dataObject.get("fecha").getAsString().trim()));
                    Log.d("LISTA", "FechaTit: " + dataObject.get("fecha").getAsString());
                }

                // Item: Matches
                matches = dataObject.getAsJsonArray("encuentros");

                // Matches loop
                for(int k = 0; matches != null && k < matches.size(); k++) {
                    // Non-object entries are skipped here, so one bad entry does not stop the
                    // other matches of the round.
                    if(!matches.get(k).isJsonObject()) continue;
                    matchObject = matches.get(k).getAsJsonObject();

                    if( matchObject.has("fechaJuego") && matchObject.get("fechaJuego").getAsString() != null &&
                            matchObject.has("equipo1") && matchObject.get("equipo1").getAsString() != null &&
                            matchObject.has("resultado1") && matchObject.get("resultado1").getAsString() != null &&
                            matchObject.has("equipo2") && matchObject.get("equipo2").getAsString() != null &&
                            matchObject.has("resultado2") && matchObject.get("resultado2").getAsString() != null ) {

                        // horaJuego is optional; fechaJuego "A" and horaJuego "B" give "A B", and
                        // without horaJuego the date is just "A".
                        date = matchObject.get("fechaJuego").getAsString().trim() + (matchObject.has("horaJuego") && !matchObject.get("horaJuego").isJsonNull() ? " " + matchObject.get("horaJuego").getAsString().trim() : "");
                        team1 = matchObject.get("equipo1").getAsString().trim();
                        result1 = matchObject.get("resultado1").getAsString();
                        result2 = matchObject.get("resultado2").getAsString();
                        team2 = matchObject.get("equipo2").getAsString().trim();

                        // Scores "2" and "1" give "2 - 1"; if either score is empty the row shows
                        // " - ".
                        if(result1.isEmpty() || result2.isEmpty())
                            result = " - ";
                        else result = result1 + " - " + result2;

                        // Ad item
                        if(adPosition == (adsCount++)) {
                            if(nativeAd != null && nativeAd.isAdLoaded()) {
                                items.add(new BannerItem(nativeAd));
                                nativeAd = null;
                            }
                        }

                        Log.d("LISTA", "FechaJuego: " + matchObject.get("fechaJuego").getAsString());
                        Log.d("LISTA", "Equipo1: " + matchObject.get("equipo1").getAsString());
                        Log.d("LISTA", "Resultado1: " + matchObject.get("resultado1").getAsString());
                        Log.d("LISTA", "Equipo2: " + matchObject.get("equipo2").getAsString());
                        Log.d("LISTA", "Resultado2: " + matchObject.get("resultado2").getAsString());
                        Log.d("LISTA", "Resultado Print: " + result);

                        // imagen is optional and passed as null when absent or a JSON null.
                        items.add(new MatchItem(date, matchObject.has("imagen") && !matchObject.get("imagen").isJsonNull() ? matchObject.get("imagen").getAsString().trim() : null, team1, result, team2));
                    }
                }

            }
        }
    }

    // Displays data
    void showResults(JsonArray arr){
        // The first response element is expected to hold the standings section title and the
        // second the fixtures title; with fewer than two elements get throws and the catch leaves
        // what was already added.
        JsonArray standingsArray, matchesArray;
        JsonObject sectionTitleObject;

        // If JSON was loaded, don't display progress bar
        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.INVISIBLE);

        // Clear list
        if(items != null) items.clear();

        // Any exception ends parsing. Items added before it stay, and the refresh and the empty
        // check below still run.
        try{
            // Standings
            if (arr.get(0).getAsJsonObject() != null) {
                sectionTitleObject = arr.get(0).getAsJsonObject();
                addSectionTitle(sectionTitleObject);
                // A missing tituloSeccion makes this line throw after the title check has skipped
                // it, so the standings of that section are not added.
                Log.d("LISTA", "tituloSeccion: " + sectionTitleObject.get("tituloSeccion").getAsString());

                // findArray is given the key and the whole response, not just the element read
                // above.
                standingsArray = AppUtils.findArray("futbol", arr);
                addStandings(standingsArray);
            }

            // Fixtures
            if (arr.get(1).getAsJsonObject() != null) {
                sectionTitleObject = arr.get(1).getAsJsonObject();
                addSectionTitle(sectionTitleObject);
                Log.d("LISTA", "tituloSeccion: " + sectionTitleObject.get("tituloSeccion").getAsString());

                matchesArray = AppUtils.findArray("fixture", arr);
                addFixtures(matchesArray);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // Refresh list
        adapter.notifyDataSetChanged();

        // If No Elements on the List
        if(items.size() == 0) {
            // An empty list is shown as error 1 with the text of error 19 appended after ": ".
            errorCode = 1;
            errorMessage = ": " + AppUtils.getErrorMessage(getActivity(), 19);
            showMessage(true, errorCode, errorMessage);
        }

        // If There's Content to display
        else showContent(false);
    }

    // Adds section title to the list
    void addSectionTitle(JsonObject titleObject){
        String title;

        if(titleObject != null && titleObject.has("tituloSeccion")) {
            title = titleObject.get("tituloSeccion").getAsString();

            if(title != null) {
                items.add(new SectionTitleItem(title));
            }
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
            // contentLayout is the message panel: visible while a message is shown and hidden
            // while the list or the progress bar is shown.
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
                // additionalError is appended to the base text, e.g. the base message followed by
                // ": " and the exception message.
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
            // A missing URL shows error 18 and starts no request.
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
            // The adapter is notified at once so the old rows disappear while the new data loads.
            items.clear(); // Clear list
            adapter.notifyDataSetChanged();
        }

        // Hide content
        if(contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);

        // Make loader visible
        if(progressBar != null) progressBar.setVisibility(View.VISIBLE);

        // noCache makes each reload go to the network.
        this.request = Ion.with(this).load(urlToLoad).
                noCache().
                progress((downloaded, total) -> {
                    if(progressBar != null){
                        if(progressBar.getVisibility() != View.VISIBLE) {
                            // The bar is shown again only while under 100%, e.g. 30 of 200 bytes
                            // gives 15; with total 0 and bytes downloaded the quotient is
                            // infinite, casts to Integer.MAX_VALUE, and the bar is left as is.
                            int progress = (int) ((float) downloaded / (float) total * 100);
                            if (progress < 100) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }).
                setHandler(handler).
                asJsonArray();
        // cancelRequest runs first in both branches, so a retry can start even from inside
        // showMessage or showResults.
        this.request.setCallback((e, result) -> {
                    cancelRequest();
                    if(e != null) {
                        errorCode = 1;
                        // Error 1 with the exception message appended, shown through the same
                        // message panel as the empty-list case.
                        errorMessage = ": " + e.getMessage();
                        showMessage(true, errorCode, errorMessage); // Show error message
                        e.printStackTrace();
                    }
                    else{
                        this.response = result;
                        showResults(result); // Show results, data was loaded
                    }
                }
        );
    }

    public void onClick(View v){
        int id = v.getId();

        // The retry button in the message panel simply repeats the load of the stored URL.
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
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Fútbol");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Servicios");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }

        // Sets url
        if(getArguments() != null) this.url = getArguments().getString("urlServicio", null);

        // Create list
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle savedInstanceState) {
        // Runs before onResume, so the views and the adapter exist when the first loadUrl call
        // clears items and notifies the adapter.
        View layout = inflater.inflate(R.layout.frag_futbol, contenedor, false);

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

        // The adapter wraps the ArrayList built in onCreate, so both refer to the same list.
        adapter = new SportsAdapter(getActivity(), items);
        ((ListView) layout.findViewById(R.id.listaFutbol)).setAdapter(adapter);

        return layout;
    }
}
