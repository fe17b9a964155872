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
 * One click handler serves every tappable view here; onClick tells them apart by view id.
 */
public class InfoFragment extends Fragment implements View.OnClickListener{
    /**
     * Both URLs stay null if w() returns null, since they are only set from it.
     */
    private String facebookUrl;
    private String twitterUrl;

    @Override
    public void v0(Bundle savedInstanceState) {
        super.v0(savedInstanceState);
       // The analytics block runs only when the modoPrueba flag is false and y() is non-null.
       if (!S().getBoolean(R.bool.modoPrueba) && y() != null) {
           final FirebaseAnalytics mFirebaseAnalytics;
           mFirebaseAnalytics = FirebaseAnalytics.getInstance(y());
           Bundle params = new Bundle();
           params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
           params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Acerca de");
           params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Otros");
           mFirebaseAnalytics.a(FirebaseAnalytics.Event.VIEW_ITEM, params);
       }

        if(w() != null){
            // The keys fall back to the public home pages when the bundle lacks them.
            facebookUrl = w().getString("facebook_page","http://www.facebook.com");
            twitterUrl = w().getString("twitter_page","http://www.twitter.com");
        }
        L1(true);

    }

    @Override
    public View z0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int colorNav = AppUtils.resolveColor(r(), ThemeColor.acent);
        int colorApp = AppUtils.resolveColor(r(),ThemeColor.secundario);
        int colorTerciario = AppUtils.resolveColor(r(),ThemeColor.terciario);

        // A view takes the first entry whose states match, so checked wins over pressed, and the
        // empty default must stay last.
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
        View rootView = inflater.inflate(R.layout.frag_info, container, false);

        ImageView avatar = rootView.findViewById(R.id.logo_desdepy);
        avatar.setColorFilter(colorApp);

        // The year is read from the device clock each time the view is built.
        String copyright = "\u00A9 "+Calendar.getInstance().get(Calendar.YEAR)+ " SitioEjemplo.example";
        TextView infoApp = rootView.findViewById(R.id.infoApp);
        infoApp.setText(copyright);
        // Plain setTextSize takes scaled pixels, so this size follows the user's font scale.
        infoApp.setTextSize(10);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), infoApp);

        FrameLayout btn_facebook = rootView.findViewById(R.id.btn_facebook);
        // Both buttons share this fragment as listener, so their ids need a case in onClick.
        btn_facebook.setOnClickListener(InfoFragment.this);
        FrameLayout btn_twitter = rootView.findViewById(R.id.btn_twitter);
        btn_twitter.setOnClickListener(InfoFragment.this);

        ImageView fb_icono = rootView.findViewById(R.id.icono_fb);
        fb_icono.setColorFilter(colorNav);

        ImageView tw_Icono = rootView.findViewById(R.id.icono_tw);
        tw_Icono.setColorFilter(colorNav);


        // All five links share one colour list and the fine font; a new link needs its own case in
        // onClick.
        TextView linkCompartir = rootView.findViewById(R.id.linkCompartir);
        linkCompartir.setTextColor(stateList);
        linkCompartir.setClickable(true);
        linkCompartir.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), linkCompartir);

        TextView linkTienda = rootView.findViewById(R.id.linkTienda);

        linkTienda.setTextColor(stateList);
        linkTienda.setClickable(true);
        linkTienda.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), linkTienda);

        TextView linkWeb = rootView.findViewById(R.id.linkWeb);
        linkWeb.setTextColor(stateList);
        linkWeb.setClickable(true);
        linkWeb.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), linkWeb);

        TextView linkLegal = rootView.findViewById(R.id.linkLegal);
        linkLegal.setTextColor(stateList);
        linkLegal.setClickable(true);
        linkLegal.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), linkLegal);

        TextView linkLicencias = rootView.findViewById(R.id.linkLicencias);
        linkLicencias.setTextColor(stateList);
        linkLicencias.setClickable(true);
        linkLicencias.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), linkLicencias);

        TextView version = rootView.findViewById(R.id.version);
        // The version number is fixed text and changes only by editing this line.
        version.setText(Y(R.string.version_txt)+" 2.3.15");
        version.setTextSize(10);
        version.setClickable(true);
        version.setFocusable(true);
        version.setOnClickListener(InfoFragment.this);
        AppUtils.applyFontToTextView(y(), Y(R.string.fuente_fina), version);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_facebook:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                if (y() != null) AppUtils.startActivitySafely(y(), intent);
                break;
            case R.id.btn_twitter:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
                if (y() != null) AppUtils.startActivitySafely(y(), intent);
                break;
            case R.id.linkCompartir:
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, a0(R.string.compartir_txt));
                intent.putExtra(Intent.EXTRA_TEXT, a0(R.string.compartir_txt_1));
                intent.setType("text/plain");
                // The chooser shows the app picker every time instead of reusing a default app.
                N1(Intent.createChooser(intent, Y(R.string.compartir)));
                break;
            case R.id.linkTienda:
                if (y() != null) AppUtils.openStore(y());
                break;
            case R.id.linkWeb:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sitioejemplo.example"));
                if (y() != null) AppUtils.startActivitySafely(y(), intent);
                break;
            case R.id.linkLegal:
                // The link needs both r() and y(); without them the dialog is not shown.
                if(r()!= null && y() != null) {
                    String modoOscuro = "";
                    // A saved dark theme adds "&tema=oscuro" after the fixed "id" parameter.
                    if(AppUtils.getPreferenceBoolean(y(), "TEMA",false)) modoOscuro = "&tema=oscuro";
                    AlertFragment.showWebViewDialog(r().z(),21,
                            Y(R.string.appConfigURLLegal)+"?ref=app_android&id=com.example.app"+modoOscuro,true);
                }

                break;
            case R.id.linkLicencias:
                if(r()!=null){
                    AlertFragment.showWebViewDialog(r().z(),16,"",true);
                }
                break;
            case R.id.version:
                String uri = Y(R.string.credito);
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:" + uri + "&subject=Desde+la+app+android+de+com.example.app"));
                if (y() != null) AppUtils.startActivitySafely(y(), intent);
                break;
        }
    }
}
