/*
 * Full-screen logo screen: onCreate forces a white background on the root layout and wires the
 * close button to finish the activity.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class LogoActivity extends AppCompatActivity
{
    private RelativeLayout rl;
    private Almacen almacen;
    private ImageView closeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logo_layout);

        almacen = (Almacen)getApplication();

        rl = findViewById(R.id.rl);

        // The white background is applied in code, so it takes effect whatever colour the layout
        // declares for rl.
        rl.setBackgroundColor(Color.WHITE);

        closeButton = findViewById(R.id.closebutton);

        // Closing only finishes this activity, so the previous screen in the back stack shows
        // again.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
