/*
 * Shared static helpers for the app: typeface loading with a process-wide cache and applying it to
 * menus, buttons and text, private SharedPreferences storage, input validation, JSON lookup,
 * starting the media service, theme color resolution, error-message lookup by code, date
 * reformatting, memory and power checks, and safe activity launching. Font helpers all go through
 * loadTypeface, so each asset is read once per process. Preference helpers all reopen the same
 * preference file on every call and keep the handle in one static field. generateToken builds a
 * time-based token from the SHA-256 helper.
 */
package com.renvenex.desdepy;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Process-wide mutable state with no synchronization, kept for the life of the process and
     * back to these initial values whenever the process restarts.
     */
    static boolean interstitialEnabled = true;
    static String playbackGrabUrl;
    static String playbackMediaId;
    static String playbackMediaName;
    static String playbackLogoUrl;
    static boolean interstitialPaused = false;
    static MediaLink pendingPlayback = null;

    /**
     * Power save mode is reported only on API 21 and later.
     */
    static boolean isPowerSaveMode(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // The SDK check comes first so that isPowerSaveMode, an API 21 method, is never called on
        // older devices, where the result is false.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && pm != null
                && pm.isPowerSaveMode();
    }
    // Token: hash of a value derived from the current time, followed by that time in seconds
    static String generateToken() {
        String token;
        // Integer division truncates to whole seconds, so tokens made within the same second are
        // identical.
        Long exp = System.currentTimeMillis() / 1000L;
        // Worked example: at exp = 1000 the hashed text is "52000", and the result is its
        // 64-character lowercase hex digest followed by "&exp=1000".
        token = AppUtils.sha256Hex(String.valueOf(exp * 2 + 50000))
                .replace("&", "_")
                .replace("+", "_")
                .replace("/", "_")
                +"&exp="+exp.toString();
        return token;
    }

    /**
     * Sets the font on each top-level item and on the items of its submenu, which is one level
     * deep only; deeper submenus are not visited.
     */
    static void applyFontToMenu(Context ctx, String name, Menu menu) {
        Typeface typeface = loadTypeface(ctx, name);

        for (int i = 0; i < menu.size(); i++) {

            MenuItem mi = menu.getItem(i);

            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(typeface, subMenuItem);
                }
            }
            applyFontToMenuItem(typeface, mi);
        }
    }
    static void applyFontToMenuItem(Typeface typeface, MenuItem mi) {
        // The title is rebuilt as a span over its full length, so the font reaches menus that only
        // render CharSequence titles.
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        CustomTypefaceSpan span = new CustomTypefaceSpan(
                "", typeface);
        // INCLUSIVE_INCLUSIVE makes the span cover text later inserted at either end.
        mNewTitle.setSpan(span, 0, mNewTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }
    /**
     * If the font asset cannot be loaded, the button is left with its current font.
     */
    static void applyFontToButton(Context ctx, String name, Button b) {
        Typeface typeface = loadTypeface(ctx, name);
        if (typeface != null) {
            try {
                b.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    static void applyFontToEditText(Context ctx, String name, EditText e) {
        Typeface typeface = loadTypeface(ctx, name);
        if (typeface != null) {
            try {
                e.setTypeface(typeface);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    static void applyFontToTextView(Context ctx, String name, TextView tv) {
        Typeface typeface = loadTypeface(ctx, name);
        if (typeface != null) {
            try {
                tv.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The span covers the whole string; typeface may be null here when the asset failed to load,
     * since no null check is done.
     */
    static CharSequence styledText(Context ctx, String name, String text) {
        Typeface typeface = loadTypeface(ctx, name);
        SpannableString s = new SpannableString(text);
        s.setSpan(new CustomTypefaceSpan("", typeface), 0, s.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * Caches by asset name under a lock, so concurrent callers create each typeface at most once.
     * On a load failure nothing is cached and null is returned, so the next call tries the asset
     * again.
     */
    private static Typeface loadTypeface(Context ctx, String name) {
        String key = name;
        Typeface typeface;
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(key)) {
                try {
                    typefaceCache.put(key, Typeface.createFromAsset(ctx.getAssets(), name));
                } catch (Exception e) {
                    return null;
                }
            }
            typeface = typefaceCache.get(key);
        }
        return typeface;
    }
    /**
     * Grows by one entry per distinct font name and is never cleared.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    /**
     * correo selects the email pattern, tel the phone pattern, and every other type falls back to
     * the web URL pattern. matches() requires the whole subject to fit the pattern, not just a
     * substring.
     */
    static boolean matchesInputType(String subject, ContactType type) {
        Pattern pattern;
        switch (type) {
            case correo:
                pattern = Patterns.EMAIL_ADDRESS;
                break;
            case tel:
                pattern = Patterns.PHONE;
                break;
            default:
                pattern = Patterns.WEB_URL;
                break;
        }
        return pattern.matcher(subject).matches();
    }

    /**
     * Every save and get helper opens the same private file, "com.renvenex.desdepy.INFO", so all
     * keys share one namespace.
     */
    static void savePreferenceLong(Context ctx, String var, long value) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(var, value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after sees the new value.
        editor.apply();
    }
    static void savePreferenceString(Context ctx, String var, String value) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(var, value);
        editor.apply();
    }
    static void savePreferenceStringSet(Context ctx, String var, Set<String> values) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(var, values);
        editor.apply();
    }
    static void savePreferenceBoolean(Context ctx, String var, boolean value) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(var, value);
        editor.apply();
    }
    /**
     * Reassigned on every helper call; it only caches the last handle and carries no state between
     * calls.
     */
    private static SharedPreferences prefs;
    static Boolean getPreferenceBoolean(Context ctx, String var, boolean defValue) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        return prefs.getBoolean(var, defValue);
    }
    static Long getPreferenceLong(Context ctx, String var, long defValue) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        return prefs.getLong(var, defValue);
    }
    static String getPreferenceString(Context ctx, String var, String defValue) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        return prefs.getString(var, defValue);
    }
    /**
     * Returns the stored set as an array sorted in natural String order, because the stored set
     * has no defined order. A missing key or empty set yields an empty array rather than null.
     */
    static String[] getPreferenceStringArray(Context ctx, String var) {
        prefs = ctx.getSharedPreferences("com.renvenex.desdepy.INFO", Context.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet(var, new HashSet<String>());
        String[] arr = null;
        if(set.size()>0){
            arr = set.toArray(new String[set.size()]);
        }
        if(arr == null) {
            return new String[]{};
        } else {
            Arrays.sort(arr);
            return arr;
        }
    }
    /**
     * Returns the first element whose object holds a non-empty array under category, for example
     * {"x":[1]} for category "x". Returns null when no element qualifies or when sources is empty.
     */
    static JsonArray findArray(String category, JsonArray sources) {
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i) != null
                    && sources.get(i).getAsJsonObject() != null
                    && sources.get(i).getAsJsonObject().get(category) != null
                    && sources.get(i).getAsJsonObject().get(category).getAsJsonArray() != null
                    && sources.get(i).getAsJsonObject().get(category).getAsJsonArray().size() > 0) {
                return sources.get(i).getAsJsonObject().get(category).getAsJsonArray();
            }
        }
        return null;
    }
    /**
     * The action chooses between starting playback and only preparing it. Each string extra is
     * added only when non-null, so the service can tell absent values from empty ones; isLive is
     * always sent.
     */
    static void startPlayback(Context ctx, String url, String title, String tagText, String urlImage, Boolean isLive, Boolean play) {
        Intent startService = new Intent(ctx, MediaService.class);
        startService.setAction(play ? "com.renvenex.desdepy.accionPlay" : "com.renvenex.desdepy.accionPreparar");
        if (url != null)
            startService.putExtra("com.renvenex.desdepy.streamURL", url);
        if (title != null)
            startService.putExtra("com.renvenex.desdepy.titulo", title);
        if (tagText != null)
            startService.putExtra("com.renvenex.desdepy.subtitulo", tagText);
        if (urlImage != null)
            startService.putExtra("com.renvenex.desdepy.imagenURL", urlImage);
        startService.putExtra("com.renvenex.desdepy.enVivo", isLive);
        // On API 26 and later a background start must use startForegroundService, after which the
        // platform expects the service to call startForeground promptly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            ctx.startForegroundService(startService);
        else
            ctx.startService(startService);
    }
    /**
     * The fallback starts as a platform red chosen by the "TEMA" preference. grisMedio maps to a
     * fixed platform color. The listed enum values are theme attributes resolved through the
     * current theme to a color resource. Any other value returns the red fallback.
     */
    static int resolveColor(Context context, ThemeColor themeColor) {
        TypedValue typedValue = new TypedValue();
        int color =
                getPreferenceBoolean(context, "TEMA", false)
                        ? android.R.color.holo_red_light
                        : android.R.color.holo_red_dark;
        try {
            switch (themeColor) {
                case grisMedio:
                    return ContextCompat.getColor(context, android.R.color.tertiary_text_light);
                case primaryDark:
                case primary:
                case acent:
                case ventana:
                case primario:
                case primarioInv:
                case secundario:
                case secundarioInv:
                case terciario:
                case terciarioInv:
                case fondoSecundario:
                case fondoTerciario:
                case fondoRepro:
                    if(themeColor == ThemeColor.primaryDark) {color = R.attr.colorPrimaryDark;}
                    if(themeColor == ThemeColor.primary) {color = R.attr.colorPrimary;}
                    if(themeColor == ThemeColor.acent) {color = R.attr.colorAccent;}
                    if(themeColor == ThemeColor.ventana) {color = R.attr.colorVentana;}
                    if(themeColor == ThemeColor.primario) {color = android.R.attr.textColorPrimary;}
                    if(themeColor == ThemeColor.primarioInv) {color = android.R.attr.textColorPrimaryInverse;}
                    if(themeColor == ThemeColor.secundario) {color = android.R.attr.textColorSecondary;}
                    if(themeColor == ThemeColor.secundarioInv) {color = android.R.attr.textColorSecondaryInverse;}
                    if(themeColor == ThemeColor.terciario) {color = android.R.attr.textColorTertiary;}
                    if(themeColor == ThemeColor.terciarioInv) {color = android.R.attr.textColorTertiaryInverse;}
                    if(themeColor == ThemeColor.fondoSecundario) {color = R.attr.colorFondoSecundario;}
                    if(themeColor == ThemeColor.fondoTerciario) {color = R.attr.colorFondoTerciario;}
                    if(themeColor == ThemeColor.fondoRepro) {color = R.attr.colorFondoRepro;}
                    // resolveRefs = true follows attribute references down to the final resource,
                    // whose resourceId is then read as a color.
                    context.getTheme().resolveAttribute(
                            color,
                            typedValue,
                            true);
                    return ContextCompat.getColor(context, typedValue.resourceId);
                default:
                    return ContextCompat.getColor(context, color);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return color;
        }
    }
    /**
     * Codes 10 to 12 join two messages. Codes 17 to 19 return fixed, untranslated strings. Any
     * code not listed, including 0 and negatives, returns null.
     */
    static String getErrorMessage(Context context, int n)
    {
        switch(n) {
            default:
                return null;
            case 1:
                return context.getString(R.string.error_carga_contenido);
            case 2:
                return context.getString(R.string.error_conexion);
            case 3:
                return context.getString(R.string.error_red_no_disponible);
            case 4:
                return context.getString(R.string.error_verificar_conexion);
            case 5:
                return context.getString(R.string.error_json_txt);
            case 6:
                return context.getString(R.string.error_m1);
            case 7:
                return context.getString(R.string.error_m2);
            case 8:
                return context.getString(R.string.error_m3);
            case 9:
                return context.getString(R.string.error_m4);
            case 20:
                return context.getString(R.string.error);
            case 10:
                return context.getString(R.string.error_carga_contenido) + ". " + context.getString(R.string.error_verificar_conexion);
            case 11:
                return context.getString(R.string.error_red_no_disponible) + " " + context.getString(R.string.error_verificar_conexion);
            case 12:
                return context.getString(R.string.mensaje_noenviado) + " " + context.getString(R.string.error_verificar_conexion);
            case 17:
                return "ERROR_VALOR_MEDIO";
            case 18:
                return "ERROR_URL";
            case 19:
                return "ERROR_FORMATO_JSON";
            case 13:
                return context.getString(R.string.enviando_mensaje);
            case 14:
                return context.getString(R.string.mensaje_enviado);
            case 15:
                return context.getString(R.string.mensaje_noenviado);
            case 16:
                return context.getString(R.string.licencia_txt);
            case 21:
                return context.getString(R.string.politica_txt);
        }
    }
    /**
     * Hashes the UTF-8 bytes and returns lowercase hex, two characters per byte. Returns null if
     * the digest or encoding is unavailable.
     */
    private static String sha256Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] in = s.getBytes("UTF-8");
            md.update(in, 0, in.length);
            byte[] sum = md.digest();
            StringBuilder hexStr = new StringBuilder();
            for (byte b : sum) {
                String hex = Integer.toHexString(0xff & b);
                // toHexString drops leading zeros, so a byte such as 0x0a gives "a"; padding keeps
                // it as "0a" and the result always 64 characters long.
                if (hex.length() == 1)
                    hexStr.append('0');
                hexStr.append(hex);
            }
            return hexStr.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The input is expected as month/day/year with a 12-hour time and an AM/PM marker in English.
     * The output pattern comes from the "FORMATO_FECHA_HORA" preference, by default the weekday
     * name plus dd/MM/yyyy, in the device locale. A null input gives "" and an unparsable one is
     * returned unchanged.
     */
    static String formatDate(Context ctx, String inputDate) {
        String outputDate = "";
        if(inputDate != null) {
            try {
                // Upper-casing lets lowercase markers such as "pm" match the English AM/PM
                // symbols.
                Date date = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.ENGLISH).parse(inputDate.toUpperCase());
                SimpleDateFormat formatter = new SimpleDateFormat(getPreferenceString(ctx, "FORMATO_FECHA_HORA", "EEEE, dd/MM/yyyy"), Locale.getDefault());
                outputDate = formatter.format(date);
            } catch (Exception e) {
                outputDate = inputDate;
            }
        } return outputDate;
    }
    /**
     * Returns the default when the bundle is null or the key is missing or mapped to null.
     */
    static String getBundleString(Bundle bundle, String pKey, String pDefault) {
        if(bundle == null || bundle.get(pKey) == null)
            return pDefault;
        else
            return bundle.getString(pKey);
    }
    /**
     * Low means either that under 9% of the app's maximum heap is still free, or that the system
     * reports low memory. Example: a 256 MB maximum with 240 MB used leaves 100 * (1 - 240/256) =
     * 6.25% free, so the result is true.
     */
    static boolean isLowMemory(Context context) {
        try {
            final long maxMemory = Runtime.getRuntime().maxMemory();
            final long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            final float availableHeapSizePercentage = 100 * (1 - (float) usedMemory / (float) maxMemory);
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Without an ActivityManager, or after any exception, the result is false even if the
            // heap check alone would have been true.
            if(activityManager != null) {
                activityManager.getMemoryInfo(mi);
                return availableHeapSizePercentage <= 9 || mi.lowMemory;
            }
        } catch (Exception ex) {
            Log.e("RAM", "Error: " + ex.getMessage());
        }
        return false;
    }
    /**
     * Shows a short error toast and returns false when no activity can handle the intent. Other
     * exceptions from startActivity are not caught.
     */
    static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Tries the store's market: scheme first, then the store's web page. Each failure shows a
     * toast from startActivitySafely, and the final line adds a second toast when both fail.
     */
    static void openStore(Context context) {
        Intent intent;
        final String packageName = "com.renvenex.desdepy";
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if(!AppUtils.startActivitySafely(context, intent)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if(!AppUtils.startActivitySafely(context, intent)) {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Reads the night bits of the current configuration. Only UI_MODE_NIGHT_YES counts as dark;
     * undefined or any other value counts as light.
     */
    static boolean isDarkTheme(Context ctx) {
        boolean isDarkTheme;
        int nightModeFlags = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Log.d("THEME", "DARK YES");
                isDarkTheme = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Log.d("THEME", "DARK NO");
                isDarkTheme = false;
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                Log.d("THEME", "DARK ???");
                isDarkTheme = false;
                break;
            default:
                isDarkTheme = false;
                break;
        }
        return isDarkTheme;
    }
}
