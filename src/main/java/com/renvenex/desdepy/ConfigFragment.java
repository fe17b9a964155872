/*
 * Settings screen that ties four switches and an auto-stop row to stored preferences, and passes
 * auto-stop and theme changes on to MediaService. Tapping a row container flips its switch. The
 * switch change reaches onCheckedChanged, which writes the preference only when it differs from
 * the stored value. The theme switch goes through applyTheme instead, which saves after a 200 ms
 * timer and recreates the activity. The auto-stop row steps a stored millisecond value on click,
 * resets it to 0 on long click, sends it to the service and updates a label through
 * setAutoStopText. onCreateView must run before any handler, since the handlers use the switch and
 * label fields it assigns.
 */
package com.renvenex.desdepy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class ConfigFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener  {

    /**
     * Assigned in onCreateView; onClick flips these, and each flip reaches onCheckedChanged
     * through the listener set on it there.
     */
    private SwitchCompat autoplaySwitch, auricularSwitch, notifySwitch, themeSwitch;
    /**
     * Label under the auto-stop row, written only by setAutoStopText, so that method needs
     * onCreateView to have run first.
     */
    private TextView autoStopDescription;

    //temporizador que agenda el cambio de tema
    private Timer themeTimer = null;

    /**
     * Advances the stored auto-stop value one step in the sequence worked out in scheduleAutoStop.
     */
    void cycleAutoStop() {
        scheduleAutoStop(false);
    }

    //valor del autostop = 30min no significa que se deba remover el autostop
    //parámetro: el deshabilitador con valor true fuerza que el nuevo valor sea 0
    void scheduleAutoStop(boolean deshabilitar) {
        long timerValue = 0;

        // When deshabilitar is true, or there is no activity, timerValue stays 0, so the service is
        // told 0, 0 is saved and the label shows the 0 text.
        if(getActivity() != null && !deshabilitar) {
            // Values below 1200000 ms gain 300000 ms, so from 0 the cycle runs 300000, 600000,
            // 900000, 1200000 (5 to 20 min), then 1800000 (30 min), 3600000 (60 min). Any other
            // value of 1200000 or more, such as 3600000 itself, wraps to 0. A stored value off the
            // sequence, like 100000, still gains 300000 and gives 400000.
            final long timerVal = AppUtils.getPreferenceLong(getActivity(), "AUTOSTOP", 0);
            if (timerVal < 1200000) timerValue = 300000 + timerVal;
            else if (timerVal == 1200000) {
                timerValue = 1800000;
            }
            else if (timerVal == 1800000) {
                timerValue = 3600000;
            }
            else timerValue = 0;
        }

        // The service gets the new value as a long extra under the timer key; 0 is sent as well,
        // so the service also hears when the auto-stop is switched off.
        final Intent intent = new Intent(getActivity(), MediaService.class);
        intent.setAction("com.renvenex.desdepy.accionAutoStop");
        intent.putExtra("com.renvenex.desdepy.temporizador", timerValue);

        // Without an attached activity the service isn't started, but the save and the label
        // update below are still attempted.
        if(getActivity() != null)
            getActivity().startService(intent);

        AppUtils.savePreferenceLong(getActivity(), "AUTOSTOP", timerValue);

        // Refreshed with animation here, unlike the first text shown by onCreateView.
        showAutoStop(timerValue);
    }

    void showAutoStop(long timerValue) {
        setAutoStopText(timerValue, true);
    }

    /**
     * Picks the unit by range and truncates with integer division: 45000 gives 45 s, 1800000 gives
     * 30 min, 5400000 gives 1 h. Only 0 reaches the never text, since every other value below
     * 60000, negatives included, takes the seconds branch.
     */
    void setAutoStopText(long timerValue, boolean animar) {
        String autoStopDescriptionString = "";

        if(timerValue < 60000 && timerValue != 0) {
            autoStopDescriptionString = getString(R.string.despues_de_txt) + " " + ((int) (timerValue / 1000)) + " " + getString(R.string.tiempo_seg);
        }
        else if (timerValue >= 60000 && timerValue < 3600000) {
            autoStopDescriptionString = getString(R.string.despues_de_txt) + " " + ((int) (timerValue / 1000 / 60)) + " " + getString(R.string.tiempo_min);
        }
        else if(timerValue < 3600000)
            autoStopDescriptionString = getString(R.string.nunca_txt);
        else autoStopDescriptionString = getString(R.string.despues_de_txt) + " " + ((int) (timerValue / 1000 / 60 / 60)) + " " + getString(R.string.tiempo_hora);

        // Animates only when the activity is attached, the ANIMACIONES preference (default true)
        // is on and the caller passes animar true; otherwise the text is set at once.
        if((getActivity() != null) && AppUtils.getPreferenceBoolean(getActivity(), "ANIMACIONES", true)
                && animar) {
            try {
                Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                animFadeOut.setDuration(110);

                // The new text is not set yet; it is applied in onAnimationEnd so the old text
                // fades out before it is replaced.
                autoStopDescription.startAnimation(animFadeOut);

                //listener para que el fade in suceda luego que el fade out
                //assign to var because it needs to be accessed inside inner class
                final String autoStopDescriptionStringFinal = autoStopDescriptionString;
                animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The swap happens while the label is faded out after the 110 ms fade-out,
                        // then it fades back in over 240 ms.
                        autoStopDescription.setText(autoStopDescriptionStringFinal);
                        Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                        animFadeIn.setDuration(240);
                        autoStopDescription.startAnimation(animFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } catch (Exception e) {
                // If loading or starting the animation throws, the text is set directly so the
                // label still shows the new value.
                e.printStackTrace();
                autoStopDescription.setText(autoStopDescriptionString);
            }
        }
        else autoStopDescription.setText(autoStopDescriptionString);
    }

    /**
     * Debounces theme changes: each call cancels the previous timer, so of several calls within
     * 200 ms only the last one saves TEMA and recreates the activity. In this code it is reached
     * only from onCheckedChanged, and only when the switch differs from the stored value.
     */
    void applyTheme(final boolean habilitado) {

        if(themeTimer != null) themeTimer.cancel();
        themeTimer = new Timer();

        final int TEMA_DELAY = 200; //delay en milisegundos

        try {
            // The task runs on the Timer's own thread, so the work is posted to a Handler. That
            // Handler is built when the task object is created inside applyTheme, which binds it
            // to the calling thread's looper, the UI thread when called from onCheckedChanged.
            themeTimer.schedule(new TimerTask() {

                //handler para ejecutar el cambio de tema en el hilo principal
                final Handler handler = new Handler();

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the field once the change runs, so the fragment keeps no
                            // finished timer and the next applyTheme starts fresh.
                            if (themeTimer != null) {
                                themeTimer.cancel();
                                themeTimer = null;
                            }

                            //cambiar tema
                            if (getActivity() != null) {
                                // Saved before recreate, so the value is already stored when the
                                // activity is rebuilt.
                                AppUtils.savePreferenceBoolean(getActivity(), "TEMA", habilitado);

                                getActivity().recreate();

                                //recrea la notificación
                                Intent recrearNoti = new Intent(getActivity(), MediaService.class);
                                recrearNoti.setAction("com.renvenex.desdepy.accionNotificar");

                                // From Android O a foreground service start is used, since
                                // background service starts are restricted there.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(recrearNoti);
                                } else {
                                    getActivity().startService(recrearNoti);
                                }
                            }
                        }
                    });
                }
            }, TEMA_DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a preference only when the switch differs from the stored value, so setChecked calls
     * that match it, like those in onCreateView, change nothing. For the theme this matters: after
     * recreate, onCreateView checks the switch again, and without the comparison applyTheme would
     * run and recreate once more.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The defaults passed to each read must match those in onCreateView: false for AUTOPLAY
        // and TEMA, true for DETENER_AURICULAR and NOTIFICACIONES.
        switch(buttonView.getId()) {
            case R.id.switch_config_autoplay :
                if(isChecked && (getActivity() != null) && !AppUtils.getPreferenceBoolean(getActivity(), "AUTOPLAY", false))
                    AppUtils.savePreferenceBoolean(getActivity(), "AUTOPLAY", true);
                else if(!isChecked && (getActivity() != null)
                        && AppUtils.getPreferenceBoolean(getActivity(), "AUTOPLAY", false))
                    AppUtils.savePreferenceBoolean(getActivity(), "AUTOPLAY", false);
                break;
                case R.id.switch_config_auricular :
                    if(isChecked && (getActivity() != null) && !AppUtils.getPreferenceBoolean(getActivity(), "DETENER_AURICULAR", true))
                        AppUtils.savePreferenceBoolean(getActivity(), "DETENER_AURICULAR", true);
                    else if(!isChecked && (getActivity() != null) && AppUtils.getPreferenceBoolean(getActivity(), "DETENER_AURICULAR", true))
                        AppUtils.savePreferenceBoolean(getActivity(), "DETENER_AURICULAR", false);
                    break;
                case R.id.switch_config_notifi :
                    if(isChecked && (getActivity() != null) && !AppUtils.getPreferenceBoolean(getActivity(), "NOTIFICACIONES", true))
                        AppUtils.savePreferenceBoolean(getActivity(), "NOTIFICACIONES", true);
                    else if(!isChecked && (getActivity() != null) && AppUtils.getPreferenceBoolean(getActivity(), "NOTIFICACIONES", true))
                        AppUtils.savePreferenceBoolean(getActivity(), "NOTIFICACIONES", false);
                    break;
                case R.id.switch_config_tema :
                    //applicar tema con un delay
                    if(isChecked && (getActivity() != null) && !AppUtils.getPreferenceBoolean(getActivity(), "TEMA", false))
                        applyTheme(true);
                    else if(!isChecked && (getActivity() != null) && AppUtils.getPreferenceBoolean(getActivity(), "TEMA", false))
                        applyTheme(false);
                    break;
        }
    }

    /**
     * Tapping a row flips its switch, which then runs onCheckedChanged; the auto-stop row has no
     * switch and steps the timer instead.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.contenedor_config_autoplay :
                if (autoplaySwitch.isChecked()) autoplaySwitch.setChecked(false);
                else autoplaySwitch.setChecked(true);
                break;
            case R.id.contenedor_config_auricular :
                if (auricularSwitch.isChecked()) auricularSwitch.setChecked(false);
                else auricularSwitch.setChecked(true);
                break;
            case R.id.contenedor_config_autostop :
                cycleAutoStop();
                break;
            case R.id.contenedor_config_notifi :
                if (notifySwitch.isChecked()) notifySwitch.setChecked(false);
                else notifySwitch.setChecked(true);
                break;
            case R.id.contenedor_config_tema :
                if (themeSwitch.isChecked()) themeSwitch.setChecked(false);
                else themeSwitch.setChecked(true);
                break;
        }
    }

    /**
     * A long press on the auto-stop row sets the timer to 0; returning true consumes the press so
     * no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch(v.getId()) {
            case R.id.contenedor_config_autostop :
                scheduleAutoStop(true);
                return true;
            // Any other view is left unhandled and the press unconsumed.
            default :
                return false;
        }
    }

    /**
     * Logs a view event unless the modoPrueba boolean resource is true, and only when a context is
     * available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!getResources().getBoolean(R.bool.modoPrueba)) {
            if (getContext() != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
                Bundle params = new Bundle();

                params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Configuración");
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Otros");

                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
            }
        }

        setHasOptionsMenu(true); //llama onCreateOptionsMenu
    }

    /**
     * Inflates the layout, applies fonts, registers this fragment as listener on each row, then
     * syncs the switches and the auto-stop label from stored preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_config, container, false);

        TextView cab1, cab2;

        cab1 = view.findViewById(R.id.cab_config_1);
        cab2 = view.findViewById(R.id.cab_config_2);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_negrita), cab1);
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_negrita), cab2);

        final LinearLayout contAutoplay = view.findViewById(R.id.contenedor_config_autoplay);
        contAutoplay.setOnClickListener(this);

        final TextView tituloAutoplay = view.findViewById(R.id.titulo_config_autoplay);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), tituloAutoplay);

        final LinearLayout contAuricular = view.findViewById(R.id.contenedor_config_auricular);
        contAuricular.setOnClickListener(this);

        final TextView tituloAuricular = view.findViewById(R.id.titulo_config_auricular);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), tituloAuricular);

        final LinearLayout contAutoStop = view.findViewById(R.id.contenedor_config_autostop);
        contAutoStop.setOnClickListener(this);
        contAutoStop.setOnLongClickListener(this);

        // The auto-stop row is hidden, so its click and long-click listeners can't be reached from
        // the screen while it stays gone.
        contAutoStop.setVisibility(View.GONE);

        final TextView tituloAutostop = view.findViewById(R.id.titulo_config_autostop);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), tituloAutostop);

        final LinearLayout contNotifi = view.findViewById(R.id.contenedor_config_notifi);
        contNotifi.setOnClickListener(this);

        final TextView tituloNotifi = view.findViewById(R.id.titulo_config_notifi);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), tituloNotifi);

        final LinearLayout contTema = view.findViewById(R.id.contenedor_config_tema);
        contTema.setOnClickListener(this);

        final TextView tituloTema = view.findViewById(R.id.titulo_config_tema);

        // From Android 10 a different title resource is used for the theme switch.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            tituloTema.setText(R.string.tit_modo_nocturno_10);
        }
        else tituloTema.setText(R.string.tit_modo_nocturno);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), tituloTema);

        autoplaySwitch = view.findViewById(R.id.switch_config_autoplay);
        // The listener is set before syncing, so setChecked(true) goes through onCheckedChanged,
        // which finds the preference already true and writes nothing. Only true is pushed; a
        // stored false leaves the switch as inflated.
        autoplaySwitch.setOnCheckedChangeListener(this);
        if((getActivity() != null)
                && AppUtils.getPreferenceBoolean(getActivity(), "AUTOPLAY", false) && !autoplaySwitch.isChecked()) autoplaySwitch.setChecked(true);

        auricularSwitch = view.findViewById(R.id.switch_config_auricular);
        auricularSwitch.setOnCheckedChangeListener(this);
        if((getActivity() != null)
                && AppUtils.getPreferenceBoolean(getActivity(), "DETENER_AURICULAR", true) && !auricularSwitch.isChecked()) auricularSwitch.setChecked(true);

        notifySwitch = view.findViewById(R.id.switch_config_notifi);
        notifySwitch.setOnCheckedChangeListener(this);
        if((getActivity() != null)
                && AppUtils.getPreferenceBoolean(getActivity(), "NOTIFICACIONES", true) && !notifySwitch.isChecked()) notifySwitch.setChecked(true);

        themeSwitch = view.findViewById(R.id.switch_config_tema);
        themeSwitch.setOnCheckedChangeListener(this);
        if((getActivity() != null)
                && AppUtils.getPreferenceBoolean(getActivity(), "TEMA", false) && !themeSwitch.isChecked()) themeSwitch.setChecked(true);

        autoStopDescription = view.findViewById(R.id.descripcion_config_autostop);

        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), autoStopDescription);

        // The first auto-stop text is shown without animation.
        final long timerValue = AppUtils.getPreferenceLong(getActivity(), "AUTOSTOP", 0);
        setAutoStopText(timerValue, false);

        return view;
    }
}
