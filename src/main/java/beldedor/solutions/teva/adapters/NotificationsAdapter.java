/*
 * Binds NotificationsModel items into wall cards that show a Picasso-loaded image, the sender
 * title, the message and the send time. GetStringFromDateLong formats the send time, a millisecond
 * value, as day/month/year hours:minutes. Cards get no click behavior.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.NotificationsModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private ArrayList<NotificationsModel> datos;
    private Almacen almacen;
    private Context ctx;

    public NotificationsAdapter(ArrayList<NotificationsModel> datos, Almacen almacen, Context ctx){
        this.datos = datos;
        this.almacen = almacen;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_component_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Uri uri = Uri.parse(datos.get(position).getImagen());
        Picasso.get().load(uri).into(holder.imageView);

        holder.title.setText(datos.get(position).getTitulo());
        holder.content.setText(datos.get(position).getTexto());
        // getHoraEnvio is read as epoch milliseconds and shown in the device's time zone.
        holder.date.setText(GetStringFromDateLong(datos.get(position).getHoraEnvio()));
    }

    /**
     * Pads hours, minutes, day and month to two digits by turning each into a number and prefixing
     * "0" when it is below 10; the year is left as is. For example, day 5, MONTH 2, hour 9 and
     * minute 7 give 05/03, then the year, then 09:07.
     */
    private String GetStringFromDateLong(long time) {
        // Calendar.getInstance uses the default locale and time zone, so the same value prints
        // differently on devices in other zones.
        Calendar cal =  Calendar.getInstance();
        cal.setTimeInMillis(time);

        String hours = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        if (Integer.valueOf(hours) < 10) hours = "0" + hours;
        String minutes = String.valueOf(cal.get(Calendar.MINUTE));
        if (Integer.valueOf(minutes) < 10) minutes = "0" + minutes;
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        if (Integer.valueOf(day) < 10) day = "0" + day;
        // Calendar.MONTH counts from zero, hence the +1 before padding.
        String month =String.valueOf(cal.get(Calendar.MONTH) + 1);
        if (Integer.valueOf(month) < 10) month = "0" + month;
        String year = String.valueOf(cal.get(Calendar.YEAR));

        return day + "/" + month + "/" + year + " " + hours + ":" + minutes;
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Holds the views of wall_component_layout: title maps to R.id.sender and content to
     * R.id.message.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView title;
        private TextView content;
        private TextView date;
        private CardView cv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.sender);
            content = itemView.findViewById(R.id.message);
            date = itemView.findViewById(R.id.date);
            cv = itemView.findViewById(R.id.cardview);
        }
    }
}
