/*
 * A five-button home footer. One shared listener sends each tap to social links, hours,
 * directions, call or share, depending on the view id. The social button builds a dialog from
 * Globals.socialmodels and opens the chosen URL in WebviewLoad. Most screens are opened through
 * the startActivity(Class) helper, which checks for a connection first. account() starts
 * DownloadAppointments, which fetches appointments for the stored slc_id and hands the JSON to
 * ConfirmAppts through static fields. Every path uses mActivity, so setActivity must be called
 * before any tap.
 */
package com.fenvarix.salonessence.footer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvarix.salonessence.Call;
import com.fenvarix.salonessence.DirectionsHome;
import com.fenvarix.salonessence.Hours;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.integration.ConfirmAppts;
import com.fenvarix.salonessence.integration.MillList;
import com.fenvarix.salonessence.refer.ReferMain2;
import com.fenvarix.salonessence.webview.WebviewLoad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFooter extends LinearLayout
{
	private ImageButton socialButton;
	private ImageButton hoursButton;
	private ImageButton directionsButton;
	private ImageButton callButton;
	private ImageButton shareButton;

	private Activity mActivity;

	public HomeFooter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.main_footer, this, true);

		socialButton = (ImageButton) findViewById(R.id.imageButton1);
		hoursButton = (ImageButton) findViewById(R.id.imageButton2);
		directionsButton = (ImageButton) findViewById(R.id.imageButton3);
		callButton = (ImageButton) findViewById(R.id.imageButton4);
        shareButton = (ImageButton) findViewById(R.id.imageButton5);

		// All five buttons share mFooterListener. It is a field initializer, so it has already
		// been assigned by the time these lines run after super().
		socialButton.setOnClickListener(mFooterListener);
		hoursButton.setOnClickListener(mFooterListener);
		directionsButton.setOnClickListener(mFooterListener);
		callButton.setOnClickListener(mFooterListener);
        shareButton.setOnClickListener(mFooterListener);

	}

	/**
	 * The click handlers, dialogs and the AsyncTask all use this Activity as their context, so it
	 * must be set before the footer is used.
	 */
	public void setActivity(Activity activity)
	{
		this.mActivity = activity;
	}

	private View.OnClickListener mFooterListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.imageButton1:
					multiSocial();
					break;

                case R.id.imageButton2:
					// Hours and directions go through the connection-checked helper, while call
					// and share start without that check.
					startActivity(Hours.class);
                    break;

                case R.id.imageButton3:
					startActivity(DirectionsHome.class);
					break;

                case R.id.imageButton4:
					Call call = new Call();
					call.call(mActivity);
					break;

                case R.id.imageButton5:
                    SpaHome.share(mActivity);
                    break;
			}
		}
	};

	/**
	 * These are rebuilt on each social tap. listItems and listvalues stay index-aligned, so the
	 * title at index i belongs to the URL at index i.
	 */
	CharSequence[] charSequenceItems;
	List<String> listItems = new ArrayList<String>();
	List<String> listvalues = new ArrayList<String>();

	void multiSocial()
	{
		// Clearing first stops repeated taps from appending duplicate entries.
		listItems.clear();
		listvalues.clear();
		charSequenceItems = null;

		for (int i = 0; i < Globals.socialmodels.size(); i++)
		{
			String title = Globals.socialmodels.get(i).getTitle();
			String url = Globals.socialmodels.get(i).getUrl();
			listItems.add(title);
			listvalues.add(url);
		}
		// The array matches the list's size. When socialmodels is empty its length is 0, and a
		// "Not found" alert is shown instead of the dialog.
		charSequenceItems = listItems
                .toArray(new CharSequence[listItems.size()]);

		Log.d("size", "" + charSequenceItems.length);
		if (charSequenceItems.length > 0)
		{
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    mActivity);
			builder.setTitle("Choose an option to continue");
			builder.setItems(charSequenceItems,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                            // which is the tapped row index, and it is valid in both lists because
                            // all three came from the same loop.
                            loadUrlInWebView(listItems.get(which),
                                    listvalues.get(which));
                        }
                    });
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else
		{
			Globals.showAlert(mActivity, "Social", "Not found");
		}
	}

	/**
	 * Opens WebviewLoad with "title" and "url" extras, but only when a connection is available;
	 * otherwise it shows an alert.
	 */
	public void loadUrlInWebView(String title, String url)
	{
		if (Globals.haveInternet(mActivity))
		{
			Intent in = new Intent(mActivity, WebviewLoad.class);
			in.putExtra("title", title);
			in.putExtra("url", url);
			mActivity.startActivity(in);
		}
		else
		{
			Globals.showAlert(mActivity, "",
                    "Please check your internet connection.");
		}
	}

	/**
	 * Sets LOGIN_TYPE to 2, then goes to ReferMain2 if a stored slc_id exists, or to BookLogin if
	 * not. trim() makes a whitespace-only id count as absent.
	 */
	void referFriend2()
	{
        Globals.LOGIN_TYPE = 2;
		slcidStr = Globals.loadPreferences(mActivity, "slc_id");
		if (slcidStr.trim().length() > 0)
		{
			startActivity(ReferMain2.class);
		}
		else
		{
			startActivity(BookLogin.class);
		}
	}

	/**
	 * Sets LOGIN_TYPE to 1. With a stored slc_id and a connection it downloads appointments; with
	 * no id it sends the user to BookLogin.
	 */
	void account()
	{
        Globals.LOGIN_TYPE = 1;
		slcidStr = Globals.loadPreferences(mActivity, "slc_id");
		if (slcidStr.trim().length() > 0)
		{
			if (Globals.haveInternet(mActivity))
			{
                new DownloadAppointments().execute();
			}
			else
			{
				Globals.showAlert(mActivity, "",
                        "Please check your internet connection.");
			}
		}
		else
		{
			startActivity(BookLogin.class);
		}
	}

	/**
	 * A local helper, separate from Activity.startActivity: it launches the class through
	 * mActivity only when online.
	 */
	void startActivity(Class k)
	{
		if (Globals.haveInternet(mActivity))
		{
			Intent in = new Intent(mActivity, k);
			mActivity.startActivity(in);
		}
		else
		{
			Globals.showAlert(mActivity, "",
                    "Please check your internet connection.");
		}
	}

	/**
	 * Written by referFriend2() and account() before the task starts, and read by doInBackground
	 * on the worker thread.
	 */
	String slcidStr;

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground calls the server, and
	 * onPostExecute parses the reply and opens ConfirmAppts.
	 */
	public class DownloadAppointments extends AsyncTask<Void, Integer, String>
	{

		ProgressDialog pd;
		String txt;

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// The dialog is cancelled before any branch, so it never stays on screen whatever the
			// result.
			pd.cancel();
			// An empty reply is treated as a connection failure.
			if (result.equals(""))
			{
				Globals.showAlert(mActivity, "",
						"Cannot connect to the server. Please try again later.");
				return;
			}

			// The reply is parsed only if it contains the text "status"; otherwise nothing further
			// happens once the dialog has closed.
			if (result.contains("status"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					// The value is discarded, but getBoolean throws JSONException when "status" is
					// missing or not a boolean, which sends control to the catch block.
					jsonObject.getBoolean("status");
					JSONArray array = jsonObject.getJSONArray("appointments");
					// appt_type is read only when that text is present; otherwise isMillorBiz
					// keeps its earlier value. The comparison ignores case, so "MILL" also counts.
					if (result.contains("appt_type"))
					{
						String appt_type = jsonObject.getString("appt_type");
						if (appt_type.equalsIgnoreCase("mill")
								|| appt_type.equalsIgnoreCase("biz"))
						{
							ConfirmAppts.isMillorBiz = true;
						}
						else
						{
							ConfirmAppts.isMillorBiz = false;
						}
					}
					// ApptisEmpty is set to false for an empty array and to true when there is at
					// least one appointment.
					if (array.length() == 0)
					{
						ConfirmAppts.ApptisEmpty = false;
					} else {
						ConfirmAppts.ApptisEmpty = true;
					}
					// The array is passed as a JSON string through the static MillList.jsonString,
					// and not as an intent extra.
					MillList.jsonString = array.toString();
					Intent in = new Intent(mActivity, ConfirmAppts.class);
					mActivity.startActivity(in);

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Globals.showAlert(mActivity, "",
							"Error occured. Please try again later");
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(mActivity);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			ServerMethod serverMethod = new ServerMethod();
			// Runs off the UI thread and uses the slcidStr value set before execute().
			return serverMethod.getSlcAppts(Globals.URL_SLC_APPTS, slcidStr);
		}
	}
}
