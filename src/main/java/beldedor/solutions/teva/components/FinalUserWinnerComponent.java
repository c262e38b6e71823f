/*
 * Inflates the winner layout into itself and offers two setters that write straight into its name
 * and score labels; nothing is shown until the caller sets them.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * The final winner card: the user's name and score.
 */
public class FinalUserWinnerComponent extends RelativeLayout {
    private TextView userTV, scoreTV;

    public FinalUserWinnerComponent(Context context) {
        super(context);
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.final_user_winner_layout, this, true);
        userTV = findViewById(R.id.name);
        scoreTV = findViewById(R.id.score);
    }

    public void setUser(String user) {
        userTV.setText(user);
    }

    public void setScore(int score) {
        // The score is turned into text first, since TextView.setText(int) would read the number
        // as a string resource id.
        scoreTV.setText(String.valueOf(score));
    }
}
