/*
 * Shows a screen of customer reviews. onCreate wires the header, a list backed by mDataList
 * through MyAdapter, and three link buttons, then starts GetReviewsAsync to download reviews if a
 * connection is reported. The background task fetches text from Globals.URL_GET_REVIEWS, and
 * onPostExecute parses its "ratings" array into BindData rows appended to mDataList before
 * re-attaching the adapter so the list redraws. reviewcap sets up the third button from
 * Globals.reviewsmodels: a chooser dialog for several title/URL pairs, a direct link for one, or a
 * hidden button block for none. listItems and listvalues stay index-aligned so a chosen title maps
 * to its URL.
 */
package com.fenvarix.salonessence.reviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsList extends Activity {

	private ListView listView;
	private MyAdapter adapter;
	private Context context;
	/**
	 * Rows shown by the list; the adapter holds this same list object, so rows appended here
	 * appear once the adapter is set again.
	 */
	List<BindData> mDataList;
	List<ReviewObj> reviewsList;
	/**
	 * Titles and URLs from Globals.reviewsmodels, filled in parallel by reviewcap so index i of
	 * each refers to the same entry.
	 */
	List<String> listItems = new ArrayList<String>();
	List<String> listvalues = new ArrayList<String>();
	/**
	 * Overwritten by getView for every row drawn, so it only holds the rating of the last row
	 * rendered.
	 */
	int rating;
	TextView writeReview, googleReviews, yelpReviews;
	LinearLayout linearlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviews);
		context = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "REVIEWS");

		mDataList = new ArrayList<BindData>();
		adapter = new MyAdapter(context, R.layout.reviews_listitem, mDataList);
		listView = (ListView) findViewById(R.id.lv_reviews);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

		linearlayout = (LinearLayout) findViewById(R.id.review_pack);
		writeReview = (TextView) findViewById(R.id.submitReview);
		googleReviews = (TextView) findViewById(R.id.googleReviews);
		yelpReviews = (TextView) findViewById(R.id.yelpReviews);

		// Must run after the layout and the three TextViews are looked up, since reviewcap sets
		// their listeners, text and visibility.
		reviewcap();

		writeReview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ReviewsList.this, ReviewDetail.class));
			}
		});

		googleReviews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Globals.SALON_GOOGLEPLUS_URL));
				startActivity(browserIntent);
			}
		});

		reviewsList = new ArrayList<ReviewObj>();

		// The download starts only when Globals reports a connection; otherwise an alert is shown
		// instead and the list stays empty.
		if (Globals.haveInternet(context)) {
			new GetReviewsAsync().execute(Globals.URL_GET_REVIEWS);
		} else {
			Globals.showAlertAndGoBack(this, "",
					"Please check your internet connection.", false);
		}
	}

	/**
	 * Dialog entries built by reviewcap from listItems; the chooser reads this field when the
	 * button is tapped, not when reviewcap runs.
	 */
	CharSequence[] charSequenceItems;

	void reviewcap() {

		// Clearing first means a repeat call rebuilds the lists rather than appending duplicate
		// entries.
		listItems.clear();
		listvalues.clear();
		charSequenceItems = null;
		if (Globals.reviewsmodels.size() > 0) {
			for (int i = 0; i < Globals.reviewsmodels.size(); i++) {
				String title = Globals.reviewsmodels.get(i).getTitle();
				String url = Globals.reviewsmodels.get(i).getUrl();
				listItems.add(title);
				listvalues.add(url);

			}

			charSequenceItems = listItems.toArray(new CharSequence[listItems
					.size()]);
			Log.d("size", "" + charSequenceItems.length);
			// With two or more entries the button opens a chooser; for example, three entries give
			// three dialog rows, and tapping row 1 opens listvalues.get(1).
			if (charSequenceItems.length > 1) {
				yelpReviews.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("Choose an option to continue");

						builder.setItems(charSequenceItems,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent browserIntent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(listvalues.get(which)));
										startActivity(browserIntent);
									}
								});
						builder.create().show();
					}
				});

			} else {
				// Exactly one entry: the button shows that entry's title and opens its URL
				// directly, with no dialog.
				yelpReviews.setText(listItems.get(0));

				yelpReviews.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(listvalues.get(0)));
						startActivity(browserIntent);
					}
				});

			}

		} else {
			// With no configured review sites, the whole button block is removed from the layout.
			linearlayout.setVisibility(View.GONE);
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

		}
	};

	public class MyAdapter extends ArrayAdapter<BindData> {

		private int layoutId;
		private LayoutInflater inflater;

		public MyAdapter(Context context, int layoutId, List<BindData> objects) {
			// The superclass gets resource id 0 because getView inflates layoutId itself rather
			// than using the superclass row builder.
			super(context, 0, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, so the findViewById lookups
			// run only when a new row is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.compliment = (TextView) convertView
						.findViewById(R.id.tv_complement);
				holder.rate1 = (ImageView) convertView.findViewById(R.id.rate1);
				holder.rate2 = (ImageView) convertView.findViewById(R.id.rate2);
				holder.rate3 = (ImageView) convertView.findViewById(R.id.rate3);
				holder.rate4 = (ImageView) convertView.findViewById(R.id.rate4);
				holder.rate5 = (ImageView) convertView.findViewById(R.id.rate5);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			BindData item = this.getItem(position);
			holder.comment.setText(item.comment);
			holder.date.setText(item.date);

			// The float rating is truncated to an int. Every branch sets all five stars, so a
			// recycled row never keeps stars from its previous item. For example, 3.0 gives three
			// full and two empty stars, while any value outside 1 to 4, such as 0 or 5, falls to
			// the last branch and shows five full stars.
			rating = (int) item.rating;
			if (rating == 1) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starempty);
				holder.rate3.setImageResource(R.drawable.starempty);
				holder.rate4.setImageResource(R.drawable.starempty);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else if (rating == 2) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starempty);
				holder.rate4.setImageResource(R.drawable.starempty);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else if (rating == 3) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starfull);
				holder.rate4.setImageResource(R.drawable.starempty);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else if (rating == 4) {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starfull);
				holder.rate4.setImageResource(R.drawable.starfull);
				holder.rate5.setImageResource(R.drawable.starempty);
			} else {
				holder.rate1.setImageResource(R.drawable.starfull);
				holder.rate2.setImageResource(R.drawable.starfull);
				holder.rate3.setImageResource(R.drawable.starfull);
				holder.rate4.setImageResource(R.drawable.starfull);
				holder.rate5.setImageResource(R.drawable.starfull);
			}

			holder.compliment.setText(item.compliment);

			return convertView;
		}
	}

	public class ViewHolder {

		public RatingBar ratingBar;
		public ImageView rate1, rate2, rate3, rate4, rate5;
		public TextView comment, date, compliment;

	}

	/**
	 * One list row: comment holds the review title, date holds the composed "By name on date"
	 * line, and compliment holds the description text, as filled by onPostExecute.
	 */
	public class BindData {
		private String comment;
		private String date, compliment;
		private float rating;

		BindData(String comment, String date, float rating, String compliment) {
			this.comment = comment;
			this.date = date;
			this.rating = rating;
			this.compliment = compliment;
		}
	}

	// Getting reviews from server
	class GetReviewsAsync extends AsyncTask<String, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancellable, so it stays on screen until onPostExecute dismisses
			// it.
			pd = new CustomProgressDialog(ReviewsList.this);
			pd.setMessage("Loading..please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception is reduced to a null result, which onPostExecute treats as a
				// connection failure.
				return ServerMethod.getSourceCode(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null result is reported according to whether a connection exists now: a server
			// error message if online, a connection message if not.
			if (result == null) {

				if (Globals.haveInternet(context)) {
					Globals.showAlertAndGoBack(ReviewsList.this, "Error",
							"Error connecting to the server. Please try again later.");
				} else {
					Globals.showAlertAndGoBack(ReviewsList.this, "",
							"Please check your internet connection.", false);
				}
			} else {
				try {
					JSONObject reviewsContent = new JSONObject(result);
					JSONArray ratings = reviewsContent.getJSONArray("ratings");
					// An empty array leaves the list unchanged and shows no message.
					if (ratings.length() > 0) {
						for (int i = 0; i < ratings.length(); i++) {
							JSONObject aReview = ratings.getJSONObject(i);
							// Each object must have title, name, date, rating and description
							// keys. A missing key throws JSONException and jumps to the error
							// alert, keeping any rows already appended. For example, name N and
							// date D give "By N on D", and the integer rating widens to the float
							// field.
							mDataList.add(new BindData(aReview
									.getString("title"), "By "
									+ aReview.getString("name") + " on "
									+ aReview.getString("date"), aReview
									.getInt("rating"), aReview
									.getString("description")));
						}

						// Setting the same adapter again makes the list redraw with the appended
						// rows.
						listView.setAdapter(adapter);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported like a null result, with the message chosen by
					// current connectivity.
					if (Globals.haveInternet(context)) {
						Globals.showAlertAndGoBack(ReviewsList.this, "Reviews",
								"Error occured. Please try again later.");
					} else {
						Globals.showAlertAndGoBack(ReviewsList.this, "",
								"Please check your internet connection.", false);
					}
				}
			}
		}

	}
}
