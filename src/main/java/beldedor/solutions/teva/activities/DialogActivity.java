/*
 * Shows a single dialog built from the "title", "text" and "imagen" string extras of the intent
 * that started this activity. All layout and display of the dialog is left to
 * Utils.ShowAlertDialog.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Utils;

/**
 * Actividad general que muestra cuadros de dialogo con un titulo, un texto y una imagen.
 * Los datos se reciben como parametros de entrada del intent.
 */

public class DialogActivity extends AppCompatActivity {

    private String title, text, imagen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enlaza con el layout.
        setContentView(R.layout.dialog_activity_layout);

        // Recupera los campos pasados por parametro
        title = getIntent().getStringExtra("title");
        // An extra that was not put on the intent comes back as null, and it is passed to the
        // dialog helper unchecked.
        text = getIntent().getStringExtra("text");
        imagen = getIntent().getStringExtra("imagen");

        // Muestra los datos en un cuadro de dialogo
        Utils.ShowAlertDialog(title, text, imagen, this);
    }
}
