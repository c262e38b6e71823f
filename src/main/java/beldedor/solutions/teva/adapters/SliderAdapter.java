/*
 * Supplies SliderItem pages to the auto image slider view: each page shows the item's title, its
 * text and an image that Glide loads from the item's URL. The slider asks getCount for the number
 * of pages and binds each page by position, so each index in datos is one slider page.
 */
package beldedor.solutions.teva.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.PresentacionesActivity;
import beldedor.solutions.teva.model.SliderItem;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.ViewHolder> {

    private ArrayList<SliderItem> datos;
    private PresentacionesActivity activity;
    private Almacen almacen;

    class ViewHolder extends SliderViewAdapter.ViewHolder{

        private ImageView imagen;
        private TextView tv;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image);
            tv = itemView.findViewById(R.id.textView);
            title = itemView.findViewById(R.id.title);
        }
    }

    public SliderAdapter(ArrayList<SliderItem> datos, PresentacionesActivity activity, Almacen almacen) {
        this.datos = datos;
        this.activity = activity;
        this.almacen = almacen;
    }

    @Override
    public SliderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the layout_ attributes on the item's root view are not
        // resolved against a parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_layout,null);
        return new SliderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapter.ViewHolder viewHolder, int position) {

        SliderItem sliderItem = datos.get(position);
        viewHolder.tv.setText(sliderItem.getText());
        // Glide ties the load to the item view and cancels any earlier load into the same
        // ImageView, so a reused page does not end up showing the previous item's image.
        Glide.with(viewHolder.itemView).load(sliderItem.getImageUrl()).into(viewHolder.imagen);
        viewHolder.title.setText(sliderItem.getTitle());
    }

    @Override
    public int getCount() {
        return datos.size();
    }
}
