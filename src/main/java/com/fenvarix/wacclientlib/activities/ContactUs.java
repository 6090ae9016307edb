/*
 * Shows contact text and two buttons, one to email and one to call. onCreate starts two
 * independent loads: DownloadFilesTask fetches the contact JSON and fills configEmailid and the
 * text view, while getSalonInformationModules delivers configPhoneNumber through a callback.
 * emailUs and callUs read those fields at tap time, so a tap before the matching load finishes
 * passes null.
 */
package com.fenvarix.wacclientlib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvarix.wacclientlib.BaseActivity;
import com.fenvarix.wacclientlib.LibServerMethod;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.customviews.CustomProgressDialog;
import com.fenvarix.wacclientlib.interfaces.ServiceResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends BaseActivity {
    TextView tv;
    Context ctx;

    private String configEmailid;
    private String configPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        // Must follow setContentView so the bound buttons already exist in the layout.
        ButterKnife.bind(this);
        ctx = ContactUs.this;
        tv = (TextView) findViewById(R.id.textView2);
        new DownloadFilesTask().execute();

        LibServerMethod.getSalonInformationModules(this, new ServiceResponseListener() {


            @Override
            public void onServiceResponse(String resultResponse) {

                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    configPhoneNumber = jsonObject.getString("config_phone");


                } catch (JSONException e) {
                    // On a parse failure configPhoneNumber stays unset.
                    LibGlobals.log(this, "e.getMessage() : " + e.getMessage());
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Lets other screens open this one from any Activity.
     */
    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, ContactUs.class));
    }

    @OnClick(R.id.btn_email_us)
    void emailUs() {
        LibGlobals.openActionSendIntent(this,
                new String[]{configEmailid},
                "Send mail via",
                "Contact Form from App",
                "");
    }

    @OnClick(R.id.btn_call_us)
    void callUs() {
        LibGlobals.call(this, configPhoneNumber);
    }

    @Override
    protected String getActivityTitle() {
        return "Contact Us";
    }

    /**
     * doInBackground writes txt and configEmailid on a background thread; onPostExecute then shows
     * txt on the UI thread.
     */
    private class DownloadFilesTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog pd;
        String txt;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.cancel();
            tv.setText(txt);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(ContactUs.this);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String sourceCode = LibServerMethod.getSourceCode(LibGlobals.CONTACT_US);
            JSONObject json;
            try {
                json = new JSONObject(sourceCode);

                configEmailid = json.getString("config_emailid");


                // Example: config_contactus "X" and config_emailid "Y" give the text "X\nEmail:Y";
                // if parsing fails, txt stays null.
                txt = json.getString("config_contactus") + "\nEmail:" + configEmailid;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

    }


}
