/*
 * Lists the user's chats. getChats sends a GET carrying the token, event id and device details as
 * headers. On success, getChatsFromJson builds ChatModel items on the callback thread, and
 * generateLayout sorts them, reverses them and swaps the adapter on the main thread. chatsCalled
 * is set when a load starts and cleared only in generateLayout, which runs after any successful
 * HTTP reply. onCreate and onResume start a load only while it is clear. The activity registers
 * itself with Almacen while resumed, and onPause removes that registration.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ChatAdapter;
import beldedor.solutions.teva.model.ChatModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatsActivity extends AppCompatActivity {

    private RecyclerView rView;
    private ActionBar actionBar;
    private LinearLayoutManager lManager;
    private Almacen almacen;
    private ArrayList<ChatModel> listaChats;
    /**
     * False on creation, so the first onCreate always loads. After a failed request it stays true,
     * and onResume does not retry.
     */
    private boolean chatsCalled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chats_layout);
        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        rView.setLayoutManager(lManager);

        almacen = (Almacen) getApplication();
        // setUserInChatsActivity is set true here and never cleared in this class; onPause and
        // onResume toggle setUserInChatList instead.
        almacen.setUserInChatsActivity(true);
        almacen.setChatsActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView text = toolbar.findViewById(R.id.toolbar_title);
        text.setText(getString(R.string.chats));
        ImageView flecha = toolbar.findViewById(R.id.flecha);

        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ImageView book = toolbar.findViewById(R.id.book);
        // Opens AsistentesActivity without finishing, so going back returns to this list.
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ChatsActivity.this,AsistentesActivity.class);
                startActivity(intent);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        if (!chatsCalled)
        {
            getChats();
        }
    }

    public void getChats()
    {
        chatsCalled = true;

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlQueryBuilder = HttpUrl.parse(getString(R.string.getchatsurl))
                .newBuilder();

        String url = urlQueryBuilder.build()
                .toString();

        // The event id comes from almacen.getEvento(). The call needs a token and a current event
        // already stored in Almacen.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatsActivity.this,ChatsActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if (response.isSuccessful())
                        {

                            String responseString = response.body()
                                    .string();

                            getChatsFromJson(responseString);
                        }
                        else
                        {
                            // On an error status the body is read and compared exactly with the
                            // sessionexpired string. A match shows the login dialog and any other
                            // body shows the generic error.
                            String errorBody = response.body().string();

                            if (errorBody.equals(getString(R.string.sessionexpired)))
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogLogin(ChatsActivity.this,ChatsActivity.this);
                                    }
                                });
                            }
                            else
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatsActivity.this,ChatsActivity.this);
                                    }
                                });
                            }
                        }

                    }
                });

    }

    private void getChatsFromJson(String response)
    {
        listaChats = new ArrayList<>();

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                ChatModel modelo = new ChatModel();
                JSONObject chat = jsonArray.getJSONObject(i);
                // Stores the position in the server's array as order. A JSONException stops the
                // loop and keeps the chats parsed so far.
                modelo.setOrder(i);
                modelo.setIdChat(chat.getInt("id"));
                modelo.setIdUser(chat.getInt("user"));
                modelo.setNick(chat.getString("nick"));
                modelo.setImagen(chat.getString("image"));
                modelo.setLastMessage(chat.getString("lastMessage"));
                modelo.setTime(chat.getString("time"));
                // The date object is parsed from the same time string by a Utils helper and is
                // kept alongside the text.
                modelo.setDateObject(Utils.getDateFromStringHourBarNoSeconds(modelo.getTime()));
                modelo.setUnseen(chat.getInt("unseen"));

                listaChats.add(modelo);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        generateLayout();

    }

    private void generateLayout()
    {

        // Sorting by ChatModel's natural order and then reversing leaves the list in descending
        // order of that comparison.
        Collections.sort(listaChats);
        Collections.reverse(listaChats);

        // Runs on the callback thread, so only the adapter swap is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                ChatAdapter adapter = new ChatAdapter(listaChats,ChatsActivity.this,almacen);
                rView.setAdapter(adapter);
            }
        });

        // Cleared right after posting, possibly before the adapter is set, so a later onResume may
        // start the next load.
        chatsCalled = false;


    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        // finish is called first, and the superclass result is still returned.
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        almacen.setChatsActivity(null);
        // Cleared here and set again in onResume, so a push only refreshes this list while it is in front.
        almacen.setUserInChatList(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        almacen.setChatsActivity(this);
        almacen.setUserInChatList(true);

        if (!chatsCalled)
        {
            getChats();
        }
    }

    /**
     * Public so code holding the registered activity can play the bundled pop sound, for example
     * on a new message.
     */
    public void playSound()
    {
        // Each call creates a new MediaPlayer, so overlapping calls play simultaneously; each one
        // is released when its sound ends.
        MediaPlayer mediaPlayer = MediaPlayer.create(ChatsActivity.this,R.raw.pop);
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();
    }
}
