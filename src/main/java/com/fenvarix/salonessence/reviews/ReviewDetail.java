/*
 * Collects a nickname, email, review title, description and a one-to-five star rating, then posts
 * them as a form to the review-save URL. onCreate wires five star images to rate1 through rate5,
 * which set the rating field and redraw the stars. It also preloads the name and email from
 * preferences and starts the form at five stars. Submit checks that the fields are non-empty,
 * stores them in preferences, checks the email format and then runs ReviewAsync, which reads
 * rating from the outer field. On a true status the returned review_id is stored and sent with
 * every later submit; the success dialog's OK button closes the screen.
 */
package com.fenvarix.salonessence.reviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.webview.WebviewLoad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * From here the user can submit a review.
 */
public class ReviewDetail extends Activity implements
		OnRatingBarChangeListener {

	Context ctx;
	EditText name, email, title, desc;
	TextView submit, terms;
	/**
	 * Holds the selected star count, from 1 to 5; only the rateN methods change it, and it
	 * defaults to 5.
	 */
	int rating = 5;
	ImageView rate1, rate2, rate3, rate4, rate5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewus);
		ctx = this;

		/** setup the header **/
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "REVIEW US");

		name = (EditText) findViewById(R.id.et_nickname);
		email = (EditText) findViewById(R.id.et_email_address);

		title = (EditText) findViewById(R.id.et_review_title);
		desc = (EditText) findViewById(R.id.et_review_desc);

		rate1 = (ImageView) findViewById(R.id.rate1);
		rate2 = (ImageView) findViewById(R.id.rate2);
		rate3 = (ImageView) findViewById(R.id.rate3);
		rate4 = (ImageView) findViewById(R.id.rate4);
		rate5 = (ImageView) findViewById(R.id.rate5);

		// Each star image sets the rating to its own position, so tapping the third star gives
		// rating 3.
		rate1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				rate1();
			}
		});

		rate2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				rate2();

			}
		});
		rate3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				rate3();
			}
		});
		rate4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				rate4();
			}
		});

		rate5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				rate5();
			}
		});

		// Only name and email are restored here, even though the title, description and rating are
		// also saved on submit.
		name.setText(Globals.loadPreferences(ctx, "reviewName"));
		email.setText(Globals.loadPreferences(ctx, "reviewEmail"));

		submit = (TextView) findViewById(R.id.txtSub);
		terms = (TextView) findViewById(R.id.txtTerms);

		terms.setText("Terms & Conditions");
		/**
		 * so that it don't shows up the keyboard automatically
		 */
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String namestr = name.getText().toString().trim();
				String emailstr = email.getText().toString().trim();
				String titlestr = title.getText().toString().trim();
				String descstr = desc.getText().toString().trim();
				// The pattern is compiled again on each click from the regEx field.
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(email.getText().toString()
						.trim());

				// Checks run in order (name, email, title, description); the first empty field
				// shows its alert and nothing is saved or sent.
				if (namestr.length() == 0) {
					Globals.showAlert(ctx, "", "Please enter your name");
				} else if (emailstr.length() == 0) {
					Globals.showAlert(ctx, "",
							"Please enter the email address");
				} else if (titlestr.length() == 0) {
					Globals.showAlert(ctx, "", "Please enter the review title");
				} else if (descstr.length() == 0) {
					Globals.showAlert(ctx, "",
							"Please enter the review description");
				} else {
					// save the review details to save future entries.
					Globals.savePreferences(ctx, "reviewName", namestr);
					Globals.savePreferences(ctx, "reviewEmail", emailstr);
					Globals.savePreferences(ctx, "reviewTitle", titlestr);
					Globals.savePreferences(ctx, "reviewDesc", descstr);
					Globals.savePreferences(ctx, "reviewRating", ""
							+ rating);

					// The email format is checked only after the preferences are written, so an
					// address that fails the check is still stored and prefilled next time.
					if (matcher.find()) {
						// Parameter order must match doInBackground: URL, title, name, email,
						// description.
						new ReviewAsync().execute(Globals.URL_REVIEW_SAVE,
								titlestr, namestr, emailstr, descstr);
					} else {
						Globals.showAlert(ctx, "",
								"Please enter valid email address");
					}
				}
			}
		});

		terms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the terms page in WebviewLoad, passing the page title and URL as extras.
				Intent i = new Intent(ReviewDetail.this, WebviewLoad.class);
				i.putExtra("title", "Terms and Conditions");
				i.putExtra("url", Globals.URL_REVIEWS_TNC);
				startActivity(i);
			}
		});
		// Called after the listeners are set so the five drawn stars match the default rating of
		// 5.
		rate5();

	}

	/**
	 * Each rateN method fills stars 1 through N and empties the rest, keeping the images in step
	 * with the rating field.
	 */
	protected void rate1() {
		rating = 1;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starempty);
		rate3.setImageResource(R.drawable.starempty);
		rate4.setImageResource(R.drawable.starempty);
		rate5.setImageResource(R.drawable.starempty);
	}

	protected void rate2() {
		rating = 2;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starempty);
		rate4.setImageResource(R.drawable.starempty);
		rate5.setImageResource(R.drawable.starempty);
	}

	protected void rate3() {
		rating = 3;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starfull);
		rate4.setImageResource(R.drawable.starempty);
		rate5.setImageResource(R.drawable.starempty);
	}

	protected void rate4() {
		rating = 4;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starfull);
		rate4.setImageResource(R.drawable.starfull);
		rate5.setImageResource(R.drawable.starempty);
	}

	protected void rate5() {
		rating = 5;
		rate1.setImageResource(R.drawable.starfull);
		rate2.setImageResource(R.drawable.starfull);
		rate3.setImageResource(R.drawable.starfull);
		rate4.setImageResource(R.drawable.starfull);
		rate5.setImageResource(R.drawable.starfull);
	}

	/**
	 * The body is empty, so the rating comes only from the star images.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
	}

	String regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

	// Asynctask for updating the details to the server...
	class ReviewAsync extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so it is always set before it is
		 * dismissed.
		 */
		ProgressDialog pd;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null result means doInBackground hit an exception or got no response.
			if (result == null) {
				Globals.showAlert(ReviewDetail.this, "Error",
						"Error connecting to the server. Please try again later.");
				return;
			}
			try {
				JSONObject jobj = new JSONObject(result);

				// A response without a boolean "status" key throws JSONException and reaches the
				// catch below.
				if (!jobj.getBoolean("status")) {
					Globals.showAlert(ReviewDetail.this, "Reviews",
							"Error occured. Please try again later.");
				} else {
					// status==true: review is added successfully. So, response
					// will contain review id, save it into preferences.
					int reviewId = Integer.parseInt(jobj
							.getString("review_id"));
					// Stored so that later submits send this id back as review_id.
					Globals.savePreferences(ReviewDetail.this, "reviewId", ""
							+ reviewId);

					// Tapping OK finishes the activity and returns to the previous screen.
					AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
					ad.setTitle("Thank you!");
					ad.setMessage("Your review has been sent to the salon. Thank you for taking the time to review us.");
					ad.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					ad.show();
				}
			} catch (JSONException jsonex) {
				// Unparsable JSON shows the same generic error as a false status.
				jsonex.printStackTrace();
				Globals.showAlert(ReviewDetail.this, "Reviews",
						"Error occured. Please try again later.");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot leave the form until the request ends.
			pd = new CustomProgressDialog(ReviewDetail.this);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null unless a response body is read.
			String response = null;
			try {

				HttpClient cl = new DefaultHttpClient();
				HttpPost ht = new HttpPost(params[0]);
				try {
					// Initial capacity of 8; at most seven pairs are added.
					List<NameValuePair> nmp = new ArrayList<NameValuePair>(8);

					// salon id.
					nmp.add(new BasicNameValuePair("salon_id", ""
							+ Globals.SALON_ID));

					// review posting informations.
					nmp.add(new BasicNameValuePair("title", params[1]));
					nmp.add(new BasicNameValuePair("name", params[2]));
					nmp.add(new BasicNameValuePair("email", params[3]));
					nmp.add(new BasicNameValuePair("description", params[4]));
					// The rating is read from the activity field when this runs, not passed in
					// params.
					nmp.add(new BasicNameValuePair("rating", "" + rating));

					// if the review is already there then send the review id to
					// update..
					String reviewId = Globals.loadPreferences(
							ReviewDetail.this, "reviewId");
					// Present only after an earlier successful submit saved the id, so later
					// submits include it alongside the same fields.
					if (reviewId.length() > 0) {
						nmp.add(new BasicNameValuePair("review_id", reviewId));
					}

					// Sends the pairs as a URL-encoded form body.
					ht.setEntity(new UrlEncodedFormEntity(nmp));

					HttpResponse res = cl.execute(ht);
					// The whole response body is read as a string and later parsed as JSON in
					// onPostExecute.
					response = EntityUtils.toString(res.getEntity());
					Log.v("reviewlog", "response string....:" + response);

				} catch (ClientProtocolException cpe) {
					// A protocol error returns null, so onPostExecute shows the connection error.
					return null;
				} catch (IOException io) {
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// When the IOException handler above runs, response is still null here, which leads to
			// the same connection error in onPostExecute.
			return response;
		}
	}
}
