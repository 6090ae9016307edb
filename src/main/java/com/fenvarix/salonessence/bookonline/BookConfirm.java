/*
 * Lets a client search the server for open appointment slots and book one. The date and time
 * spinners pick a search mode, and the custom mode shows From/To pickers. The check button gathers
 * service and employee lists into the shared postValues list and starts CheckAvailability, which
 * fills availableAppts for ApptAdapter to show. A book button on the last row of each group joins
 * that group's fields into comma lists and starts Book. Reschedule and rebook modes take services
 * and staff from the passed MillObj, and rebook runs a "first available, any time" search as soon
 * as the screen opens.
 */
package com.fenvarix.salonessence.bookonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.integration.MillObj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookConfirm extends Activity {
	/**
	 * Static, so it is shared by every instance and only read here. When it is null in a plain
	 * booking, the service and employee lists sent to the server stay empty.
	 */
	static List<SelectedServices> selectedApptsList ;
	Context ctx ;
	Spinner showDates, showTimes ;
	/**
	 * Matches spinnerDateVals by index. The spinner shows the long labels, and the selected index
	 * picks an entry here, which becomes the request code once spaces are removed and it is
	 * lower-cased. For example, index 3 "This Week" gives "thisweek" and index 4 gives "custom".
	 */
	String[] dates = {"Today", "First", "Tomorrow", "This Week", "Custom"};
	/**
	 * Matches spinnerTimeVals by index in the same way. For example, index 0 "Any Time" gives
	 * "anytime".
	 */
	String[] times = {"Any Time", "Morning", "Afternoon", "Evening", "Custom"};
	String[] spinnerDateVals = {"Today", "First Available", "Tomorrow", "This Week", "Pick a Date Range"};
	String[] spinnerTimeVals = {"Any Time","Morning (Before 12PM)", "Afternoon (12PM to 5PM)", "Evening (After 5PM)", "Pick a Time Range"};
	/**
	 * dateStr and timeStr hold the current request codes. serviceIds, employeeIds and servicesStr
	 * are rebuilt on each search and then reused by the book button.
	 */
	String dateStr, timeStr, servicesStr, serviceIds, employeeIds, fromDateStr, toDateStr, fromTimeStr, toTimeStr, clientId, slcID ;
	LinearLayout dateLayout, timeLayout ;
	Button fromDate, toDate, fromTime, toTime, checkAvailablity ;
	List<AvailableApptsObj> availableAppts ;
	/**
	 * One parameter list shared by every request. Each flow clears and refills it before creating
	 * a task, and the task copies it when it is constructed.
	 */
	List<NameValuePair> postValues ;
	ListView listView ;
	ApptAdapter adapter ;
	/**
	 * Taken from "num_services" in the search response. It is the number of consecutive openings
	 * that form one bookable group.
	 */
	int dividerCount ;
	boolean isReSchedule, isRebook ;
	MillObj millObj ;
	TextView chooseDate ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_confirm);
        ctx = this ;
    	Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "Book Online");
        // The client and slc ids are read once from preferences and sent with each request.
        clientId = Globals.loadPreferences(ctx, "client_id");
        slcID = Globals.loadPreferences(ctx, "slc_id");
         
        isReSchedule = getIntent().getBooleanExtra("is_reschedule", false);
        isRebook = getIntent().getBooleanExtra("is_rebook", false) ;
        // Must be present whenever either flag is set, because both modes call its getters without
        // checking for null.
        millObj = (MillObj) getIntent().getSerializableExtra("millObj");
        
         
        showDates =  (Spinner) findViewById(R.id.date);
        showTimes =  (Spinner) findViewById(R.id.time);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        fromDate = (Button) findViewById(R.id.fromDate);
        toDate = (Button) findViewById(R.id.toDate);
        fromTime = (Button) findViewById(R.id.fromTime);
        toTime = (Button) findViewById(R.id.toTime);
        checkAvailablity = (Button) findViewById(R.id.check_availablity);
        availableAppts = new ArrayList<AvailableApptsObj>() ;
        postValues = new ArrayList<NameValuePair>() ;
        listView = (ListView) findViewById(R.id.available_appts_list);
        adapter = new ApptAdapter(ctx) ;
        listView.setAdapter(adapter);
        
        // Rebook hides the search controls and starts a search at once for the old appointment's
        // services and staff. Tapping the header's "Choose Date" text shows the controls again.
        if(isRebook){
        	chooseDate = header.getRightTextView();
			chooseDate.setText("Choose Date");
			showDates.setVisibility(View.GONE);
	        showTimes.setVisibility(View.GONE);
	        checkAvailablity.setVisibility(View.GONE);
	         
	        
	        chooseDate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					showDates.setVisibility(View.VISIBLE);
			        showTimes.setVisibility(View.VISIBLE);
			        checkAvailablity.setVisibility(View.VISIBLE);
			         
					// Clears the shown openings so rows from the automatic search cannot be booked
					// after the user switches to a manual search.
					availableAppts.clear();
		        	adapter.notifyDataSetChanged();
				}
			});
        	
        	postValues.clear();
        	
	 		employeeIds = millObj.getStaff_id();
	 		serviceIds = millObj.getService_id();
	 		servicesStr = millObj.getApptService();
	 		
	 		// "first" and "anytime" are the same codes the spinners give for date index 1 and time
	 		// index 0.
	 		postValues.add(new BasicNameValuePair("Date", "first"));
 	        postValues.add(new BasicNameValuePair("Time", "anytime"));
 	        
 	        postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
 	        postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
 	        postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
 	        postValues.add(new BasicNameValuePair("ClientId", clientId));
 	        
 	       // The task copies postValues in its field initializer, so the list must be complete
 	       // before this call.
 	       new CheckAvailability().execute() ;
        }
        
        checkAvailablity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears the list first, since the book button refills the same list with
				// different fields.
				postValues.clear();
				// In custom mode the range comes from the button text, which setDate writes as
				// "yyyy-MM-dd".
				if(dateStr.equals("custom")){
					fromDateStr = fromDate.getText().toString();
					toDateStr = toDate.getText().toString() ;
				}
				if(timeStr.equals("custom")){
					// The colon is removed so "09:30" is sent as "0930", the same four-digit form
					// that the adapter later splits from cmstarttime.
					fromTimeStr = fromTime.getText().toString().replace(":", "");
					toTimeStr = toTime.getText().toString().replace(":", "");
				}
				// A plain booking resets these to empty so the join loop below builds them from
				// scratch. Rebook refills them from millObj on every click.
				serviceIds = isRebook ? millObj.getService_id() : "" ;
				employeeIds = isRebook ? millObj.getStaff_id() : "" ;
				servicesStr = isRebook ? millObj.getApptService() : "" ;
				// Rescheduling uses the old appointment's services and staff, and also sends its
				// identifiers and the salon id as extra fields.
				if(isReSchedule){
					employeeIds = millObj.getStaff_id();
		 	 		serviceIds = millObj.getService_id();
		 	 		servicesStr = millObj.getApptService();
		 	 		postValues.add(new BasicNameValuePair("past_ClientId", clientId));
		 	 		postValues.add(new BasicNameValuePair("past_ap_id", millObj.getAp_id()));
		 	 		postValues.add(new BasicNameValuePair("past_apd_id", millObj.getApd_id()));
		 	 		postValues.add(new BasicNameValuePair("past_staff_id", millObj.getStaff_id()));
		 	 		postValues.add(new BasicNameValuePair("salon_id", Globals.SALON_ID+""));
		 	 		 
				}else if(selectedApptsList != null && !isRebook){

					// Joins each selected service's id, name and employee id in the same order,
					// separated by commas. For example, ids 5 then 9 give "5,9". Each string
					// starts empty, so the first item gets no leading comma.
					for (int i = 0; i < selectedApptsList.size(); i++) {
						if(serviceIds.length() == 0)
							serviceIds = selectedApptsList.get(i).getServiceId() ;
						else
							serviceIds = serviceIds+","+selectedApptsList.get(i).getServiceId() ;
						
						if(servicesStr.length() == 0)
							servicesStr = selectedApptsList.get(i).getServiceName() ;
						else
							servicesStr = servicesStr+","+selectedApptsList.get(i).getServiceName() ;

						if(employeeIds.length() == 0)
							employeeIds = selectedApptsList.get(i).getEmployeeId() ;
						else
							employeeIds = employeeIds+","+selectedApptsList.get(i).getEmployeeId() ;
					}
				}
				
				postValues.add(new BasicNameValuePair("Date", dateStr));
		        postValues.add(new BasicNameValuePair("Time", timeStr));
		        
		        postValues.add(new BasicNameValuePair("ServiceNames", servicesStr));
		        postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
		        postValues.add(new BasicNameValuePair("EmployeeIds", employeeIds));
		        postValues.add(new BasicNameValuePair("ClientId", clientId));
		        postValues.add(new BasicNameValuePair("slc_id", slcID)); 

		        // The range fields are added only in custom mode, so other modes send just the
		        // Date and Time codes.
		        if(dateStr.equals("custom")){
		        	postValues.add(new BasicNameValuePair("FromDate",fromDateStr));
		            postValues.add(new BasicNameValuePair("ToDate", toDateStr));
		        }
		        if(timeStr.equals("custom")){
		        	postValues.add(new BasicNameValuePair("FromTime",fromTimeStr));
		        	postValues.add(new BasicNameValuePair("ToTime", toTimeStr));
		        }

		        // A button that still reads "From" or "To" counts as not picked. The date check
		        // comes first, so a single click shows at most one toast. Returning here leaves
		        // postValues filled, but the next click clears it again.
		        if(dateStr.equals("custom") && (fromDateStr.equals("From") || toDateStr.equals("To"))){
		        	Toast.makeText(ctx, "Please select From and To for Date", Toast.LENGTH_SHORT).show();
		        	return ;
		        }
		        else if(timeStr.equals("custom") && (fromTimeStr.equals("From") || toTimeStr.equals("To"))){
		        	Toast.makeText(ctx, "Please select From and To for Time", Toast.LENGTH_SHORT).show();
		        	return ;
		        }
		        
				new CheckAvailability().execute() ;
			}
		});
        
        fromTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setTime(fromTime);
			}
		});
        
        toTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setTime(toTime);
			}
		});
        
        fromDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setDate(fromDate);
			}
		});
        
        toDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setDate(toDate);
			}
		});
        
        // The collapsed spinner uses spinner_item and the open list uses bookonline_spinner_item.
        setSpinnerValues(spinnerDateVals, showDates);
        setSpinnerValues(spinnerTimeVals, showTimes);
    
        // Android reports the initial selection to the listener once the spinner is laid out, and
        // that first call is what sets dateStr and timeStr before any click.
        showDates.setSelection(0);
        showDates.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				 // The selected position maps into dates, not into the label shown, so the two
				 // arrays must keep the same order.
				 dateStr = dates[showDates.getSelectedItemPosition()].replace(" ", "").toLowerCase();
		    	 if(dateStr.equals("custom"))
		    		 dateLayout.setVisibility(View.VISIBLE);
		    	 else
		    		 dateLayout.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
        showTimes.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				 // "Pick a Time Range" maps to "custom", which shows the From/To time buttons.
				 timeStr = times[showTimes.getSelectedItemPosition()].replace(" ", "").toLowerCase();
	        	 if(timeStr.equals("custom"))
	        		 timeLayout.setVisibility(View.VISIBLE);
	        	 else
	        		 timeLayout.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
	}
    
    /**
     * Opens a 24-hour picker set to the current time and writes the pick back into the tapped
     * button, zero-padded as "HH:mm". For example, 9:05 becomes "09:05".
     */
    void setTime(final Button timeBtns){
    	Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		
		TimePickerDialog mTimePicker;
		mTimePicker = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
		    @Override
		    public void onTimeSet(TimePicker timePicker, int hour, int min) {
		    	String hourStr = "", minStr = "" ;
		    	if(hour < 10)
		    		hourStr = "0"+hour ;
		    	else
		    		hourStr = hour+"" ;
		    	if(min < 10)
		    		minStr = "0"+min ;
		    	else
		    		minStr = min+"" ;
		    	timeBtns.setText(hourStr+":"+minStr);
    		}
		}, hour, min, true);
		mTimePicker.setTitle("Select Time");
		mTimePicker.show();
    }
    
    /**
     * Opens a date picker set to today and writes "yyyy-MM-dd" into the tapped button. DatePicker
     * months start at 0, so month 0 is written as "01".
     */
    void setDate(final Button dateBtns){
    	Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);
		
		DatePickerDialog datePicker = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int month, int date) {
				String monthStr = "", dateStr = "" ;
				month = month + 1 ;
				if(month < 10)
					monthStr = "0"+month ;
				else
					monthStr = month+"" ;
				
				if(date < 10)
					dateStr = "0"+date ;
				else
					dateStr = date+"" ;
				
				dateBtns.setText(year+"-"+monthStr+"-"+dateStr);
			}
		}, year, month, date) ;
		// The minimum is the current moment, so today stays selectable and earlier days cannot be
		// chosen.
		datePicker.getDatePicker().setMinDate(cal.getTimeInMillis());
		datePicker.setTitle("Select Date");
		datePicker.show();
    }
	
    void setSpinnerValues(String[] vals, Spinner spinner){
    	ArrayAdapter spn = new ArrayAdapter<String>(ctx, R.layout.spinner_item, vals);
    	spn.setDropDownViewResource(R.layout.bookonline_spinner_item);
    	spinner.setAdapter(spn);
    }
    
    /**
     * Parses "HH:mm" and reformats it as "hh:mm a", so "14:30" becomes "02:30 PM" (the AM/PM text
     * follows the default locale). If parsing fails, the input is returned unchanged.
     */
    String convetTo12format(String time){
    	 
			SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
			SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
			Date _24HourDt;
			try {
				_24HourDt = _24HourSDF.parse(time);
				return _12HourSDF.format(_24HourDt);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return time ;
    }
	/**
	 * Creating the task on the UI thread snapshots postValues into params, so later edits to the
	 * shared list do not change a request already in flight.
	 */
	class CheckAvailability extends AsyncTask<Void, String, String>{
		ProgressDialog pd ;
		List<NameValuePair> params = new ArrayList<NameValuePair>(postValues);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
 			pd.setMessage("Loading...");
 			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			return ServerMethod.scanAvaibaleAppts(Globals.URL_SCAN_AVAIL_APPTS, params) ;
		}
		 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("book online scan "+result);
			pd.dismiss();
			// Clears old openings before parsing. If an entry is malformed, parsing stops there,
			// and only the openings before it are kept.
			availableAppts.clear();
			try {
				JSONObject object = new JSONObject(result);
				// The openings array is read as consecutive groups of this size, one row per
				// service, and the adapter uses it to decide where the book buttons go.
				dividerCount = object.getInt("num_services");
				JSONArray array = object.getJSONArray("openings");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObj = array.getJSONObject(i);
					AvailableApptsObj obj = new AvailableApptsObj();
					obj.setCday(jsonObj.getString("cday"));
					obj.setCmfinishtime(jsonObj.getString("cmfinishtime"));
					obj.setCmstarttime(jsonObj.getString("cmstarttime"));
					obj.setDdate(jsonObj.getString("ddate"));
					
					obj.setEmployee(jsonObj.getString("employee"));
					obj.setIappttype(jsonObj.getString("iappttype"));
					obj.setIempid(jsonObj.getString("iempid"));
					obj.setIgenderid(jsonObj.getString("igenderid"));
					
					obj.setIresourceid(jsonObj.getString("iresourceid"));
					obj.setIservid(jsonObj.getString("iservid"));
					obj.setNchoiceno(jsonObj.getString("nchoiceno"));
					obj.setNfinishlen(jsonObj.getString("nfinishlen"));
					
					obj.setNgaplen(jsonObj.getString("ngaplen"));
					// The row price comes from "m_display_price".
					obj.setNprice(jsonObj.getString("m_display_price"));
					obj.setNstartlen(jsonObj.getString("nstartlen"));
					obj.setService(jsonObj.getString("service"));
					
					availableAppts.add(obj);
				}  
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Refreshes even after a parse error so the cleared list is shown, then tells the user
			// when no openings are left.
			adapter.notifyDataSetChanged();
			if(availableAppts.size() == 0)
				Globals.showAlert(ctx, "", "No available appointments found. Please check with another date/time");
		}
		
	}
	
	/**
	 * Reads availableAppts directly. getItem and getItemId both just return the position.
	 */
	class ApptAdapter extends BaseAdapter{
		LayoutInflater li ;
		TextView dateTime, service, price ;
		View line ;
		Button bookBtn ;
		ApptAdapter(Context ctx){
			li = LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return availableAppts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so the view fields on
			// the adapter point only at the row being built.
			View row = li.inflate(R.layout.bookonline_appt_item, null);
			dateTime = (TextView) row.findViewById(R.id.date_time);
			service = (TextView) row.findViewById(R.id.service) ;
			price = (TextView) row.findViewById(R.id.price);
			bookBtn = (Button) row.findViewById(R.id.bookBtn);
			line = row.findViewById(R.id.line);
			
			// Only the last row of each group of services gets the book button
			if(dividerCount > 1 && (position+1)%dividerCount == 0){
				bookBtn.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}else if(dividerCount == 1){
				bookBtn.setVisibility(View.VISIBLE);
			}
			
			
			// cmstarttime is read as four digits "HHmm". For example, "0930" is split into "09:30"
			// and shown as "09:30 AM" under the date, which is reformatted from "yyyy-MM-dd" to
			// "MMM dd, yyyy".
			dateTime.setText(Globals.formatDateStr(availableAppts.get(position).getDdate(), "yyyy-MM-dd", "MMM dd, yyyy")+"\n"+convetTo12format(availableAppts.get(position).getCmstarttime().substring(0, 2)+":"+availableAppts.get(position).getCmstarttime().substring(2, 4)));
			service.setText(availableAppts.get(position).getService()+" with "+availableAppts.get(position).getEmployee());
			// Drops a ".00" ending, so "45.00" is shown as "45".
			price.setText(availableAppts.get(position).getNprice().replace(".00", ""));
			bookBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					postValues.clear();
					String startLens = null, gapLens = null, finishLens = null, apptTypes =  null, startTimes = null
							, finishTimes = null, resourceIds = null, empIds = null, genderIds = null ;

					// Walks the group that ends at the tapped row. For example, with dividerCount
					// 3 and position 5, it takes i = 3, 4 and 5, and each field is joined in row
					// order.
					for (int i = position-(dividerCount-1) ; i < position+1; i++) {
						System.out.println("book confirm pos: "+i);
						// A null startLens marks the first row, which starts every list without a
						// leading comma.
						if(startLens == null){
							startLens = availableAppts.get(i).getNstartlen() ;
							gapLens = availableAppts.get(i).getNgaplen() ;
							finishLens = availableAppts.get(i).getNfinishlen();
							apptTypes = availableAppts.get(i).getIappttype();
							startTimes = availableAppts.get(i).getCmstarttime() ;
							finishTimes = availableAppts.get(i).getCmfinishtime() ;
							resourceIds = availableAppts.get(i).getIresourceid();
							empIds = availableAppts.get(i).getIempid() ;
							genderIds = availableAppts.get(i).getIgenderid() ;
						}else{
							startLens = startLens+","+availableAppts.get(i).getNstartlen() ;
							gapLens = gapLens+","+availableAppts.get(i).getNgaplen() ;
							finishLens = finishLens+","+availableAppts.get(i).getNfinishlen();
							apptTypes = apptTypes+","+availableAppts.get(i).getIappttype();
							startTimes = startTimes+","+availableAppts.get(i).getCmstarttime() ; 
							finishTimes = finishTimes+","+availableAppts.get(i).getCmfinishtime() ;
							resourceIds = resourceIds+","+availableAppts.get(i).getIresourceid();
							empIds = empIds+","+availableAppts.get(i).getIempid() ;
							genderIds = genderIds+","+availableAppts.get(i).getIgenderid() ;
						}					
					} 
					// As in the search request, rescheduling adds the old appointment's
					// identifiers and the salon id.
					if(isReSchedule){
						postValues.add(new BasicNameValuePair("past_ClientId", clientId));
			 	 		postValues.add(new BasicNameValuePair("past_ap_id", millObj.getAp_id()));
			 	 		postValues.add(new BasicNameValuePair("past_apd_id", millObj.getApd_id()));
			 	 		postValues.add(new BasicNameValuePair("past_staff_id", millObj.getStaff_id()));
			 	 		postValues.add(new BasicNameValuePair("salon_id", Globals.SALON_ID+""));
					}
					// ServiceIds and SelectedEmployees come from the last search setup.
					// EmployeeIds and the other lists come from the chosen rows.
					postValues.add(new BasicNameValuePair("ServiceIds", serviceIds));
					postValues.add(new BasicNameValuePair("EmployeeIds", empIds));
					postValues.add(new BasicNameValuePair("StartLength", startLens));
					postValues.add(new BasicNameValuePair("GapLength", gapLens));
					postValues.add(new BasicNameValuePair("FinishLength", finishLens));
					postValues.add(new BasicNameValuePair("AppointmentType", apptTypes));
					postValues.add(new BasicNameValuePair("CheckInTime", startTimes));
					postValues.add(new BasicNameValuePair("CheckOutTime", finishTimes));
					postValues.add(new BasicNameValuePair("ResourceId", resourceIds));
					postValues.add(new BasicNameValuePair("Genderid", genderIds));

					postValues.add(new BasicNameValuePair("SelectedEmployees", employeeIds));
					// The appointment date is taken from the tapped row, which is the last row of
					// its group.
					postValues.add(new BasicNameValuePair("AppointmentDate", availableAppts.get(position).getDdate()));
					postValues.add(new BasicNameValuePair("ClientId", clientId));
					postValues.add(new BasicNameValuePair("slc_id", slcID));
					System.out.println("book confirm: "+postValues.toString());
					
					// Book copies postValues when it is constructed, just as CheckAvailability
					// does.
					new Book().execute() ;
				}
			});
			return row;
		}
		
	}
	
	/**
	 * Sends the booking fields snapshotted from postValues and handles the server's reply.
	 */
	class Book extends AsyncTask<Void, String, String>{
		ProgressDialog pd ;
		List<NameValuePair> params = new ArrayList<NameValuePair>(postValues);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
 			pd.setMessage("Loading...");
 			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			return ServerMethod.bookAppt(Globals.URL_BOOK, params) ;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			System.out.println("book online: "+result);
			try {
				JSONObject object = new JSONObject(result);
				// A status of 1 means success. A reschedule returns the whole response as the
				// "result" extra with RESULT_OK and closes this screen.
				if(object.getInt("status") == 1){
					if(isReSchedule){
						Intent intent = new Intent() ;
						intent.putExtra("result", result) ;
						setResult(RESULT_OK,intent);
						finish() ;
					}else{
						// Otherwise it closes the BookOnline activity through its static ctx, if
						// that is set, before showing the confirmation.
						if(BookOnline.ctx != null)
							((Activity) BookOnline.ctx).finish();
						// The raw text is checked for "AppointmentId" before calling getString,
						// which would throw if the key were missing.
						if(result.contains("AppointmentId"))
							Globals.showAlertAndGoBack(ctx, "", object.getString("message")+" "+object.getString("AppointmentId"), false);
						else
							Globals.showAlertAndGoBack(ctx, "", object.getString("message"), false);
						
					}
				}else
					Globals.showAlert(ctx, "", "Please try again later");
			} catch (JSONException e) {
				e.printStackTrace();
				// Any other status, or a response that is not valid JSON, gets the same generic
				// retry alert.
				Globals.showAlert(ctx, "", "Please try again later");
			}
		}
	}
	
	/**
	 * Asks for a note, then appends a non-empty trimmed note to postValues and starts Book.
	 * postValues must already hold the booking fields at that point. An empty note only shows a
	 * toast, and Cancel just closes the dialog.
	 */
	private void noteAlert(){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle("Book Online");
    	alert.setMessage("Please enter your note!");
    	
    	final EditText input = new EditText(this);
    	alert.setView(input);
    	
    	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String note = input.getText().toString().trim();
				if(note.length() > 0){
					postValues.add(new BasicNameValuePair("notes", note));
					new Book().execute() ;
				}else
					Toast.makeText(ctx, "Please enter your note", Toast.LENGTH_SHORT).show();
			}
		});
    	
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
    	
    	alert.show();
    }
}
