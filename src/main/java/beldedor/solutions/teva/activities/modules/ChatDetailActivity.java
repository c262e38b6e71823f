/*
 * Shows one chat conversation. onCreate reads the chat id, speaker name, speaker image and origin
 * screen from the launching intent, registers the activity and chat id with the Almacen
 * application object, and loads messages when a token is present. getMessages posts the token and
 * chat id as a multipart form and passes the reply to getMessagesFromJson on the OkHttp callback
 * thread. That method builds a new message list, and generateLayout swaps the adapter on the main
 * thread. sendMessage posts the typed text and, when the reply confirms it, reloads the messages
 * and clears the input. onPause clears the Almacen registration and onResume sets it again from
 * the last active chat.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ChatDetailAdapter;
import beldedor.solutions.teva.model.ChatMessageModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends AppCompatActivity
{

	private RecyclerView rView;
	private ActionBar actionBar;
	private LinearLayoutManager lManager;
	private String idUser;
	private ImageView imagen;
	private ImageView sendButton;
	private EditText messageEt;
	private Almacen almacen;
	private ArrayList<ChatMessageModel> listMensajes;
	private String imageSpeaker, imageUser, speakerName;
	/**
	 * Set to true as soon as getMessages starts and never reset in this class. onResume therefore
	 * loads only if onCreate did not, for example when the token was missing at creation.
	 */
	private boolean messagesAsked = false;
	/**
	 * Origin screen key from the intent. "chatlist", "assistant" or "mytravel" decide where the
	 * back arrow and back button lead; another string makes both do nothing.
	 */
	private String previous;
	/**
	 * Defaults to 0 when the intent has no "idchat". It is sent as the idChat form field, and
	 * onResume replaces it with Almacen's last active chat.
	 */
	private int idChat;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_detail_layout);
		rView = findViewById(R.id.rView);
		rView.setHasFixedSize(true);
		lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		rView.setLayoutManager(lManager);

		// The application object is Almacen. It holds the token, the current user and the
		// open-chat registration that ChatsActivity also uses.
		almacen = (Almacen) getApplication();

		almacen.setChatDetailActivity(ChatDetailActivity.this);

		imageSpeaker = getIntent().getStringExtra("image");

		speakerName = getIntent().getStringExtra("speakerName");

		previous = getIntent().getStringExtra("previous");

		idChat = getIntent().getIntExtra("idchat", 0);

		sendButton = findViewById(R.id.sendbutton);
		messageEt = findViewById(R.id.sendmessage);

		// setIdChat marks this chat as open and onPause resets it to 0. setLastChatActive keeps
		// the id so onResume can restore both idChat and the open-chat mark.
		almacen.setIdChat(idChat);

		almacen.setLastChatActive(idChat);

		Toolbar toolbar = findViewById(R.id.toolbar_top);
		TextView text = toolbar.findViewById(R.id.toolbar_title);
		text.setText(speakerName);
		ImageView flecha = toolbar.findViewById(R.id.flecha);

		flecha.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (previous)
				{
					// Each branch starts the origin screen as a new activity and finishes this
					// one, rather than returning to an existing instance.
					case "chatlist":
						startActivity(new Intent(ChatDetailActivity.this, ChatsActivity.class));
						finish();
						break;

					case "assistant":
						startActivity(new Intent(ChatDetailActivity.this, AsistentesActivity.class));
						finish();
						break;

					case "mytravel":
						startActivity(new Intent(ChatDetailActivity.this, MyTravelActivity.class));
						finish();
						break;
				}
			}
		});

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		actionBar = getSupportActionBar();


		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String message = messageEt.getText().toString();
				// Only empty text is ignored; text made only of spaces is still sent.
				if (!message.equalsIgnoreCase(""))
				{
					sendMessage(message);
				}
			}
		});

		if (!messagesAsked)
		{
			// A token that is null, empty or the literal string "null" counts as logged out, so
			// the login dialog is shown instead of loading.
			if (almacen.getToken() == null || almacen.getToken().equalsIgnoreCase("") || almacen.getToken().equalsIgnoreCase("null"))
			{
				Utils.ShowAlertDialogLogin(ChatDetailActivity.this, ChatDetailActivity.this);
			}
			else
			{
				getMessages();
			}
		}

		imagen = toolbar.findViewById(R.id.image);
		// Without a current user the login dialog is shown and imageUser stays null.
		if (almacen.getCurrentUser() != null)
		{
			imageUser = almacen.getCurrentUser().getImageUrl();
		}
		else
		{
			Utils.ShowAlertDialogLogin(ChatDetailActivity.this, ChatDetailActivity.this);
		}

		// Uses the same null, empty or "null" test as the token. A usable URL is loaded
		// circle-cropped into the toolbar; otherwise the image view is removed from the layout.
		if (imageSpeaker != null && !imageSpeaker.equalsIgnoreCase("null") && !imageSpeaker.equalsIgnoreCase(""))
		{
			Uri uri = Uri.parse(imageSpeaker);

			Glide.with(ChatDetailActivity.this).load(uri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imagen);
		}
		else
		{
			imagen.setVisibility(View.GONE);
		}
	}

	private void sendMessage(String message)
	{
		OkHttpClient client = new OkHttpClient();

		// The URL comes from a string resource. The builder adds no query parameters, so the URL
		// is only parsed and turned back into a string.
		HttpUrl.Builder urlQueryBuilder = HttpUrl.parse(getString(R.string.sendchaturl))
				.newBuilder();

		String url = urlQueryBuilder.build()
				.toString();

		// All values go in a multipart form body, unlike ChatsActivity, which sends them as
		// headers of a GET.
		MultipartBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("token", almacen.getToken())
				.addFormDataPart("idChat", String.valueOf(idChat))
				.addFormDataPart("message", message)
				.addFormDataPart("operatingsystem", "Android")
				.addFormDataPart("mobilemodel", Utils.getDeviceName())
				.addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();


		Request request = new Request.Builder()
				.post(body)
				.url(url)
				.build();

		client.newCall(request)
				.enqueue(new Callback()
				{
					@Override
					public void onFailure(Call call, final IOException e)
					{
						// OkHttp callbacks run off the main thread, so dialogs are posted with
						// runOnUiThread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ChatDetailActivity.this, ChatDetailActivity.this);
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

							// Success is recognised only by this text in the body. A 2xx reply
							// without it neither reloads nor clears the input, and it shows no
							// dialog.
							if (responseString.contains("Message Sent!"))
							{
								// Called from the callback thread. getMessages only enqueues
								// another request, so the callback does not block.
								getMessages();

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										messageEt.setText("");
									}
								});
							}

						}
						else
						{
							// On this path the body is never read, so the response is closed
							// explicitly; on the success path body().string() consumes and closes
							// it.
							response.close();
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ChatDetailActivity.this, ChatDetailActivity.this);
								}
							});
						}

					}
				});
	}

	private void getMessages()
	{

		// Set before the request is sent, so onResume will not start a second load even if this
		// request later fails.
		messagesAsked = true;

		OkHttpClient client = new OkHttpClient();

		HttpUrl.Builder urlQueryBuilder = HttpUrl.parse(getString(R.string.getchatmessagesurl))
				.newBuilder();

		String url = urlQueryBuilder.build()
				.toString();

		MultipartBody body = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("token", almacen.getToken())
				.addFormDataPart("idChat", String.valueOf(idChat))
				.addFormDataPart("operatingsystem", "Android")
				.addFormDataPart("mobilemodel", Utils.getDeviceName())
				.addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
				.build();


		Request request = new Request.Builder()
				.post(body)
				.url(url)
				.build();

		client.newCall(request)
				.enqueue(new Callback()
				{
					@Override
					public void onFailure(Call call, final IOException e)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ChatDetailActivity.this, ChatDetailActivity.this);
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

							// Parsing runs on the OkHttp callback thread; only the adapter swap in
							// generateLayout moves to the main thread.
							getMessagesFromJson(responseString);
						}
						else
						{
							response.close();
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ChatDetailActivity.this, ChatDetailActivity.this);
								}
							});
						}

					}
				});

	}

	/**
	 * Replaces listMensajes each time. If parsing fails midway, the items parsed so far are still
	 * shown and the error is only printed. Overlapping loads parse one after the other.
	 */
	private synchronized void getMessagesFromJson(String response)
	{
		listMensajes = new ArrayList<>();

		try
		{
			JSONObject jsonObject = new JSONObject(response);
			// Expects an object holding a "data" array. Each element must have id, idChat,
			// message, time and nick.
			JSONArray jsonArray = jsonObject.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				ChatMessageModel modelo = new ChatMessageModel();
				JSONObject mensaje = jsonArray.getJSONObject(i);
				modelo.setIdMessage(mensaje.getInt("id"));
				modelo.setIdChat(mensaje.getInt("idChat"));
				modelo.setMessage(mensaje.getString("message"));
				modelo.setTime(getAdjustedTime(mensaje.getString("time")));
				modelo.setNick(mensaje.getString("nick"));
				try
				{
					listMensajes.add(modelo);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		generateLayout();

	}

	// Nos pasan la hora y comprobamos si ha sido hoy o en otros dias. Si hoy, nos quedamos solo con la hora
	private String getAdjustedTime(String time)
	{
		Date currentTime = Calendar.getInstance()
				.getTime();
		Calendar gc = GregorianCalendar.getInstance();
		gc.setTime(currentTime);

		// The text before the first space is taken as the date and compared with today formatted
		// as dd/MM/yyyy.
		int espacio = time.indexOf(" ");
		String fecha = time.substring(0, espacio);
		fecha = fecha.trim();
		int dia = gc.get(Calendar.DATE);
		String diaString;
		// Zero-padding lets day 5 match "05" in the server date.
		if (dia < 10)
		{
			diaString = "0" + dia;
		}
		else
		{
			diaString = String.valueOf(dia);
		}
		// Calendar.MONTH counts from 0, so 1 is added; March gives 2 + 1 = 3, padded to "03".
		int month = gc.get(Calendar.MONTH) + 1;
		String monthString;
		if (month < 10)
		{
			monthString = "0" + month;
		}
		else
		{
			monthString = String.valueOf(month);
		}
		int año = gc.get(Calendar.YEAR);

		String fechaActual = diaString + "/" + monthString + "/" + año;

		if (fecha.equalsIgnoreCase(fechaActual))
		{
			// Keeps the text from the space onward. If today is the 5th of March, a stamp whose
			// date part is 05/03 of this year becomes " 14:30" with its leading space. Any other
			// date returns the stamp unchanged.
			time = time.substring(espacio);
		}

		return time;
	}

	private void generateLayout()
	{
		// Called from a background thread, so the adapter swap is posted to the main thread. It
		// takes this load's list, which another load's thread no longer fills.
		final ArrayList<ChatMessageModel> lista = listMensajes;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ChatDetailAdapter adapter = new ChatDetailAdapter(lista, ChatDetailActivity.this, almacen, ChatDetailActivity.this, imageSpeaker);
				rView.setAdapter(adapter);
				// Scrolls to the last item so the newest message is in view after each reload.
				rView.scrollToPosition(lista.size() - 1);
			}
		});

	}

	/**
	 * Public refetch hook. Unlike onCreate and onResume, it does not check the token before
	 * requesting.
	 */
	public void reload()
	{
		getMessages();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Resetting the id to 0 and dropping the activity reference leaves Almacen with no open
		// chat while this screen is hidden.
		almacen.setIdChat(0);
		almacen.setChatDetailActivity(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Taken from Almacen rather than the intent, so idChat follows the chat last marked
		// active.
		idChat = almacen.getLastChatActive();

		if (almacen.getToken() == null || almacen.getToken().equalsIgnoreCase("") || almacen.getToken().equalsIgnoreCase("null"))
		{
			// A missing token here shows the splash dialog, not the login dialog used in onCreate.
			Utils.ShowAlertDialogSplash(ChatDetailActivity.this, ChatDetailActivity.this);
		}
		else
		{
			if (!messagesAsked)
			{
				getMessages();
			}
		}

		almacen.setIdChat(almacen.getLastChatActive());
		almacen.setChatDetailActivity(ChatDetailActivity.this);

	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is not called, so back acts only through the origin switch.
		switch (previous)
		{
			case "chatlist":
				startActivity(new Intent(ChatDetailActivity.this, ChatsActivity.class));
				finish();
				break;

			case "assistant":
				startActivity(new Intent(ChatDetailActivity.this, AsistentesActivity.class));
				finish();
				break;

			case "mytravel":
				startActivity(new Intent(ChatDetailActivity.this, MyTravelActivity.class));
				finish();
				break;
		}
	}

	/**
	 * Public so code holding this activity can close it.
	 */
	public void closeActivity()
	{

		finish();
	}


}
