/*
 * Binds a list of PackageModel entries into rows of packages_item_layout for a RecyclerView, one
 * row per list entry. onCreateViewHolder inflates a row, and ViewHolder looks up its child views
 * once. onBindViewHolder then fills those views from the entry at the given position and picks a
 * pending or a paid layout from the entry's payment status. A pending row's pay button starts
 * PayActivity through the PackagesActivity held by the adapter, passing the entry's payment
 * locator under the key "url". The list is stored by reference, so changes to it appear only after
 * the RecyclerView is told to rebind.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.PackagesActivity;
import beldedor.solutions.teva.activities.modules.PayActivity;
import beldedor.solutions.teva.model.PackageModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.ViewHolder> {
    /**
     * Backing list, stored as given; getItemCount reads its size and every bind indexes into it by
     * position.
     */
    private ArrayList<PackageModel> datos;
    private Context ctx;
    private Almacen almacen;
    /**
     * Used to read the pending label and to start PayActivity when a pay button is clicked.
     */
    private PackagesActivity activity;

    public PackagesAdapter(ArrayList<PackageModel> datos, Context ctx, PackagesActivity activity,
                           Almacen almacen) {
        this.datos = datos;
        this.ctx = ctx;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public PackagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout parameters are built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.packages_item_layout,
                parent, false);
        return new PackagesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackagesAdapter.ViewHolder holder, final int position) {
        holder.title.setText(datos.get(position).getName());
        Uri uri = Uri.parse(datos.get(position).getImage());
        // Glide loads asynchronously, and loading into a recycled ImageView replaces any load
        // still pending for the row it showed before.
        Glide.with(ctx).load(uri).into(holder.imagen);
        holder.precio.setText(String.valueOf(datos.get(position).getPrice()));
        holder.desc.setText(datos.get(position).getDescription());

        // The payment date is set for every row; a pending row overwrites it below with the
        // creation date.
        holder.date.setText(datos.get(position).getDatePayment());
        holder.tickets.setText(datos.get(position).getQuantity());


        // Throws if the status payment is null; any value other than "pending", ignoring case, is
        // shown as paid. Holders are recycled, so each branch shows again the views the other
        // one hides.
        if (datos.get(position).getStatusPayment().equalsIgnoreCase("pending")) {
            holder.totAmountTv.setVisibility(View.GONE);
            holder.totAmount.setVisibility(View.GONE);
            holder.qr.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
            holder.payButton.setVisibility(View.VISIBLE);

            holder.status.setText(activity.getString(R.string.pending));
            holder.date.setText(datos.get(position).getCreatedAt());
            // A new listener is set on each bind, so a recycled button opens the locator of the
            // row it now shows; the locator is read at click time using the bind-time position.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, PayActivity.class);
                    Bundle b = new Bundle();
                    b.putString("url", datos.get(position).getUrlLocatorPay());
                    i.putExtras(b);
                    activity.startActivity(i);
                }
            });

        } else {
            holder.status.setVisibility(View.GONE);

            holder.payButton.setVisibility(View.GONE);
            holder.totAmountTv.setVisibility(View.VISIBLE);
            holder.totAmount.setVisibility(View.VISIBLE);
            holder.qr.setVisibility(View.VISIBLE);

            // Paid rows show the payment amount and a QR image loaded from the entry's QR URI.
            holder.totAmount.setText(datos.get(position).getAmoutPayment());

            Uri qrUri = Uri.parse(datos.get(position).getQrImage());
            Glide.with(ctx).load(qrUri).into(holder.qr);
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the list size at call time; an empty list shows no rows.
        return datos.size();
    }

    /**
     * Caches each row's child views, found once by id when the row is inflated, so binding does no
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView imagen;
        private TextView precio;
        private ExpandableTextView desc;

        private TextView date;
        private TextView tickets;

        private TextView totAmountTv;
        private TextView totAmount;
        private ImageView qr;

        private TextView status;

        private Button payButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            imagen = itemView.findViewById(R.id.imagen);
            precio = itemView.findViewById(R.id.precio);
            desc = itemView.findViewById(R.id.expand_text_view);
            date = itemView.findViewById(R.id.date);
            tickets = itemView.findViewById(R.id.num);
            totAmountTv = itemView.findViewById(R.id.totamounttv);
            totAmount = itemView.findViewById(R.id.totamount);
            qr = itemView.findViewById(R.id.qr);
            status = itemView.findViewById(R.id.status);
            payButton = itemView.findViewById(R.id.paybutton);
        }
    }
}
