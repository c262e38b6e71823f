/*
 * Builds the header shown above an arrivals list for one vehicle: its date, its hour, a seat count
 * and a spinner. All inputs are passed to the second constructor and stored before inicializar
 * runs, because inicializar reads them straight away; inflated from XML it has none and shows the
 * empty header. The date is reformatted, the seat count is worked out from the passenger list and
 * the vehicle type's capacity, and the spinner is given an adapter built from the titles and images
 * together with the seat view, store, activity and vehicle.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ArrivalsListActivity;
import beldedor.solutions.teva.adapters.CustomSpinnerAdapter;
import beldedor.solutions.teva.model.VehicleModel;
import beldedor.solutions.teva.utils.Almacen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HeaderListComponent extends LinearLayout {

    private Context ctx;
    private DateComponent dateComponent;
    private DateComponent hourComponent;
    private PlazasComponent plazasComponent;
    private SpinnerComponent spinnerComponent;
    private VehicleModel vehicle;
    private ArrayList<String> titles;
    private ArrayList<Integer> images;
    private Almacen almacen;
    private ArrivalsListActivity activity;

    public HeaderListComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        inicializar();
    }

    public HeaderListComponent(Context context, VehicleModel vehicle, ArrayList<String> titles, ArrayList<Integer> images, Almacen almacen, ArrivalsListActivity activity) {
        super(context);
        this.ctx = context;
        this.vehicle = vehicle;
        this.titles = titles;
        this.images = images;
        this.almacen = almacen;
        this.activity = activity;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header_list_component_layout, this, true);
        dateComponent = findViewById(R.id.datecomponent);
        hourComponent = findViewById(R.id.hourcomponent);
        plazasComponent = findViewById(R.id.plazascomponent);
        spinnerComponent = findViewById(R.id.spinnercomponent);
        if(vehicle == null){
            return;
        }

        // getDate() is expected as yyyy-MM-dd and is shown as dd-MM-yyyy. If it cannot be parsed,
        // ParseDate returns null and that null is passed to setText.
        String date = ParseDate(vehicle.getDate());
        String hour = vehicle.getHour();

        dateComponent.setText(date);
        hourComponent.setText(hour);

        // Capacity is looked up in almacen.getVehicleTypes() using the vehicle's type string
        // parsed as an int. A non-numeric type throws NumberFormatException.
        int maxPax = almacen.getVehicleTypes().get(Integer.parseInt(vehicle.getVehicleType())).getMaxPax();
        int pax = vehicle.getPassengers().size();

        // The seat count is shown as passengers over capacity, for example 3 passengers and a
        // maxPax of 8 give "3/8".
        plazasComponent.setText(pax+"/"+maxPax);

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ctx, titles, images, almacen);
        // The spinner receives plazasComponent and the vehicle along with its adapter, so it holds
        // the same seat view that was just filled in.
        spinnerComponent.setAdapter(adapter, titles, images, plazasComponent, almacen, activity, vehicle);
    }

    /**
     * Parses with one pattern and formats with another, which reverses the field order from
     * year-month-day to day-month-year. SimpleDateFormat is lenient by default, so out-of-range
     * values roll over instead of failing. On ParseException the stack trace is printed and null
     * is returned.
     */
    private String ParseDate(String datestring) {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");

        String returndate = null;
        try {
            Date date = ymd.parse(datestring);
            returndate = fmt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returndate;
    }

}
