/*
 * Displays one staff member's profile from a Staff2Obj passed in the starting intent: name, title,
 * hours, HTML description, services, four product slots and a profile photo. The object is kept in
 * a static field, which the click handlers and showProduct read later. The request button's label
 * and action come from the salon's enabled booking types combined with the member's
 * requestApptType, and the button is hidden when nothing matches. The comma-separated gallery URLs
 * are loaded into GalleryUrlActivity's static lists before the portfolio button can open that
 * screen. Contact and call permissions are listed for the base activity.
 */
package com.fenvarix.salonessence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.bookonline.BookOnline;
import com.fenvarix.salonessence.cache.CircleImageView;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.constants.Keys;
import com.fenvarix.salonessence.gallery.GalleryUrlActivity;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.integration.BookLogin;
import com.fenvarix.salonessence.integration.CustomLogin;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class Staff2 extends DynamicPermissionsActivity implements View.OnClickListener{
	
	Context ctx;
	TextView staff_name,staff_title,staff_desc,hours,shours,prod1,prod2,prod3,prod4;
	EditText staffServices;
	Button portPolio,RequestAppt,call;
	ImageView prod1_image,prod2_image,prod3_image,prod4_image,profile_pic;
	/**
	 * Static, so it holds the most recently opened profile across instances; onCreate overwrites
	 * it each time and the listeners read it when clicked.
	 */
	public static Staff2Obj staff2Obj;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmyprofile);
		ctx =this;
		
		// The screen needs this extra, since the header title and later lines call methods on it
		// directly.
		staff2Obj = (Staff2Obj) getIntent().getSerializableExtra("staff2Obj");
		
		((Header)findViewById(R.id.header)).setActivityAndTitle(this,staff2Obj.getName());
		
		staff_name =(TextView)findViewById(R.id.staff_name);
		staff_title = (TextView)findViewById(R.id.staff_title);
		hours = (TextView)findViewById(R.id.days);		
		shours = (TextView)findViewById(R.id.shours);
		staff_desc = (TextView)findViewById(R.id.staff_desc);
		prod1 = (TextView)findViewById(R.id.prod_text1);
		prod2 = (TextView)findViewById(R.id.prod_text2);
		prod3 = (TextView)findViewById(R.id.prod_text3);
		prod4 = (TextView)findViewById(R.id.prod_text4);
		staffServices = (EditText) findViewById(R.id.staff_services);
		
		prod1_image = (ImageView)findViewById(R.id.prod_image1);
		prod2_image = (ImageView)findViewById(R.id.prod_image2);
		prod3_image = (ImageView)findViewById(R.id.prod_image3);
		prod4_image = (ImageView)findViewById(R.id.prod_image4);
		
		profile_pic = (CircleImageView)findViewById(R.id.profile_pic);
		
		portPolio =(Button)findViewById(R.id.portfolio);
		RequestAppt =(Button)findViewById(R.id.request_appt);
		call = (Button)findViewById(R.id.call);
		
		Globals.log(this, "Globals.getBookingTypes(this) : "+Globals.getBookingTypes(this));
		
		// A value of "No", in any letter case, hides the button before requestApptType is looked
		// at.
		if(staff2Obj.show_staff_request_appt.equalsIgnoreCase("No")){
			RequestAppt.setVisibility(View.GONE);
		}else {
			RequestAppt.setVisibility(View.VISIBLE);
			
			// requestApptType: "1" book online, "2" request a new appt, "3" both
			if(Globals.getBookingTypes(this).contains(Keys.BOOK_ONLINE) && Globals.getBookingTypes(this).contains(Keys.REQUEST_A_NEW_APPT) && staff2Obj.requestApptType.equals("3")){
				RequestAppt.setText("Request Service");
				RequestAppt.setOnClickListener(view -> Globals.appts(Staff2List.staffactivity, Staff2.this, ctx, false, "staff@" + staff2Obj.getName(), "", ""));
			}else if(Globals.getBookingTypes(this).contains(Keys.BOOK_ONLINE) && (staff2Obj.requestApptType.equals("1") || staff2Obj.requestApptType.equals("3"))){
				RequestAppt.setText("Book Online");
				RequestAppt.setOnClickListener(view -> new Globals.GetBookOnlineTerms(ctx).execute());
			}else if(Globals.getBookingTypes(this).contains(Keys.REQUEST_A_NEW_APPT) && (staff2Obj.requestApptType.equals("2") || staff2Obj.requestApptType.equals("3"))){
				RequestAppt.setText("Request a new Appt");
				RequestAppt.setOnClickListener(view -> {
					Intent intent = new Intent(ctx, Reservation.class);
					intent.putExtra("stylist_name", staff2Obj.getName());
					startActivity(intent);
				});
			}else{
				RequestAppt.setVisibility(View.GONE);
			}
		}

		staff_name.setText(staff2Obj.getName());
		staff_title.setText(staff2Obj.getDesignation());
		
		// Blank hours fall back to the salon-wide hours and change the heading to match.
		if(staff2Obj == null || TextUtils.isEmpty(staff2Obj.getHours())){
			shours.setText("Salon Hours");
			hours.setText(Globals.getSalonHours(Staff2.this));
		}else{
			shours.setText("My Hours");
			hours.setText(staff2Obj.getHours());
		}
		
		// The description is parsed as HTML, so its tags become styled text rather than showing
		// literally.
		staff_desc.setText(Html.fromHtml(staff2Obj.getDescription()));
		
		
		
		staffServices.setText(staff2Obj.getStaff_services());
		
		prod1.setText(staff2Obj.getProduct1_name());
		prod2.setText(staff2Obj.getProduct2_name());
		prod3.setText(staff2Obj.getProduct3_name());
		prod4.setText(staff2Obj.getProduct4_name());
		
		// Each image loads only for a non-blank URL; otherwise the ImageView keeps its layout
		// content. The photo is cropped to fill 500x500, and products are scaled to fit 200x200.
		if(staff2Obj.getImage().trim().length() > 0){
			Picasso.with(ctx).load(staff2Obj.getImage()).placeholder(R.drawable.loading_icon).resize(500, 500).centerCrop().into(profile_pic);
		}
		if(staff2Obj.getProduct1().trim().length() > 0){
			Picasso.with(ctx).load(staff2Obj.getProduct1()).placeholder(R.drawable.loading_icon).resize(200, 200).centerInside().into(prod1_image);
		}
		if(staff2Obj.getProduct2().trim().length() > 0){
			Picasso.with(ctx).load(staff2Obj.getProduct2()).placeholder(R.drawable.loading_icon).resize(200, 200).centerInside().into(prod2_image);
		}
		if(staff2Obj.getProduct3().trim().length() > 0){
			Picasso.with(ctx).load(staff2Obj.getProduct3()).placeholder(R.drawable.loading_icon).resize(200, 200).centerInside().into(prod3_image);
		}
		if(staff2Obj.getProduct4().trim().length() > 0){
			Picasso.with(ctx).load(staff2Obj.getProduct4()).placeholder(R.drawable.loading_icon).resize(200, 200).centerInside().into(prod4_image);
		}
		
		
		String s = staff2Obj.getGallery_url();
		// The empty check is needed because "".split(",") returns one empty element, which would
		// make the portfolio look non-empty. Example: "a.jpg,b.jpg" gives two items, and so does
		// "a.jpg,b.jpg," because split drops trailing empty strings.
		String[] url_arr = s.length() == 0 ? new String[0] : s.split(",");
		
		// All three lists are replaced on every onCreate and kept the same length, with a blank
		// name and description for each URL.
		GalleryUrlActivity.items= new ArrayList<>();
		GalleryUrlActivity.itemNames= new ArrayList<>();
		GalleryUrlActivity.itemdesc= new ArrayList<>();
		for(int i=0; i<url_arr.length; i++){
			
			GalleryUrlActivity.items.add(url_arr[i]);
			GalleryUrlActivity.itemNames.add("");
			GalleryUrlActivity.itemdesc.add("");
		}
		
		
		portPolio.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Checks the list filled in onCreate; a size of zero means the profile had no
				// gallery URLs.
				if (GalleryUrlActivity.items.size() != 0) {
					Intent intent = new Intent(Staff2.this, GalleryUrlActivity.class);
					startActivity(intent);
				} else {
					Globals.showAlert(Staff2.this, "My Works", "No Gallery found.");
				}
			}
		});
		
		call.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				new Call().call(ctx);
			}
		});
		
	}

	/**
	 * Both permissions go into the set the base activity works from; LinkedHashSet keeps insertion
	 * order and ignores duplicates.
	 */
	@Override
	protected void addRequiredPermissions(LinkedHashSet<String> permissionsList) {
		permissionsList.add(android.Manifest.permission.READ_CONTACTS);
		permissionsList.add(android.Manifest.permission.CALL_PHONE);
	}




	/**
	 * Sets LOGIN_TYPE to 3 first. A non-blank stored "slc_id" goes straight to BookOnline;
	 * otherwise LOGIN_SCREEN_TYPE 1 picks BookLogin and any other value picks CustomLogin.
	 */
	public void bookOnline() {
		Globals.LOGIN_TYPE=3;
		if(Globals.loadPreferences(ctx, "slc_id").trim().length() > 0){
			startActivity(new Intent(ctx,BookOnline.class));
		}else {
			if(Globals.LOGIN_SCREEN_TYPE==1){
				startActivity(new Intent(ctx,BookLogin.class));
			}else{
				startActivity(new Intent(ctx,CustomLogin.class));
				
			}
			
		}				
	}
	
	
	/**
	 * Does nothing when no "appt_url" is stored.
	 */
	public void requestAppt() {		
		String appt_url =Globals.loadPreferences(ctx, "appt_url");
		if(appt_url.length() != 0){
			Globals.loadUrlInWebView(ctx, "Book Online", appt_url);
		}
	}
	
	/**
	 * Offers both booking paths in a list dialog. Index 0 opens the stored appt_url in a web view
	 * if present and falls back to bookOnline if not; index 1 opens Reservation with the stylist's
	 * name.
	 */
	void multiOnlineAppt(){
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
           builder.setTitle("Please choose one");
           String[] AlertDialogItems = new String[] {
                   "Book Online",
                   "Request a new Appt"
                   };
           builder.setItems(AlertDialogItems, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   switch(which){
                   case 0:
                       
                       String appt_url = Globals.loadPreferences(ctx, "appt_url");
						if (appt_url.length() > 0) {
							SpaHome.loadUrlInWebView(ctx, "BookOnline",appt_url);
						} else {
							bookOnline();	
						}
                       break;
                   case 1:
                	   Intent intent = new Intent(ctx, Reservation.class);
		        		intent.putExtra("stylist_name", staff2Obj.getName());
		        		startActivity(intent);
		        		
                       break;
                   }
               }
           });

           AlertDialog alert = builder.create();
           alert.show();
	}
	
	/**
	 * Maps each product image id to its slot string "1" to "4" for showProduct; any other id is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.prod_image1:
			showProduct(staff2Obj.getProduct1(),staff2Obj.getProduct1_name(),"1");
			break;
		case R.id.prod_image2:
			showProduct(staff2Obj.getProduct2(),staff2Obj.getProduct2_name(),"2");
			break;
		case R.id.prod_image3:
			showProduct(staff2Obj.getProduct3(),staff2Obj.getProduct3_name(),"3");
			break;
		case R.id.prod_image4:
			showProduct(staff2Obj.getProduct4(),staff2Obj.getProduct4_name(),"4");
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * An empty image URL means the slot has no product, so nothing opens. Example: slot 2 with a
	 * URL starts StaffProduct with prod_id "2" and this member's staff id.
	 */
	void showProduct(String prodImage, String prodName,String prod_id){
		if(prodImage.length() == 0){
			return;
		}
		 Intent intent = new Intent(this, StaffProduct.class);
		 intent.putExtra("image", prodImage);
		 intent.putExtra("prod_name", prodName);
		 intent.putExtra("prod_id", prod_id.trim());
		 intent.putExtra("staff_id", staff2Obj.getStaff_id());
		 startActivity(intent);
		
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * becomes false; success means true.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Same check as appInstalledOrNot.
	 */
	private boolean appInstalledOrNot1(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Tries to launch two apps by fixed package names, each in its own try. A null launch intent
	 * is turned into NameNotFoundException so both cases share one catch, and a failure with the
	 * first app does not stop the attempt on the second.
	 */
	private void openApp() {
		PackageManager manager = this.getPackageManager();
		try {
			Intent intent = manager
					.getLaunchIntentForPackage("com.instagram.android");
			if (intent == null) {
				Log.d("MainActivity", "intent==null");
				throw new PackageManager.NameNotFoundException();
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			Intent intentFacebook = manager
					.getLaunchIntentForPackage("com.facebook.android");
			if (intentFacebook == null) {
				Log.d("MainActivity", "intent==null");
				throw new PackageManager.NameNotFoundException();
			}
			intentFacebook.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intentFacebook);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always returns false, so it never reports the event as handled.
	 */
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		buffer.toString();

		return false;

	}
}
