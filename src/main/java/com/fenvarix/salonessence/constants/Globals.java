/*
 * Holds static configuration and helpers shared by the app's screens: salon constants, server
 * addresses built from three base hosts and the salon id, state passed between screens, preference
 * access, dialogs, parsing helpers, a product cart and the booking flow. Many helpers forward
 * straight to the shared client library. Booking starts at appts, which builds its options from
 * the booking-types pref and either opens the only one directly or lets the user choose. Booking
 * online goes through bookOnline, and GetBookOnlineTerms can put a terms dialog in front of it.
 */
package com.fenvarix.salonessence.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.fenvarix.salonessence.Reservation;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.Staff2;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.products.ProductObj;
import com.fenvarix.wacclientlib.constants.Constants;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.constants.NetworkGlobals;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Globals {

	// Salon configuration
	public static final String SALON_NAME = "Salon Essence";
	/**
	 * Read from the library when the class loads, so every address below that embeds it is fixed
	 * at that point too.
	 */
	public static final int SALON_ID = LibGlobals.getSalonId();
	public static final int SALON_ID_GC = SALON_ID;
	public static int IS_INTEGRATION_ENABLED = 1;
	public static int LOGIN_SCREEN_TYPE = 1;
	public static final int GALLERY_ID_1 = 1, GALLERY_ID_2 = 2, GALLERY_ID_3 = 3, GALLERY_ID_4 = 4;
	public static final int PAYPAL = Constants.PAYPAL_CONST;
	public static final String SALON_URL = "https://salon.example/";
	public static final String SALON_FB_URL = "https://www.facebook.com/salonessence";
	public static final String SALON_TWITTER_URL = "https://twitter.com/salonessence";
	public static final String SALON_INSTAGRAM_URL = "https://www.instagram.com/salonessence";
	public static final String SALON_GOOGLEPLUS_URL = "https://plus.google.com/+salonessence";
	public static final String PLAY_STORE_SHARE = LibGlobals.PLAY_STORE_SHARE;
	public static final String AMAZON_SHARE = LibGlobals.AMAZON_SHARE;
	public static final String LOG_TAG = "SalonEssence";

	// Server calls: the salon API, the referral host and the shop (the library's addresses where it has the same call)
	private static final String API = "https://salonapi.example/";
	private static final String REFER = "https://saloncloudsplus.com/getData/";
	private static final String SHOP = "https://dev2.store.example/shop/index.php?route=ws/";

	public static final String IMAGE_UPLOAD = LibGlobals.IMAGE_UPLOAD;
	/**
	 * Each salon address ends in the salon id and a slash; callers append further path parts where
	 * needed, as sendPushTokenToServer does with the token.
	 */
	public static final String ALL_SALON_DATA = API + "wssaloninfo/get_all_salon_data/" + SALON_ID + "/";
	public static final String HOURS = API + "wssaloninfo/get_salon_hours/" + SALON_ID + "/";
	public static final String PUSH_TOKEN = API + "wspushnotifications/register_device/" + SALON_ID + "/";
	public static final String URL_CHECK_VERSION = API + "wssaloninfo/check_version/" + SALON_ID + "/";
	public static final String SALON_NEWSLETTER = LibGlobals.SALON_NEWSLETTER;
	public static final String SAVE_SETTINGS = API + "wssettings/save_settings/" + SALON_ID + "/";
	public static final String URL_MENU_DYN = API + "wsmenu/services_list/" + SALON_ID + "/";
	public static final String URL_SCRATCH_OFF = API + "wslottery/scratch_card/" + SALON_ID + "/";
	public static final String URL_LOYALTY_REGISTER = API + "wsloyalty/register/" + SALON_ID + "/";
	public static final String URL_CONTACT_FORM = API + "wscontact/contact_form/" + SALON_ID + "/";
	public static final String BOOK_ONLINE_TERMS = API + "wsbookonline/terms/" + SALON_ID + "/";
	public static final String APPT_ADD = LibGlobals.APPT_ADD;
	public static final String APPT_LIST = LibGlobals.APPT_LIST;
	public static final String APPT_RECOMMENDED_UPDATE = API + "wsappoinments/wsRecommendedUpdate/" + SALON_ID + "/";
	public static final String LASTMIN_APPTS = API + "wslastminappts/last_min_appts/" + SALON_ID + "/";
	public static final String STAFF2_URL = API + "wsstaff2/staff_list/" + SALON_ID + "/";
	public static final String STAFF2_URL_DYN = API + "wsstaff2/staff_module_list/" + SALON_ID + "/";
	public static final String URL_EVENTS_DYN = API + "wsevents/events_list/" + SALON_ID + "/";
	public static final String URL_VIDEOS = API + "wsvideos/videos_list/" + SALON_ID + "/";
	public static final String URL_CATEGORIES = API + "wsbookonline/categories/" + SALON_ID + "/";
	public static final String URL_SERVICES = API + "wsbookonline/services/" + SALON_ID + "/";
	public static final String URL_PROVIDERS = API + "wsbookonline/providers/" + SALON_ID + "/";
	public static final String URL_SCAN_AVAIL_APPTS = API + "wsbookonline/scan_available_appts/" + SALON_ID + "/";
	public static final String URL_BOOK = API + "wsbookonline/book_appt/" + SALON_ID + "/";
	public static final String INTEGRATION_REGISTRATION = LibGlobals.INTEGRATION_REGISTRATION;
	public static final String INTEGRATION_USERLOGIN = LibGlobals.INTEGRATION_USERLOGIN;
	public static final String INTEGRATION_USERLOGIN_FORGOT_PWD = API + "wsintegration/forgot_password/" + SALON_ID + "/";
	public static final String INTEGRATION_APPT_LIST = LibGlobals.INTEGRATION_APPT_LIST;
	public static final String IRIS_APT = LibGlobals.IRIS_APT;
	public static final String INTEGRATION_REG_TERMS = API + "wsintegration/terms/" + SALON_ID + "/";
	public static final String INTEGRATION_REG_PRIVACY = API + "wsintegration/privacy/" + SALON_ID + "/";
	public static final String INTEGRATION_MYSTYLISTS = API + "wsintegration/my_stylists/" + SALON_ID + "/";
	public static final String URL_SLC_APPTS = API + "wsintegration/slc_appointments/" + SALON_ID + "/";
	public static final String URL_PAST_APPTS = API + "wsintegration/slc_past_appointments/" + SALON_ID + "/";
	public static final String URL_CANCEL_BIZ_APPT = API + "wsintegration/cancel_appointment/" + SALON_ID + "/";
	public static final String USER_REGISTER = API + "wsintegration/user_register/" + SALON_ID + "/";
	public static final String GET_MY_PROFILE = API + "wsintegration/get_profile/" + SALON_ID + "/";
	public static final String PUT_MY_PROFILE = API + "wsintegration/update_profile/" + SALON_ID + "/";
	public static final String CHANGE_PASSWORD = API + "wsintegration/change_password/" + SALON_ID + "/";
	public static final String INTEGRATION_CLIENT_PRESCRIPTIONS = API + "wsprescriptions/client_prescriptions/" + SALON_ID + "/";
	public static final String INTEGRATION_PRESC_PRODS = API + "wsprescriptions/prescription_products/" + SALON_ID + "/";
	public static final String INTEGRATION_PRESC_PROD_ORDER = API + "wsprescriptions/pickup_product/" + SALON_ID + "/";
	public static final String INTEGRATION_PRESC_ALL_PRODS_ORDER = API + "wsprescriptions/pickup_all_products/" + SALON_ID + "/";
	public static final String BEVARAGES = API + "wsbeverages/beverages_list/" + SALON_ID + "/";
	public static final String ORDER_BEVERAGE = API + "wsbeverages/order_beverage/" + SALON_ID + "/";
	public static final String URL_GET_REVIEWS = API + "wsreviews/reviews_list/" + SALON_ID + "/";
	public static final String URL_REVIEW_SAVE = API + "wsreviews/review_save/" + SALON_ID + "/";
	public static final String URL_REVIEWS_TNC = API + "wsreviews/terms/" + SALON_ID + "/";
	public static final String URL_GIFTCARD_DROPDOWN = API + "wsgiftcards/giftcard_options/" + SALON_ID + "/";
	/**
	 * Unlike most addresses here, it carries no salon id.
	 */
	public static final String URL_GIFTCARD_IMAGES = API + "uploads/giftcards/";
	public static final String PROMO_APPLY = API + "wsgiftcards/apply_promocode/" + SALON_ID + "/";
	public static final String URL_AMEX = API + "wsgiftcards/amex_payment/" + SALON_ID + "/";
	public static final String URL_GIFTCARD_SAVE = API + "wsgiftcards/giftcard_order/" + SALON_ID + "/";
	public static final String URL_REFERAL_GET_REFID = REFER + "referral_get_refid/" + SALON_ID + "/";
	public static final String URL_REFERAL_LINK = REFER + "referral_link/";
	public static final String URL_REFERAL_CHECK_VOUCHER = REFER + "referral_check_voucher/" + SALON_ID + "/";
	public static final String URL_REFERAL_CHECK_MULTIPLE_VOUCHERS = REFER + "referral_check_vouchers/" + SALON_ID + "/";
	public static final String URL_REFERED_FRIEND_LIST = REFER + "referral_friend_list/" + SALON_ID + "/";
	public static final String URL_REFERRAL_INFO = REFER + "referral_info/" + SALON_ID + "/";
	public static final String REFERRALS_SLC_USERS = REFER + "referral2_referrals/" + SALON_ID + "/";
	public static final String REFERRAL_REWARDS_SLC_USERS = REFER + "referral2_rewards/" + SALON_ID + "/";
	public static final String REFERRAR_ADD = REFER + "referral2_referrer/" + SALON_ID + "/";
	/**
	 * Shop calls are picked by the value appended to the route parameter, e.g. the order call ends
	 * in route=ws/order.
	 */
	public static final String STORE_CATEGORIES = SHOP + "fetchcategories";
	public static final String PROD_URL_PAYMENT_INFO = SHOP + "paymentinfo";
	public static final String PROD_URL_PAYMENT = SHOP + "payment";
	public static final String PROD_ORDER = SHOP + "order";
	public static final String URL_PROD_ORDERS = SHOP + "orders";
	public static final String PROD_APPLY_COUPON = SHOP + "applycoupon";

	// State shared by the screens
	public static int LOGIN_TYPE;
	/**
	 * Selects which gallery getGalleryURL builds into its address.
	 */
	public static int GALLERY_ID;
	public static int APPT_ID, LASTMIN_APPT_ID, STAFF_ID_2;
	public static int currentMenuId;
	public static boolean fromApptorMenu;
	public static boolean addDayToCal;
	public static int PAYMENT_METHOD;
	/**
	 * Holds the last token passed to sendPushTokenToServer.
	 */
	public static String RegistrationId = "";
	public static String Special_Image = "";
	public static List<ModuleModel> menu = new ArrayList<ModuleModel>();
	public static List<ModuleModel> gallery = new ArrayList<ModuleModel>();
	public static List<ModuleModel> events = new ArrayList<ModuleModel>();
	public static List<ModuleModel> staff2 = new ArrayList<ModuleModel>();
	public static List<ModuleModel> specials = new ArrayList<ModuleModel>();
	public static List<ModuleModel> last_min_appointment = new ArrayList<ModuleModel>();
	public static List<SocialModel> socialmodels = new ArrayList<SocialModel>();
	public static List<SocialModel> reviewsmodels = new ArrayList<SocialModel>();
	public static List<Activity> savedActivities = new ArrayList<Activity>();
	/**
	 * Cart lines: addToCart keeps one line per product id, and getTotalPrice sums over them.
	 */
	public static List<ProductObj> cartList = new ArrayList<ProductObj>();

	public static void log(Object tag, String msg) {
		LibGlobals.log(tag, msg);
	}

	public static void logWsDetails(String url, List<NameValuePair> params, String response) {
		LibGlobals.logWsDetails(url, params, response);
	}

	public static boolean haveInternet(Context ctx) {
		return NetworkGlobals.haveInternet(ctx);
	}

	public static void showAlert(Context ctx, String title, String msg) {
		LibGlobals.showAlert(ctx, title, msg);
	}

	public static AlertDialog showAlertAndGoBack(Context ctx, String title, String msg) {
		// Cancelable by default, so pressing back also closes the screen.
		return showAlertAndGoBack(ctx, title, msg, true);
	}

	// Shows the message; OK (or a cancel, when cancelable) finishes the screen.
	public static AlertDialog showAlertAndGoBack(final Context ctx, String title, String msg, boolean cancelable) {
		// ctx must be an Activity, because both OK and cancel cast it in order to finish it.
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) ctx).finish();
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity) ctx).finish();
			}
		});
		// Not shown when the screen is already finishing, but the dialog is still built and
		// returned.
		if (!((Activity) ctx).isFinishing())
			dialog.show();
		return dialog;
	}

	public static String loadPreferences(Context ctx, String key) {
		// Every pref is read as a string from the default preferences; a missing key gives ""
		// rather than null.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
	}

	public static void savePreferences(Context ctx, String key, String value) {
		// commit writes synchronously, so the value is stored before the call returns.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	public static void loadUrlInWebView(Context ctx, String title, String url) {
		SpaHome.loadUrlInWebView(ctx, title, url);
	}

	public static String getBookingTypes(Context ctx) {
		return loadPreferences(ctx, Constants.SpKeys.BOOKING_TYPES);
	}

	public static String getSalonHours(Context ctx) {
		// Like every loadPreferences read, returns "" when the pref is unset.
		return loadPreferences(ctx, Keys.SALON_HOURS);
	}

	public static String getSlcId(Context ctx) {
		return LibGlobals.getSlcId(ctx);
	}

	public static boolean isKindleFire() {
		return LibGlobals.isKindleFire();
	}

	public static boolean emailValidate(String email) {
		return LibGlobals.emailValidate(email);
	}

	// A phone number: 10 to 15 digits, with spaces, dashes, dots, brackets or a leading + allowed.
	public static boolean isValidMobile(String phone) {
		// For example, "+1 (555) 123-4567" passes the character check and leaves 11 digits, so it
		// is valid; "12-34" leaves 4 digits and fails.
		return phone.matches("\\+?[0-9 ().-]+") && phone.replaceAll("[^0-9]", "").matches("[0-9]{10,15}");
	}

	public static String base64Encode(String text) {
		// NO_WRAP keeps the output on one line, with no line breaks inserted every 76 characters.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String formatDateStr(String date, String inFormat, String outFormat) {
		try {
			// Parses with inFormat and reprints with outFormat in the US locale, e.g. "14:30" read
			// as HH:mm and written as hh:mm a gives "02:30 PM"; any parse or pattern error returns
			// the input unchanged.
			return new SimpleDateFormat(outFormat, Locale.US).format(new SimpleDateFormat(inFormat, Locale.US).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	public static Date formatDate(String dateTime) {
		try {
			// Input not in the form yyyy-MM-dd hh:mm a gives the current moment instead of null.
			return new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse(dateTime);
		} catch (Exception e) {
			return new Date();
		}
	}

	public static String getDeviceId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static float getVersionFloat(Context ctx) {
		try {
			// Works only when versionName reads as a float: "2.5" gives 2.5, while "2.5.1" or a
			// missing package gives 0.
			return Float.parseFloat(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (Exception e) {
			return 0;
		}
	}

	public static void goPlayStore(final Context ctx, String title, String msg) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Chooses the store link by device type and appends the package name to
						// it.
						ctx.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse((isKindleFire() ? AMAZON_SHARE : PLAY_STORE_SHARE) + ctx.getPackageName())));
					}
				}).setNegativeButton("Later", null).show();
	}

	public static String getGalleryURL() {
		// Reads GALLERY_ID at call time, so that field must be set before the address is built.
		return API + "wsgallery/gallery_list/" + SALON_ID + "/" + GALLERY_ID + "/";
	}

	public static String getGalleryURLDYN(int moduleId) {
		return API + "wsgallery/gallery_module_list/" + SALON_ID + "/" + moduleId + "/";
	}

	// Registers the device's push token with the salon, off the UI thread.
	public static void sendPushTokenToServer(final Context ctx, final String token) {
		// Stored before the request is sent, so it is kept even if the post fails.
		RegistrationId = token;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The token goes into the path, and the device id is passed to the post as a
				// separate value.
				ServerMethod.postAndroidId(PUSH_TOKEN + token + "/2/", getDeviceId(ctx));
				return null;
			}
		}.execute();
	}

	// The cart holds one line per product: adding a product already there adds to its quantity.
	public static void addToCart(ProductObj product) {
		// Lines match on id alone, so an existing line keeps its own name and price and only its
		// quantity grows.
		for (ProductObj line : cartList) {
			if (line.getId().equals(product.getId())) {
				line.setQuantity(line.getQuantity() + product.getQuantity());
				return;
			}
		}
		// A new line copies the product's fields, so later changes made through the caller's
		// object do not reach the cart.
		ProductObj line = new ProductObj();
		line.setId(product.getId());
		line.setName(product.getName());
		line.setPrice(product.getPrice());
		line.setQuantity(product.getQuantity());
		cartList.add(line);
	}

	public static void deleteProductAtIndex(int index) {
		// The index is a position in the cart; an out-of-range index throws.
		cartList.remove(index);
	}

	public static float getTotalPrice() {
		float total = 0;
		for (ProductObj line : cartList)
			total += line.getPrice() * line.getQuantity();
		return total;
	}

	// The booking chooser: the salon's booking types (pref booking_types) as a list; one type opens directly.
	public static void appts(Activity listActivity, final Activity activity, final Context ctx, boolean fromHome,
			final String staffTag, final String serviceName, final String topTitle) {
		// contains is a substring test on the pref text; dialog order follows the checks below,
		// not the order in the pref.
		String types = getBookingTypes(ctx);
		final List<String> options = new ArrayList<String>();
		if (types.contains(Keys.BOOK_ONLINE))
			options.add(Keys.BOOK_ONLINE);
		if (types.contains(Keys.REQUEST_A_NEW_APPT))
			options.add(Keys.REQUEST_A_NEW_APPT);
		// Last-minute slots are offered only when fromHome is true.
		if (fromHome && types.contains(LAST_MINUTE_APPTS))
			options.add(LAST_MINUTE_APPTS);
		DialogInterface.OnClickListener onChoose = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String option = options.get(which);
				if (option.equals(Keys.BOOK_ONLINE)) {
					bookOnline(activity);
				} else if (option.equals(Keys.REQUEST_A_NEW_APPT)) {
					Intent intent = new Intent(ctx, Reservation.class);
					// A tag like "staff@X" passes "X" as the stylist name; any other tag adds no
					// stylist.
					if (staffTag.startsWith("staff@"))
						intent.putExtra("stylist_name", staffTag.substring("staff@".length()));
					if (serviceName.length() > 0)
						intent.putExtra("service_name", serviceName);
					if (topTitle.length() > 0)
						intent.putExtra("top_title", topTitle);
					activity.startActivity(intent);
				} else {
					((SpaHome) activity).availableAppts();
				}
			}
		};
		if (options.size() == 0) {
			showAlert(ctx, "Appointments", "Not found");
		} else if (options.size() == 1) {
			// With one option no dialog appears: the listener runs directly with index 0 and a
			// null dialog, which it never reads.
			onChoose.onClick(null, 0);
		} else {
			new AlertDialog.Builder(activity).setTitle("Choose to continue")
					.setItems(options.toArray(new CharSequence[options.size()]), onChoose).show();
		}
	}

	private static final String LAST_MINUTE_APPTS = "Last Minute Appts";

	// Book online through the screen's own code: the salon's web booking page when it has one.
	static void bookOnline(Activity activity) {
		String url = loadPreferences(activity, "appt_url");
		// A stored appt_url takes priority; otherwise any activity other than Staff2 is cast to
		// the home screen.
		if (url.length() > 0)
			SpaHome.loadUrlInWebView(activity, "BookOnline", url);
		else if (activity instanceof Staff2)
			((Staff2) activity).bookOnline();
		else
			((SpaHome) activity).bookOnline();
	}

	// Book online from a staff page: shows the salon's booking terms first, when it has any.
	public static class GetBookOnlineTerms extends AsyncTask<Void, Void, String> {
		/**
		 * Must be an Activity, because each booking step casts it.
		 */
		Context ctx;
		ProgressDialog pd;

		public GetBookOnlineTerms(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background fetch starts, and dismissed when the
			// result arrives.
			pd = new CustomProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute then handles the result back on the UI thread.
			return ServerMethod.getSourceCode(BOOK_ONLINE_TERMS);
		}

		@Override
		protected void onPostExecute(String res) {
			pd.dismiss();
			String terms = "";
			try {
				// A null or non-JSON reply, or one with no "terms" key, leaves terms empty, so
				// booking goes ahead without a dialog.
				terms = new JSONObject(res).getString("terms");
			} catch (Exception e) {
				log(this, "book online terms : " + e);
			}
			if (terms.trim().length() == 0) {
				bookOnline((Activity) ctx);
				return;
			}
			new AlertDialog.Builder(ctx).setTitle("Terms and Conditions").setMessage(terms)
					.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only Agree continues to booking; Cancel just closes the dialog.
							bookOnline((Activity) ctx);
						}
					}).setNegativeButton("Cancel", null).show();
		}
	}
}
