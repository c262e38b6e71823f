/*
 * Backs a Spinner with parallel lists of titles and drawable resource ids, showing each entry as
 * an icon beside its text in custom_spinner_row. getView builds the closed spinner's view, reusing
 * convertView with its tagged ViewHolder, and tints the icon white; getDropDownView inflates a new
 * row for each drop-down entry and tints its icon with the event colour from almacen. The count
 * comes from titles alone, so the drop-down needs images to hold at least as many ids as there are
 * titles.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter {

    private ArrayList<String> titles;
    private ArrayList<Integer> images;
    private Context ctx;
    private Almacen almacen;

    public CustomSpinnerAdapter(@NonNull Context context, ArrayList<String> titles, ArrayList<Integer> images, Almacen almacen) {
        // Only the layout goes to ArrayAdapter, no data: getCount and both view methods read
        // titles and images directly instead of the superclass's own item storage.
        super(context, R.layout.custom_spinner_row);
        this.titles = titles;
        this.images = images;
        this.almacen = almacen;
        this.ctx = context;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    private static class ViewHolder{
        ImageView imagen;
        TextView texto;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh holder is made on each call, but when convertView is reused it is replaced by
        // the holder stored in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_spinner_row,parent,false);
            viewHolder.imagen = convertView.findViewById(R.id.vehicle_image);
            viewHolder.texto = convertView.findViewById(R.id.vehicle_type);
            // Storing the holder in the tag lets a later call that reuses this view skip the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }else {
            //Obtenemos el tag del view
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 4 is shown as entry 3: with five titles, choosing the fifth shows the fourth's
        // title and icon in the closed spinner, while the drop-down still lists the fifth.
        if (position==4){
            position = 3;
        }

        // An out-of-range position is caught here and shows a fixed text instead of throwing; the
        // images.get call below has no such guard.
        try {
            viewHolder.texto.setText(titles.get(position));
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            viewHolder.texto.setText("Este peta");
        }

        // With images null or empty the icon step is skipped, so a reused view keeps the icon it
        // showed before.
        if ((images != null) && (images.size() > 0)) {
            Drawable icon = ctx.getResources().getDrawable(images.get(position), ctx.getTheme());
            // SRC_IN paints every non-transparent pixel in the given colour while keeping its
            // alpha, so the icon becomes a flat white shape.
            icon.setColorFilter(new PorterDuffColorFilter(ctx.getColor(R.color.white), PorterDuff.Mode.SRC_IN));
            viewHolder.imagen.setImageDrawable(icon);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // No convertView reuse here: each drop-down row is inflated anew, and unlike getView there
        // is no check on images and no remapping of position.
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.custom_spinner_row, parent, false);
        ImageView image = row.findViewById(R.id.vehicle_image);
        TextView title = row.findViewById(R.id.vehicle_type);
        title.setText(titles.get(position));
        Drawable icon = ctx.getResources().getDrawable(images.get(position), ctx.getTheme());
        icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.SRC_IN));
        image.setImageDrawable(icon);
        return row;

    }
}
