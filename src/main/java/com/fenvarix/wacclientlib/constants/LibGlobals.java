/*
 * Static helpers shared across the client library: web service endpoints built from fixed bases
 * and the salon id, login identifiers read from default shared preferences, JSON-to-object
 * conversion, logging, alert and confirmation dialogs, notifications, dial and share intents, and
 * image download and storage. The helpers are independent of each other, except that
 * saveBitmapImage depends on MyApplication having stored its context. The dialog helpers must be
 * called on the main thread with a live Activity or Context.
 */
package com.fenvarix.wacclientlib.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.application.MyApplication;
import com.fenvarix.wacclientlib.interfaces.CustomDialogButtonClicksListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public class LibGlobals {
	private static final int SALON_ID = 101;
	private static final String SALON_API = "https://salonapi.example/";
	private static final String SHOP_API = "https://shop.example/salon/shop/index.php?route=ws/";

	/**
	 * Each endpoint is fixed at class load by joining a base, a path and SALON_ID, so ABOUT_US
	 * ends in "wssalon/about_us/101".
	 */
	public static final String ABOUT_US = SALON_API + "wssalon/about_us/" + SALON_ID;
	public static final String CONTACT_US = SALON_API + "wssalon/contact_us/" + SALON_ID;
	public static final String SALON_NEWSLETTER = SALON_API + "wsnewsletter/subscribe/" + SALON_ID;
	public static final String WSPLUS_INFORMATION = SALON_API + "wsplus/information/" + SALON_ID;
	public static final String GET_BEACON_INFO = SALON_API + "wsbeacons/beacon_info/" + SALON_ID;
	// the caller appends the salon id, here and to MY_WALLET
	public static final String ADD_TO_WALLET = SALON_API + "wswallet/add_to_wallet/";
	public static final String MY_WALLET = SALON_API + "wswallet/wallet_list/";
	public static final String IMAGE_UPLOAD = SALON_API + "uploads/";
	public static final String APPT_ADD = SALON_API + "wsappoinments/wsAppoinmentSaveEdit/" + SALON_ID;
	public static final String APPT_LIST = SALON_API + "wsappoinments/wsAppoinmentList/" + SALON_ID;
	public static final String INTEGRATION_APPT_LIST = SALON_API + "wsintegration/appointments/" + SALON_ID;
	public static final String INTEGRATION_REGISTRATION = SALON_API + "wsintegration/registration/" + SALON_ID;
	public static final String INTEGRATION_USERLOGIN = SALON_API + "wsintegration/userlogin/" + SALON_ID;
	public static final String IRIS_APT = SALON_API + "wsintegration/iris_appointments/" + SALON_ID;
	/**
	 * Shop endpoints add a route name after SHOP_API and carry no salon id.
	 */
	public static final String URL_PRODUCTS_USER_LOGIN = SHOP_API + "userlogin";
	public static final String PROD_REGISTER = SHOP_API + "register";
	public static final String PLAY_STORE_SHARE = "https://play.google.com/store/apps/details?id=";
	public static final String AMAZON_SHARE = "https://www.amazon.com/gp/mas/dl/android?p=";

	/**
	 * Plain mutable statics shared across the whole process, without synchronization.
	 */
	public static String RegistrationId = "";
	public static boolean Is_Category;
	public static boolean fromApptorMenu;
	public static String Special_Image = "";
	public static String Specials_Title = "";
	public static String Specials_Desc = "";

	/**
	 * Channel id used for every notification posted by showNotification.
	 */
	private static final String NOTIFICATION_CHANNEL = "salon";

	public static int getSalonId() {
		return SALON_ID;
	}

	/**
	 * Returns an empty string when no "slc_id" is stored, and isUserLoggedIn treats that as logged
	 * out.
	 */
	public static String getSlcId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("slc_id", "");
	}

	public static String getClientId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("client_id", "");
	}

	public static boolean isUserLoggedIn(Context context) {
		return getSlcId(context).length() > 0;
	}

	public static boolean haveInternet(Context context) {
		return NetworkGlobals.haveInternet(context);
	}

	public static boolean emailValidate(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isKindleFire() {
		// Exact, case-sensitive comparison with the manufacturer string reported by the device.
		return Build.MANUFACTURER.equals("Amazon");
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Malformed JSON gives null instead of an exception, so callers must check for null.
	 */
	public static <T> T getSpecificVo(String json, Class<T> voClass) {
		try {
			return new Gson().fromJson(json, voClass);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * The tag is the class name of the object passed, so passing this tags the line with the
	 * caller's class; String.valueOf turns a null message into "null".
	 */
	public static void log(Object tag, String msg) {
		Log.d(tag == null ? "LibGlobals" : tag.getClass().getName(), String.valueOf(msg));
	}

	/**
	 * Only parameter names are logged, never their values; a null list logs an empty name list.
	 */
	public static void logWsDetails(String url, List<NameValuePair> params, String response) {
		StringBuilder names = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) names.append(pair.getName()).append(' ');
		}
		Log.d("WS", Constants.REQUEST_URL + url + "\n" + Constants.REQUEST_PARAMS + names + "\n" + Constants.RESPONSE + response);
	}

	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
	}

	/**
	 * Not cancelable, so the only way to close the dialog is OK, which finishes the activity.
	 */
	public static void showAlertAndGoBack(final Activity activity, String title, String msg) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/**
	 * The short form makes the alert non-cancelable.
	 */
	public static void showIosAlert(Activity activity, String title, String msg) {
		showIosAlert(activity, title, msg, false);
	}

	public static void showIosAlert(Activity activity, String title, String msg, boolean cancelable) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Returns the dialog without showing it, so the caller must call show(); listener must be
	 * non-null because each button calls it.
	 */
	public static Dialog generateIosDialog(Activity activity, String title, String msg, String positiveText, String negativeText,
										   final CustomDialogButtonClicksListener listener) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.positiveButtonClick();
					}
				})
				.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.negativeButtonClick();
					}
				}).create();
	}

	/**
	 * Notifications with the same title share an id from title.hashCode(), so a new one replaces
	 * the earlier one; title must be non-null.
	 */
	public static void showNotification(Context context, String title, String msg) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android 8.0 and later a channel is required; creating one that already exists
			// with the same settings does nothing, so calling this on every notification is
			// harmless.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getApplicationName(context), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(msg).setAutoCancel(true);
		manager.notify(title.hashCode(), builder.build());
	}

	public static void call(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void openActionSendIntent(Activity activity, String[] to, String chooserTitle, String subject, String text) {
		Intent intent;
		// With recipients, ACTION_SENDTO with "mailto:" limits the chooser to email apps; without
		// them, any app that accepts plain text is offered.
		if (to != null) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/**
	 * The download and the share run in SendIntentWithImageAttachmentAsync, off the caller's
	 * thread.
	 */
	public static void openActionSendIntentWithImageAttachment(Activity activity, String imageUrl, String subject, String text) {
		new SendIntentWithImageAttachmentAsync(activity, imageUrl, subject, text).execute();
	}

	public static void setImageFromUrl(Context context, String url, ImageView imageView) {
		// Picasso shows loading_icon until the download finishes.
		Picasso.with(context).load(url).placeholder(R.drawable.loading_icon).into(imageView);
	}

	/**
	 * Blocking network call that must run off the main thread; returns null on an I/O failure, and
	 * decodeStream itself returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			log(null, "getBitmapFromURL " + url + " : " + e);
			return null;
		}
	}

	/**
	 * Writes to the same cache file "shared/image.png" each time, so every call overwrites the
	 * previous image.
	 */
	public static Uri saveBitmapImage(Bitmap bitmap) {
		Context context = MyApplication.getAppContext();
		File dir = new File(context.getCacheDir(), "shared");
		File file = new File(dir, "image.png");
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			log(null, "saveBitmapImage : " + e);
			return null;
		}
		// The authority must match a FileProvider declared for this package whose paths include
		// this cache folder, or getUriForFile throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}
}
