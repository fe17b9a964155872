package com.renvenex.desdepy;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

/**
 * Implementing View.OnClickListener lets one onClick method handle every tappable view, so a new
 * clickable view needs both a setOnClickListener call and a matching case in the switch.
 */
public class InfoFragment extends Fragment implements View.OnClickListener{
    /**
     * Both URLs stay null if getArguments() returns null, since they are only set from it.
     */
    private String facebookUrl;
    private String twitterUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The analytics block runs only when the modoPrueba flag is false and getContext() is non-null.
       if (!getResources().getBoolean(R.bool.modoPrueba) && getContext() != null) {
           final FirebaseAnalytics mFirebaseAnalytics;
           mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
           Bundle params = new Bundle();
           params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
           params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Acerca de");
           params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Otros");
           mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
       }

        if(getArguments() != null){
            // The default URLs are used only when the bundle exists but has no value for the key,
            // or maps it to null.
            facebookUrl = getArguments().getString("facebook_page","http://www.facebook.com");
            twitterUrl = getArguments().getString("twitter_page","http://www.twitter.com");
        }
        // Registers this fragment with its host for options menu callbacks.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The accent color tints the social icons and marks checked text, the tertiary color marks
        // pressed text, and the secondary color tints the logo and is the default text color.
        int colorNav = AppUtils.resolveColor(getActivity(), ThemeColor.acent);
        int colorApp = AppUtils.resolveColor(getActivity(),ThemeColor.secundario);
        int colorTerciario = AppUtils.resolveColor(getActivity(),ThemeColor.terciario);

        // A ColorStateList uses the first row whose states all match, so a view that is both
        // checked and pressed gets colorNav; the empty row matches any state and must stay last or
        // it would hide the others.
        final ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},     //checked
                        new int[]{android.R.attr.state_pressed},    //pressed
                        new int[]{}                                 //default
                },
                new int[]{
                        colorNav,
                        colorTerciario,
                        colorApp
                }
        );
        // attachToRoot is false because the fragment manager adds the returned view itself, while
        // passing container still lets the layout parameters resolve against it.
        View rootView = inflater.inflate(R.layout.frag_info, container, false);

        ImageView avatar = rootView.findViewById(R.id.logo_desdepy);
        avatar.setColorFilter(colorApp);

        // The year is read from the device clock each time the view is created, giving for example
        // "© 2030 SitioEjemplo.example" when the device year is 2030.
        String copyright = "\u00A9 "+Calendar.getInstance().get(Calendar.YEAR)+ " SitioEjemplo.example";
        TextView infoApp = rootView.findViewById(R.id.infoApp);
        infoApp.setText(copyright);
        // The single-argument setTextSize takes scaled pixels, so this follows the user's
        // font-size setting.
        infoApp.setTextSize(10);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), infoApp);

        FrameLayout btn_facebook = rootView.findViewById(R.id.btn_facebook);
        btn_facebook.setOnClickListener(InfoFragment.this);
        FrameLayout btn_twitter = rootView.findViewById(R.id.btn_twitter);
        btn_twitter.setOnClickListener(InfoFragment.this);

        ImageView fb_icono = rootView.findViewById(R.id.icono_fb);
        fb_icono.setColorFilter(colorNav);

        ImageView tw_Icono = rootView.findViewById(R.id.icono_tw);
        tw_Icono.setColorFilter(colorNav);


        // All five link texts share one ColorStateList, and setClickable lets each one enter the
        // pressed state so the tertiary color shows while it is touched.
        TextView linkCompartir = rootView.findViewById(R.id.linkCompartir);
        linkCompartir.setTextColor(stateList);
        linkCompartir.setClickable(true);
        linkCompartir.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), linkCompartir);

        TextView linkTienda = rootView.findViewById(R.id.linkTienda);

        linkTienda.setTextColor(stateList);
        linkTienda.setClickable(true);
        linkTienda.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), linkTienda);

        TextView linkWeb = rootView.findViewById(R.id.linkWeb);
        linkWeb.setTextColor(stateList);
        linkWeb.setClickable(true);
        linkWeb.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), linkWeb);

        TextView linkLegal = rootView.findViewById(R.id.linkLegal);
        linkLegal.setTextColor(stateList);
        linkLegal.setClickable(true);
        linkLegal.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), linkLegal);

        TextView linkLicencias = rootView.findViewById(R.id.linkLicencias);
        linkLicencias.setTextColor(stateList);
        linkLicencias.setClickable(true);
        linkLicencias.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), linkLicencias);

        TextView version = rootView.findViewById(R.id.version);
        // The version number is a fixed literal appended to a localized prefix, so it changes only
        // when this line is edited.
        version.setText(getString(R.string.version_txt)+" 2.3.15");
        version.setTextSize(10);
        version.setClickable(true);
        // Making the label focusable lets keyboard or D-pad users reach it as well as touch users.
        version.setFocusable(true);
        version.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), version);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each case matches one of the ids registered in onCreateView; an id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_facebook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                // Checking getContext() skips the launch when the fragment is no longer attached
                // to an activity.
                if (getContext() != null) AppUtils.startActivitySafely(getContext(), intent);
                break;
            case R.id.btn_twitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
                if (getContext() != null) AppUtils.startActivitySafely(getContext(), intent);
                break;
            case R.id.linkCompartir:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.compartir_txt));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.compartir_txt_1));
                intent.setType("text/plain");
                // A chooser wrapping an ACTION_SEND intent of type text/plain asks the user to
                // pick a sharing app, with subject and body taken from string resources.
                startActivity(Intent.createChooser(intent, getString(R.string.compartir)));
                break;
            case R.id.linkTienda:
                if (getContext() != null) AppUtils.openStore(getContext());
                break;
            case R.id.linkWeb:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sitioejemplo.example"));
                if (getContext() != null) AppUtils.startActivitySafely(getContext(), intent);
                break;
            case R.id.linkLegal:
                // The link needs both getActivity() and getContext(); without them the dialog is not shown.
                if(getActivity()!= null && getContext() != null) {
                    String modoOscuro = "";
                    // When the stored TEMA preference is true the query gains a dark-theme flag,
                    // so the URL ends in "?ref=app_android&id=com.example.app&tema=oscuro";
                    // starting with '&' works because the base already carries a '?' query.
                    if(AppUtils.getPreferenceBoolean(getContext(), "TEMA",false)) modoOscuro = "&tema=oscuro";
                    AlertFragment.showWebViewDialog(getActivity().getSupportFragmentManager(),21,
                            getString(R.string.appConfigURLLegal)+"?ref=app_android&id=com.example.app"+modoOscuro,true);
                }

                break;
            case R.id.linkLicencias:
                if(getActivity()!=null){
                    // Passes an empty URL and its own numeric id to the same dialog helper the
                    // legal link uses, with only an activity check.
                    AlertFragment.showWebViewDialog(getActivity().getSupportFragmentManager(),16,"",true);
                }
                break;
            case R.id.version:
                String uri = getString(R.string.credito);
                // The address comes from the credito string resource, and a fixed subject naming
                // the app is appended to it.
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:" + uri + "&subject=Desde+la+app+android+de+com.example.app"));
                if (getContext() != null) AppUtils.startActivitySafely(getContext(), intent);
                break;
        }
    }
}
