/*
 * Builds one row per PassengerModel for ArrivalsListActivity, showing name, transport type,
 * flight, hour and origin, with a status spinner, a chat button and a new-car button. Changing the
 * spinner sends the chosen status and the passenger id to the activity, but only once Almacen
 * reports loading finished, and then stamps the current time on the row. The new-car button opens
 * a modal where date, hour, airport, terminal and flight can be edited. The pickers and ShowDialog
 * write each edit straight into the row's PassengerModel, and the modal's buttons pass that model
 * to the activity either to save it or to create a new vehicle. A flag kept in Almacen stops a
 * second modal from opening while one is shown.
 */
package beldedor.solutions.teva.adapters;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ArrivalsListActivity;
import beldedor.solutions.teva.activities.modules.LogoNameActivity;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.utils.Almacen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows are read from datos rather than from ArrayAdapter's own items. One customDialog and one
 * editDialog field are shared by all rows.
 */
public class TransferAdapter extends ArrayAdapter<PassengerModel> {
    /**
     * Row background colour, held as a string that Color.parseColor accepts, such as "#RRGGBB"; a
     * value it cannot parse throws IllegalArgumentException in getView.
     */
    private String color;
    private Context ctx;
    private ArrayList<PassengerModel> datos;
    private ArrivalsListActivity activity;
    private Almacen almacen;
    private Dialog customDialog, editDialog;
    /**
     * Status values the spinner offers, 0 to 2. Because each value equals its index, a model
     * status can go straight into setSelection, and a spinner index maps back to the same value.
     */
    private ArrayList<Integer> statuses;

    /**
     * The same list is handed to ArrayAdapter, which uses it for the row count, and is also kept
     * in datos for binding.
     */
    public TransferAdapter(@NonNull Context context, ArrayList<PassengerModel> data, ArrivalsListActivity activity, Almacen almacen, String color) {
        super(context, R.layout.transfer_item_layout, data);
        this.ctx = context;
        this.datos = data;
        this.activity = activity;
        this.almacen = almacen;
        this.color = color;
        statuses = new ArrayList<>();
        statuses.add(0);
        statuses.add(1);
        statuses.add(2);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call with no parent, so convertView is not reused and no
        // listener from an earlier row carries over.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.new_transfer_item_layout, null);

        RelativeLayout rl = item.findViewById(R.id.rl);
        rl.setBackgroundColor(Color.parseColor(color));

        TextView name = item.findViewById(R.id.name);
        TextView statusTime = item.findViewById(R.id.statustime);
        // A missing or empty status time leaves the layout's default text in place.
        if (datos.get(position).getStatusTime() != null && !datos.get(position).getStatusTime().equalsIgnoreCase("")) {
            statusTime.setText(datos.get(position).getStatusTime());
        }
        Spinner status = item.findViewById(R.id.spinner);
        NewStatusSpinnerAdapter adapter = new NewStatusSpinnerAdapter(ctx, statuses);
        // Users whose role is 4 see the spinner but cannot change it; the same check further down
        // hides the new-car button.
        if (almacen.getCurrentUser().getRole() == 4) {
            status.setEnabled(false);
        }
        status.setAdapter(adapter);
        // Selecting at once, before the listener is set, keeps this initial selection from firing
        // onItemSelected at the spinner's first layout, so a row built again after loading (as
        // when a new car rebuilds the lists) sends no status update.
        status.setSelection(datos.get(position).getStatus(), false);
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int spinnerPosition, long l) {
                // Selections made while loading is unfinished send nothing and leave the status
                // time unchanged.
                if (almacen.isFinishedLoading()) {
                    // spinnerPosition is the spinner index and position is the list row. The status
                    // value sent comes from statuses, and the passenger id comes from the row.
                    activity.UpdatePassengerStatus(statuses.get(spinnerPosition), datos.get(position).getId());
                    // The time shown is the device's local time of the change, not a time returned
                    // by the activity.
                    statusTime.setText(getHourFromDate());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TextView origintv = item.findViewById(R.id.origintv);
        TextView departure = item.findViewById(R.id.flight);
        // A null type throws NullPointerException in this switch on a String; any type other than
        // the three listed shows the unknown label.
        switch (datos.get(position).getType()) {
            case "Air":
                departure.setText(ctx.getString(R.string.flight));
                break;
            case "Train":
                departure.setText(ctx.getString(R.string.train));
                break;
            case "Bus":
                departure.setText(ctx.getString(R.string.bus));
                break;
            default:
                departure.setText(ctx.getString(R.string.unknown));
                break;
        }
        TextView flight = item.findViewById(R.id.flighttv);
        TextView hour = item.findViewById(R.id.hourtv);
        Button newCarBtn = item.findViewById(R.id.newcarbutton);
        ImageButton img = item.findViewById(R.id.displaylogo);
        // The chat icon is tinted by multiplying it with black, and the result becomes the
        // button's background.
        Drawable chat = ctx.getResources().getDrawable(R.drawable.chat, ctx.getTheme());
        chat.setColorFilter(new PorterDuffColorFilter(ctx.getColor(R.color.black), PorterDuff.Mode.MULTIPLY));
        img.setBackground(chat);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the passenger name is passed to LogoNameActivity; the intent is built with
                // the activity but started through ctx.
                Intent intent = new Intent(activity, LogoNameActivity.class);
                intent.putExtra("name", datos.get(position).getName());
                ctx.startActivity(intent);
            }
        });
        name.setText(datos.get(position).getName());
        flight.setText(datos.get(position).getFlight());
        hour.setText(datos.get(position).getHour());
        origintv.setText(datos.get(position).getOrigin());

        newCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Almacen flag acts as a lock across all rows: while one modal is open, clicks
                // on any row's new-car button do nothing. Both modal buttons clear it, and the
                // dismiss listener clears it on any other dismissal.
                if (!almacen.isNewCarButtonClicked()) {
                    almacen.setNewCarButtonClicked(true);
                    // These values are read once, when the button is pressed, and become the start
                    // values of both pickers. The pickers therefore open at the current date and
                    // time, not at the values stored in the model.
                    Calendar c = Calendar.getInstance();
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    int year = c.get(Calendar.YEAR);
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);

                    customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
                    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    customDialog.setContentView(R.layout.transfer_modal_layout);
                    TextView tvname = customDialog.findViewById(R.id.name);
                    TextView tvdate = customDialog.findViewById(R.id.date);
                    EditText etdate = customDialog.findViewById(R.id.dateet);

                    TextView tvhour = customDialog.findViewById(R.id.hour);
                    EditText ethour = customDialog.findViewById(R.id.houret);

                    TextView tvairport = customDialog.findViewById(R.id.airport);
                    EditText etairport = customDialog.findViewById(R.id.airportet);

                    TextView tvterminal = customDialog.findViewById(R.id.terminal);
                    EditText etterminal = customDialog.findViewById(R.id.terminalet);

                    TextView tvflight = customDialog.findViewById(R.id.flight);
                    EditText etflight = customDialog.findViewById(R.id.flightet);

                    Button savechanges = customDialog.findViewById(R.id.savechanges);
                    Button addNewCar = customDialog.findViewById(R.id.newcar);

                    tvname.setText(datos.get(position).getName());
                    tvdate.setText(ctx.getString(R.string.date));
                    etdate.setText(datos.get(position).getDate());

                    etdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DatePickerDialog dpd = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker months are zero-based, so one is added before
                                    // formatting. Day 5 with month 2 becomes "05/03/" followed by
                                    // the year.
                                    month += 1;
                                    String dayStr = "", monthStr = "";
                                    if (dayOfMonth < 10) {
                                        dayStr = "0" + String.valueOf(dayOfMonth);
                                    } else {
                                        dayStr = String.valueOf(dayOfMonth);
                                    }
                                    if (month < 10) {
                                        monthStr = "0" + String.valueOf(month);
                                    } else {
                                        monthStr = String.valueOf(month);
                                    }
                                    String date = dayStr + "/" + monthStr + "/" + year;
                                    etdate.setText(date);
                                    // The model changes as soon as a date is picked, before either
                                    // button is pressed, and dismissing the modal does not undo
                                    // the change.
                                    datos.get(position).setDate(date);
                                }
                            }, year, month, day);
                            dpd.show();
                        }
                    });

                    tvhour.setText(ctx.getString(R.string.hour) + ": ");
                    ethour.setText(datos.get(position).getHour());

                    tvairport.setText(ctx.getString(R.string.airport));
                    etairport.setText(datos.get(position).getAirport());
                    etairport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowDialog(etairport, R.string.airport, "airportet", position);
                        }
                    });

                    tvterminal.setText(ctx.getString(R.string.terminal));
                    etterminal.setText(datos.get(position).getTerminal());
                    etterminal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowDialog(etterminal, R.string.terminal, "terminalet", position);
                        }
                    });

                    tvflight.setText(ctx.getString(R.string.flight));
                    etflight.setText(datos.get(position).getFlight());
                    etflight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "flight" matches neither named case in ShowDialog, so it reaches the
                            // branch that sets the flight.
                            ShowDialog(etflight, R.string.flight, "flight", position);
                        }
                    });


                    savechanges.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The order matters. The lock is released and the modal closed, then
                            // loading is marked unfinished before the activity is asked to save,
                            // so spinner selections made before loading is marked finished again
                            // send no update.
                            almacen.setNewCarButtonClicked(false);
                            customDialog.dismiss();
                            almacen.setFinishedLoading(false);
                            activity.ShowDialog();
                            activity.savePassengerData(datos.get(position));
                            // The row's status time is set to now as soon as the save is
                            // requested.
                            statusTime.setText(getHourFromDate());
                        }
                    });
                    addNewCar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            almacen.setNewCarButtonClicked(false);
                            // The model passed on carries every edit made in the modal, because
                            // the pickers and ShowDialog write to it directly.
                            activity.NewVehicle(datos.get(position));
                            customDialog.dismiss();
                        }
                    });

                    ethour.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TimePickerDialog tpd = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                    // Each part is zero-padded to two digits, so hour 9 and minute
                                    // 7 give "09:07". The picker is opened in 24-hour mode.
                                    String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour),
                                            minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute),
                                            finalHour = hourStr + ":" + minuteStr;
                                    ethour.setText(finalHour);
                                    datos.get(position).setHour(finalHour);
                                }
                            }, hour, minute, true);
                            tpd.show();
                        }
                    });
                    customDialog.show();
                    // Although it is set after show, this listener still runs on every later
                    // dismissal, including the back button, since the modal stays cancelable.
                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            almacen.setNewCarButtonClicked(false);
                        }
                    });

                }
            }
        });

        if (almacen.getCurrentUser().getRole() == 4) {
            newCarBtn.setVisibility(View.GONE);
        }

        return item;
    }

    /**
     * Returns the current local time in 24-hour "HH:mm" form; at five past two in the afternoon it
     * gives "14:05".
     */
    private String getHourFromDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(calendar.getTime());
    }

    /**
     * Opens a dialog that cannot be cancelled, for typing one text field. On OK the text is copied
     * into tv and into the model field named by field: "airportet" sets the airport,
     * "terminalet" sets the terminal, and any other value sets the flight. The dialog's input
     * starts empty, not with the current value.
     */
    private void ShowDialog(EditText tv, int labelId, String field, int position) {
        // Each call builds a new dialog into the shared editDialog field, and both button
        // listeners dismiss it through that field.
        editDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setCancelable(false);
        editDialog.setContentView(R.layout.edit_layout);
        Button ok = editDialog.findViewById(R.id.okbutton);
        Button cancel = editDialog.findViewById(R.id.cancelbutton);
        EditText edittext = editDialog.findViewById(R.id.question);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text replaces the field even when it is empty, so pressing OK on an
                // empty input clears the value both on screen and in the model.
                editDialog.dismiss();
                String text = edittext.getText().toString();
                tv.setText(text);
                if (field.equalsIgnoreCase("airportet")) {
                    datos.get(position).setAirport(text);
                } else if (field.equalsIgnoreCase("terminalet")) {
                    datos.get(position).setTerminal(text);
                } else {
                    datos.get(position).setFlight(text);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    /**
     * Returns the live list that the rows read and edit, so changes made in the modals are visible
     * to the caller.
     */
    public ArrayList<PassengerModel> getDatos() {
        return datos;
    }

    /**
     * Only getView and its listeners read this field. The row count ArrayAdapter reports still
     * comes from the list given to the constructor, and no change notification is sent here.
     */
    public void setDatos(ArrayList<PassengerModel> datos) {
        this.datos = datos;
    }
}
