/*
 * Spinner adapter that draws each status code as a round letter badge with TextDrawable. Code 0 is
 * the pending letter in the action bar color, 1 the on-way letter in green and 2 the cancelled
 * letter in red. getDropDownView reuses getView, so the closed spinner and its open list look
 * alike. Recycled rows keep their ViewHolder in the view tag.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amulyakhare.textdrawable.TextDrawable;

import beldedor.solutions.teva.R;

import java.util.ArrayList;

public class NewStatusSpinnerAdapter extends ArrayAdapter {

    private Context ctx;
    private ArrayList<Integer> statuses;

    private static class ViewHolder {
        ImageView status;
    }

    public NewStatusSpinnerAdapter(@NonNull Context context, ArrayList<Integer> statuses) {
        // ArrayAdapter's layout and text id matter only for its own getView. That method is
        // overridden here and inflates new_status_spinner_item instead.
        super(context, R.layout.status_spinner_item, R.id.status, statuses);
        this.statuses = statuses;
        this.ctx = context;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh holder is made on each call; when a view is reused, the tagged holder replaces
        // it.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.new_status_spinner_item, parent, false);

            holder.status = convertView.findViewById(R.id.status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Codes outside 0 to 2 leave the badge untouched, so a recycled row keeps its previous
        // badge.
        switch (statuses.get(position)) {
            case 0:
                holder.status.setImageDrawable(TextDrawable.builder().buildRound(ctx.getString(R.string.pendingletter), ctx.getColor(R.color.actionbardefaultcolor)));
                break;
            case 1:
                holder.status.setImageDrawable(TextDrawable.builder().buildRound(ctx.getString(R.string.onwayletter), ctx.getColor(R.color.green)));
                break;
            case 2:
                holder.status.setImageDrawable(TextDrawable.builder().buildRound(ctx.getString(R.string.cancelledletter), ctx.getColor(R.color.red)));
                break;
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The drop-down rows take the same path, so they share both the recycling and the badge
        // rules.
        return getView(position, convertView, parent);
    }
}
