/*
 * A leaderboard row for one user. The constructor stores the name, position and score as strings,
 * then inflates winner_users_layout into itself and writes the name and score. It draws the
 * position as text in a round black badge and gives the score background a random color from the
 * colores array. Each row picks its color independently, so neighbouring rows may share a color.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import beldedor.solutions.teva.R;

import java.util.Random;

public class WinnerUsersComponent extends RelativeLayout {
    private Context ctx;
    private TextView userNameTV,scoreTV;
    private ImageView positionIV;
    private String userName;
    private String position;
    private String score;
    private String[] colores;

    public WinnerUsersComponent(Context context,String userName,String position,String score) {
        super(context);
        this.userName=userName;
        this.position=position;
        this.score=score;
        this.ctx=context;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.winner_users_layout,this,true);
        // Loaded before setRandomBackgroundColor, which indexes into it. An empty array makes
        // nextInt throw IllegalArgumentException.
        colores=ctx.getResources().getStringArray(R.array.colores);
        userNameTV=findViewById(R.id.name);
        positionIV=findViewById(R.id.position);
        scoreTV=findViewById(R.id.score);
        scoreTV.setText(score);
        userNameTV.setText(userName);

        TextDrawable drawable;
        // The position string, for example "1", is drawn centered in a black circle.
        drawable = TextDrawable.builder()
                .buildRound(position, Color.BLACK);
        positionIV.setImageDrawable(drawable);

        setRandomBackgroundColor();

    }

    private void setRandomBackgroundColor() {
        Random rnd = new Random();
        // Each of the colores entries is picked with equal chance, and the chosen value must parse
        // as a color.
        scoreTV.setBackgroundColor(Color.parseColor(colores[rnd.nextInt(colores.length)]));
    }
}
