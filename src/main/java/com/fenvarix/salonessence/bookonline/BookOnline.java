/*
 * Lets the user build a list of services to book through four cascading spinners, then hands that
 * list to BookConfirm. Categories load once in onCreate. Picking a category starts GetServices,
 * picking a service shows the Any/Specific employee choice, and picking Specific starts
 * GetProviders for that service. Each spinner list starts with a placeholder at index 0, so
 * spinner position p maps to model index p-1. Add appends a SelectedServices entry and rebuilds
 * the rows through resetLayout, and Next passes the list on through a static field.
 */
package com.fenvarix.salonessence.bookonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookOnline extends Activity {

	/**
	 * These are parallel lists: categoryData holds the placeholder, then one label per entry of
	 * categories, so label 3 belongs to categories.get(2). services/servicesData and
	 * providers/providersData follow the same rule.
	 */
	List<ServiceCategory> categories;
	List<String> categoryData;
	List<Services> services;
	List<String> servicesData;
	List<Providers> providers;
	List<String> providersData;
	List<SelectedServices> selectedAppts;
	/**
	 * Static so the tasks and listeners can reach the current instance; onDestroy clears it only
	 * while it still points at that instance.
	 */
	static Context ctx;
	Spinner showCategories, showServices, showProviders, showEmployees;
	String categoryId, serviceId;
	Button mAddBtn, mNextBtn;
	LinearLayout servicesLayout;
	/**
	 * Index 0 books with employee id "0"; index 1 reveals the providers spinner.
	 */
	String[] employees = {"Any employee", "Specific employee"};
	TextView selectedApptsCounts;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookonline);
		ctx = this;
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, "Book Online");
		categories = new ArrayList<ServiceCategory>();
		categoryData = new ArrayList<String>();
		servicesData = new ArrayList<String>();
		services = new ArrayList<Services>();
		providersData = new ArrayList<String>();
		providers = new ArrayList<Providers>();
		selectedAppts = new ArrayList<SelectedServices>();
		
		showCategories = (Spinner) findViewById(R.id.categories);
		showServices = (Spinner) findViewById(R.id.services);
		showProviders = (Spinner) findViewById(R.id.providers);
		showEmployees = (Spinner) findViewById(R.id.employees);
		mAddBtn = (Button) findViewById(R.id.add);
		mNextBtn = (Button) findViewById(R.id.next);
		selectedApptsCounts = (TextView) findViewById(R.id.selected_appt_text);
		servicesLayout = (LinearLayout) findViewById(R.id.servicesLayout);
		
		new GetCategories().execute();

		
		showCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position check skips the placeholder; choosing it hides the services,
				// employee and provider spinners.
				if(categories.size()>0&& showCategories.getSelectedItemPosition()>0){
					showServices.setVisibility(View.VISIBLE);
					// The spinner shows a disabled "Loading...." item until GetServices replaces
					// the list, because refreshServices disables any list whose first item
					// contains "loading".
					clearAndAdd(servicesData, "Loading....");
					refreshServices(servicesData, showServices);
					// position 0 is the "Select Category" placeholder
					categoryId = categories.get(position-1).getCategoryIid();
					// GetServices reads categoryId when it runs, so position 3 fetches services
					// for categories.get(2).
					new GetServices().execute();
				}
				else{
					showServices.setVisibility(View.GONE);
					showEmployees.setVisibility(View.GONE);
					showProviders.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		
			}
		});
		showServices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(showServices.getSelectedItemPosition()>0){
					showEmployees.setVisibility(View.VISIBLE);
					// Rebuilt on every service pick; the array's first item has no "loading", so
					// this spinner is always enabled.
					refreshEmployees(employees, showEmployees);
				}
				else{
					showEmployees.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		
			}
		});
		showEmployees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 is "Specific employee"; the providers spinner stays disabled on
				// "Loading..." until GetProviders fills it.
				if(position==1){
					showProviders.setVisibility(View.VISIBLE);
					clearAndAdd(providersData, "Loading...");
					refreshServices(providersData, showProviders);
					// If no real service is selected, no request is made and the providers spinner
					// keeps its disabled loading item.
					if(services.size()>0 && showServices.getSelectedItemPosition()>0){
						serviceId = services.get(showServices.getSelectedItemPosition()-1).getService_iid();
						new GetProviders().execute();
					}
				}
				else{
					showProviders.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		
			}
		});
		
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedAppts.size()>0){
					// The same list object is handed over, not a copy, so BookConfirm sees any
					// later additions and deletions made here.
					BookConfirm.selectedApptsList = selectedAppts;
					startActivity(new Intent(BookOnline.this, BookConfirm.class));
				}
				else{
					Globals.showAlert(ctx, "", "Please add atleast 1 appointment to book");
				}
			}
		});
		
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int serviceSelected = showServices.getSelectedItemPosition();
				if(services.size()>0 && serviceSelected!=0){
					String serviceName = services.get(showServices.getSelectedItemPosition()-1).getService_cdescript();
					String serviceId = services.get(showServices.getSelectedItemPosition()-1).getService_iid();
					boolean selected = false;
					// Duplicates are matched by service id alone, so the same service with a
					// different employee is also refused.
					for(int i=0; i<selectedAppts.size(); i++){
						if(serviceId.equals(selectedAppts.get(i).getServiceId())){
							selected = true;
							break;
						}
					}
					if(!selected){
						String employee = employees[0];
						String employeeId = "0";
						// Only a Specific choice with a real provider overrides the default;
						// Specific with the provider placeholder still books "Any employee" with
						// id "0".
						if(showEmployees.getSelectedItemPosition()==1 && showProviders.getSelectedItemPosition()!=0){
							employee = providers.get(showProviders.getSelectedItemPosition()-1).getFirstname() + " " + providers.get(showProviders.getSelectedItemPosition()-1).getLastname(); 
							employeeId = providers.get(showProviders.getSelectedItemPosition()-1).getEmployee_iid();
						}
						SelectedServices ss = new SelectedServices();
						ss.setServiceName(serviceName);
						ss.setServiceId(serviceId);
						ss.setEmployeeId(employeeId);
						ss.setEmployeeName(employee);
						selectedAppts.add(ss);
						selectedApptsCounts.setText("Selected Appointments : "+selectedAppts.size());
						resetLayout();
					}
					else{
						Toast.makeText(ctx, "You have already selected this service, Please add another service.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else{
					// Reached when services is empty or its placeholder is selected; the message
					// depends on whether a category has been chosen.
					if(showCategories.getSelectedItemPosition()==0){
						Toast.makeText(ctx, "Please add category", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(ctx, "Please select sevice", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ctx == this)
			ctx = null;
	}

	/**
	 * Rebuilds one row per selected entry from scratch, so the rows and their tags follow
	 * selectedAppts order. The spinner resets and hiding sit inside the loop, so they run once per
	 * row and are skipped when the list is empty.
	 */
	void resetLayout(){
		servicesLayout.removeAllViews();
		  LayoutInflater inflater = LayoutInflater.from(ctx);
		for(SelectedServices ss: selectedAppts){
		
		  View v = 	inflater.inflate(R.layout.services_layout, null);
		  TextView tv = (TextView)v.findViewById(R.id.name);
		  ImageView iv = (ImageView)v.findViewById(R.id.delete);
		  tv.setText(ss.getServiceName()+" with "+ss.getEmployeeName());
		  // the tag holds the row index used when deleting
		  iv.setTag(servicesLayout.getChildCount());
		  iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes by the tagged index from both the list and the layout, then resetLayout
				// renumbers the rest; deleting row 1 of three leaves rows tagged 0 and 1.
				int pos = (Integer)v.getTag();
				selectedAppts.remove(pos);
				servicesLayout.removeViewAt(pos);
				selectedApptsCounts.setText("Selected Appointments : "+selectedAppts.size());
				resetLayout();
			}
		});
		  servicesLayout.addView(v);

		if (categoryData.size() != 0) {
			showCategories.setSelection(0);
		}
		if (servicesData.size() != 0) {
			showServices.setSelection(0);
		}
		showServices.setVisibility(View.GONE);
		showEmployees.setVisibility(View.GONE);
		showProviders.setVisibility(View.GONE);
		}
		if(selectedAppts.size()>0){
			mAddBtn.setText("Add More");
		}
		else{
			mAddBtn.setText("Add");
		}
	}

	/**
	 * Mutates the given list in place and returns it, replacing all content with the single item.
	 */
	List<String> clearAndAdd(List<String> list, String add) {
		list.clear();
		list.add(add);
		return list;
	}

	/**
	 * Serves categories, services and providers alike. The spinner is enabled only when the list
	 * is non-empty and its first item lacks "loading" in any letter case, so "Loading...."
	 * disables it while "No Services Found" enables it. If building the adapter throws, the error
	 * is printed and the spinner keeps its old adapter.
	 */
	void refreshServices(List<String> list, Spinner spinner) {
		if (list.size() > 0 && !list.get(0).toLowerCase().contains("loading"))
			spinner.setEnabled(true);
		else
			spinner.setEnabled(false);
		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
					R.layout.spinner_item, list);
			adapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
			spinner.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void refreshEmployees(String[] list, Spinner spinner) {
		if (list.length > 0 && !list[0].toLowerCase().contains("loading"))
			spinner.setEnabled(true);
		else
			spinner.setEnabled(false);
		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
					R.layout.spinner_item, list);
			adapter.setDropDownViewResource(R.layout.bookonline_spinner_item);
			spinner.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Fetches providers for serviceId, read on the background thread when the task runs, and
	 * rebuilds the providers spinner from the "serviceproviders" array.
	 */
	class GetProviders extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			return ServerMethod.getProviders(Globals.URL_PROVIDERS,
					serviceId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both lists are cleared first, so a repeated pick replaces entries rather than
			// appending to them.
			providers.clear();
			providersData.clear();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("serviceproviders");
				providersData.add("Select employee");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonArrObj = jsonArray.getJSONObject(i);
					Providers p = new Providers();
					p.setEmployee_iid(jsonArrObj.getString("employee_iid"));
					p.setFirstname(jsonArrObj.getString("firstname"));
					p.setLastname(jsonArrObj.getString("lastname"));
					p.setUrl(jsonArrObj.getString("photo"));
					providersData.add(jsonArrObj.getString("firstname") + " "
							+ jsonArrObj.getString("lastname"));
					providers.add(p);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Empty only when parsing fails before "Select employee" is added, such as on a
			// non-JSON reply; an empty array leaves just that placeholder.
			if (providersData.size() == 0) {
				clearAndAdd(providersData, "No Services Providers Found");
			}
			refreshServices(providersData, showProviders);
		}
	}
	
	class GetServices extends AsyncTask<Void, String, String> {
		@Override
		protected String doInBackground(Void... params) {
			String response = ServerMethod.getServices(Globals.URL_SERVICES,
					categoryId);
			Log.v("appdebug", "response : "+response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			services.clear();
			servicesData.clear();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("services");
				servicesData.add("Select Service");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonArrObj = jsonArray.getJSONObject(i);
					Services s = new Services();
					s.setService_iid(jsonArrObj.getString("service_iid"));
					s.setService_cdescript(jsonArrObj
							.getString("service_cdescript"));
					// The label appends m_from_to_price to the description, while the Services
					// object keeps only the id and the description.
					servicesData.add(jsonArrObj.getString("service_cdescript")
							+ " " + jsonArrObj.getString("m_from_to_price"));
					services.add(s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (servicesData.size() == 0) {
				clearAndAdd(servicesData, "No Services Found");
			}
			refreshServices(servicesData, showServices);
		}
	}
	
	
	class GetCategories extends AsyncTask<Void, String, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setCancelable(false);
			pd.setMessage("Loading...");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return ServerMethod
					.getSourceCode(Globals.URL_CATEGORIES);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so the dialog closes even when the reply is bad.
			pd.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("servicetypes");
				// categoryData and categories are not cleared here, so each run appends to them;
				// onCreate starts this task once.
				categoryData.add("Select Category");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonArrObj = jsonArray.getJSONObject(i);
					ServiceCategory sc = new ServiceCategory();
					sc.setCategoryIid(jsonArrObj.getString("category_iid"));
					sc.setCategoryCclassname(jsonArrObj
							.getString("category_cclassname"));
					categoryData.add(jsonArrObj.getString("category_cclassname"));
					categories.add(sc);
				}
				// Runs only after the whole array parses; on any JSON error the categories spinner
				// gets no adapter, and an alert asks the user to try later.
				BookOnline.this.refreshServices(categoryData, showCategories);
				
			} catch (JSONException e) {
				e.printStackTrace();
				Globals.showAlert(BookOnline.this, "", "Please try again later");
			}
			
		}

	}

}
