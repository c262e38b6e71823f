/*
 * Lists ContactModel entries, each row showing name, phone number and title, an avatar, a tappable
 * area that opens ContactDetailActivity and a call area that opens the phone dialler with the
 * number. The avatar is loaded by Glide with a circle crop from the image string, or drawn as a
 * round letter tile in almacen.getColor() when the image is null. Opening the detail screen is
 * guarded by a flag in almacen: the row tap sets it, further taps do nothing while it is set, and
 * nothing in this adapter clears it.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ContactDetailActivity;
import beldedor.solutions.teva.model.ContactModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>{

    private ArrayList<ContactModel> contactos;
    private Activity activity;
    private Almacen almacen;

    public ContactsAdapter(ArrayList<ContactModel> contactos, Activity activity, Almacen almacen) {
        this.contactos = contactos;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item_layout, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nombre.setText(contactos.get(position).getName());
        holder.telefono.setText(contactos.get(position).getPhoneNumber());
        holder.cargo.setText(contactos.get(position).getTitle());
        // Only a real null gives the letter tile; any other string, including empty text, is
        // parsed as a URI and handed to Glide. The tile letter is the first character of the name,
        // and an empty name makes substring throw StringIndexOutOfBoundsException.
        if (contactos.get(position).getImage()==null){
            String letter = contactos.get(position).getName().substring(0,1);
            TextDrawable textDrawable = TextDrawable.builder().buildRound(letter,Color.parseColor(almacen.getColor()));
            holder.imagen.setImageDrawable(textDrawable);
        }else{
            Uri uri = Uri.parse(contactos.get(position).getImage());
            Glide.with(activity).load(uri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.imagen);
        }

        holder.mainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking and setting the flag before starting the activity means a quick double
                // tap opens ContactDetailActivity once, not twice.
                if (!almacen.isContactsItemClicked()) {
                    almacen.setContactsItemClicked(true);
                    Intent intent = new Intent(activity, ContactDetailActivity.class);
                    intent.putExtra("id", contactos.get(position).getId());
                    activity.startActivity(intent);
                }
            }
        });
        holder.llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialler with the number filled in, e.g.
                // "tel:600123456"; it does not place the call, so no call permission is needed.
                Intent intent =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +contactos.get(position).getPhoneNumber()));
                activity.startActivity(intent);
            }
        });
        // The separator is set to black on every bind, whatever the layout file gives it.
        holder.separador.setBackgroundColor(activity.getColor(R.color.black));
    }

    @Override
    public int getItemCount() {
        return contactos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView nombre;
        private TextView telefono;
        private TextView cargo;
        private RelativeLayout llamar;
        private RelativeLayout mainRl;
        private ImageView separador;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imagen = itemView.findViewById(R.id.imagen);
            nombre = itemView.findViewById(R.id.name);
            telefono = itemView.findViewById(R.id.phone);
            cargo = itemView.findViewById(R.id.title);
            llamar = itemView.findViewById(R.id.rlcall);
            mainRl = itemView.findViewById(R.id.rl);
            separador = itemView.findViewById(R.id.separador);
        }
    }
}
