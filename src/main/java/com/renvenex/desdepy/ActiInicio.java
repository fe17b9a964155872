/*
 * Acts as the launch screen: it registers ad test devices, prepares the intent for ActiPrincipal,
 * initializes Mobile Ads, and only after that completes animates the logo and fetches a remote
 * JSON config two seconds after the animation ends. The response is unwrapped from a surrounding
 * parenthesized call if present and parsed leniently as an array, and each entry's URLs and flags
 * are copied into nextIntent. If the config reports a newer version than the stored one, an update
 * prompt is inserted and its buttons choose between the store and the main screen. Otherwise a
 * cache counter is advanced and an interstitial load starts, and its success or failure opens the
 * main screen. Load or parse errors show a dialog whose retry uses the alternate config URL, while
 * onDestroy cancels the shared pendingRequest and splashHandler work.
 */
package com.renvenex.desdepy;

import static android.content.ContentValues.TAG;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActiInicio extends AppCompatActivity implements View.OnClickListener {

	//CAMPOS
	private int latestVersion = 0;
	/**
	 * Callbacks for the open-main runnable are removed from this handler as soon as the
	 * interstitial load ends, whether it succeeds or fails.
	 */
	Handler adTimeoutHandler = new Handler();
	/**
	 * Holds the delayed primary config load that is posted after the logo animation ends;
	 * onDestroy clears it.
	 */
	Handler splashHandler = new Handler();
	
	//CONFIG AD
    private AdStore adStore;
    private LayoutInflater inflater;	
	/**
	 * Number of counted launches in CACHE_INTERV that triggers clearing the Ion cache; see the
	 * counter branch in loadConfig.
	 */
	private long cacheInterval = 10;	
	//CONFIG HTTP	
	private Future<String> pendingRequest;	
	/**
	 * Cancels the in-flight config request and drops the reference, so a second call or a call
	 * after completion does nothing.
	 */
	void cancelPendingRequest() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}	
	/**
	 * Builds a non-cancelable error dialog. Its positive button retries with the alternate config
	 * URL rather than the one that failed, and its negative button closes the splash. Fonts for
	 * the message and buttons are applied in the show listener because those views are looked up
	 * on the shown dialog.
	 */
	void showErrorDialog(String message) {
		String title = AppUtils.styledText(this, getString(R.string.fuente_negrita), getString(R.string.error)).toString().toUpperCase();
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(false);
	    builder.setTitle(title);
		builder.setMessage(message);		
		builder.setPositiveButton(getString(R.string.reintentar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadConfig(getString(R.string.appConfigURLConfigAlt));
			}
		});
		builder.setNegativeButton(getString(R.string.menu_salir), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
	    final AlertDialog dialog = builder.create();
	    // The custom window animation is used only when the ANIMACIONES preference, which defaults
	    // to true, is on.
	    if (AppUtils.getPreferenceBoolean(this,"ANIMACIONES", true)) {
	    	if(dialog.getWindow() != null)
	    		{dialog.getWindow().getAttributes().windowAnimations = R.style.AnimAlerta;}
	    }
	    //CUSTOM FUENTE MENSAJE ALERTA
	    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface shownDialog) {
		    	TextView txtMensaje = dialog.findViewById(android.R.id.message);
		    	if(txtMensaje != null){
		    		AppUtils.applyFontToTextView(ActiInicio.this,
	    		    		getString(R.string.fuente_fina), txtMensaje);
		    	}
		    	//CUSTOM FUENTE BOTON ALERTA
		    	Button btnNegativo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	    		if(btnNegativo != null){
	    			AppUtils.applyFontToButton(ActiInicio.this,
		    		    		getString(R.string.fuente_fina), btnNegativo);
	    		}
	    		//CUSTOM FUENTE BOTON ALERTA
		    	Button btnPositivo = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    		if(btnPositivo != null){
	    			AppUtils.applyFontToButton(ActiInicio.this,
		    		    		getString(R.string.fuente_fina), btnPositivo);
	    		}
	    		//CUSTOM FUENTE BOTON ALERTA
		    	Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
	    		if(btnNeutral != null){
	    			AppUtils.applyFontToButton(ActiInicio.this,
		    		    		getString(R.string.fuente_fina), btnNeutral);
	    		}
			}
		});	    
	    // Any exception from show, such as one thrown when the activity window is no longer valid,
	    // is only printed and the dialog is skipped.
	    try{
	    	dialog.show(); 
	    }
	    catch(Exception ex){
	    	ex.printStackTrace();
	    }
	}	
	/**
	 * Fetches the config at url, bypassing Ion's cache, and handles the result in the callback. A
	 * url that fails the ContactType.url check shows error 18 and sends no request.
	 */
	void loadConfig(String url) {
		//RUTA INVALIDA
		if(!AppUtils.matchesInputType(url, ContactType.url)){
			showErrorDialog(AppUtils.getErrorMessage(this, 18));
			return;
		}
		//CANCELAR CONSULTA PREVIA
		if (pendingRequest != null && !pendingRequest.isCancelled()){
			cancelPendingRequest();
		}
		//NUEVA CONSULTA
		// The callback clears pendingRequest first, so a later loadConfig does not try to cancel a
		// finished request.
		pendingRequest = Ion.with(this).load(url).noCache().asString();
		pendingRequest.setCallback(new FutureCallback<String>() {
			 @Override
			 public void onCompleted(Exception e, String result) {
				// A load that ends after the splash is gone, cancelled in onDestroy, shows nothing.
				if (isDestroyed()) return;
				// CANCELAR CONSULTA
				 cancelPendingRequest();
				// ERROR CONEXION
				if (e != null) {
					// When the exception has a message, it is appended on a new line; when it has
					// none, the check-connection hint is appended instead.
					showErrorDialog(getString(R.string.error_json_txt) + (e.getMessage() !=null
							? ("\n" + getString(R.string.mensaje) + ": " + e.getMessage())
							: (" " + getString(R.string.error_verificar_conexion))));
					return;				
				}// FIN ERROR
					// Unwraps a padded response by keeping the text between the first ( and the
					// last ). Example: in cb([{}]); the ( is at index 2 and the last ) at 7, so
					// substring(3, 7) yields [{}].
					if (result.endsWith(")") || result.endsWith(");")) {
						try {
							int bodyStart = result.indexOf("(") + 1;
							int bodyEnd = result.lastIndexOf(")");
							result = result.substring(bodyStart, bodyEnd);
						} 
						catch (Exception e1) {
							e1.printStackTrace();
						}
					}					
					// Lenient parsing accepts relaxed JSON, but the top level must be an array;
					// otherwise the cast throws and the catch below shows the error dialog.
					try {
						JsonParser parser = new JsonParser();
						JsonReader jsonReader = new JsonReader(new StringReader(result));
						jsonReader.setLenient(true);	
						JsonArray array = (JsonArray) parser.parse(jsonReader);
						// Entries are handled in order, and each valid one can start its own
						// navigation path. An empty array produces neither a dialog nor
						// navigation.
						for (int i = 0; i <= array.size() - 1; i++) {
							// Only an entry whose listado_url is present, non-null and a valid URL
							// fills the intent; any other entry shows the invalid-route dialog.
							JsonObject jsonResponse = array.get(i).getAsJsonObject();
							//RUTA VALIDA
							if (jsonResponse.has("listado_url") 
									&& !jsonResponse.get("listado_url").isJsonNull()
									&& AppUtils.matchesInputType(jsonResponse.get("listado_url").getAsString().trim(), ContactType.url)) {
								//PASAR CONFIG A ACTIVIDAD PRINCIPAL
								nextIntent.putExtra("listado_url", jsonResponse.get("listado_url").getAsString().trim());
								// Optional section URLs are copied, trimmed and under the same key
								// names, only when the key is present and not JSON null.
								if(jsonResponse.has("noticias_url")
										&& !jsonResponse.get("noticias_url").isJsonNull()){
									nextIntent.putExtra("noticias_url", jsonResponse.get("noticias_url").getAsString().trim());
								}
								if(jsonResponse.has("cotizaciones_url")
										&& !jsonResponse.get("cotizaciones_url").isJsonNull()){
									nextIntent.putExtra("cotizaciones_url", jsonResponse.get("cotizaciones_url").getAsString().trim());
								}
								if(jsonResponse.has("horoscopo_url")
										&& !jsonResponse.get("horoscopo_url").isJsonNull()){
									nextIntent.putExtra("horoscopo_url", jsonResponse.get("horoscopo_url").getAsString().trim());
								}				
								if(jsonResponse.has("clima_url")
										&& !jsonResponse.get("clima_url").isJsonNull()){
									nextIntent.putExtra("clima_url", jsonResponse.get("clima_url").getAsString().trim());
								}
								if(jsonResponse.has("cine_url")
										&& !jsonResponse.get("cine_url").isJsonNull()){
									nextIntent.putExtra("cine_url", jsonResponse.get("cine_url").getAsString().trim());
								}	
								if(jsonResponse.has("futbol_url")
										&& !jsonResponse.get("futbol_url").isJsonNull()){
									nextIntent.putExtra("futbol_url", jsonResponse.get("futbol_url").getAsString().trim());
								}							
								// The page links are stored under the shorter extra names facebook
								// and twitter, not under their config keys.
								if(jsonResponse.has("facebook_page")
										&& !jsonResponse.get("facebook_page").isJsonNull()){
									nextIntent.putExtra("facebook", jsonResponse.get("facebook_page").getAsString().trim());
								}					
								if(jsonResponse.has("twitter_page")
										&& !jsonResponse.get("twitter_page").isJsonNull()){
									nextIntent.putExtra("twitter", jsonResponse.get("twitter_page").getAsString().trim());
								}								
								if(jsonResponse.has("latest_version")
										&& !jsonResponse.get("latest_version").isJsonNull()){
									latestVersion = jsonResponse.get("latest_version").getAsInt();
								}		
								// Interstitials stay enabled unless the key exists with a value
								// other than true, compared case-insensitively. The habilitar_menu
								// extra below follows the same rule.
								AppUtils.interstitialEnabled = (!jsonResponse.has("interstitial")
						            		|| jsonResponse.get("interstitial").getAsString().trim().equalsIgnoreCase("true"));
								nextIntent.putExtra("habilitar_menu", (!jsonResponse.has("habilitar_menu")
						            		|| jsonResponse.get("habilitar_menu").getAsString().trim().equalsIgnoreCase("true")));		
								// The prompt shows only when latestVersion is above both the
								// stored VERSION (default 63) and 63 itself. Example: with stored
								// 63, a config value of 65 shows the prompt, while 63 or a missing
								// key falls to the else branch.
								if(AppUtils.getPreferenceLong(ActiInicio.this, "VERSION", 63) < latestVersion && latestVersion > 63){									
									// The prompt layout is inserted as the second child of
									// contenedorPri, and its views are then looked up through the
									// activity's own layout.
									if (inflater != null){
										LinearLayout pri = findViewById(R.id.contenedorPri);
										View incluido = inflater.inflate(R.layout.inc_actualizacion, null, false);
										pri.addView(incluido, 1);
									}
									//VIEWS ACTUALIZACION
									TextView tituloActu = findViewById( R.id.tituloActu );
									//APLICANDO FUENTE  
									AppUtils.applyFontToTextView(ActiInicio.this,
											getString(R.string.fuente_fina),tituloActu);
									TextView txtActu = findViewById( R.id.txtActu );
									AppUtils.applyFontToTextView(ActiInicio.this,
											getString(R.string.fuente_fina),txtActu);
									Button btnAhora = findViewById( R.id.btnAhoraActu );
									// Both buttons route to onClick, which stores latestVersion,
									// so the same version does not prompt again on the next
									// launch.
									btnAhora.setOnClickListener(ActiInicio.this);
									AppUtils.applyFontToButton(ActiInicio.this,
											getString(R.string.fuente_fina),btnAhora);
									Button btnMasTarde = findViewById( R.id.btnMasTardeActu );
									btnMasTarde.setOnClickListener(ActiInicio.this);
									AppUtils.applyFontToButton(ActiInicio.this,
											getString(R.string.fuente_fina),btnMasTarde);
								}//HAY NUEVA VERSION
								else{//NO HAY NUEVA VERSION
									// Counts launches that have no update. Once the stored count
									// reaches cacheInterval, the Ion cache is cleared and the
									// count restarts at 1. Example: from the default 0, passes
									// store 1 through 10, the eleventh pass clears the cache, and
									// after that it clears on every tenth pass.
									long cacheCont = AppUtils.getPreferenceLong(ActiInicio.this, "CACHE_INTERV", 0);
									if(cacheCont >= cacheInterval){
										Ion.getDefault(ActiInicio.this).getCache().clear();
										AppUtils.savePreferenceLong(ActiInicio.this ,"CACHE_INTERV", 1L);
									}
									else{
										AppUtils.savePreferenceLong(ActiInicio.this ,"CACHE_INTERV", cacheCont+1);
									}
									//CARGAR SIGUIENTE ACTIVIDAD
									final Runnable r = new Runnable() {
								        public void run() {
								        	openMainActivity();
								        }
								    };
									adStore = AdStore.getInstance();
									
									AdRequest adRequest = new AdRequest.Builder()
										    .build();
										// Navigation waits for the interstitial load. Either
										// callback opens the main screen, and a loaded ad is
										// handed to AdStore before that.
										InterstitialAd.load( ActiInicio.this, getString(R.string.idIntersticial1),
												adRequest,
												new InterstitialAdLoadCallback()
										 {
										  @Override
										  public void onAdFailedToLoad(LoadAdError adError) {
										  // Handle the error
											  Log.i(TAG, adError.getMessage());
											  if(adTimeoutHandler != null){													 
												  adTimeoutHandler.removeCallbacks(r);
											  }
											  openMainActivity();
										  }
										  
										  @Override
										  public void onAdLoaded( InterstitialAd interstitialAd )
										  {									  
											  AdStore.setAd(interstitialAd);
											  Log.i(TAG, "onAdLoaded");
											  if(adTimeoutHandler != null){													 
												  adTimeoutHandler.removeCallbacks(r);
											  }
											  openMainActivity();
										  }										  
										});
								}//NO HAY NUEVA VERSION
							}//RUTA VALIDA 
							else{//RUTA INVALIDA
								// Error 18 is the same invalid-URL message that loadConfig shows
								// for a bad config URL.
								showErrorDialog(getString(R.string.error_verificar_conexion)+
								  	  	"\n\nDetalles: "+AppUtils.getErrorMessage(ActiInicio.this,18));
							}//FIN RUTA INVALIDA LISTADO
						}//FIN FOR	
					} 
					catch (Exception e2) {
						// Parse failures, a non-array top level, non-object entries, a non-numeric
						// latest_version and errors while building the update prompt all end here.
						showErrorDialog(getString(R.string.error_verificar_conexion)+
								"\n\nDetalles: "+e2.getMessage());
					}
			 }
		 });
	}	
	
	/**
	 * Intent for ActiPrincipal, created in onCreate. It carries any launch data URI plus the
	 * extras filled in from the config, and openMainActivity starts it.
	 */
	private Intent nextIntent;
	/**
	 * Runs only after ad initialization. It animates the logo and schedules the primary config
	 * load two seconds after the animation ends. It also disables Ion's Conscrypt middleware and
	 * subscribes to push topics, adding the test topic when the modoPrueba resource is true.
	 */
	private void startSplash(){		
		//CARGAR CONFIGURACION PRINCIPAL
		final Runnable r = new Runnable() {
	        public void run() {
	        	loadConfig(getString(R.string.appConfigURLConfig));
	        }
	    };
	    final ImageView imgLogo = findViewById(R.id.logoInicio);
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo_in);
	    // setFillAfter keeps the logo in its final animated state during the two-second wait.
	    animation.setFillAfter(true);
	    
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				splashHandler.postDelayed(r, 2000);
			}
		});
	    Ion.getDefault(this).getConscryptMiddleware().enable(false);
	    if(FirebaseMessaging.getInstance() != null){
		    FirebaseMessaging.getInstance().subscribeToTopic("candy");
		    FirebaseMessaging.getInstance().subscribeToTopic("desdepy_android");
		    if(getResources().getBoolean(R.bool.modoPrueba)){
		    	FirebaseMessaging.getInstance().subscribeToTopic("desdepy_test");
		    }
	    }
	    //START ANIM
	    imgLogo.startAnimation(animation);	    
	}	
	
	/**
	 * Starts the main screen and finishes the splash; when animations are off, the transition is
	 * suppressed right after finish.
	 */
	void openMainActivity(){
		startActivity(nextIntent);	
		finish();
		if(!AppUtils.getPreferenceBoolean(ActiInicio.this, "ANIMACIONES", true)){
			overridePendingTransition(0, 0);
		}		
	}
	@Override
	public void onClick(View v) {
		// Both choices record latestVersion as VERSION. Updating now opens the store and closes
		// the splash without opening the main screen, while later continues to it.
		switch(v.getId()){
		//ACTUALIZAR AHORA
		case R.id.btnAhoraActu : 
			AppUtils.savePreferenceLong(this, "VERSION", latestVersion);
			AppUtils.openStore(this);
			finish();
		break;
		//ACTUALIZAR MAS TARDE
		case R.id.btnMasTardeActu : 
			AppUtils.savePreferenceLong(this, "VERSION", latestVersion);
			openMainActivity();
		break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On KitKat and later, the immersive fullscreen flags are set before super.onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().getDecorView().setSystemUiVisibility( 
		    		View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
		    		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		    		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		    		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		    		| View.SYSTEM_UI_FLAG_FULLSCREEN); 
		}
		super.onCreate(savedInstanceState);
		// On Android P and later, a process other than the main one gets its own WebView data
		// directory suffix, because WebView does not allow processes to share a data directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = Application.getProcessName();
			String packageName = this.getPackageName();
			if (processName != null && packageName != null && !processName.equals(packageName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}
		setContentView(R.layout.actividad_inicio);
		
		// Registers test devices with the Audience Network SDK here and with Mobile Ads below, so
		// those devices receive test ads.
		AdSettings.addTestDevice("54524d10-57b8-4485-8dbe-dc9a4735399c");
		AdSettings.addTestDevice("37074955-3d6f-40df-9339-967115183347");
		AdSettings.addTestDevice("8f0f543c-947c-4b39-a7ac-c7b5380006b7");
		//ADS	
		List<String> testDeviceIds = Arrays.asList("143E4624139A70BC28BEF673088CB662",
				"2CE5D92674B26FA00366820D28BD831D",
				"21A097A8C13F3817C1F30017EBC8DB32",
				"49A507812DCA12E68784F5EE4094E57B");
		
		RequestConfiguration configuration =
		        new RequestConfiguration.Builder()
		                .setTestDeviceIds(testDeviceIds)
		                .build();
		
		MobileAds.setRequestConfiguration(configuration);
		
		// Any deep-link data from the launching intent is forwarded to the main screen.
		nextIntent = new Intent(this, ActiPrincipal.class);
    	Uri appLinkData = getIntent() !=null ? getIntent().getData(): null;
        if (appLinkData != null) {
        	nextIntent.setData(appLinkData);       	
        }
		
		inflater = LayoutInflater.from(this);

		// The splash flow starts only when initialization reports complete, after each adapter's
		// status has been logged.
		MobileAds.initialize(ActiInicio.this, new OnInitializationCompleteListener() {

					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) {
						Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
						for (String adapterClass : statusMap.keySet()) {
							AdapterStatus status = statusMap.get(adapterClass);
							Log.d("MyApp", String.format(
									"Adapter name: %s, Description: %s, Latency: %d",
									adapterClass, status.getDescription(),status.getLatency()));
						}

						startSplash();
					}
				});		
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash drops the delayed and pending config load, so neither opens the main
		// screen afterwards.
		splashHandler.removeCallbacksAndMessages(null);
		cancelPendingRequest();
		super.onDestroy();
	}
}
