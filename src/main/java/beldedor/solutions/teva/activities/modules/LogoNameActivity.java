/*
 * Displays a name passed in the "name" intent extra beside a logo. Tapping the logo switches
 * between a white background with black text and a black background with white text. The close
 * button finishes the activity.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;

public class LogoNameActivity extends AppCompatActivity
{
    private RelativeLayout fondo;
    private ImageView logo, closeButton;
    private TextView name;
    private String nameString;
    /**
     * Tap counter starting at 1; only its parity matters, and an even value means white
     * background.
     */
    private int clicks=1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logo_name_layout);

        // A missing extra gives null, and setText(null) shows empty text.
        nameString = getIntent().getStringExtra("name");

        name = findViewById(R.id.name);

        closeButton = findViewById(R.id.closebutton);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        fondo = findViewById(R.id.rl);

        logo = findViewById(R.id.logo);

        name.setText(nameString);

        logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first tap makes clicks 2, giving white background and black text; the second
                // makes 3, giving black background and white text. The look before any tap comes
                // from the layout.
                clicks++;

                if(clicks%2==0)
                {
                    fondo.setBackgroundColor(getColor(R.color.white));
                    name.setTextColor(getColor(R.color.black));
                }
                else
                {
                    fondo.setBackgroundColor(LogoNameActivity.this.getColor(R.color.black));
                    name.setTextColor(getColor(R.color.white));
                }
            }
        });
    }
}
