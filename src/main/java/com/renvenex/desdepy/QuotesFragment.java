/*
 * Fetches a JSON array of exchange-rate quotes from the URL passed in the arguments and shows them
 * in a list, with a progress wheel and a center panel for errors and retry. loadQuotes clears the
 * shared quotes list and starts an Ion request. On completion it either shows an error through
 * showState or hands the result to onQuotesLoaded, which parses the entries through addQuotes and
 * prepends a header row. The quotes list lives from onCreate on and backs an adapter rebuilt in
 * each onCreateView, while messageShown, errorCode and errorMessage let a recreated view restore
 * the center panel. A fetch starts on every resume and on the retry button, but not while one is
 * still in flight.
 */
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

public class QuotesFragment extends Fragment implements View.OnClickListener {

    /**
     * Read once from the urlServicio argument in onCreate; a null value makes loadQuotes show
     * error 18.
     */
    private String serviceUrl;

    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private TextView centerText;

    private ExchangeRateAdapter adapter;

    /**
     * Created in onCreate and kept across view recreation; the adapter reads it, so every change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<ListItem> quotes;

    /**
     * Given to Ion so request callbacks run on this handler's thread, the one that created the
     * fragment.
     */
    private Handler handler = new Handler();

    /**
     * The in-flight request, or null once it completes or is cancelled; loadQuotes checks it to
     * avoid starting a second fetch.
     */
    private Future<JsonArray> pendingRequest;

    @Override
    public void onResume() {
        // Refetches on every resume, but the guard in loadQuotes ignores the call while a request
        // is still running.
        loadQuotes(serviceUrl);
        super.onResume();
    }

    /**
     * Also called from the completion callback, so the field is null once a result has been
     * handled.
     */
    void cancelRequest() {
        if(pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Skips entries missing dia, compra or venta and trims each field; only the first kept entry
     * gets true as its last argument. For [{dia,compra,venta}, {dia}, {dia,compra,venta,logo}] two
     * items are added, flagged true then false, and the first has a null logo.
     */
    void addQuotes(JsonArray jsonCotizaciones) {
        if(jsonCotizaciones == null) return;

        int agregadas = 0;
        String dia = null, compra = null, venta = null, logo = null;

        for(int i=0; i < jsonCotizaciones.size(); i++) {

            if(jsonCotizaciones.get(i) != null && jsonCotizaciones.get(i).getAsJsonObject() != null) {

                final JsonObject objetoJson = jsonCotizaciones.get(i).getAsJsonObject();
                // Reset for each entry so a field from an earlier element can't carry over into
                // this one.
                dia = compra = venta = logo = null;

                if(objetoJson.has("dia") && objetoJson.get("dia").getAsString() != null)
                    dia = objetoJson.get("dia").getAsString().trim();
                if(objetoJson.has("compra") && objetoJson.get("compra").getAsString() != null)
                    compra = objetoJson.get("compra").getAsString().trim();
                if (objetoJson.has("venta") && objetoJson.get("venta").getAsString() != null)
                    venta = objetoJson.get("venta").getAsString().trim();

                if(dia != null && compra != null && venta != null) {
                    if(objetoJson.has("logo") && objetoJson.get("logo").getAsString() != null)
                        logo = objetoJson.get("logo").getAsString().trim();

                    quotes.add(new ExchangeRateItem(logo, dia, compra, venta, agregadas == 0));

                    agregadas++;
                }
            }
        }
    }

    void onQuotesLoaded(JsonArray jsonArray) {

        if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.INVISIBLE);

        // Cleared before parsing so the list holds only this response.
        if(quotes != null) quotes.clear(); //limpiar la lista

        try {
            // The quotes come from the cotizaciones array inside the response. A
            // NullPointerException while finding or parsing it is caught, and an empty result then
            // falls to the error branch.
            JsonArray array = AppUtils.findArray("cotizaciones", jsonArray);
            addQuotes(array);
        }
        catch (NullPointerException nullException) {
            nullException.printStackTrace();
        }

        // With no usable entries, the panel shows code 1 with the text for code 19 appended after
        // a colon.
        if(quotes.size() == 0) {
            errorCode = 1; errorMessage = ": " + AppUtils.getErrorMessage(getActivity(), 19);
            showState(true, errorCode, errorMessage);
        }
        else {
            // The header row with the buy and sell labels goes at index 0, and only when at least
            // one quote exists.
            quotes.add(0, new PairItem(getString(R.string.compra), getString(R.string.venta)));

            adapter.notifyDataSetChanged();

            // Hides the center panel; the progress wheel was already hidden at the top of this
            // method.
            showContent(false);
        }
    }

    void showContent(final boolean show) {
        showState(show, 0, null);
    }

    //estado mostrado en el centro, restaurado al recrear la vista
    private boolean messageShown = false;
    private int errorCode = 0;
    private String errorMessage = null;

    /**
     * show true shows the center panel, with an error text when error is nonzero. false hides
     * the panel. An error of 0 keeps whatever text the panel already has.
     */
    void showState(final boolean show, int error, String errorMessage) {

        if(show) {

            messageShown = true;

            if((progressBar != null) && (progressBar.getVisibility() == View.VISIBLE))
                progressBar.setVisibility(View.INVISIBLE);
            
            if((contentLayout != null) && (contentLayout.getVisibility() == View.INVISIBLE))
                contentLayout.setVisibility(View.VISIBLE);
                
            // The text is the message for the code plus the suffix, and a blank suffix is dropped:
            // code 1 with ": x" gives that code's message followed by ": x".
            if(error != 0) {
                String centerTextString = AppUtils.getErrorMessage(getActivity(), error) +
                        ((errorMessage != null && !errorMessage.trim().isEmpty()) ? errorMessage : "");

                if(centerText != null) centerText.setText(centerTextString);
            }
        }
        else {
            messageShown = false;
            
            if((contentLayout != null) && (contentLayout.getVisibility() == View.VISIBLE))
                contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For a non-null URL, clears the list, hides the panel, shows the progress wheel and starts a
     * fresh request that skips the cache.
     */
    void loadQuotes(final String url) {
        if(url == null) {
            errorMessage = null; errorCode = 18;
            showState(true, errorCode, errorMessage);
            return;
        }

        //no reiniciar el proceso si hay uno en progreso
        if( (pendingRequest != null) && (!pendingRequest.isDone()) && (!pendingRequest.isCancelled()) )
            return;

        if(quotes != null) {
            quotes.clear();
            adapter.notifyDataSetChanged();
        }

        if((contentLayout != null))
            contentLayout.setVisibility(View.INVISIBLE);

        if((progressBar != null))
            progressBar.setVisibility(View.VISIBLE);

        //iniciar el request asíncrono

        pendingRequest = Ion.with(this).load(url)
                .noCache()
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Shows the wheel again if it was hidden below 100 percent: 512 of 2048
                        // bytes gives 25 and shows it. With a total of 0 the float division gives
                        // infinity, which casts to Integer.MAX_VALUE and leaves the wheel alone.
                        if((progressBar != null && progressBar.getVisibility() != View.VISIBLE) &&
                                ((int) ((float) downloaded / total * 100) < 100)) progressBar.setVisibility(View.VISIBLE);
                    }
                })
                .setHandler(handler)
                .asJsonArray();
        pendingRequest.setCallback(new FutureCallback<JsonArray>() {
                    @Override
                    public void onCompleted(Exception e, JsonArray jsonCotizaciones) {

                        //cancelar el request para no obtener doble execución
                        cancelRequest();

                        // On failure the panel shows code 1 with the exception message after a
                        // colon; the list stays empty, since it was cleared when the fetch
                        // started.
                        if (e != null) {
                            errorCode = 1;

                            errorMessage = ": " + e.getMessage();
                            showState(true, errorCode, errorMessage);
                            e.printStackTrace();
                        } else {
                            onQuotesLoaded(jsonCotizaciones);
                        }
                    }
                });
    }

    /**
     * The center panel's retry button reruns the fetch with the same URL.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnCentro) loadQuotes(serviceUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!getResources().getBoolean(R.bool.modoPrueba)) {
            if(getContext() != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
                Bundle params = new Bundle();

                params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Cotizaciones");
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Servicios");

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
            }
        }

        // Without arguments the URL stays null.
        if(getArguments() != null) serviceUrl = getArguments().getString("urlServicio", null);

        // Created here rather than in onCreateView so the data outlives each view.
        quotes = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.frag_cotizaciones, container, false);

            progressBar = view.findViewById(R.id.ruedaCentro);
            contentLayout = view.findViewById(R.id.contenidoCentro);
            centerText = view.findViewById(R.id.txtCentro);

            final Button retryButton = view.findViewById(R.id.btnCentro);
            retryButton.setOnClickListener(this);

            AppUtils.applyFontToButton(getContext(), getString(R.string.fuente_fina), retryButton);
            AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), centerText);

            // Restores an error panel that was shown before the view was recreated, using the
            // saved code and message.
            if(messageShown) showState(true, errorCode, errorMessage);

        // Each new view gets a new adapter wrapping the same quotes list.
        adapter = new ExchangeRateAdapter(getActivity(), quotes);
        final ListView list = view.findViewById(R.id.listaCotizaciones);
        list.setAdapter(adapter);

        return view;
    }
}
