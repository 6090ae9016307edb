/*
 * Lists the user's pending appointments loaded from the server and opens a detail or edit screen
 * for each. DownloadFilesTask does the loading: it parses into a separate list and swaps that into
 * apptList only on success. The first load builds the layout through initAfterLoad, while later
 * loads only rebuild the adapter. A load starts when the OK button of the note shown in onCreate
 * is pressed, and again whenever a screen started with request code 1 returns. The static
 * shouldShowAlert flag decides whether that note appears and is reset after use.
 */
package com.fenvarix.salonessence.appointments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.Reservation;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentList extends Activity {
    ListBaseAdapter flb;
    List<ApptObj> apptList;
    List<String> times;
    JSONArray array;
    JSONObject obj;
    TextView tvcontent, tvtitle;
    ImageButton b1, b2, b3, b4;
    ListView lv;
    ViewHolder holder;
    /**
     * Set to 1 from outside to make the next onCreate show the mobile-only note. onCreate resets
     * it to 0, so the note appears once per setting.
     */
    public static int shouldShowAlert = 0;
    /**
     * Stays false until a screen opened from this list returns. After that, the next load keeps
     * the current layout and only swaps the adapter.
     */
    boolean refreshList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        times = new ArrayList<String>();
        // Placeholder ListView, replaced by the layout's list once appointments are shown.
        lv = new ListView(this);
        apptList = new ArrayList<ApptObj>();
        refreshList = false;
        // The appointment load itself is started from this alert's OK button.
        if (shouldShowAlert == 1) {
            showAlert(
                    "Please Note: Only appointments that are made through your mobile device will be shown - appointments made directly with the salon will not be listed.");
            shouldShowAlert = 0;
        }

    }

    /**
     * Fills the given list from a JSON array and reports success. It returns false at the first
     * missing key or bad element, leaving any earlier entries already added to the list.
     */
    boolean parseJSON(String content, List<ApptObj> apptList) {
        try {
            JSONArray array = new JSONArray(content);

            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                ApptObj apptObj = new ApptObj();
                apptObj.setApptId(obj.getString("appointment_id"));
                apptObj.setName(obj.getString("user_name"));
                apptObj.setEmail(obj.getString("user_email"));
                apptObj.setPhone(obj.getString("user_phone"));
                apptObj.setService(obj.getString("user_service"));
                apptObj.setApptDate(obj.getString("user_appoinment_date"));
                apptObj.setApptText(obj.getString("user_appoinment_text"));
                apptObj.setAddlInfo(obj.getString("user_info"));
                apptObj.setDeviceId(obj.getString("user_device_id"));
                apptObj.setStatus(obj.getString("status_reservation"));
                apptObj.setServiceProviders(obj.getString("service_providers"));
                apptObj.setRecommendations(obj.getString("recommendations"));
                apptObj.setRecommendationNotes(obj.getString("appointment_recommended_notes"));
                apptObj.setResponse(obj.getString("response"));
                // The numeric status is derived from status_reservation, not from the separate
                // "status" key checked below.
                apptObj.setStatusInt(getStatusInt(apptObj.getStatus()));
                // With integration enabled, rows whose "status" key is Confirmed or Cancelled, in
                // any case, are left out. Without integration every row is kept.
                if (Globals.IS_INTEGRATION_ENABLED == 0 ){
                    apptList.add(apptObj);
                } else {
                    if (! (obj.getString("status").equalsIgnoreCase("Confirmed") || obj.getString("status").equalsIgnoreCase("Cancelled")) ){
                        apptList.add(apptObj);
                    }
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Maps the reservation status text to a code, matching case exactly: New 2, Cancelled 3,
     * Confirmed 4, Recommended 5, Responded 6, anything else 1. For example, "new" in lower case
     * yields 1.
     */
    int getStatusInt(String status) {
        int statusInt = 1;

        if (status.equals("New"))
            statusInt = 2;
        else if (status.equals("Confirmed"))
            statusInt = 4;
        else if (status.equals("Cancelled"))
            statusInt = 3;
        else if (status.equals("Recommended"))
            statusInt = 5;
        else if (status.equals("Responded"))
            statusInt = 6;

        return statusInt;
    }

    /**
     * Builds the screen after the first successful load. An empty list shows an alert that
     * finishes the activity on OK, and the list view is not wired up in that case.
     */
    void initAfterLoad() {
        setContentView(R.layout.custom_list_view);

        final Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "My Pending Appts");
        flb = new ListBaseAdapter(this);
        if (apptList.size() == 0) {
            showAlertAndExit("No Appointments found", 1);
        } else {
            lv = (ListView) findViewById(R.id.androidlist);
            lv.setAdapter(flb);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    ApptObj apptObj = apptList.get(position);

                    // Only status code 2, New, goes to Reservation; every other code opens
                    // ApptInfo. Both targets receive the appointment through static fields rather
                    // than the intent. Both use request code 1, so returning from either triggers
                    // a reload.
                    if (apptObj.getStatusInt() == 2) {
                        Intent intent = new Intent(AppointmentList.this,
                                Reservation.class);
                        Reservation.apptObj = apptObj;
                        Reservation.statusInt = apptObj.getStatusInt();
                        intent.putExtra("top_title", "Pending Appointments");
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(AppointmentList.this,
                                ApptInfo.class);
                        ApptInfo.apptObj = apptObj;
                        startActivityForResult(intent, 1);
                    }

                }
            });
        }

    }

    <T> T parseJSON(String rspStr, Class<T> type)
    {
        // Generic Gson conversion of a JSON string into the requested type, separate from the list
        // parser above.
        Gson gson = new Gson();
        return gson.fromJson(rspStr, type);
    }

    /**
     * Shows the service, date, status and service providers for each entry of apptList. It reads
     * that field directly, so a swapped list appears once the adapter is recreated.
     */
    public class ListBaseAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int pos;

        public ListBaseAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return apptList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // creates the view for each item in the listview
        public View getView(int position, View convertView, ViewGroup parent) {
            pos = position;
            // Rows are recycled: a view is inflated only when none is passed in, and its fields
            // are overwritten below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.custom_row, null);
            }

                // creates a viewholder object and fills the row items
                try {
                    // A new holder is built and stored as the tag on every call, so view lookups
                    // still run for recycled rows.
                    holder = new ViewHolder();
                    ApptObj apptObj = apptList.get(position);
                    holder.text = (TextView) convertView.findViewById(R.id.make);
                    holder.text.setText(apptObj.getService());

                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.date.setText(apptObj.getApptDate());

                    holder.status = (TextView) convertView
                            .findViewById(R.id.status);
                    holder.status.setText(apptObj.getStatus());

                    holder.desc = (TextView) convertView.findViewById(R.id.desc);
                    holder.desc.setText(apptObj.getServiceProviders());

                    // The raw status "New" is shown to the user as "Pending".
                    if (apptObj.status.equals("New"))
                        holder.status.setText("Pending");
                    convertView.setTag(holder);

                } catch (Exception e) {
                }

            return convertView;
        }
    }

    static class ViewHolder {
        TextView text;
        TextView status;
        TextView date;
        TextView desc;
    }

    // download asynctask
    private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog pd;
        /**
         * Results collect here first, so apptList is replaced only after a successful parse.
         */
        List<ApptObj> loaded = new ArrayList<ApptObj>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AppointmentList.this);
            pd.setCancelable(false);
            pd.setMessage("Loading appointments...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ServerMethod serverRequest = new ServerMethod();
            String response = serverRequest.getAppointmentsList();
            return parseJSON(response, loaded);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            pd.cancel();
            // On failure, the alert closes the activity when OK is pressed.
            if (!success) {
                showAlertAndExit("Error occured. Please try again later", 1);
                return;
            }
            apptList = loaded;
            System.out.println("refreshList : " + refreshList);
            // After a return from a detail screen the layout already exists, so only a fresh
            // adapter is attached. The first load goes through initAfterLoad, which sets the
            // layout.
            if (refreshList) {
                flb = new ListBaseAdapter(AppointmentList.this);
                lv = (ListView) findViewById(R.id.androidlist);
                lv.setAdapter(flb);
            } else {
                initAfterLoad();
            }
        }
    }

    /**
     * Shows a message with one OK button. An exit value of 1 finishes the activity on OK; any
     * other value just closes the dialog. The dialog stays cancelable, so dismissing it with back
     * does not finish the activity.
     */
    void showAlertAndExit(String msg, final int exit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exit == 1)
                    finish();
            }
        });
        builder.create().show();

    }

    void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        // Not cancelable, so the user must press OK, and that press is what starts the download.
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DownloadFilesTask().execute();
            }
        });
        builder.create().show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code triggers a reload, including a cancelled return.
        if (requestCode == 1) {
            refreshList = true;
            new DownloadFilesTask().execute();
        }
    }
}
