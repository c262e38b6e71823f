/*
 * Shows the messages of one chat in two row layouts: messages whose nick is "Me" in any case use
 * chat_message_item_layout_me through ViewHolderOne, and all others use chat_message_item_layout
 * through ViewHolderTwo. getItemViewType decides the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back by that same type before filling it.
 * Both bind paths set the message, the time and black text, and differ only in row background:
 * light grey for own messages, white for the rest.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ChatMessageModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class ChatDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ChatMessageModel> listMensajes;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;
    /**
     * Both getItemViewType and onCreateViewHolder compare against these two values, so they must
     * stay distinct.
     */
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    private String speakerImageUrl;

    public ChatDetailAdapter(ArrayList<ChatMessageModel> listMensajes, Context ctx, Almacen almacen, Activity activity, String speakerImageUrl) {
        this.listMensajes = listMensajes;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
        this.speakerImageUrl =speakerImageUrl;
    }

    @Override
    public int getItemViewType(int position) {
        // equalsIgnoreCase makes "me", "Me" and "ME" all count as own messages; a null nick throws
        // NullPointerException here.
        if (listMensajes.get(position).getNick().equalsIgnoreCase("Me")){
            return VIEW_TYPE_ME;

        }else{
            return VIEW_TYPE_OTHER;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than VIEW_TYPE_ME gets ViewHolderTwo, which matches the cast made for
        // VIEW_TYPE_OTHER in onBindViewHolder.
        if(viewType == VIEW_TYPE_ME){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item_layout_me, parent,false);
            return new ViewHolderOne(view);


        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item_layout, parent,false);
            return new ViewHolderTwo(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // holder.getItemViewType() is the type the holder was created with, so each cast meets the
        // class onCreateViewHolder built for that type; a holder of any other type would be left
        // unbound.
        switch (holder.getItemViewType()){
            case VIEW_TYPE_ME:
                initLayoutOne((ViewHolderOne) holder, position);
                break;
            case VIEW_TYPE_OTHER:
                initLayoutTwo((ViewHolderTwo)holder,position);
                break;

        }

    }
    private void initLayoutOne(ViewHolderOne holder, int position) {
        ChatMessageModel chatMessageModel = listMensajes.get(position);
        holder.message.setText(chatMessageModel.getMessage());
        // Colours are set on every bind, so each row's text colour and background come from this
        // code rather than from the layout file.
        holder.message.setTextColor(ctx.getColor(R.color.black));
        holder.time.setText(chatMessageModel.getTime());
        holder.mainRl.setBackgroundColor(ctx.getColor(R.color.grisclaro));

    }
    private void initLayoutTwo(ViewHolderTwo holder, int position) {

        ChatMessageModel chatMessageModel = listMensajes.get(position);

       holder.message.setText(chatMessageModel.getMessage());
       holder.message.setTextColor(ctx.getColor(R.color.black));
       holder.time.setText(chatMessageModel.getTime());
       holder.mainRl.setBackgroundColor(ctx.getColor(R.color.white));

    }

    @Override
    public int getItemCount() {
        return listMensajes.size();
    }

    public class ViewHolderOne extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView message;
        private TextView time;
        private RelativeLayout mainRl;

        public ViewHolderOne(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            // mainRl is found under R.id.inner_rl, and its background is the one that tells own
            // messages apart from the others.
            mainRl = itemView.findViewById(R.id.inner_rl);
        }
    }

    public class ViewHolderTwo extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView message;
        private TextView time;
        private RelativeLayout mainRl;

        public ViewHolderTwo(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
            mainRl = itemView.findViewById(R.id.inner_rl);
        }
    }
}
