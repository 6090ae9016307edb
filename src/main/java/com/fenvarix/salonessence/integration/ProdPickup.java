/*
 * Books a pickup time for prescribed products: the user picks a date and time, then the send
 * button posts the order for one product or for the whole prescription. The chosen moment lives in
 * the Calendar c, which the dialog's OK button replaces with the picker's calendar and shows on
 * mSelectDate as "yyyy-MM-dd HH:mm". PickProds sends that button text. On a true status it starts
 * getPrescProducts, which reloads the prescription's products into Products.product_list, sets
 * RESULT_OK and finishes. The static prod_obj supplies the prescription and product ids, and the
 * intent extras slc_id and is_allprod give the ordering id and the order type.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.SpaHome;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.pickerwidget.DateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProdPickup extends Activity {
	Context ctx;
	Button mSend, mSelectDate;
	String slc_id,reqd,named,phoned,emaild,provid,infod;
	DateTimePicker mDateTimePicker;
	RelativeLayout mDateTimeDialogView;
	Calendar c;
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Must be set before a send, because both tasks read its prescription id and the
	 * single-product order also reads its product id.
	 */
	static PrescObj prod_obj;
	boolean isAllProdPick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presc_prod_pickup);
		Header header = ((Header) findViewById(R.id.header));
		header.setActivityAndTitle(ProdPickup.this, "Pick up");
		SpaHome.datePicker = 1;
		ctx = this;
		slc_id = getIntent().getStringExtra("slc_id");
		// Defaults to false, meaning a single-product order, when the intent carries no is_allprod
		// extra.
		isAllProdPick = getIntent().getBooleanExtra("is_allprod", false);
		mSend = (Button) findViewById(R.id.send);
		mSelectDate = (Button) findViewById(R.id.selectdate);
		mSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A label still containing "Select" means the dialog's OK button has not yet
				// replaced it with a date, so the user is asked to choose one first.
				if(mSelectDate.getText().toString().contains("Select"))
					Globals.showAlert(ctx, "Date and Time", "Please select the date and time.");
				else
					new PickProds().execute();
			}
		});
		mSelectDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
        // c starts at the current moment and seeds the picker the first time the dialog opens.
        c = Calendar.getInstance();
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Brings the picker back in step with c whenever the activity prepares a managed dialog.
        mDateTimePicker.updateDateTime(c);
    }
	
	/**
	 * Builds a new dialog and picker on each call, seeded from c, so reopening it starts at the
	 * last confirmed date and time.
	 */
	private void showDateTimeDialog() {

		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);
		// Inflate the root layout
		mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		// Grab widget instance
		mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		mDateTimePicker.updateDateTime(c);

		// Show the chosen date and time on the button when "OK" is clicked
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimePicker.clearFocus();
						// c now refers to the picker's own calendar object, so the next dialog
						// starts from this choice. Cancel leaves c untouched.
						c=mDateTimePicker.mCalendar;
			            mSelectDate.setText(getDateTimeStr(c));
						mDateTimeDialog.dismiss();
					}
				});
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimeDialog.cancel();
					}
				});
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDateTimePicker.reset();
					}
				});
		// The picker shows 24-hour time, matching the HH:mm time that ends up on the button.
		mDateTimePicker.setIs24HourView(true);
		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();

	}
	
	// Formats the calendar as "yyyy-MM-dd HH:mm"
	static String getDateTimeStr(Calendar c)
    {
         int year,month,date,hrs,min,ampm;
        year=c.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added.
        month=c.get(Calendar.MONTH)+1;
        date=c.get(Calendar.DAY_OF_MONTH);
        hrs=c.get(Calendar.HOUR_OF_DAY);
        min=c.get(Calendar.MINUTE);
        ampm=c.get(Calendar.AM_PM);
        String hrs_str,min_str,month_str,date_str;
        // Hours above 12 are reduced to a 12-hour value so the string can be parsed with the AM/PM
        // pattern below. An hour of 12 or less passes unchanged.
        hrs_str=hrs>12?String.valueOf(hrs-12):String.valueOf(hrs);
        min_str=String.valueOf(min);
        month_str=String.valueOf(month);
        date_str=String.valueOf(date);
        // Each part is zero-padded to two digits. For example, month 3 becomes "03" and minute 5
        // becomes "05".
        if(month_str.length()==1)
            month_str="0"+month_str;
        if(date_str.length()==1)
            date_str="0"+date_str;
        if(hrs_str.length()==1)
            hrs_str="0"+hrs_str;
        if(min_str.length()==1)
            min_str="0"+min_str;
        String datePart = year+"-"+month_str+"-"+date_str;
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);
        String timePart;
        // Worked example: 15:05 gives hrs_str "03", min_str "05" and PM, so time is "03:05 PM".
        // Parsing it with "hh:mm aa" and formatting with "HH:mm" gives "15:05".
        String time = hrs_str+":"+min_str+" "+(ampm==Calendar.AM?"AM":"PM");
        try {
            timePart = sdf2.format(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            // If parsing fails, the padded 12-hour value is used with no AM/PM marker.
            timePart = hrs_str+":"+min_str;
        }
        return datePart+" "+timePart;
    }
	
	/**
	 * Reloads the prescription's products after an order, replaces Products.product_list with
	 * them, and closes this screen with RESULT_OK and a "result" extra of true.
	 */
	class getPrescProducts extends AsyncTask<Void,Integer,Integer>
	{
		ProgressDialog pd;
		List<PrescObj> list = new ArrayList<PrescObj>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ProdPickup.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// The prescription id is appended to the base URL to form the request address.
			String res = ServerMethod.getSourceCode(Globals.INTEGRATION_PRESC_PRODS+prod_obj.getPrescription_id());
			Log.v("srinu","presc prods res url:"+Globals.INTEGRATION_PRESC_PRODS+prod_obj.getPrescription_id());
			try {
				JSONObject jobj = new JSONObject(res);
				boolean status = jobj.getBoolean("status");
				// A false status or malformed JSON returns 1, which onPostExecute shows as an
				// error. A return of 0 means the list was filled.
				if(!status)
					return 1;
				JSONArray jarr = jobj.getJSONArray("products");
				for(int i=0;i<jarr.length();i++)
				{
					PrescObj obj = new PrescObj();
					JSONObject object = jarr.getJSONObject(i);
					obj.setPresc_product_id(object.getString("prescription_product_id"));
					obj.setStaff_product_id(object.getString("staff_product_id"));
					obj.setPrescription_id(object.getString("prescription_id"));
					obj.setCreated_on(object.getString("created_on"));
					obj.setProduct_name(object.getString("product_name"));
					obj.setProduct_description(object.getString("product_description"));
					obj.setIs_ordered(object.getString("is_ordered"));
					obj.setIs_delivered(object.getString("is_delivered"));
					// Each product's fields are copied as strings. A missing key stops the loop
					// through the catch below.
					list.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 1;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			pd.cancel();
			if (result == 1) {
				Globals.showAlertAndGoBack(ctx, "Error", "Error occured. Please try again later");
				return;
			}
			// The shared list is cleared and refilled only on success, so an error leaves the
			// previous products in place.
			Products.product_list.clear();
			Products.product_list.addAll(list);
			Intent i = new Intent();
			i.putExtra("result", true);
			setResult(RESULT_OK, i);
			ProdPickup.this.finish();
		}
		
	}
	
	/**
	 * Sends the pickup order. On a true status it chains to getPrescProducts; otherwise it shows
	 * an error and goes back.
	 */
	class PickProds extends AsyncTask<Void, Integer, Boolean>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ProdPickup.this);
			pd.setMessage("Loading..");
			pd.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Log.v("srinu","Date and Time:"+mSelectDate.getText().toString().trim());
			String res = "";
			// The all-products order sends no product id. The single-product order adds prod_obj's
			// product id.
			if(isAllProdPick)
			{
				Log.v("srinu","is all pick true");
				res = ServerMethod.pickAllProds(Globals.INTEGRATION_PRESC_ALL_PRODS_ORDER+prod_obj.getPrescription_id(), slc_id, mSelectDate.getText().toString().trim());	
			}
			else
			{
				Log.v("srinu","is all pick false");
				res = ServerMethod.pickProd(Globals.INTEGRATION_PRESC_PROD_ORDER+prod_obj.getPrescription_id(), slc_id, prod_obj.getPresc_product_id(),mSelectDate.getText().toString().trim());
			}
			
			Log.v("srinu","pick prod res:"+res);
			try {
				// A response that is not JSON, or that lacks a status, counts as failure.
				return new JSONObject(res).getBoolean("status");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			if(result)
				new getPrescProducts().execute();
			else
				Globals.showAlertAndGoBack(ctx, "Error", "Error occured. Please try again later");
		}	
	}
}
