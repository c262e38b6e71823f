/*
 * A compound view that pairs a tinted icon with a Spinner of vehicle types. setAdapter wires the
 * adapter and a selection listener. On each selection the listener tints the icon with the event
 * color, writes the passenger count over the chosen type's maximum into the PlazasComponent, and
 * stores the index as the vehicle's type. On every selection after the first, it also asks
 * ArrivalsListActivity to save the vehicle. setAdapter ends by selecting the vehicle's current
 * type, which produces that first, unsaved selection. shouldISend is an instance field, so a
 * second setAdapter call on the same component does not skip its initial selection.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ArrivalsListActivity;
import beldedor.solutions.teva.adapters.CustomSpinnerAdapter;
import beldedor.solutions.teva.model.VehicleModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class SpinnerComponent extends RelativeLayout {
    private Context ctx;
    private Spinner spinner;
    private ImageView imagen;
    private ArrayList<String> titles;
    private ArrayList<Integer> images;

    /**
     * This is the XML constructor, so titles and images stay null here.
     */
    public SpinnerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx=context;
        inicializar();
    }

    public SpinnerComponent(Context context, ArrayList<String> titles, ArrayList<Integer> images) {
        super(context);
        this.ctx=context;
        this.titles=titles;
        this.images=images;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.spinner_component_layout,this,true);
        imagen=findViewById(R.id.spinnerimage);
        spinner=findViewById(R.id.spinner);
    }

    private boolean shouldISend=false;
    public void setAdapter(CustomSpinnerAdapter adapter, final ArrayList<String> titles, final ArrayList<Integer> images, final PlazasComponent pComponent,
                           final Almacen almacen, final ArrivalsListActivity activity, final VehicleModel vehicle) {

        // For role 4 the user cannot change the selection, but the programmatic setSelection at
        // the end still runs the listener.
        if(almacen.getCurrentUser().getRole()==4){
            spinner.setEnabled(false);
        }

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 4 is folded onto 3 for the icon, the capacity lookup and the stored
                // type. For example, picking item 4 uses images.get(3) and
                // getVehicleTypes().get(3), and stores "3". Both lists therefore need at least
                // four entries.
                if(i==4){
                    i=3;
                }
                // Imagen
                int idImage = images.get(i);
                // getDrawable(int, Theme) needs API 21 or later.
                Drawable drawable = ctx.getResources().getDrawable(idImage,ctx.getTheme());
                // Aplicamos el tinte
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()),
                        PorterDuff.Mode.MULTIPLY));
                imagen.setImageDrawable(drawable);


                // For example, 2 passengers and a type whose getMaxPax() is 5 give "2/5".
                pComponent.setText(String.valueOf(vehicle.getPassengers().size())+"/"+String.valueOf(almacen.getVehicleTypes().get(i).getMaxPax()));

                // The type is stored as the decimal string of the index, which is the form
                // Integer.parseInt reads back in setSelection below. This changes the model even
                // on the first, unsaved selection: a stored "4" becomes "3" without being sent.
                vehicle.setVehicleType(String.valueOf(i));

                // La primera selección viene de setSelection y no se envía
                if(shouldISend){
                    // Enviar información
                    activity.saveVehicle(vehicle);
                }else{
                    shouldISend=true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Integer.parseInt throws NumberFormatException if the vehicle type is not a numeric
        // string. The resulting index must also be within the adapter's range.
        spinner.setSelection(Integer.parseInt(vehicle.getVehicleType()));

    }
}
