/*
 * Runs the appointment-request screen. It is a form for name, email, phone, requested service,
 * service providers, notes, an optional photo and a date and time, which is checked and then sent
 * to the server as name-value pairs by a background task. The static statusInt picks the mode when
 * the screen opens: 1 gives a blank request prefilled from saved contact preferences with tomorrow
 * as the date, 2 loads the static apptObj for editing, and 3 shows it read-only without buttons.
 * Service, provider, photo and speech inputs each start another activity for a result, and
 * onActivityResult writes what comes back into the matching field or into imageStr. Send validates
 * and runs DownloadFilesTask, which adds or edits by statusInt, while in mode 2 the clear button
 * becomes Cancel and sets actionCurrent to 3 so the same task deletes instead.
 */
package com.fenvarix.salonessence;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.salonessence.appointments.ApptObj;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.ModuleModel;
import com.fenvarix.salonessence.events.EventsList;
import com.fenvarix.salonessence.imagegallery.ImageAlbum;
import com.fenvarix.salonessence.modules.Menu;
import com.fenvarix.salonessence.modules.Specials;
import com.fenvarix.salonessence.pickerwidget.DateTimePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Also acts as the click listener for the close, microphone and hours views, which onClick(View)
 * tells apart by view id.
 */
public class Reservation extends DynamicPermissionsActivity
        implements OnClickListener {
    public static final String TEMP_PHOTO_FILE_NAME = "reqappt.jpg";
    /**
     * Target field for the pending speech result; promptSpeechInput sets it and onActivityResult
     * writes the first recognized phrase into it.
     */
    EditText speak;
    /**
     * Request codes that onActivityResult uses to route results. SERVICE has the same value, 3, as
     * SERVICE_ONE, so a service picked through dyService comes back under the SERVICE branch.
     */
    int REQUEST_CAMERA = 1, SELECT_FILE = 2, SERVICE = 3, PROVIDERS = 4;
    File mImagePath = null;
    Button mPreviewImage;
    DateTimePicker mDateTimePicker;
    RelativeLayout mDateTimeDialogView;
    /**
     * The appointment time being edited; the picker dialog starts from it and its Set button
     * replaces it, and getDateTimeStr renders it into the dateTime button.
     */
    Calendar c;
    EditText name, email, phone, req, info, providers;
    Button clear, send, dateTime, selectReq;
    Context ctx;
    /**
     * Appointment being edited or viewed; onCreate reads it to fill the form, doInBackground reads
     * its id for edit and delete, and onDestroy clears it.
     */
    public static ApptObj apptObj;
    /**
     * Trimmed snapshot of the inputs, taken each time send is pressed.
     */
    String named, emaild, phoned, reqd, infod, provid;
    String[] date_time;
    TextView tv;
    String topTitle;
    private TextView headerTitle;
    private ImageView profile;

    /**
     * Binds the views and listeners, then uses apptObj and statusInt to fill the form, and finally
     * sets the default appointment time for the chosen mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserv);
        SpaHome.datePicker = 0;
        Globals.addDayToCal = true;
        ctx = this;
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        req = (EditText) findViewById(R.id.request);
        info = (EditText) findViewById(R.id.info);
        providers = (EditText) findViewById(R.id.providers);
        mPreviewImage = (Button) findViewById(R.id.reqappt_pic);
        dateTime = (Button) findViewById(R.id.dateTime);
        clear = (Button) findViewById(R.id.clear);
        send = (Button) findViewById(R.id.send);
        selectReq = (Button) findViewById(R.id.request_ser);
        profile = (ImageView) findViewById(R.id.profile);

        // The header keeps its layout text unless a non-empty top_title extra is passed.
        topTitle = getIntent().getStringExtra("top_title");
        if (topTitle != null && topTitle.length() > 0) {
            headerTitle = (TextView) findViewById(R.id.header_title);
            headerTitle.setText(topTitle);
        }

        ((TextView) findViewById(R.id.addl_title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.image_title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.note_title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.hours)).setVisibility(View.VISIBLE);
        mPreviewImage.setVisibility(View.VISIBLE);

        // Keeps the keyboard closed when the screen opens, since the first fields may already be
        // filled from preferences.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Optional extras that preselect a provider and a service; the service goes into both the
        // visible button and the hidden req field, because send validates the value from req.
        String staffname = getIntent().getStringExtra("stylist_name");
        String reqName = getIntent().getStringExtra("service_name");
        if (staffname != null) {
            providers.setText(staffname);
        }
        if (reqName != null) {
            selectReq.setText(reqName);
            req.setText(reqName);
        }
        selectReq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // SERVICE_ONE is passed as the request code, so the chosen menu item returns to
                // onActivityResult as a SERVICE result.
                dyService("Service", Globals.menu, SERVICE_ONE);
            }
        });
        dateTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimeDialog();
            }
        });
        req.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        providers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The 1000 passed here is not used on this path: for "Staff", dyService calls
                // staff(), which starts its activity with PROVIDERS.
                dyService("Staff", Globals.staff2, 1000);
            }
        });
        mPreviewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectImage();
            }
        });

        // New-request mode. Because statusInt is forced to 1 whenever apptObj is null, the later
        // mode 2 and 3 branches can only run with a non-null apptObj.
        if (apptObj == null) {
            statusInt = 1;
            actionCurrent = 1;
            // Restores the contact details that the send button saved last time, so a returning
            // user need not retype them.
            name.setText(Globals.loadPreferences(ctx, "reviewName"));
            email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
            phone.setText(Globals.loadPreferences(ctx, "reviewPhone"));
            // The typed field is hidden and the picker button is shown, but the service value
            // still lives in req, which is what send checks.
            req.setVisibility(View.GONE);
            selectReq.setVisibility(View.VISIBLE);

            Globals.showAlert(this, Globals.SALON_NAME,
                    "Please note, Once you have submitted the Appointment request form, a representative will contact you within 1 business day to confirm your appointment.");
        }

        // Edit (2) and view (3) modes copy every stored field of apptObj into the form, including
        // the raw stored date string.
        if (statusInt == 2 || (statusInt == 3 && apptObj != null)) {
            selectReq.setVisibility(View.VISIBLE);
            req.setVisibility(View.GONE);
            name.setText(apptObj.getName());
            email.setText(apptObj.getEmail());
            phone.setText(apptObj.getPhone());
            req.setText(apptObj.getService());
            selectReq.setText(apptObj.getService());
            info.setText(apptObj.getAddlInfo());
            providers.setText(apptObj.getServiceProviders());
            dateTime.setText(apptObj.getApptDate());
            // View mode locks every input and hides both buttons, so nothing can be sent from this
            // screen.
            if (statusInt == 3) {
                name.setEnabled(false);
                email.setEnabled(false);
                phone.setEnabled(false);
                req.setEnabled(false);
                info.setEnabled(false);
                providers.setEnabled(false);
                dateTime.setEnabled(false);
                send.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
            }
            // Marks an existing appointment; the task itself decides between Add and Edit from
            // statusInt, and treats only actionCurrent 3 differently.
            actionCurrent = 2;
            send.setText("Update");
            clear.setText("Cancel");
        }
        // Collects the inputs, validates them in a fixed order and, if all pass, starts the add or
        // edit request.
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                named = name.getText().toString().trim();
                emaild = email.getText().toString().trim();
                phoned = phone.getText().toString().trim();
                reqd = req.getText().toString().trim();
                infod = info.getText().toString().trim();
                provid = providers.getText().toString().trim();

                // The contact details are saved before validation, so even a rejected submission
                // is remembered for the next new request.
                Globals.savePreferences(ctx, "reviewEmail", emaild);
                Globals.savePreferences(ctx, "reviewName", named);
                Globals.savePreferences(ctx, "reviewPhone", phoned);
                // Only the first failing check shows a toast. For example, a blank name with a bad
                // email reports only the name.
                if (named.equals("")) {
                    showToast("Please enter name.");
                } else if (phoned.equals("") || !Globals.isValidMobile(phoned)) {
                    showToast("Please enter valid phone number");
                } else if (emaild.equals("") || !Globals.emailValidate(emaild)) {
                    showToast("Please enter valid email");
                } else if (reqd.equals("")) {
                    showToast("Please select requested service");
                } else if (dateTime.getText().toString().contains("Select")) {
                    showToast("Please select date");
                } else {
                    // The order of these arguments must match the indexes doInBackground reads: 0
                    // name, 1 email, 2 phone, 3 service, 4 info, 5 providers.
                    new DownloadFilesTask().execute(named, emaild, phoned,
                            reqd, infod, provid);
                }
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In new-request mode clear only resets the form to its placeholders. This
                // includes the date text that send rejects until a new date is picked.
                if (statusInt == 1) {
                    name.setText("");
                    email.setText("");
                    phone.setText("");
                    req.setText("");
                    selectReq.setText("Select requested service");
                    info.setText("");
                    providers.setText("");
                    dateTime.setText("Select the date and time");
                } else {
                    // Otherwise this acts as Cancel appointment. The empty argument is ignored
                    // because the delete branch reads apptObj and the dateTime button directly.
                    actionCurrent = 3;
                    new DownloadFilesTask().execute("");
                }
            }
        });

        // Starts from the current moment; the branches below adjust it by mode.
        c = Calendar.getInstance();
        // Mode 2 parses the stored date with the same pattern getDateTimeStr produces, so the
        // picker opens at the booked time. If parsing fails, c stays at now and the button keeps
        // the raw text set earlier.
        if (statusInt == 2) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
                Date selectedDate = sdf.parse(apptObj.getApptDate());
                c.setTime(selectedDate);
                dateTime.setText(getDateTimeStr(c));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A new request defaults to the same clock time one day ahead; for example, opening at
        // 3:40 PM gives tomorrow at 03:40 PM.
        if (statusInt == 1) {
            c.add(Calendar.DATE, 1);
            dateTime.setText(getDateTimeStr(c));
        }
        ((TextView) findViewById(R.id.select_date_text))
                .setVisibility(View.VISIBLE);
    }

    /**
     * Adds the storage and camera permissions needed by the photo options to the given set, which
     * keeps insertion order and ignores duplicates.
     */
    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> permissions) {
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
    }

    void showToast(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code for service picks made through dyService; it equals SERVICE, so
     * onActivityResult handles both the same way.
     */
    int SERVICE_ONE = 3;

    /**
     * Offers three menus. Choosing index 0, 1 or 2 sets Globals.currentMenuId to 1, 2 or 3 and
     * opens Menu for a SERVICE result.
     */
    void multiServices() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please choose one");
        final CharSequence[] items = {"Salon Menu", "Spa Menu", "HeadMapping® Color Menu"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                    case 1:
                    case 2:
                        Globals.currentMenuId = item + 1;
                        Globals.fromApptorMenu = false;
                        req.setVisibility(View.GONE);
                        Intent intent = new Intent(Reservation.this, Menu.class);
                        startActivityForResult(intent, SERVICE);
                        break;
                    case 3:
                        req.setVisibility(View.VISIBLE);
                        req.setHint("Enter other requested service");
                        selectReq.setText("Other");
                        break;

                    default:
                        break;
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * For dialogs managed by the activity, this resyncs the picker with c before each show.
     * showDateTimeDialog builds its own Dialog and syncs the picker itself.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        mDateTimePicker.updateDateTime(c);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery, speech or chooser screen
     * leaves every field and imageStr as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {

                // Searches the root of external storage for temp.jpg, the file selectImage asked
                // the camera to write. If none is found, f stays the directory, opening it fails,
                // and the outer catch logs the error so imageStr keeps its old value.
                File f = new File(android.os.Environment
                        .getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                Bitmap bitmap = null;
                try {
                    try {
                        FileInputStream fileInput;
                        BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
                        // This first pass reads only the width and height without allocating
                        // pixels; the returned bitmap is null.
                        bitmapOpts.inJustDecodeBounds = true;
                        fileInput = new FileInputStream(f);
                        bitmap = BitmapFactory.decodeStream(fileInput, null,
                                bitmapOpts);
                        // The stream is closed and a new one is opened at the second decode,
                        // because the bounds pass has already consumed this one.
                        fileInput.close();
                        int origImageWidth = bitmapOpts.outWidth;
                        int origImageHeight = bitmapOpts.outHeight;

                        WindowManager wm = (WindowManager) ctx
                                .getSystemService(Context.WINDOW_SERVICE);

                        Display display = wm.getDefaultDisplay();

                        int screenWidth = display.getWidth();
                        int screenHeight = display.getHeight();

                        // Downsample so the image roughly fits the screen
                        int scaleHeight = origImageHeight / screenHeight;
                        // Integer division: a 4000x3000 photo on a 1080x1920 screen gives
                        // scaleWidth 3 and scaleHeight 1.
                        int scaleWidth = origImageWidth / screenWidth;
                        // Uses the larger ratio when either exceeds 1, otherwise 1. The example
                        // above gives 3; a 1000x800 image gives 0 and 0, so it is decoded at full
                        // size.
                        int scaleFactor = (scaleHeight > 1 || scaleWidth > 1) ? (scaleHeight > scaleWidth
                                ? scaleHeight
                                : scaleWidth) : 1;
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = scaleFactor;
                        fileInput = new FileInputStream(f);
                        bitmap = BitmapFactory.decodeStream(fileInput, null, opts);
                        fileInput.close();

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        Matrix matrix = new Matrix();

                        // The returned angle is applied with postRotate, and createBitmap draws a
                        // rotated, filtered copy of the whole decoded image.
                        int rotate = ImageAlbum.getFileOrientation(f.getAbsolutePath());
                        matrix.postRotate(rotate);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                                matrix, true);

                    } catch (FileNotFoundException e) {

                    }
                    // Replaces any earlier photo; doInBackground sends imageStr as the image
                    // parameter whenever it is non-null.
                    imageStr = BitMapToString(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == SELECT_FILE) {
                // The gallery result is a content Uri; getPath turns it into a file path so the
                // same two-pass decode can read it from disk.
                Uri uri = data.getData();
                String selectedImagePath = getPath(uri, this);
                Bitmap bitmap = null;

                try {
                    FileInputStream fileInput;
                    BitmapFactory.Options bitmapOpts = new BitmapFactory.Options();
                    bitmapOpts.inJustDecodeBounds = true;
                    fileInput = new FileInputStream(new File(selectedImagePath));
                    bitmap = BitmapFactory.decodeStream(fileInput, null,
                            bitmapOpts);
                    fileInput.close();
                    int origImageWidth = bitmapOpts.outWidth;
                    int origImageHeight = bitmapOpts.outHeight;

                    WindowManager wm = (WindowManager) ctx
                            .getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();

                    int screenWidth = display.getWidth();
                    int screenHeight = display.getHeight();

                    // Downsample so the image roughly fits the screen
                    int scaleHeight = origImageHeight / screenHeight;
                    int scaleWidth = origImageWidth / screenWidth;
                    int scaleFactor = (scaleHeight > 1 || scaleWidth > 1) ? (scaleHeight > scaleWidth
                            ? scaleHeight
                            : scaleWidth) : 1;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = scaleFactor;
                    File file = new File(selectedImagePath);
                    fileInput = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fileInput, null, opts);
                    fileInput.close();

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();

                    // Here the rotation comes from the Uri, not from the file path as in the
                    // camera branch.
                    int rotate = ImageAlbum.getGalleryOrientation(ctx, uri);
                    matrix.postRotate(rotate);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                            matrix, true);
                    imageStr = BitMapToString(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQ_CODE_SPEECH_INPUT) {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    speak.setText(result.get(0));
                }
            } else if (requestCode == PROVIDERS) {
                // The provider list returns the chosen name in the name extra, and it replaces
                // whatever was typed.
                String strTeamName = data.getStringExtra("name");
                providers.setText(strTeamName);
            } else if (requestCode == SERVICE) {
                // The picked service goes into both req, which send validates, and the visible
                // selectReq button.
                req.setText(data.getStringExtra("requested_service"));
                selectReq.setText(data.getStringExtra("requested_service"));
            }
        }
    }

    /**
     * Looks up the DATA column for the Uri through managedQuery and returns the value from the
     * first row as a file path.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Null until a photo decodes successfully; afterwards it stays set for the life of the
     * activity, clear included.
     */
    String imageStr;

    /**
     * Encodes the bitmap as PNG, which is lossless and ignores the quality value, and then as
     * Base64 text so it can travel as a form parameter.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Builds a new dialog on each call around the custom DateTimePicker, which starts from c and
     * is set to 12-hour display.
     */
    private void showDateTimeDialog() {
        // Create the dialog
        final Dialog mDateTimeDialog = new Dialog(this);
        // Inflate the root layout
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.date_time_dialog, null);
        // Grab widget instance
        mDateTimePicker = (DateTimePicker) mDateTimeDialogView
                .findViewById(R.id.DateTimePicker);
        mDateTimePicker.updateDateTime(c);

        // Apply the picked date and time when the "Set" button is clicked
        ((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        mDateTimePicker.clearFocus();
                        // c now points to the picker's own calendar object, not a copy, and the
                        // button text is rebuilt from it.
                        c = mDateTimePicker.mCalendar;
                        dateTime.setText(getDateTimeStr(c));
                        mDateTimeDialog.dismiss();
                    }

                });
        // Cancel the dialog when the "Cancel" button is clicked
        ((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Cancel closes the dialog without touching c or the button text.
                        mDateTimeDialog.cancel();
                    }

                });
        // Reset Date and Time pickers when the "Reset" button is clicked
        ((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Reset changes only the picker; c changes only if Set is pressed
                        // afterwards.
                        mDateTimePicker.reset();
                    }
                });

        mDateTimePicker.setIs24HourView(false);
        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }

    /**
     * Lets the user take a new photo or pick one from the gallery; both results are decoded in
     * onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = {"Selfie", "Our Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(Reservation.this);
        builder.setTitle("Pick Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The choice is found by comparing labels, so changing an item's text also needs
                // the matching string changed here.
                if (items[item].equals("Selfie")) {
                    Intent captureIntent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its photo to temp.jpg in external storage, and the
                    // REQUEST_CAMERA branch looks up that same name.
                    File f = new File(android.os.Environment
                            .getExternalStorageDirectory(), "temp.jpg");
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(f));
                    startActivityForResult(captureIntent, REQUEST_CAMERA);

                } else if (items[item].equals("Our Gallery")) {
                    // The chooser wraps the pick intent; the selected image Uri comes back under
                    // SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 0;
    /**
     * 1 means add, 2 means edit, and 3 means delete. It is static, so it keeps its value across
     * instances of this screen.
     */
    static int actionCurrent;

    /**
     * Formats as MM/dd/yyyy hh:mm AM/PM, the pattern onCreate parses. For example, month index 2,
     * day 5, 14:07 gives 03/05/<year> 02:07 PM: the month is shifted up by one, and the month,
     * day, hour and minute are padded to two digits.
     */
    static String getDateTimeStr(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        month++;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int am_pm = cal.get(Calendar.AM_PM);

        String monthStr = String.valueOf(month);
        String dateStr = String.valueOf(day);
        String minuteStr = String.valueOf(minute);

        StringBuilder sb = new StringBuilder();
        sb.append(monthStr.length() == 1 ? "0" + monthStr : monthStr).append(
                "/" + (dateStr.length() == 1 ? "0" + dateStr : dateStr)).append(
                "/" + year);

        // Afternoon hours 13 to 23 become 1 to 11; hour 12 is left as 12, and the AM or PM marker
        // comes from the separate AM_PM field.
        hour = hour > 12 ? hour - 12 : hour;
        String hourStr = String.valueOf(hour);
        hourStr = hourStr.length() == 1 ? "0" + hourStr : hourStr;
        minuteStr = minuteStr.length() == 1 ? "0" + minuteStr : minuteStr;
        sb.append(" " + hourStr + ":" + minuteStr + " " + (am_pm == Calendar.AM ? "AM"
                : "PM"));
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static appointment means the next time this screen opens without one, it
        // starts in new-request mode.
        apptObj = null;
    }

    /**
     * Selects the mode in onCreate and the action in the task; this class only ever writes 1 to it
     * and reads 2 and 3 as edit and view.
     */
    public static int statusInt;

    /**
     * Sends the add, edit or delete request off the main thread, shows a blocking progress dialog
     * while it runs, and turns the response text into a message for the user.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        /**
         * Set in onPostExecute when the request succeeded, so pressing OK closes the screen.
         */
        boolean finishScreen;

        /**
         * Matches keywords in the response in a fixed order; the first match chooses the message
         * and whether the screen closes.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    Reservation.this);
            String resultMessage = "";
            finishScreen = false;
            // Order matters: a response containing both Inserted and not counts as inserted, while
            // a response containing not together with Salon Closed shows the call-us message.
            if (result.contains("Inserted")) {
                resultMessage = "We will be in touch within 1 business day of receiving your request to confirm your appointment.";
                finishScreen = true;
            } else if (result.contains("Updated")) {
                resultMessage = "We will be in touch within 1 business day of receiving your request to confirm your appointment.";
                finishScreen = true;
            } else if (result.contains("not") || result.contains("Not")) {
                resultMessage = "Please call us to cancel or change this appointment.";
            } else if (result.contains("Salon Closed")) {
                resultMessage = "Salon Closed. Please select another day";
            } else if (result.contains("cancelled")) {
                resultMessage = "Your appointment is cancelled";
                finishScreen = true;
            } else {
                resultMessage = "Error occured. Please try again.";
            }
            builder.setCancelable(false);
            builder.setMessage(resultMessage)
                    .setTitle(Globals.SALON_NAME).setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    // Reports RESULT_OK to the calling screen after an update, or
                                    // after any request made in edit mode, including a
                                    // cancellation.
                                    if (result.contains("Updated")
                                            || statusInt == 2) {
                                        Intent returnIntent = new Intent();
                                        setResult(RESULT_OK, returnIntent);
                                    }
                                    if (finishScreen) {
                                        finish();
                                    }
                                }
                            });
            builder.create().show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Reservation.this);
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Builds the form parameters for the server call and returns its raw text response.
            ServerMethod sm = new ServerMethod();
            List<NameValuePair> pp = new ArrayList<NameValuePair>();
            if (actionCurrent != 3) {
                // New requests send action Add with an empty id; edits send action Edit with the
                // stored appointment id under a differently named key.
                if (statusInt == 1) {
                    pp.add(new BasicNameValuePair("action", "Add"));
                    pp.add(new BasicNameValuePair("appoinmentId", ""));
                } else {
                    pp.add(new BasicNameValuePair("action", "Edit"));
                    pp.add(new BasicNameValuePair("appointment_id",
                            apptObj.getApptId()));
                }
                // The photo is attached only once a picture has decoded successfully.
                if (imageStr != null) {
                    pp.add(new BasicNameValuePair("image", imageStr));
                }
                pp.add(new BasicNameValuePair("name", arg0[0]));
                pp.add(new BasicNameValuePair("email", arg0[1]));
                pp.add(new BasicNameValuePair("phone", arg0[2]));
                pp.add(new BasicNameValuePair("service", arg0[3]));
                // The date sent is the dateTime button's text at run time, in the getDateTimeStr
                // format.
                pp.add(new BasicNameValuePair("appdate", dateTime.getText()
                        .toString()));
                pp.add(new BasicNameValuePair("info", arg0[4]));
                pp.add(new BasicNameValuePair("user_device_type", "Android"));

                pp.add(new BasicNameValuePair("service_providers", arg0[5]));
                String udid = ServerMethod.getUdid();
                pp.add(new BasicNameValuePair("udid", udid));

                // Add and edit both post to the same endpoint constant, with the action parameter
                // telling them apart.
                String json = sm.addEditAppt(Globals.APPT_ADD, pp);

                return json;
            } else {
                String response = "";
                pp.add(new BasicNameValuePair("action", "Delete"));
                pp.add(new BasicNameValuePair("appdate", dateTime.getText()
                        .toString()));
                pp.add(new BasicNameValuePair("appointment_id",
                        apptObj.getApptId()));
                response = sm.cancelAppt(Globals.APPT_ADD, pp);
                // A non-empty reply without not or Not becomes cancelled, which onPostExecute maps
                // to the cancelled message and closes the screen.
                if (response.length() > 0 && !(response.contains("not") || response.contains("Not"))) {
                    response = "cancelled";
                }
                return response;
            }
        }
    }

    /**
     * Each microphone id maps to its field and to the spoken prompt; close finishes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.name_mic:
                promptSpeechInput(name, "Your Name");
                break;
            case R.id.email_mic:
                promptSpeechInput(email, "Email Address");
                break;
            case R.id.phone_mic:
                promptSpeechInput(phone, "Phone Number");
                break;
            case R.id.req_service_mic:
                promptSpeechInput(req, "Requested Service");
                break;
            case R.id.info_mic:
                promptSpeechInput(info, "Additional Information");
                break;
            case R.id.req_providers_mic:
                promptSpeechInput(providers, "Requested Service Provider(s)");
                break;
            case R.id.hours:
                // Shows the saved hours text if there is any, and a fallback message when the
                // preference is empty.
                if (Globals.loadPreferences(ctx, "hours").length() > 0) {
                    Globals.showAlert(ctx, "", Globals
                            .loadPreferences(ctx, "hours"));
                } else {
                    Globals.showAlert(ctx, "", "No salon hours available.");
                }
                break;
        }
    }

    /**
     * Remembers the target field in speak, then starts speech recognition in the device language.
     * If no recognizer activity exists, it only shows a toast.
     */
    private void promptSpeechInput(EditText et, String desc) {
        speak = et;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say " + desc);
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Kept apart from the codes 1 to 4 and 1000 so the speech result is routed correctly.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Static state for dyService. The chooser's click listener reads these lists when an item is
     * clicked, so they hold the entries from the most recent call.
     */
    static String moduleType = "";
    static CharSequence[] dynCharSequenceItems;
    static List<String> dynListItems = new ArrayList<String>();
    static List<Integer> dynListvalues = new ArrayList<Integer>();

    /**
     * Turns a list of modules into names and ids, then acts on moduleType: it opens directly when
     * there is one entry, shows a chooser when there are several, and shows an alert when there
     * are none.
     */
    void dyService(String type, final List<ModuleModel> dyncheckoutList,
                   final int side) {
        moduleType = type;
        Globals.fromApptorMenu = false;
        dynListItems.clear();
        dynListvalues.clear();
        dynCharSequenceItems = null;
        // The two lists stay parallel, so a chooser index picks both the title and the module id
        // of the same entry.
        for (int i = 0; i < dyncheckoutList.size(); i++) {
            String title = dyncheckoutList.get(i).getModule_name();
            int module_id = dyncheckoutList.get(i).getModule_id();
            dynListItems.add(title);
            dynListvalues.add(module_id);
        }
        if (dynListItems.size() > 0) {
            dynCharSequenceItems = dynListItems
                    .toArray(new CharSequence[dynListItems.size()]);
            Log.d("size", dynCharSequenceItems.length + "");
            if (dynCharSequenceItems.length > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ctx);
                builder.setTitle("Choose an option to continue");
                builder.setItems(dynCharSequenceItems,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichone) {

                                // Only Service waits for a result, using side as the request code.
                                // Events and Specials open without one, Staff goes through
                                // staff(), and Gallery does nothing.
                                if (moduleType.equals("Service")) {
                                    Intent intent = new Intent(
                                            Reservation.this,
                                            Menu.class)
                                            .putExtra("title",
                                                    dynListItems.get(
                                                            whichone))
                                            .putExtra("module_id",
                                                    dynListvalues.get(
                                                            whichone));
                                    startActivityForResult(intent, side);
                                } else if (!moduleType.equals("Gallery")) {
                                    if (moduleType.equals("Events")) {
                                        ctx.startActivity(new Intent(ctx,
                                                EventsList.class)
                                                .putExtra(
                                                        "title",
                                                        dynListItems.get(
                                                                whichone))
                                                .putExtra(
                                                        "module_id",
                                                        dynListvalues.get(whichone)));
                                    } else if (moduleType.equals("Staff")) {
                                        staff(ctx, dynListvalues.get(whichone));
                                    } else if (moduleType.equals("Specials")) {
                                        ctx.startActivity(new Intent(
                                                Reservation.this,
                                                Specials.class)
                                                .putExtra(
                                                        "title",
                                                        dynListItems.get(
                                                                whichone))
                                                .putExtra(
                                                        "module_id",
                                                        dynListvalues.get(whichone)));
                                    }
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (moduleType.equals("Service")) {
                    Intent intent = new Intent(ctx, Menu.class)
                            .putExtra("title", dynListItems.get(0))
                            .putExtra("module_id", dynListvalues.get(0));
                    startActivityForResult(intent, side);
                } else if (!moduleType.equals("Gallery")) {
                    if (moduleType.equals("Events")) {
                        ctx.startActivity(new Intent(ctx,
                                EventsList.class)
                                .putExtra(
                                        "title",
                                        dynListItems.get(0))
                                .putExtra("module_id", dynListvalues.get(0)));
                    } else if (moduleType.equals("Staff")) {
                        staff(ctx, dynListvalues.get(0));
                    } else if (moduleType.equals("Specials")) {
                        ctx.startActivity(new Intent(
                                Reservation.this, Specials.class)
                                .putExtra(
                                        "title",
                                        dynListItems.get(0))
                                .putExtra("module_id", dynListvalues.get(0)));
                    }
                }
            }
        } else {
            // An empty module list shows the type name with Not found.
            Globals.showAlert(ctx, moduleType, "Not found");
        }
    }

    /**
     * Passed to the provider list as extras; this class does not assign them.
     */
    String selectedServiceStr;
    private String menuId;

    /**
     * Opens the provider list for a PROVIDERS result when a connection is available; the name
     * returned is written into the providers field.
     */
    void staff(Context ct, int moduleid) {

        // Without internet the list is not opened; an alert asks the user to check the connection.
        if (Globals.haveInternet(ct)) {
            Log.d("MainActivity", "staff: selectedServiceStr "
                    + selectedServiceStr);
            Intent intent = new Intent(this, Staff2List.class);
            intent.putExtra("fromStaff", false);

            intent.putExtra("title", "Service Providers");
            intent.putExtra("slc_id", "");
            intent.putExtra("module_id", moduleid);
            intent.putExtra("service_name", selectedServiceStr);
            intent.putExtra("menu_id", menuId);
            intent.putExtra("fromTeamMenu", false);

            startActivityForResult(intent, PROVIDERS);
        } else {
            Globals.showAlert(ct, "", "Please check your internet connection.");
        }
    }
}
