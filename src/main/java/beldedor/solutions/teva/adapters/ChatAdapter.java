/*
 * Lists chat conversations from a ChatModel list, each row showing the nickname, the last message,
 * an avatar and an unseen-count badge, and opens ChatDetailActivity when a row is tapped. The
 * avatar is loaded by Glide from the image string with a circle crop, or, when there is none,
 * drawn as a round letter tile in the colour from almacen.getColor(). The tap handler is created
 * during binding and reads the list at the position captured when the row was bound.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.model.ChatModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private ArrayList<ChatModel> listChat;
    private Activity activity;
    private Almacen almacen;

    public ChatAdapter(ArrayList<ChatModel> listChat, Activity activity, Almacen almacen) {
        this.listChat = listChat;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_layout, parent,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.user.setText(listChat.get(position).getNick());
        // Both a real null and the literal text "null" (any case) empty the message view, so a
        // recycled row keeps no older text.
        if ((listChat.get(position).getLastMessage()!=null) && (!listChat.get(position).getLastMessage().equalsIgnoreCase("null"))){
            holder.lastMessage.setText(listChat.get(position).getLastMessage());
        } else{
            holder.lastMessage.setText("");
        }

        // The avatar test uses the same rule as the message: a real null and the text "null" in
        // any case both fall back to the letter tile.
        if ((listChat.get(position).getImagen() != null) && (!listChat.get(position).getImagen().equalsIgnoreCase("null"))){
            Uri uri = Uri.parse(listChat.get(position).getImagen());
            // Glide.with(activity) ties the image load to the activity's lifecycle, and CircleCrop
            // crops the loaded picture to a circle.
            Glide.with(activity).load(uri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.image);
        } else{
            // The tile letter is the first character of the nick, e.g. "Laura" gives "L"; an empty
            // nick makes substring throw StringIndexOutOfBoundsException, and Color.parseColor
            // throws if almacen.getColor() is not a valid colour string.
            String letter = listChat.get(position).getNick().substring(0,1);
            TextDrawable textDrawable = TextDrawable.builder().buildRound(letter, Color.parseColor(almacen.getColor()));
            holder.image.setImageDrawable(textDrawable);
        }
        // A new listener is set on each bind, replacing the one a recycled holder carried from its
        // previous row.
        holder.mainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The badge is hidden at once on tap, but the model's unseen count is not changed,
                // so a later rebind of this row shows the old count again.
                if (listChat.get(position).getUnseen()>0){
                    holder.unseenCv.setVisibility(View.GONE);
                }
                Intent intent = new Intent(activity, ChatDetailActivity.class);
                // The image extra is passed as stored, so it may be null or the text "null";
                // "previous" always carries the fixed value "chatlist".
                intent.putExtra("idchat",listChat.get(position).getIdChat());
                intent.putExtra("image",listChat.get(position).getImagen());
                intent.putExtra("speakerName",listChat.get(position).getNick());
                intent.putExtra("previous","chatlist");
                activity.startActivity(intent);
            }
        });
        // String.valueOf is needed because TextView.setText with an int treats it as a string
        // resource id, not as the number to show.
        holder.unseenTv.setText(String.valueOf(listChat.get(position).getUnseen()));

        // The badge is hidden only for zero, and shown again otherwise, since a recycled row may
        // have hidden it.
        if (listChat.get(position).getUnseen() == 0){
            holder.unseenCv.setVisibility(View.GONE);
        } else{
            holder.unseenCv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return listChat.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView user;
        private TextView lastMessage;
        private RelativeLayout mainRl;
        private CardView unseenCv;
        private TextView unseenTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            user = itemView.findViewById(R.id.user);
            lastMessage = itemView.findViewById(R.id.lastmessage);
            mainRl = itemView.findViewById(R.id.mainrl);
            unseenCv = itemView.findViewById(R.id.unseencv);
            unseenTv = itemView.findViewById(R.id.unseen);
        }
    }
}
