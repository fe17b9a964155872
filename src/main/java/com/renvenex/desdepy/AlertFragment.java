/*
 * Shows the app's one popup dialog in one of three forms, picked by the CONTENIDO_ALERTA argument:
 * a message with an optional title, loader and close button; a menu list for one idMedio; or a
 * WebView filled from a raw resource or a remote URL. The static show methods replace any dialog
 * under one shared tag and call a factory method. That factory packs the options into the
 * arguments Bundle, and onCreateDialog reads it to build an AlertDialog from one inflated layout.
 * The menu form keeps its rows in menuItems so onItemClick can map a tapped position back to a row
 * and open the matching screen. The WebView form loads its HTML on an AsyncTask, which onDestroy
 * cancels.
 */
package com.renvenex.desdepy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as its own list click listener: the MENU_LISTA branch of onCreateDialog registers this
 * instance on the menu ListView.
 */
public class AlertFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled only in the MENU_LISTA branch and handed to the adapter as is, so a ListView position
     * is also an index into this list.
     */
    private ArrayList<ListItem> menuItems;
    /**
     * Starts empty and is overwritten from keyPath in the WEBVIEW branch, which may leave it null.
     * Null and empty are treated alike: the bundled raw resource is shown.
     */
    private String path = "";
    /**
     * Null when getContext() was null in onCreateDialog. The WhatsApp branch then skips the
     * analytics event.
     */
    private FirebaseAnalytics analytics;
    /**
     * Set only in the recordings branch, from AdStore.getAd(), which may return null.
     */
    private InterstitialAd interstitialAd;
    private WebView webView;
    /**
     * The WebView's own loader. It is assigned in the WEBVIEW branch before loadWebContent runs,
     * because onPreExecute and onPostExecute use it.
     */
    private ProgressBar progressBar;
    /**
     * Kept so onDestroy can cancel a load that is still running. onPostExecute sets it back to
     * null.
     */
    private AsyncTask<Void, Void, String> loadTask;

    /**
     * The fragment framework re-creates dialogs through this no-argument constructor, so every
     * option must travel in the arguments Bundle, as the new* factories do.
     */
    public AlertFragment() {
    }

    /**
     * Builds the HTML off the main thread and shows it on the main thread. Source order: no path
     * means the raw resource; a path that passes the URL check means that URL's stream; any other
     * path, or a URL that fails to open, means the fallback message below.
     */
    private void loadWebContent() {
        loadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The TEMA preference, default false, selects the dark variant of the raw
                // resource. This stream is opened even when a path later replaces it.
                InputStream inputStream = getActivity().getResources().openRawResource(
                        AppUtils.getPreferenceBoolean(getContext(), "TEMA", false)? R.raw.licencias_oscuro: R.raw.licencias);
                // Fallback page: AppUtils.getErrorMessage for code 10, wrapped in a small styled
                // body. It is returned only when the path cannot be used.
                String html = "<html><body style=\"margin: 0; padding: 12px 25px 0px 25px; color: #888888; " +
                        "font-family: sans-serif; font-size: 13px\"><p style=\"margin:0\">" +
                        AppUtils.getErrorMessage(getActivity(), 10) +
                        "</p></body></html>";

                // Si se especificó una ruta para el contenido local/externo
                if (path != null && !path.isEmpty()) {
                    // The raw stream is closed first because, from here, it is either replaced by
                    // the URL stream or abandoned for the fallback.
                    try { inputStream.close(); } catch (IOException ignored) { }
                    // Si se especificó una url válida, la cargamos
                    if (AppUtils.matchesInputType(path, ContactType.url)) {
                        try {
                            // Any failure to parse or open the URL, not only an IOException, is
                            // caught and yields the fallback page.
                            inputStream = new URL(path).openStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return html;
                        }
                    } else {
                        return html;
                    }
                }

                // Leemos el contenido del recurso configurado
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                // Closing the reader also closes whichever stream it wraps, raw or remote.
                try (br) {
                    while ((line = br.readLine()) != null) {
                        strBuilder.append(line);
                        // readLine strips line endings, so one newline is put back after each
                        // line. Three lines a, b, c give "a\nb\nc\n".
                        strBuilder.append("\n");
                    }
                } catch (IOException e) {
                    // A read error is only logged, and whatever was read so far is returned. An
                    // error on the first line therefore gives an empty page, not the fallback.
                    e.printStackTrace();
                }
                html = strBuilder.toString();
                return html;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A result that arrives after cancellation, or while getActivity() returns null, is
                // dropped and the views are left as they are.
                if (getActivity() == null || isCancelled()) return;

                progressBar.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                // The result is loaded as an in-memory string with no base URL, so it is not
                // fetched again by the WebView.
                webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                // Cleared so the cancel in onDestroy has nothing left to do once the content is shown.
                loadTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so only the loader shows until
                // the result arrives.
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Titled message dialog. Any fragment already under the shared tag is passed to ft.remove in
     * the same transaction that shows the new one.
     */
    public static void showMessageDialog(FragmentManager fragmentManager, int title,
                                  int message, boolean loader, boolean showBtn, boolean cancelable) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        if (prev != null) {
            ft.remove(prev);
        }
        // The new dialog joins the back stack in the same transaction that removes the previous
        // one, so a back press pops both changes together.
        ft.addToBackStack(null);

        // Creamos y mostramos el diálogo
        DialogFragment newFragment = AlertFragment.newMessage(title, message, loader, showBtn, cancelable);
        try {
            // show commits the transaction. Anything it throws is only logged.
            newFragment.show(ft, "com.renvenex.desdepy.FragPopUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showMessageDialog, except newTextMessage stores no title. keyIntTitulo then
     * reads as 0 and the title row stays hidden.
     */
    public static void showTextDialog(FragmentManager fragmentManager, int message,
                                  boolean loader, boolean showBtn, boolean cancelable) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Creamos y mostramos el diálogo
        DialogFragment newFragment = AlertFragment.newTextMessage(message, loader, showBtn, cancelable);
        try {
            newFragment.show(ft, "com.renvenex.desdepy.FragPopUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the contact menu for one idMedio. No title, message or close-button keys are stored,
     * so onCreateDialog shows just the list, and the dialog stays cancelable by default.
     */
    public static void showMenuDialog(FragmentManager fragmentManager, String idMedio, String mediaName, String urlLogo,
                               String largeLogoUrl, String stream, String grabURL, boolean isVideoFlow, String whatsappNumber) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Creamos y mostramos el diálogo
        DialogFragment newFragment = AlertFragment.newMenu(idMedio, mediaName, urlLogo,
            largeLogoUrl, stream, grabURL,isVideoFlow, whatsappNumber);
        try {
            newFragment.show(ft, "com.renvenex.desdepy.FragPopUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No loader or cancelable flags are passed. onCreateDialog then reads keyLoader as false and
     * keyCancelable as true.
     */
    public static void showWebViewDialog(FragmentManager fragmentManager, int titulo,
                                  String path, boolean showBtn) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Creamos y mostramos el diálogo
        DialogFragment newFragment = AlertFragment.newWebView(titulo, path, showBtn);
        try {
            newFragment.show(ft, "com.renvenex.desdepy.FragPopUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each factory tags the Bundle with a CONTENIDO_ALERTA value. onCreateDialog switches on that
     * value to pick the branch. This one sets all five message options explicitly.
     */
    public static AlertFragment newMessage(int title, int message,
                                      boolean loader, boolean showBtn, boolean cancelable) {
        AlertFragment f = new AlertFragment();

        Bundle args = new Bundle();
        args.putString("CONTENIDO_ALERTA", "MENSAJE");
        args.putInt("keyIntTitulo", title);
        args.putInt("keyIntTexto", message);
        args.putBoolean("keyLoader", loader);
        args.putBoolean("keyMostrarBotonCerrar", showBtn);
        args.putBoolean("keyCancelable", cancelable);

        f.setArguments(args);
        return f;
    }

    /**
     * keyCancelable is left out, so the WebView dialog is always cancelable; keyIntTexto is left
     * out, so no text block appears over the page.
     */
    public static AlertFragment newWebView(int title, String path, boolean showBtn) {
        AlertFragment f = new AlertFragment();

        Bundle args = new Bundle();
        args.putString("CONTENIDO_ALERTA", "WEBVIEW");
        args.putInt("keyIntTitulo", title);
        args.putString("keyPath", path);
        args.putBoolean("keyMostrarBotonCerrar", showBtn);

        f.setArguments(args);
        return f;
    }

    /**
     * Uses the MENSAJE branch like newMessage. Because keyIntTitulo is left out, the title reads
     * as 0 and is hidden.
     */
    public static AlertFragment newTextMessage(int message,
                                          boolean loader, boolean showBtn, boolean cancelable) {
        AlertFragment f = new AlertFragment();

        Bundle args = new Bundle();
        args.putString("CONTENIDO_ALERTA", "MENSAJE");
        args.putInt("keyIntTexto", message);
        args.putBoolean("keyLoader", loader);
        args.putBoolean("keyMostrarBotonCerrar", showBtn);
        args.putBoolean("keyCancelable", cancelable);

        f.setArguments(args);
        return f;
    }

    /**
     * Only the menu keys are stored. The whatsappNumber string is kept as given, and
     * onCreateDialog decides from it whether the WhatsApp row is added.
     */
    public static AlertFragment newMenu(String idMedio, String mediaName, String urlLogo, String largeLogoUrl,
                                         String stream, String grabURL, boolean isVideoFlow, String whatsappNumber) {
        AlertFragment f = new AlertFragment();

        Bundle args = new Bundle();
        args.putString("CONTENIDO_ALERTA", "MENU_LISTA");
        args.putString("keyStrIdMedio", idMedio);
        args.putString("keyStrNombreMedio", mediaName);
        args.putString("keyStrLogoMedio", urlLogo);
        args.putString("keyStrLogoGrandeMedio", largeLogoUrl);
        args.putString("keyStrStream", stream);
        args.putString("keyStrGrabURL", grabURL);
        args.putBoolean("keyBoolVideo", isVideoFlow);
        args.putString("keyWhatsapp", whatsappNumber);

        f.setArguments(args);
        return f;
    }

    /**
     * Does nothing when no fragment is registered under the shared tag. Errors from dismiss are only
     * logged.
     */
    public static void dismissDialog(FragmentManager fragmentManager) {
        Fragment prev = fragmentManager.findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        if (prev != null) {
            // The cast holds for fragments placed under this tag by the show methods, which always
            // register AlertFragment instances.
            DialogFragment df = (DialogFragment) prev;
            try {
                df.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt doInBackground. AsyncTask does not call onPostExecute for a
        // cancelled task, and onPostExecute also checks isCancelled.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    /**
     * Builds the AlertDialog around one layout: each branch reveals only its own views, then the
     * shared title, text, loader, close-button and cancelable options apply. The cancelable flag
     * is applied only when the Bundle has a CONTENIDO_ALERTA value.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is the builder's context. When it is null, getDialog()'s dialog is
        // returned without any of the arguments applied.
        if (getActivity() == null)
            return getDialog();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Instanciamos el diálogo utilizando su layout personalizado
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_alerta, null);

        // Usamos el layout inflado como vista del diálogo
        builder.setView(dialogView);

        // Fetched on each dialog creation and used later by the WhatsApp row click.
        if (getContext() != null) {
            analytics = FirebaseAnalytics.getInstance(getContext());
        }

        final Bundle args = getArguments();
        if (args != null) {
            if (args.getString("CONTENIDO_ALERTA", null) != null) {
                // An unknown CONTENIDO_ALERTA value matches no case. It still gets the shared
                // title and text options below.
                switch (Objects.requireNonNull(args.getString("CONTENIDO_ALERTA", null))) {
                    case "MENU_LISTA":
                        {
                        final String idMedio = args.getString("keyStrIdMedio", null);
                        final String nombreMedio = args.getString("keyStrNombreMedio", null);
                        final String logoChico = args.getString("keyStrLogoMedio", null);
                        final String logoGrande = args.getString("keyStrLogoGrandeMedio", null);
                        final String stream = args.getString("keyStrStream", null);
                        final String grabURL = args.getString("keyStrGrabURL", null);
                        final String whatsappNumber = args.getString("keyWhatsapp", null);
                        final boolean isVideoFlow = args.getBoolean("keyBoolVideo", false);

                        // Obtenemos la referencia al ListView
                        final ListView listView = dialogView.findViewById(R.id.lista_menu);

                        // Rows are added in a fixed order: header at 0, message at 1, then
                        // WhatsApp if present, then recordings last. With whatsappNumber "null"
                        // and a valid grabURL, the list is header, message, recordings, so a tap
                        // at position 2 opens recordings.
                        menuItems = new ArrayList<>();

                        // Agregamos el header de la lista
                        menuItems.add(new MenuSectionItem(nombreMedio));

                        // Agregamos los ítems del menú, especificando en cada ítem el texto a mostrar y el modo de contacto
                        ListItem messageItem = new MediaMenuItem(idMedio, nombreMedio,
                                logoChico, logoGrande, stream, grabURL,
                                getString(R.string.menu_enviar_mensajes), "mensaje", whatsappNumber);
                        // The message row is always present. Every row carries the same media data
                        // and differs only in label and mode string.
                        menuItems.add(messageItem);

                        // A null reference and the literal text null, in any letter case, both
                        // mean there is no WhatsApp number, so no row is added.
                        if (whatsappNumber != null && !whatsappNumber.equalsIgnoreCase("null")) {
                            ListItem whatsappItem = new MediaMenuItem(idMedio, nombreMedio,
                                    logoChico, logoGrande, stream, grabURL,
                                    getString(R.string.menu_enviar_mensajes_whatsapp),
                                    "mensaje_whatsapp", whatsappNumber);
                            menuItems.add(whatsappItem);
                        }

                        // The recordings row needs a grabURL that passes the URL check.
                        // isVideoFlow only changes its label between watching and listening; the
                        // mode stays grabaciones.
                        if (grabURL != null && AppUtils.matchesInputType(grabURL, ContactType.url)) {
                            ListItem recordingsItem;
                            if (isVideoFlow) {
                                recordingsItem = new MediaMenuItem(idMedio, nombreMedio, logoChico, logoGrande,
                                    stream, grabURL,
                                    getString(R.string.menu_ver_grabados), "grabaciones", whatsappNumber);
                            } else {
                                recordingsItem = new MediaMenuItem(idMedio, nombreMedio, logoChico, logoGrande,
                                    stream, grabURL,
                                    getString(R.string.menu_escuchar_grabados), "grabaciones", whatsappNumber);
                            }
                            menuItems.add(recordingsItem);
                        }

                        // Escuchamos por clicks en cada uno de los ítems de la lista
                        listView.setOnItemClickListener(this);
                        // Single choice mode lets the list mark one tapped row.
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                        // Creamos un adaptador con los datos que serán cargados en la lista
                        final ListAdapter adapter = new MenuListAdapter(getContext(), menuItems);

                        // Seteamos el adaptador pasado al ListView
                        listView.setAdapter(adapter);
                        // The list does not act as a scroll container, so the dialog is not
                        // resized around it.
                        listView.setScrollContainer(false);

                        // The list is made visible only in this branch, so the other forms never
                        // show it.
                        listView.setVisibility(View.VISIBLE);
                        break;
                    }
                    // The message form uses only the shared options applied after the switch.
                    case "MENSAJE":
                        // Nada que definir.
                        break;
                    case "WEBVIEW":
                        // Read before loadWebContent, because doInBackground reads the path field
                        // on its worker thread.
                        path = args.getString("keyPath", null);
                        RelativeLayout contenedor = dialogView.findViewById(R.id.contenedor_webview_alerta);
                        webView = dialogView.findViewById(R.id.webview_alerta);
                        progressBar = dialogView.findViewById(R.id.loader_webview_alerta);

                        // Mostramos el contenedor del WebView
                        contenedor.setVisibility(View.VISIBLE);

                        // Must come after webView and progressBar are assigned, since the task's
                        // main-thread callbacks use both fields.
                        loadWebContent();
                        break;
                }

                // Configuramos el diálogo con las opciones recibidas
                int title = args.getInt("keyIntTitulo", 0);
                // 0 means no resource: the text block stays hidden. 0 for title likewise hides the
                // title and its divider.
                int message = args.getInt("keyIntTexto", 0);
                // Cancelable defaults to true when no flag was stored, as with the menu and
                // WebView factories.
                boolean cancelable = args.getBoolean("keyCancelable", true);
                boolean openCloseButton = args.getBoolean("keyMostrarBotonCerrar", false);
                boolean loader = args.getBoolean("keyLoader", false);

                if (title != 0) {
                    // Obtenemos las referencias de los TextView para configurar el diálogo
                    TextView tvTitle = dialogView.findViewById(R.id.titulo_alerta);
                    View divisor = dialogView.findViewById(R.id.divisor);
                    // Each step runs in order. If one throws, the rest are skipped, so the title
                    // or divider may stay hidden, and the error is only logged.
                    try {
                        tvTitle.setText(AppUtils.getErrorMessage(getContext(), title));
                        tvTitle.setVisibility(View.VISIBLE);
                        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_negrita), tvTitle);
                        divisor.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The container is shown before the text is set, so if the lookup fails the block
                // still appears, with the unavailable text as a fallback.
                if (message != 0) {
                    dialogView.findViewById(R.id.contenedor_texto_alerta).setVisibility(View.VISIBLE);
                    TextView tvMessage = dialogView.findViewById(R.id.texto_alerta);
                    AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), tvMessage);
                    try {
                        tvMessage.setText(AppUtils.getErrorMessage(getActivity(), message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvMessage.setText(R.string.nodisponible_txt);
                    }
                }

                if (loader) {
                    // This local variable is the general loader_alerta view. It is separate from
                    // the WebView loader held in the progressBar field.
                    ProgressBar progressBar = dialogView.findViewById(R.id.loader_alerta);
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Mostramos el botón cerrar
                if (openCloseButton) {
                    // The close button is the dialog's negative button. onShow later applies the
                    // thin font to it.
                    builder.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                }

                // Cancelable is set on the fragment, not the builder, because DialogFragment
                // applies its own flag to the dialog it shows.
                setCancelable(cancelable);
            }
        }

        // Creamos un AlertDialog y lo devolvemos
        final AlertDialog dialog = builder.create();

        // Buttons exist only once the dialog is shown, so their fonts are applied here. Any button
        // that was never configured returns null and is skipped.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Returns early when the fragment is no longer attached, because the font setup
                // needs the activity as its context.
                if (dialog == null || getActivity() == null) return;

                Button btnNegativo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btnNegativo != null) {
                    AppUtils.applyFontToButton(getActivity(), getString(R.string.fuente_fina), btnNegativo);
                }
                Button btnPositivo = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btnPositivo != null) {
                    AppUtils.applyFontToButton(getActivity(), getString(R.string.fuente_fina), btnPositivo);
                }
                Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (btnNeutral != null) {
                    AppUtils.applyFontToButton(getActivity(), getString(R.string.fuente_fina), btnNeutral);
                }
            }
        });

        return dialog;
    }

    /**
     * Runs when a menu row is tapped. The position indexes menuItems directly; rows of type 0,
     * such as the MenuSectionItem header, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast comes before the type check, so the row at position must already be a
        // MediaMenuItem when this line runs.
        final MediaMenuItem item = (MediaMenuItem) menuItems.get(position);
        // El encabezado de la lista no responde a clicks
        if (item.getType() != 0) {
            final String returnUrl;
            final Intent contactIntent;
            final Intent whatsappIntent;
            // Each branch calls dismiss first. Its errors are logged so navigation still proceeds.
            switch (item.modo) {
                case "mensaje":
                    // Ocultamos este popup antes de continuar
                    try {
                        // The popup is dismissed before navigating, and a failure here is only
                        // logged.
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ir hacia la ActiContacto con los extras del contacto
                    contactIntent = new Intent(getContext(), ActiContacto.class);
                    contactIntent.putExtra("idMedio", item.idMedio);
                    contactIntent.putExtra("nombreMedio", item.nombreMedio);
                    // The error toast appears only when the start fails. A null getContext() skips both
                    // the start and the toast.
                    if (getContext() != null && !AppUtils.startActivitySafely(getContext(), contactIntent)) {
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                    if (getActivity() != null) {
                        // overridePendingTransition is called right after the start, as Android
                        // requires. ANIMACIONES, default true, chooses between the slide
                        // animations and no transition at all.
                        if (AppUtils.getPreferenceBoolean(getContext(), "ANIMACIONES", true)) {
                            getActivity().overridePendingTransition(R.anim.acti_desde_derecha, R.anim.acti_hacia_izquierda);
                        } else {
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }
                    break;
                case "mensaje_whatsapp":
                    // The analytics event and dismiss share one try, so an error while logging the
                    // event also skips the dismiss. Either way, the WhatsApp step below still
                    // runs.
                    try {
                        if (analytics != null) {
                            // Registramos el evento en Firebase Analytics
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", item.idMedio);
                            bundle.putString("item_name", item.nombreMedio);
                            bundle.putString("item_category", "WhatsApp " + item.idMedio);
                            analytics.logEvent("view_item", bundle);
                        }

                        // Ocultamos este popup antes de continuar
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Builds a chat link from the number after removing plus signs, spaces and
                        // hyphens, with preset message text; for example, +12 345-678 becomes
                        // 12345678. The literal text null skips the link but keeps the transition
                        // override.
                        if (!item.whatsapp.equalsIgnoreCase("null")) {
                            // Creamos el intent para abrir la app Whatsapp con el mensaje previamente escrito
                            returnUrl = "https://wa.me/" + item.whatsapp.replaceAll("\\+", "").replaceAll(" ", "").replaceAll("-", "") + "?text=Vía DesdePy: ";
                            whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                            // Starts through the fragment. If no app can handle the link, the
                            // thrown exception lands in the catch below and shows the WhatsApp
                            // error toast.
                            startActivity(whatsappIntent);
                        }

                        if (getActivity() != null) {
                            if (AppUtils.getPreferenceBoolean(getContext(), "ANIMACIONES", true)) {
                                getActivity().overridePendingTransition(R.anim.acti_desde_derecha, R.anim.acti_hacia_izquierda);
                            } else {
                                getActivity().overridePendingTransition(0, 0);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.whatsapp_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case "video":
                    try {
                        // Ocultamos este popup antes de continuar
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ir hacia la ActiVideo con la URL del video
                    Intent intent = new Intent(getContext(), ActiVideo.class);
                    // The stream is passed as streamMedio, the key ActiVideo reads. Only the
                    // no-animation case overrides the transition.
                    intent.putExtra("streamMedio", item.stream);

                    // Actividad de videos
                    if (getContext() != null) {
                        // Unlike the message and recordings branches, a failed start here shows no
                        // toast.
                        AppUtils.startActivitySafely(getContext(), intent);
                    }

                    // Sin animaciones activadas, quitamos la transición
                    if (getActivity() != null && !AppUtils.getPreferenceBoolean(getContext(), "ANIMACIONES", true)) {
                        // With animations on, the default transition is left as is.
                        getActivity().overridePendingTransition(0, 0);
                    }
                    break;
                case "grabaciones":
                    // Ocultamos el popup
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ir hacia la ActiGrabaciones con los datos del medio
                    Intent recordingsIntent = new Intent(getContext(), ActiGrabaciones.class);
                    // Passes the media id, name, grabURL and both logo URLs to the recordings
                    // screen.
                    recordingsIntent.putExtra("idMedio", item.idMedio);
                    recordingsIntent.putExtra("nombreMedio", item.nombreMedio);
                    recordingsIntent.putExtra("grabURL", item.grabURL);
                    recordingsIntent.putExtra("logoChico", item.logoChico);
                    recordingsIntent.putExtra("logoGrande", item.logoGrande);

                    // The error toast appears only when startActivitySafely reports failure and
                    // getContext() is not null.
                    if (getContext() != null && !AppUtils.startActivitySafely(getContext(), recordingsIntent)) {
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }

                    // Animación de entrada a la actividad
                    if (getActivity() != null) {
                        if (AppUtils.getPreferenceBoolean(getContext(), "ANIMACIONES", true)) {
                            getActivity().overridePendingTransition(R.anim.acti_desde_derecha, R.anim.acti_hacia_izquierda);
                        } else {
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }

                    // Mostramos el anuncio
                    interstitialAd = AdStore.getAd();
                    if (interstitialAd != null) {
                        interstitialAd.setImmersiveMode(true);
                        interstitialAd.show(getActivity());
                    }

                    break;
                default:
                    // Any other mode string shows the unavailable toast and does nothing else. The
                    // popup stays open, since this branch never calls dismiss.
                    Toast.makeText(getContext(), getString(R.string.nodisponible_txt), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
