package com.renvenex.desdepy;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

/**
 * Formulario para enviar un mensaje al medio (extras "idMedio" y "nombreMedio").
 */
public class ActiContacto extends AppCompatActivity implements View.OnClickListener {

    private String mediaId;
    private EditText txtNombre, txtCorreo, txtTelefono, txtMensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Definir Tema
        if (AppUtils.getPreferenceBoolean(this, "TEMA", false) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppUtils.isDarkTheme(ActiContacto.this)) )
            setTheme(R.style.WowDesdePy_Oscuro);
        else
            setTheme(R.style.WowDesdePy);
        setContentView(R.layout.actividad_contacto);

        Bundle extras = getIntent().getExtras();
        mediaId = AppUtils.getBundleString(extras, "idMedio", null);
        String mediaName = AppUtils.getBundleString(extras, "nombreMedio", null);

        //Barra de herramientas con la flecha atrás y el nombre del medio
        Toolbar toolbar = findViewById(R.id.barra_herramientas);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(mediaName != null ? mediaName : "");
        }

        txtNombre = findViewById(R.id.txtNombre);
        txtCorreo = findViewById(R.id.txtCorreo);
        txtTelefono = findViewById(R.id.txtTelefono);
        txtMensaje = findViewById(R.id.txtMensaje);
        for (EditText e : new EditText[]{txtNombre, txtCorreo, txtTelefono, txtMensaje})
            AppUtils.applyFontToEditText(this, getString(R.string.fuente_fina), e);

        Button sendButton = findViewById(R.id.btnEnviar);
        sendButton.setOnClickListener(this);
        AppUtils.applyFontToButton(this, getString(R.string.fuente_fina), sendButton);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnEnviar) return;

        String nombre = txtNombre.getText().toString().trim();
        String correo = txtCorreo.getText().toString().trim();
        String telefono = txtTelefono.getText().toString().trim();
        String mensaje = txtMensaje.getText().toString().trim();

        //Validar los campos en orden; cada error con su texto (6 a 9)
        int error = 0;
        if (nombre.isEmpty()) error = 6;
        else if (!AppUtils.matchesInputType(correo, ContactType.correo)) error = 7;
        else if (!telefono.isEmpty() && !AppUtils.matchesInputType(telefono, ContactType.tel)) error = 8;
        else if (mensaje.isEmpty()) error = 9;
        if (error != 0) {
            AlertFragment.showMessageDialog(getSupportFragmentManager(), 20, error, false, true, true);
            return;
        }

        //Enviando mensaje...
        AlertFragment.showTextDialog(getSupportFragmentManager(), 13, true, false, false);

        Ion.with(this)
                .load("POST", getString(R.string.appConfigURLContacto))
                .setBodyParameter("nombre", nombre)
                .setBodyParameter("correo", correo)
                .setBodyParameter("telefono", telefono)
                .setBodyParameter("mensaje", mensaje)
                .setBodyParameter("idMedio", mediaId != null ? mediaId : "")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        int texto;
                        if (e != null) texto = 12;
                        else if (result.getHeaders() != null && result.getHeaders().code() == 200) {
                            texto = 14;
                            txtMensaje.setText("");
                        } else texto = 15;
                        // The sending dialog is popped first, so closing the next one does not bring it back.
                        AlertFragment.dismissDialog(getSupportFragmentManager());
                        getSupportFragmentManager().executePendingTransactions();
                        AlertFragment.showTextDialog(getSupportFragmentManager(), texto, false, true, true);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!AppUtils.getPreferenceBoolean(ActiContacto.this, "ANIMACIONES", true))
            overridePendingTransition(0, 0);
        else
            overridePendingTransition(R.anim.acti_desde_izquierda, R.anim.acti_hacia_derecha);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
