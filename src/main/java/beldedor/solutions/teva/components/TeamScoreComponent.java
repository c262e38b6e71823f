/*
 * A scoreboard tile for one team. The constructor stores the score and name, inflates
 * team_score_layout into itself, and writes both texts. It then greys the name background and
 * paints the score background with a random entry from the colores string array. A name that is
 * null, or the text "null" in any letter case, is shown as "Team".
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

import java.util.Random;

public class TeamScoreComponent extends RelativeLayout {
    private Context ctx;
    private TextView scoreTV,teamTV;
    private int score;
    private String team;
    private String[] colores;

    public TeamScoreComponent(Context context,String nombre,int score) {
        super(context);
        this.score=score;
        if(nombre==null || nombre.equalsIgnoreCase("null")) {
            this.team = "Team";
        }else{
            this.team=nombre;
        }
        this.ctx=context;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.team_score_layout,this,true);
        scoreTV=findViewById(R.id.score);
        teamTV=findViewById(R.id.teamname);
        scoreTV.setText(String.valueOf(score));
        teamTV.setText(team);
        // Context.getColor(int) needs API 23 or later.
        teamTV.setBackgroundColor(ctx.getColor(R.color.gris));

        // The colores array is loaded before setRandomBackgroundColor reads it. An empty array
        // makes nextInt(0) throw, and each entry must be a string that Color.parseColor accepts.
        colores=ctx.getResources().getStringArray(R.array.colores);
        setRandomBackgroundColor();

    }

    private void setRandomBackgroundColor() {
        Random rnd = new Random();
        scoreTV.setBackgroundColor(Color.parseColor(colores[rnd.nextInt(colores.length)]));
    }
}
