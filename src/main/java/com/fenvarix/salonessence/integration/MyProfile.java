/*
 * Shows the client's profile and lets them edit name, email, phone and photo, then sends the
 * changes to the server. On creation the text fields start disabled, and GetClientProfile fills
 * them from the server using slcid and the salon id. The edit button unlocks the fields and shows
 * the save and photo buttons, and a successful PutClientProfile locks them again. A new photo
 * comes from the image-cropper library: onActivityResult decodes the cropped image into bm and
 * shows it, and bm goes with the next save. The save task reads the fname, lname, email and phone
 * fields, so the save click must assign them before it starts the task.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.fenvarix.salonessence.DynamicPermissionsActivity;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends DynamicPermissionsActivity {
    EditText Efname, Elname, Eemail, Ephone;
    Button edit_profile, edit_data, save_data;
    String slcid, clientId, fname, lname, email, phone;
    Context ctx;
    ImageView profile;
    int REQUEST_CAMERA = 1, SELECT_FILE = 2;
    /**
     * bm holds the most recently cropped photo and stays null until a crop succeeds, so a save
     * with no new photo passes null to putMyProfile. resultBitmap takes bm's value when the field
     * is initialised, while bm is still null.
     */
    Bitmap bm = null, resultBitmap = bm;

    /**
     * Request code passed with the permission request at the end of onCreate.
     */
    public static final int MY_PERMISSIONS_REQUEST = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        ctx = this;
        Header header = ((Header) findViewById(R.id.header));
        header.setActivityAndTitle(MyProfile.this, "My Profile");
        // Both ids come from stored preferences: slcid goes to both the load and the save
        // requests, and clientId goes only to the save and the image upload.
        slcid = Globals.loadPreferences(ctx, "slc_id");
        clientId = Globals.loadPreferences(ctx, "client_id");
        Efname = (EditText) findViewById(R.id.entry0);
        Elname = (EditText) findViewById(R.id.entry01);
        Eemail = (EditText) findViewById(R.id.entry1);
        Ephone = (EditText) findViewById(R.id.entry2);
        edit_profile = (Button) findViewById(R.id.edit_photo);
        edit_data = (Button) findViewById(R.id.edit_data);
        save_data = (Button) findViewById(R.id.save_data);
        profile = (ImageView) findViewById(R.id.profile_image);

        // The fields start read-only. Only the edit button below enables them, and a successful
        // save disables them again.
        Efname.setEnabled(false);
        Elname.setEnabled(false);
        Eemail.setEnabled(false);
        Ephone.setEnabled(false);
        edit_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_data.setVisibility(View.GONE);
                save_data.setVisibility(View.VISIBLE);
                edit_profile.setVisibility(View.VISIBLE);
                Efname.setEnabled(true);
                Elname.setEnabled(true);
                Eemail.setEnabled(true);
                Ephone.setEnabled(true);
            }
        });
        save_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fname = Efname.getText().toString();
                lname = Elname.getText().toString();
                email = Eemail.getText().toString();
                phone = Ephone.getText().toString();
                // Minimum lengths are 3 characters for first name, 1 for last name, 3 for email
                // and 3 for phone. For example, a first name of "Al" (2 characters) shows the
                // toast and nothing is sent. Only lengths are checked, so spaces count.
                if ((fname.length() < 3) || (lname.length() < 1) || (email.length() < 3) || (phone.length() < 3)) {
                    Toast.makeText(MyProfile.this, "Please enter valid data", Toast.LENGTH_LONG).show();
                } else {
                    // The task sends the four values assigned just above, together with the
                    // current bm.
                    new PutClientProfile().execute();
                }
            }
        });
        edit_profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no image given, the cropper lets the user choose a source itself. Its
                // result comes back through onActivityResult.
                CropImage.activity().start(MyProfile.this);
            }
        });
        // Loading starts before the permission request below, so the profile fetch does not wait
        // for the user's answer.
        new GetClientProfile().execute();


        String[] PERMISSIONS = {android.Manifest.permission.CAMERA,

                android.Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Asks for camera and storage-read access each time the activity is created, using
        // MY_PERMISSIONS_REQUEST as the request code.
        ActivityCompat.requestPermissions(MyProfile.this, PERMISSIONS, MY_PERMISSIONS_REQUEST);
    }
    /**
     * Adds the permissions this screen needs to the set supplied by DynamicPermissionsActivity.
     * Because the set is a LinkedHashSet, a permission already present is not added twice and
     * insertion order is kept.
     */
    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> permissions) {
        permissions.add(android.Manifest.permission.CAMERA);

        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The outer test lets through only successful results and the cropper's error code. A
        // cancelled pick or crop falls through and changes nothing.
        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // A result from the cropper's image chooser goes on only when the pick succeeded.
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                // For API >= 23 we need to check specifically that we have permissions to read external storage.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    // request permissions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android 6.0 and later the read permission is requested with code 0,
                        // and the crop is not started on this path. On older versions this branch
                        // does nothing.
                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    // no permissions required or already granted, can start crop image activity
                    startCropImageActivity(imageUri);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The result is read before the result code is checked, so the error branch below
                // can report result.getError().
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        // Replaces bm with the cropped image so the next save uploads it. On an
                        // IOException the error is printed, and bm and the shown image keep their
                        // previous values.
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                        profile.setImageBitmap(bm);
                    } catch (IOException e) {
                        System.out.println(e);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Resolves a content URI to a file-system path by reading the DATA column of the first row of
     * the activity's managed query.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Loads the profile on a background thread while a non-cancellable progress dialog covers the
     * screen, then fills the fields on the UI thread.
     */
    class GetClientProfile extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            Log.d("res", "" + Globals.GET_MY_PROFILE);
            if (pd != null) {
                if (!pd.isShowing()) {
                    pd.show();
                }
            }
        }

        protected String doInBackground(String... arg0) {
            // The salon id is turned into a string by appending an empty string, because the
            // server method takes strings.
            return ServerMethod.getMyProfile(Globals.GET_MY_PROFILE, slcid, Globals.SALON_ID + "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before parsing, so it goes away even when the response is not
            // valid JSON.
            pd.cancel();
            Log.d("MyPoints", result);
            try {
                JSONObject jobj = new JSONObject(result);
                String fname = null, lname = null;
                // A missing first or last name is caught here, leaving that variable null, so the
                // remaining keys are still read.
                try {
                    fname = jobj.getString("firstname");
                    lname = jobj.getString("lastname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing phone, email or image key jumps to the outer catch before any setText
                // call, so none of the fields are filled.
                String nphone = jobj.getString("phone");
                String nemail = jobj.getString("email");
                String imagename = jobj.getString("image");
                Efname.setText(fname);
                Elname.setText(lname);
                Eemail.setText(nemail);
                Ephone.setText(nphone);
                if (imagename != null) {
                    try{
                    // Picasso loads the image in the background, shows the placeholder meanwhile
                    // and scales the picture to 200 by 200 pixels. Any exception from the request
                    // is printed and the view keeps whatever it showed.
                    Picasso.with(ctx).load(imagename).placeholder(R.drawable.profile_picture).resize(200, 200).into(profile);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited fields and bm. On a true status it returns the screen to read-only mode.
     */
    class PutClientProfile extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Updating..");
            pd.setCancelable(false);
            Log.d("res", "" + Globals.PUT_MY_PROFILE);
            pd.show();

        }

        protected String doInBackground(String... arg0) {
            // Runs on a background thread with the values captured by the save click, the salon id
            // as a string, and bm, which may be null.
            String response = ServerMethod.putMyProfile(Globals.PUT_MY_PROFILE, clientId, slcid, Globals.SALON_ID + "", fname, lname, email, phone, bm);
            Log.d("PNR", "profile" + Globals.PUT_MY_PROFILE);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null response becomes an empty string, which fails to parse and lands in the
                // catch. The dialog is still dismissed, but no message is shown.
                JSONObject jobj = new JSONObject(result == null ? "" : result);
                boolean success = jobj.getBoolean("status");
                // Success restores the initial layout: the edit button is visible, the save and
                // photo buttons are hidden, and the fields are disabled.
                if (success == true) {
                    Toast.makeText(MyProfile.this, "Updated profile successfully", Toast.LENGTH_LONG).show();
                    edit_data.setVisibility(View.VISIBLE);
                    save_data.setVisibility(View.GONE);
                    edit_profile.setVisibility(View.GONE);
                    Efname.setEnabled(false);
                    Elname.setEnabled(false);
                    Eemail.setEnabled(false);
                    Ephone.setEnabled(false);
                    pd.dismiss();
                } else {
                    pd.dismiss();
                    Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                pd.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // The crop screen shows guide lines and allows multi-touch gestures. Its result comes back
        // through onActivityResult under the cropper's request code.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * Uploads bm as a multipart form with three parts: the JPEG bytes as "image", the client id,
     * and a fixed filename. It then reports the server's status in a toast.
     */
    class ExecuteMultipartPost extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... args) {

            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // bm must hold a bitmap before this task runs, since it is compressed here without
                // a check.
                bm.compress(Bitmap.CompressFormat.JPEG, 0, bos);
                byte[] data = bos.toByteArray();
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost("https://images.example/wsimagesharing/imageInsert");
                ByteArrayBody bab = new ByteArrayBody(data, "temp.jpg");


                StringBody cli = new StringBody(clientId);
                StringBody file = new StringBody("profile_image.jpg");
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                reqEntity.addPart("image", bab);
                reqEntity.addPart("client_id", cli);
                reqEntity.addPart("filename", file);


                postRequest.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postRequest);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String sResponse;
                StringBuilder s = new StringBuilder();
                // Lines are joined with no separator, so line breaks in the body are dropped
                // before the JSON parse.
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                System.out.println("Response: " + s);
                return s.toString();
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage());
                // Any failure, including network or encoding errors, makes the task return null.
                return null;
            }


        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("TAG", "onPostExecute: " + s);

            try {
                JSONObject jobj = new JSONObject(s);
                boolean success = jobj.getBoolean("status");
                // Only a true status shows the success toast. A false status shows the retry
                // message, and a JSON error is just printed.
                if (success == true) {
                    Toast.makeText(MyProfile.this, "Updated profile image successfully", Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(MyProfile.this, "Something went wrong/ Please try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
