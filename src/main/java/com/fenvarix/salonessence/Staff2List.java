/*
 * Shows a list of staff members fetched from the server, then either opens a staff detail screen
 * or returns the chosen name to the caller. onCreate reads the intent extras, creates an empty
 * list and adapter, and starts the getStaff2 task. That task picks one of three requests in the
 * background, parses the reply on the UI thread, fills the static staff2List and tells the adapter
 * to redraw. The adapter reads staff2List on every call, so it shows whatever list the task last
 * assigned. The fromStaff and fromAccount extras decide both the request and whether a row tap
 * navigates or finishes with a result.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Staff2List extends Activity {
    /**
     * Static and public, so it is shared across instances and readable from other classes. Each
     * load replaces it rather than clearing it, and the adapter sees the new list because it reads
     * this field directly.
     */
    public static List<Staff2Obj> staff2List;
    Staff2Adapter adapter;
    Context c;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
     * still points to that instance.
     */
    static Activity staffactivity;
    int module_id = 0;
    String _SLC_ID;
    ListView staff2ListView;
    /**
     * Defaults to true when the extra is absent. When true, every parsed member is listed and a
     * tap opens the detail screen; otherwise rows are filtered and a tap returns a result.
     */
    boolean fromStaff;
    /**
     * Only consulted when fromStaff is false, where it picks the client service provider request
     * over the plain staff URL.
     */
    boolean fromAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff2list);
        c = Staff2List.this;
        staffactivity = Staff2List.this;
        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(Staff2List.this, getIntent().getStringExtra("title"));
        // getExtras() must not be null here. If the module_id key is absent, getInt returns 0, and
        // that value then flows into the request URL and Globals.STAFF_ID_2.
        module_id = getIntent().getExtras().getInt("module_id");
        Globals.STAFF_ID_2 = module_id;
        _SLC_ID = getIntent().getStringExtra("slc_id");
        fromStaff = getIntent().getBooleanExtra("fromStaff", true);
        fromAccount = getIntent().getBooleanExtra("fromAccount", false);
        // Starts empty so the adapter reports zero rows until the task finishes.
        staff2List = new ArrayList<Staff2Obj>();
        staff2ListView = (ListView) findViewById(R.id.listView1);
        adapter = new Staff2Adapter(c);
        staff2ListView.setAdapter(adapter);
        // The list is filled asynchronously, so the adapter is attached first and refreshed once
        // data arrives.
        new getStaff2().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Comparing against this keeps a newer instance, created before this one is destroyed,
        // from losing its reference.
        if (staffactivity == this)
            staffactivity = null;
    }

    /**
     * Fetches the staff JSON off the UI thread while a non-cancelable progress dialog blocks
     * input. It then turns each array element into a Staff2Obj.
     */
    private class getStaff2 extends AsyncTask<Void, Integer, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(Staff2List.this);
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Request choice: fromStaff uses the sorted URL, so module_id 5 gives STAFF2_URL_DYN +
            // "5/sort/asc/1". Otherwise fromAccount asks for the client's service providers by
            // _SLC_ID, and the remaining case uses the unsorted URL.
            if (fromStaff) {
                return ServerMethod.getSourceCode(Globals.STAFF2_URL_DYN + module_id + "/sort/asc/1");
            } else {
                if (fromAccount)
                    return ServerMethod.getClientServiceProvider(Globals.INTEGRATION_MYSTYLISTS, _SLC_ID, "");
                else
                    return ServerMethod.getSourceCode(Globals.STAFF2_URL_DYN + module_id);
            }
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);
            // The dialog is closed before parsing, so it goes away whether parsing succeeds or
            // throws.
            pd.cancel();
            try {
                JSONArray jsonArr;
                // A non-empty slc_id means the reply is an object holding the array under
                // "stylists". Without it, the reply itself must be a JSON array. Any mismatch
                // throws and lands in the outer catch.
                if (_SLC_ID != null && _SLC_ID.length() != 0) {
                    JSONObject jo = new JSONObject(responseStr);
                    jsonArr = jo.getJSONArray("stylists");
                } else
                    jsonArr = new JSONArray(responseStr);
                if (jsonArr.length() == 0 || jsonArr == null) {
                    // An empty array shows an alert, and cancelling that alert also finishes this
                    // screen.
                    Globals.showAlertAndGoBack(Staff2List.this, "Staff", "No Staff found.")
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            finish();
                        }
                    });
                } else {
                    // A fresh list is assigned instead of appending, so repeated loads never
                    // duplicate rows.
                    staff2List = new ArrayList<Staff2Obj>();
                    for (int i = 0; i < jsonArr.length(); i++) {
                        // Per-item try: getString throws when any listed key is missing. In that
                        // case only this element is skipped and the rest still load.
                        try {
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            String staff_id = jsonObj.getString("staff_id");
                            String name = jsonObj.getString("name");
                            String designation = jsonObj.getString("designation");
                            String image = jsonObj.getString("image");
                            String description = jsonObj.getString("description");
                            String product1_name = jsonObj.getString("product1_name");
                            String product1 = jsonObj.getString("product1");
                            String product2_name = jsonObj.getString("product2_name");
                            String product2 = jsonObj.getString("product2");
                            String product3_name = jsonObj.getString("product3_name");
                            String product3 = jsonObj.getString("product3");
                            String product4_name = jsonObj.getString("product4_name");
                            String product4 = jsonObj.getString("product4");
                            String staff_order = jsonObj.getString("staff_order");
                            String email = jsonObj.getString("email");
                            String password = jsonObj.getString("password");
                            String phone = jsonObj.getString("phone");
                            String status = jsonObj.getString("status");
                            String gallery_url = jsonObj.getString("gallery_url");
                            String url = jsonObj.getString("url");
                            String hours = jsonObj.getString("hours");
                            // "service" must be a JSON array, or this element is skipped by the
                            // catch below.
                            JSONArray services = jsonObj.getJSONArray("service");
                            String show_staff_request_appt = jsonObj.getString("show_staff_request_appt");
                            String request_appt_type = jsonObj.getString("request_appt_type");
                            String staffServices = "";
                            // Joins service names with commas and no spaces, so ["Cut", "Color"]
                            // becomes "Cut,Color". An empty array leaves the empty string.
                            for (int j = 0; j < services.length(); j++) {
                                if (j == 0)
                                    staffServices = services.getString(j);
                                else
                                    staffServices = staffServices + "," + services.getString(j);
                            }
                            Staff2Obj staff2 = new Staff2Obj();
                            staff2.setStaff_id(staff_id);
                            staff2.setName(name);
                            staff2.setDesignation(designation);
                            staff2.setImage(image);
                            staff2.setDescription(description);
                            staff2.setProduct1_name(product1_name);
                            staff2.setProduct1(product1);
                            staff2.setProduct2_name(product2_name);
                            staff2.setProduct2(product2);
                            staff2.setProduct3_name(product3_name);
                            staff2.setProduct3(product3);
                            staff2.setProduct4_name(product4_name);
                            staff2.setProduct4(product4);
                            staff2.setStaff_order(staff_order);
                            staff2.setEmail(email);
                            staff2.setPassword(password);
                            staff2.setPhone(phone);
                            staff2.setStatus(status);
                            staff2.setGallery_url(gallery_url);
                            staff2.setUrl(url);
                            staff2.setHours(hours);
                            staff2.setStaff_services(staffServices);
                            staff2.show_staff_request_appt = show_staff_request_appt;
                            staff2.requestApptType = request_appt_type;
                            // From the staff screen every member is kept. Otherwise a member is
                            // kept only if show_staff_request_appt is "yes" and request_appt_type
                            // is "2" or "3", all compared case-insensitively. For example, "YES"
                            // with "3" is kept, while "yes" with "1" is dropped.
                            if(fromStaff)
                                staff2List.add(staff2);
                            else
                            if (show_staff_request_appt.equalsIgnoreCase("yes") && (request_appt_type.equalsIgnoreCase("2") || request_appt_type.equalsIgnoreCase("3") )) {
                                staff2List.add(staff2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("VRV", "getTitle()          " + getTitle());


                    // If filtering removed every member, a non-empty reply still ends in an alert
                    // rather than an empty list.
                    if (staff2List.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else if (staff2List.isEmpty()) {
                        Globals.showAlertAndGoBack(Staff2List.this, "", "No Request Service Providers");
                    }
                }
            } catch (Exception e) {
                // Reached on malformed JSON, a missing "stylists" key or a null reply. The message
                // depends on the title extra, which must be non-null for this comparison.
                e.printStackTrace();
                Log.d("VRV", "getTitle()   in catch       " + getTitle());
                if (getIntent().getStringExtra("title").equals("My Service Providers")) {
                    Globals.showAlertAndGoBack(Staff2List.this, "", "No Service Providers");
                } else {
                    Globals.showAlertAndGoBack(Staff2List.this, "", "No Staff");
                }
            }

        }


    }


    /**
     * Builds one row per entry of staff2List and wires each row's tap.
     */
    class Staff2Adapter extends BaseAdapter {
        Context ctx;
        LayoutInflater li;

        /**
         * These fields hold only the views of the most recently built row; every getView call
         * reassigns them.
         */
        public TextView name;
        public TextView designation;
        public ImageView staffimage;

        public TextView description;

        public Staff2Adapter(Context ctx) {
            this.ctx = ctx;

        }

        @Override
        public int getCount() {
            return staff2List.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Staff2Obj, so callers look the entry up in
            // staff2List.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            li = (LayoutInflater) (ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // A new row is inflated on every call, and convertView is not reused.
            View vi = li.inflate(R.layout.stafflist_item, null);
            name = (TextView) vi.findViewById(R.id.name);
            designation = (TextView) vi.findViewById(R.id.designation);
            staffimage = (ImageView) vi.findViewById(R.id.image);

            name.setText(staff2List.get(position).getName());

            designation.setText(staff2List.get(position).getDesignation());
            // The image is requested only when the URL is non-blank after trimming; otherwise the
            // ImageView is left as inflated.
            if (staff2List.
                    get(position).
                    getImage()
                    .trim()
                    .length() > 0) {

                // Picasso loads asynchronously and shows the loading icon until done. It scales
                // the picture to fit within 200 by 200 pixels without cropping.
                Picasso.with(ctx)
                        .load(staff2List.
                                get(position).
                                getImage())
                        .placeholder(R.drawable.loading_icon)
                        .resize(200, 200)
                        .centerInside()
                        .into(staffimage);

            }
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With fromStaff, a tap opens the Staff2 detail screen with the tapped object
                    // as an extra. Otherwise the tapped name is returned to the calling activity
                    // with RESULT_OK, and this screen closes.
                    if (fromStaff) {
                        Intent intent = new Intent(
                                Staff2List.this,
                                Staff2.class);
                        intent.putExtra("staff2Obj", staff2List
                                .get(position));

                        startActivity(intent);
                    } else {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("name", staff2List.get(position).getName());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });
            return vi;
        }


    }
}
