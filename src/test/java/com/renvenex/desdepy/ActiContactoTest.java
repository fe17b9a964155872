/*
 * Robolectric tests for the ActiContacto message form. One test reaches the form from the main
 * screen's station long-press menu and the others open it directly with an intent. Each test
 * checks the dialog the form shows and what the test server from Host recorded. The helpers fill
 * the four fields, click send, and read the text of the FragPopUp dialog. sendAndWait relies on
 * the form first showing the "sending" dialog and later replacing it with the outcome.
 */
package com.renvenex.desdepy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.loader.AsyncHttpRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The message form, opened from the station menu as the app opens it, sending to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ActiContactoTest {

    /**
     * Host.prepare runs before the activity is built so the server and shared state are ready when
     * the form is created.
     */
    private static ActiContacto open() throws Exception {
        Host.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiContacto.class)
                .putExtra("idMedio", "2").putExtra("nombreMedio", "Radio Mburucuyá 98.1 FM");
        return Robolectric.buildActivity(ActiContacto.class, intent).setup().get();
    }

    /** Fills the form and taps send. */
    private static void send(ActiContacto acti, String nombre, String correo, String telefono, String mensaje) {
        ((EditText) acti.findViewById(R.id.txtNombre)).setText(nombre);
        ((EditText) acti.findViewById(R.id.txtCorreo)).setText(correo);
        ((EditText) acti.findViewById(R.id.txtTelefono)).setText(telefono);
        ((EditText) acti.findViewById(R.id.txtMensaje)).setText(mensaje);
        acti.findViewById(R.id.btnEnviar).performClick();
    }

    /** The text of the dialog on screen, "" if none. */
    private static String dialogText(FragmentActivity acti) {
        // The dialog is looked up by its fragment tag. Returning "" when it is absent, has no
        // dialog yet, or is hidden lets callers poll with Host.waitFor.
        DialogFragment f = (DialogFragment) acti.getSupportFragmentManager().findFragmentByTag("com.renvenex.desdepy.FragPopUp");
        if (f == null || f.getDialog() == null || !f.getDialog().isShowing()) return "";
        return ((TextView) f.getDialog().findViewById(R.id.texto_alerta)).getText().toString();
    }

    /** Sends a valid message and waits for the dialog that follows "sending". */
    private static String sendAndWait(ActiContacto acti) throws Exception {
        send(acti, "Ana", "ana@example.com", "0981 123456", "Hola");
        // Commits the dialog transaction so the "sending" dialog is on screen before the assertion
        // checks it.
        acti.getSupportFragmentManager().executePendingTransactions();
        String sending = acti.getString(R.string.enviando_mensaje);
        assertEquals(sending, dialogText(acti));
        // Waits until the dialog shows something other than the sending text, which is the send's
        // outcome.
        Host.waitFor(() -> !dialogText(acti).isEmpty() && !dialogText(acti).equals(sending));
        return dialogText(acti);
    }

    @Test
    public void messageFromTheStationMenuReachesTheServer() throws Exception {
        ActiPrincipal principal = MediaFragmentTest.start(MediaFragmentTest.MEDIOS, null);
        DialogFragment menu = MediaFragmentTest.longPress(principal, 1);
        ListView entries = menu.getDialog().findViewById(R.id.lista_menu);
        // The second menu entry opens the form. The station picked by the long-press sets the
        // title and the idMedio of "1" asserted below.
        entries.performItemClick(null, 1, 1);
        ActiContacto acti = (ActiContacto) Host.startNextActivity();
        assertEquals("Radio Tereré 92.7 FM", acti.getSupportActionBar().getTitle());

        // Counting first keeps the check independent of messages sent by earlier tests.
        int before = Host.server().messages().size();
        assertEquals(acti.getString(R.string.mensaje_enviado), sendAndWait(acti));
        assertEquals(before + 1, Host.server().messages().size());
        Map<String, String> m = Host.server().messages().get(before);
        assertEquals("Ana", m.get("nombre"));
        assertEquals("ana@example.com", m.get("correo"));
        assertEquals("0981 123456", m.get("telefono"));
        assertEquals("Hola", m.get("mensaje"));
        assertEquals("1", m.get("idMedio"));
        // A successful send clears the message field.
        assertEquals("", ((EditText) acti.findViewById(R.id.txtMensaje)).getText().toString());
    }

    @Test
    public void eachCheckStopsTheSendWithItsText() throws Exception {
        ActiContacto acti = open();
        int before = Host.server().messages().size();
        // Each row fails exactly one check; the last column is the name of the string resource the
        // dialog must show. A name or message of a single space counts as empty, and an empty
        // phone passes, so the last row fails only on the message.
        String[][] cases = {
                {" ", "ana@example.com", "", "Hola", "error_m1"},
                {"Ana", "ana@", "", "Hola", "error_m2"},
                {"Ana", "ana@example.com", "abc", "Hola", "error_m3"},
                {"Ana", "ana@example.com", "", " ", "error_m4"}, // no phone is fine
        };
        for (String[] c : cases) {
            send(acti, c[0], c[1], c[2], c[3]);
            Host.waitFor(() -> !dialogText(acti).isEmpty());
            // Resolves the resource name from the case table to its id at run time.
            int id = acti.getResources().getIdentifier(c[4], "string", acti.getPackageName());
            assertEquals(acti.getString(id), dialogText(acti));
            // The dialog is dismissed and its disappearance awaited, so the next case does not
            // read this case's text.
            AlertFragment.dismissDialog(acti.getSupportFragmentManager());
            Host.waitFor(() -> dialogText(acti).isEmpty());
        }
        // None of the invalid cases may reach the server.
        assertEquals(before, Host.server().messages().size());
    }

    /**
     * The form posts to R.string.appConfigURLContacto, which the stub server always answers 200;
     * Ion's request factory (its own setting, not the app's) aims the post elsewhere here.
     */
    @Test
    public void serverErrorAndNetworkFailureShowNotSent() throws Exception {
        ActiContacto acti = open();
        Ion.Config config = Ion.getDefault(acti).configure();
        AsyncHttpRequestFactory factory = config.getAsyncHttpRequestFactory();
        try {
            // Every request is redirected to a path other than the contact one, so the server's
            // reply is not a success and the form reports not sent.
            config.setAsyncHttpRequestFactory((uri, method, headers) ->
                    factory.createAsyncHttpRequest(Uri.parse("http://127.0.0.1:8089/nada"), method, headers));
            assertEquals(acti.getString(R.string.mensaje_noenviado), sendAndWait(acti));

            // Redirects to a local port where the connection is expected to fail. The form then
            // shows the network error message and keeps the typed message for another try.
            config.setAsyncHttpRequestFactory((uri, method, headers) ->
                    factory.createAsyncHttpRequest(Uri.parse("http://127.0.0.1:9/contacto"), method, headers));
            assertEquals(AppUtils.getErrorMessage(acti, 12), sendAndWait(acti));
            assertEquals("Hola", ((EditText) acti.findViewById(R.id.txtMensaje)).getText().toString());
        } finally {
            // Ion's default config is shared across tests, so the original factory is restored
            // even if an assertion fails.
            config.setAsyncHttpRequestFactory(factory);
        }
    }
}
