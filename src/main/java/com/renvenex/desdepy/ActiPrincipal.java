package com.renvenex.desdepy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * <b>Actividad principal del sistema</b>
 * Contiene la barra de herramientas, el menú principal, y gestiona los fragmentos
 */
public class ActiPrincipal extends AppCompatActivity implements View.OnClickListener {

    //Necesario para el escuchador de cambios del servicio
    private Intent servicioIntent;
    /**
     * Set true only in onServiceConnected and cleared on unbind in onStop or on disconnect.
     * onStart binds only while it is false.
     */
    private boolean servicioLigado = false;

    //Objetos permanentes
    private FragmentManager fragManager; //Manejador de fragmentos
    private Menu menu; //objeto Menú
    private NavDrawerToggle navDrawerToggle;
    private DrawerLayout navDrawerLayout; //para deslizar el menú lateral
    private ImageView logotipo; //el PR de la barra
    private Animation animacionToque; //el efecto de que el logo se encoge y regresa
    private ColorStateList textoMenu, iconoMenu; //Colores de textos e iconos del menú cuando se activa o se presiona
    /**
     * Id of the section on screen, 0 until a section is chosen or restored. It is saved under
     * "ID_ITEM_MENU" and restored from there. The drawer listener ignores a tap on this same id,
     * and onClick uses it to pick the list to scroll.
     */
    private int itemSeleccionado;
    private Toolbar toolbar;
    private String listadoRadios, urlCotizaciones, urlClima, urlHoroscopo, urlFutbol, facebook, twitter;
    private Uri urlScheme;
    /**
     * Taken from the "habilitar_menu" extra in handleScheme. It matters only when initialize
     * decides between locking and building the drawer.
     */
    private boolean menuHabilitado = true;
    /**
     * Every showFragment resets this, and a finished scroll-to-top sets it. A second logo tap on
     * the same section then opens Medios instead of scrolling again.
     */
    private boolean scrollTop = false;

    //Publicidad
    private FrameLayout adContainerView;
    private AdView adView;
    private AdStore adStore; //Gestiona los intersticiales
    private InterstitialAd ad; //Se asigna al recibido del singleton a cada vuelta

    /**
     * Bloquea el menú lateral si existe
     */
    private void lockDrawer() {
        if (navDrawerLayout != null) {
            navDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Obtiene el tamaño máximo ideal de la unidad de publicidad
     */
    private AdSize getAdSize() {
        // Determina el ancho de pantalla en píxeles independientes de la densidad
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Carga el banner y lo asigna al frame ad_view_container
     */
    private void loadBanner() {
        // Only called from initialize, after adView exists and sits in its container.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Realiza la inicialización prolongada de los atributos y demás, despues de haber definido el layout
     * @param savedInstanceState estado guardado por si se rota
     */
    private void initialize(Bundle savedInstanceState) {
        animacionToque = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logo_toque);
        // In test mode there is no analytics and no banner. adView stays null, so onPause,
        // onResume and onDestroy skip it.
        if(!getResources().getBoolean(R.bool.modoPrueba)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ActiPrincipal");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Actividad");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // publicidad
            adContainerView = findViewById(R.id.ad_view_container); //container
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.idBannerInferior1)); // <------ ID del Banner1
            adContainerView.addView(adView);
            loadBanner();
        }
        // This runs before the drawer and the first fragment. It fills menuHabilitado and the URLs
        // that showFragment hands to each fragment.
        handleScheme(getIntent());
        fragManager = getSupportFragmentManager();
        servicioIntent = new Intent(this, MediaService.class);
        // The first matching state set wins, so a checked item keeps acent even while pressed. The
        // empty set must stay last as the fallback.
        textoMenu = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, //check
                        new int[]{android.R.attr.state_pressed}, //press
                        new int[]{} //normal default state
                },
                new int[] {
                        AppUtils.resolveColor(this, ThemeColor.acent),
                        AppUtils.resolveColor(this, ThemeColor.terciario),
                        AppUtils.resolveColor(this, ThemeColor.primario)
                });
        // Same state order as textoMenu. Only the default color differs.
        iconoMenu = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, //check
                        new int[]{android.R.attr.state_pressed}, //press
                        new int[]{} //normal default state
                },
                new int[] {AppUtils.resolveColor(this, ThemeColor.acent), AppUtils.resolveColor(this, ThemeColor.terciario), AppUtils.resolveColor(this, ThemeColor.secundario) });
        // The toolbar must exist before setupNavigation, which passes it to NavDrawerToggle.
        setupToolbar();
        navDrawerLayout = this.findViewById(R.id.drawer_layout); //Access the DrawerLayout
        if(!menuHabilitado) {
            lockDrawer(); //apaga el menú
        } else {
            setupNavigation(); //cargar el menú
        }
        // On a fresh start, interstitialPaused makes onStart skip the interstitial load once, and onStop
        // clears it. On a restore, only the selected id comes back, because the fragments are kept
        // by the fragment manager under their tags.
        if(savedInstanceState == null) {
            //Se abre por primera vez o se destruyo la vista: cargar la última guardada
            AppUtils.interstitialPaused = true; //Poner en pausa el intersticial
            // Without a drawer the menu is null, and showFragment(null) still opens Medios. With a
            // drawer, item 0 is nav_medios, which the switch handles in its default branch.
            showFragment((menu != null) ? menu.getItem(0) : null);
        } else {
            //Reiniciar desde ultimo menu seleccionado
            itemSeleccionado = savedInstanceState.getInt("ID_ITEM_MENU");
        }
    }

    /**
     * Procesa los datos y extras del Intent (enlace o notificación)
     * @param intent a procesar
     */
    private void handleScheme(Intent intent) {
        if(intent != null) {
            urlScheme = intent.getData(); //la ruta que pudo ser pasada como source
            if(urlScheme != null) {
                // A data Uri always switches to Medios. showFragment hands urlScheme over once and
                // then clears it.
                showFragment((menu != null) ? menu.findItem(R.id.nav_medios) : null);
            }
            if(intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if(extras.get("desdeServicio") != null) {
                    // The extra must be present and true to switch to Medios.
                    if (extras.getBoolean("desdeServicio", false)) {
                        showFragment((menu != null) ? menu.findItem(R.id.nav_medios) : null);
                    }
                }
                // Each URL is overwritten only when its key is present. A later Intent without the
                // key keeps the earlier value.
                if (extras.get("listado_url") != null) listadoRadios = extras.getString("listado_url");
                if (extras.get("cotizaciones_url") != null) urlCotizaciones = extras.getString("cotizaciones_url");
                if (extras.get("clima_url") != null) urlClima = extras.getString("clima_url");
                if (extras.get("horoscopo_url") != null) urlHoroscopo = extras.getString("horoscopo_url");
                if (extras.get("futbol_url") != null) urlFutbol = extras.getString("futbol_url");
                if (extras.get("facebook") != null) facebook = extras.getString("facebook");
                if (extras.get("twitter") != null) twitter = extras.getString("twitter");
                // Defaults to true and is reset by every Intent that has extras. The drawer reads
                // it only during initialize.
                menuHabilitado = extras.getBoolean("habilitar_menu", true);
            }
        }
    }

    /**
     * Configura la barra de herramientas y el logo
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.barra_herramientas);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if(ab != null) {
                ab.setDisplayShowTitleEnabled(false); //Titulos desactivados
                ab.setTitle(""); //Distingue el Título toolbar del Título del aplicación
            }
        }
        logotipo = findViewById(R.id.logo_pr);
        int colorPrimario = AppUtils.resolveColor(this, ThemeColor.primario);
        //se establece el color del logo por defecto el colorprimary
        logotipo.setColorFilter(colorPrimario);
        // Logo taps go to onClick, which acts only on the logo_pr id.
        logotipo.setOnClickListener(ActiPrincipal.this);
    }

    /**
     * Prepara el menu con la navegación e inicializa secciones. Si no hay menú lateral, se bloquea
     */
    private void setupNavigation() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // lockDrawer tolerates a null drawer, so this branch covers both missing views.
        if(navDrawerLayout == null || navigationView == null) {
            //Si esta nulo el navDrawerLayout esta en modoBarraCompleta: deshabilitar el menu
            lockDrawer();
        } else {
            //Activar menu
            navigationView.setItemTextColor(textoMenu);
            navigationView.setItemIconTintList(iconoMenu);
            navigationView.setItemBackgroundResource(R.drawable.fondo_item); //El fondo cuando es presionado
            menu = navigationView.getMenu();
            // Insertion order fixes the indexes. getItem(0) must stay nav_medios, because
            // initialize and showFragment rely on it. Sections are group 0, and config and info
            // are group 1.
            menu.add(0, R.id.nav_medios, Menu.NONE, R.string.menu_medios).setIcon(R.drawable.ic_medios).setCheckable(true);
            menu.add(0, R.id.nav_cotizaciones, Menu.NONE, R.string.menu_cotizaciones).setIcon(R.drawable.ic_monedas).setCheckable(true);
            menu.add(0, R.id.nav_clima, Menu.NONE, R.string.menu_clima).setIcon(R.drawable.ic_clima).setCheckable(true);
            menu.add(0, R.id.nav_horoscopo, Menu.NONE, R.string.menu_horoscopo).setIcon(R.drawable.ic_horoscopo).setCheckable(true);
            menu.add(0, R.id.nav_futbol, Menu.NONE, R.string.menu_futbol).setIcon(R.drawable.ic_futbol).setCheckable(true);
            menu.add(1, R.id.nav_config, Menu.NONE, R.string.menu_config).setIcon(R.drawable.ic_config).setCheckable(true);
            menu.add(1, R.id.nav_info, Menu.NONE, R.string.menu_info).setIcon(R.drawable.ic_info).setCheckable(true);
            String fontName = getString(R.string.fuente_fina);
            AppUtils.applyFontToMenu(this, fontName, menu); //Fuente al menú lateral
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    //Controlar las acciones del menu
                    if (menuItem.getItemId() != itemSeleccionado) {
                        if(!getResources().getBoolean(R.bool.modoPrueba)) {
                            //Mostrar intersticial siempre que no sea el mismo elemento que estaba seleccionado
                            ad = adStore.getAd();
                            //Mostrar intersticial
                            if (ad != null) {
                                ad.setImmersiveMode(true);
                                ad.show(ActiPrincipal.this);
                            }
                        }
                        // Updated before showFragment so the next tap and the logo scroll see the
                        // new section.
                        itemSeleccionado = menuItem.getItemId();
                        showFragment(menuItem);
                    }
                    navDrawerLayout.closeDrawers();
                    return true; //handled
                }
            });
            //Configurar y adjuntar para que se abra y cierre con el icono de la barra
            navDrawerToggle = new NavDrawerToggle(this, navDrawerLayout, toolbar, R.string.mostrar_menu, R.string.ocultar_menu);
            navDrawerLayout.addDrawerListener(navDrawerToggle);
            // Defaults to true on first run. The preference is cleared right after posting, so the
            // drawer is not opened on later runs even if this activity ends within the 900 ms.
            boolean mostrarMenu = AppUtils.getPreferenceBoolean(this, "MOSTRAR_MENU", true);
            //Mostrar el menú abierto solo la primera vez
            if(mostrarMenu) {
                navDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navDrawerLayout.openDrawer(GravityCompat.END);
                    }
                }, 900L);
                AppUtils.savePreferenceBoolean(this, "MOSTRAR_MENU", false);
            }
        }
    }

    /**
     * Muestra el fragmento correspondiente al seleccionado en el menú. Oculta los demás fragmentos
     * @param item del menú o null si fue desde la apertura de la actividad
     */
    private void showFragment(MenuItem item) {
        Bundle bundle = new Bundle(); //para pasar info a los fragmentos
        String tagFrag = "fragMedios"; //por defecto, el primero que se activara, y el por defecto
        Fragment activeFragment = null; //el que se activara
        // These tags must match every tagFrag set below. The hide loop walks all of them, so a new
        // section needs an entry here.
        String[] arrayFrags = {"fragMedios", "fragCotizaciones", "fragClima", "fragHoroscopo", "fragFutbol", "fragInfo", "fragConfig"};
        // A new section starts unscrolled, so the next logo tap scrolls it instead of jumping to
        // Medios.
        scrollTop = false;
        // A null item means no drawer or the first start, and it always opens Medios.
        if(item == null) {
            bundle.putString("listado_url", listadoRadios);
            activeFragment = new MediaFragment();
            if(urlScheme != null) {
                //Fue desde un Scheme (reproducir automáticamente) por tanto reemplazar por el compartido
                bundle.putParcelable("url_scheme", urlScheme);
            }
        } else {
            switch (item.getItemId()) {
                case R.id.nav_cotizaciones:
                    tagFrag = "fragCotizaciones";
                    bundle.putString("urlServicio", urlCotizaciones);
                    activeFragment = new QuotesFragment();
                    break;
                case R.id.nav_clima:
                    tagFrag = "fragClima";
                    bundle.putString("urlServicio", urlClima);
                    activeFragment = new WeatherFragment();
                    break;
                case R.id.nav_horoscopo:
                    tagFrag = "fragHoroscopo";
                    bundle.putString("urlServicio", urlHoroscopo);
                    activeFragment = new HoroscopeFragment();
                    break;
                case R.id.nav_futbol:
                    tagFrag = "fragFutbol";
                    bundle.putString("urlServicio", urlFutbol);
                    activeFragment = new FutbolFragment();
                    break;
                case R.id.nav_info:
                    tagFrag = "fragInfo";
                    bundle.putString("facebook_page", facebook);
                    bundle.putString("twitter_page", twitter);
                    activeFragment = new InfoFragment();
                    break;
                case R.id.nav_config:
                    tagFrag = "fragConfig";
                    activeFragment = new ConfigFragment();
                    break;
                // Handles nav_medios and any unknown id. It re-checks the first item and records
                // nav_medios as selected.
                default:
                    //El estandar es el fragmento de medios
                    if(menu != null) {
                        item = menu.getItem(0);
                        item.setChecked(true);
                    }
                    itemSeleccionado = R.id.nav_medios; //lo fijo estandar pero no busco su ID
                    bundle.putString("listado_url", listadoRadios);
                    activeFragment = new MediaFragment();
                    if(urlScheme != null) {
                        //Fue desde un Scheme (reproducir automáticamente) por tanto reemplazar por el compartido
                        bundle.putParcelable("url_scheme", urlScheme);
                    }
            }
        }
        try {
            FragmentTransaction ft = fragManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            activeFragment.setArguments(bundle);
            // Every known section except the target is found by tag and processed. The target is
            // skipped by the tag comparison.
            for(int i = 0; i < arrayFrags.length; i++) {
                String frag = arrayFrags[i];
                Fragment oldFrag = fragManager.findFragmentByTag(frag);
                if(!frag.equals(tagFrag) && oldFrag != null) {
                    oldFrag.onPause(); //Pausar los que no se usan
                    ft.hide(fragManager.findFragmentByTag(frag)); // Esconder
                }
            }
            // activeFragment is always built, but when a fragment already has tagFrag that one is
            // reused and the new instance is never added.
            Fragment existingFragment = fragManager.findFragmentByTag(tagFrag);
            if(existingFragment != null) {
                existingFragment.onResume(); //Reanudar el mismo
                ft.show(existingFragment); // Mostrar el existente
            } else {
                ft.add(R.id.contenedor_fragmento, activeFragment, tagFrag); //Contenedor
            }
            ft.commit();
            // Cleared once committed, so the shared Uri reaches only one MediaFragment. A call that
            // fails before this, as the one from handleScheme before fragManager is set, keeps it.
            urlScheme = null;
        } catch (Exception e) {
            // Any failure here is only printed, and the current section stays on screen.
            e.printStackTrace();
        }
        // Hide keyboard if shown
        View v = getCurrentFocus();
        // Hides the keyboard left open by the previous section.
        if (v != null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Al volver atrás, si hay reproducción activa se manda la tarea al fondo; si no, se cierra
     */
    @Override
    public void onBackPressed() {
        // With playback active the task goes to the background and the service keeps running.
        // Otherwise finish leads to onDestroy, which stops the service.
        if(MediaService.isPlaybackActive()) {
            //El servicio se esta ejecutando, sálgase de la actividad pero no apague el servicio completamente
            try {
                moveTaskToBack(true);
            } catch(IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            //Salir de la actividad
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.logo_pr) {
            //movimiento con el logo
            boolean usarAnimaciones = AppUtils.getPreferenceBoolean(ActiPrincipal.this, "ANIMACIONES", true);
            if(usarAnimaciones) {
                logotipo.startAnimation(animacionToque);
            }
            //Irse arriba
            int fragId = 0;
            // fragId 0 means there is no scroll target: nav_cine, Medios and the initial 0 all
            // leave it at 0. Medios scrolls its own list in the default branch.
            switch (itemSeleccionado) {
                case R.id.nav_cotizaciones:
                    fragId = R.id.listaCotizaciones;
                    break;
                case R.id.nav_clima:
                    fragId = R.id.listaClima;
                    break;
                case R.id.nav_futbol:
                    fragId = R.id.listaFutbol;
                    break;
                case R.id.nav_horoscopo:
                    fragId = R.id.listaHoroscopo;
                    break;
                case R.id.nav_cine:
                    break;
                case R.id.nav_info:
                    fragId = R.id.scrollInfo;
                    break;
                case R.id.nav_config:
                    fragId = R.id.scrollConfig;
                    break;
                default:
                    // el navMedios queda como default
                    final ListView listaRadios = findViewById(R.id.listaMedios);
                    if(listaRadios != null) {
                        listaRadios.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listaRadios.smoothScrollToPosition(0);
                            }
                        });
                    }
            }
            // Medios and the unset 0 were already handled by the default branch above.
            if(itemSeleccionado != 0 && itemSeleccionado != R.id.nav_medios) {
                // A second tap after the scroll has run opens Medios, and so does a section with
                // no target such as nav_cine.
                if ((fragId != 0) && !scrollTop) {
                    // Config and Info are ScrollViews, the rest are ListViews. findViewById must
                    // be cast to the matching type.
                    if (fragId == R.id.scrollConfig || fragId == R.id.scrollInfo) {
                        final ScrollView scroll = findViewById(fragId);
                        if (scroll != null) {
                            scroll.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.smoothScrollTo(0, 0);
                                    scrollTop = true;
                                }
                            });
                        }
                    } else {
                        final ListView lista = findViewById(fragId);
                        if (lista != null) {
                            lista.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    lista.smoothScrollToPosition(0);
                                    scrollTop = true;
                                }
                            });
                        }
                    }
                } else {
                    //Por defecto va a Medios
                    MenuItem menuItem = menu != null ? menu.findItem(R.id.nav_medios) : null;
                    showFragment(menuItem);
                }
            }
            if(navDrawerLayout != null) { //Cerrar el menú
                navDrawerLayout.closeDrawers();
            }
        }
    }

    /**
     * Despliegue de la actividad: aplica el tema, el layout y la inicialización.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adStore = AdStore.getInstance(); // Gestión de intersticiales
        boolean temaPersiste = AppUtils.getPreferenceBoolean(ActiPrincipal.this, "TEMA", false);
        // && binds before ||: this is the saved TEMA preference, or API 29+ with the system in
        // dark mode.
        if(temaPersiste || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && AppUtils.isDarkTheme(this)) {
            // The theme must be set before setContentView or the layout inflates with the manifest
            // theme.
            this.setTheme(R.style.WowDesdePy_Oscuro);
        } else {
            this.setTheme(R.style.WowDesdePy);
        }
        this.setContentView(R.layout.actividad_principal); // El activity (frame y drawer)
        initialize(savedInstanceState); // Controlado si es nulo
    }

    /**
     * Detiene el servicio si no es un cambio de configuración y destruye el banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation keeps the service. Only a real exit stops it.
        if (!isChangingConfigurations()) {
            this.stopService(servicioIntent);
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Evento para recibir informacion del Intent en caso de notificacion o activacion desde el servicio
     * @param intent recibido
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() still returns the launching Intent, so the new one is handled directly here.
        handleScheme(intent);
    }

    /**
     * Pausar el banner mientras el usuario esta en otro lado
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Aplicar posicion del menu
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (navDrawerToggle != null) {
            navDrawerToggle.syncState();
        }
    }

    /**
     * Reanudar el banner
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Guardar el seleccionado del menu para reanudar
     * @param outState Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Guarda el ultimo item del menu seleccionado
        outState.putInt("ID_ITEM_MENU", itemSeleccionado);
        super.onSaveInstanceState(outState);
    }

    /**
     * Avisa del modo ahorro o de memoria baja, liga el servicio y carga el intersticial
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Power saving takes precedence, so at most one warning toast is shown per start.
        if(AppUtils.isPowerSaveMode(this)) {
            Toast.makeText(this, getString(R.string.powerSaver), Toast.LENGTH_LONG).show();
        } else if(AppUtils.isLowMemory(this)) {
            Toast.makeText(this, getString(R.string.lowMemory), Toast.LENGTH_LONG).show();
        }
        if(servicioIntent != null && !servicioLigado) {
            // BIND_AUTO_CREATE starts the service if needed. The binding is released in onStop.
            servicioLigado = bindService(servicioIntent, servicioConnection, Context.BIND_AUTO_CREATE);
        }
        // Loads a fresh interstitial on each start, except in test mode and on the first start
        // after a fresh launch. AdStore keeps the result for the next section change.
        if(!getResources().getBoolean(R.bool.modoPrueba) && !AppUtils.interstitialPaused) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.idIntersticial1), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // El "interstitialAd" es el intersticial que se mostrara
                    AdStore.setAd(interstitialAd);
                    Log.i("ContentValues", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Para depurar cuando surjen errores en carga de publicidad
                    Log.i("ContentValues", loadAdError.getMessage());
                }
            });
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // After the first stop, later starts load interstitials again.
        if(AppUtils.interstitialPaused) {
            AppUtils.interstitialPaused = false;
        }
        if(servicioLigado) {
            unbindService(servicioConnection);
            servicioLigado = false;
        }
    }

    /**
     * <b>Escuchador del sistema de estados de conexión con el servicio (escuchador de cambios)</b>
     */
    private ServiceConnection servicioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            //Obtener una referencia al objeto Servicio Localbinder del servicio en ejecución
            MediaService.LocalBinder binder = (MediaService.LocalBinder) service;
            MediaService servicio = binder.getService();
            servicioLigado = true;
            //Actualizar la lista en si necesario
            MediaFragment fragmentoMedios = (MediaFragment) fragManager.findFragmentByTag("fragMedios");
            // The list and the playing mark are pushed only when the Medios fragment already
            // exists.
            if(fragmentoMedios != null) {
                servicio.setMediaList(fragmentoMedios.mediaList);
                if(MediaService.isPlaying()) { //Marcar el elemento como en REPRODUCIENDO
                    // The currently playing index is marked on the list.
                    fragmentoMedios.setPlaybackState(MediaService.currentIndex, false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            servicioLigado = false;
        }
    };

}
