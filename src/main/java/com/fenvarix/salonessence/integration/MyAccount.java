/*
 * Runs the account menu: onCreate loads local account data from LastReceiptDB into the static
 * LastReceipt.details list. Clicks on receipt, loyalty points and gift-card balance read the first
 * entry of that list. The prescriptions button starts getPrescriptions, which fills
 * Prescriptions.presc_list from the server and opens the Prescriptions screen when it succeeds.
 */
package com.fenvarix.salonessence.integration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends Activity implements View.OnClickListener {
  Context ct;
  LastReceiptDB lrd;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.my_account);
   ct = this;
   Header header = (Header)findViewById(R.id.header);
   header.setActivityAndTitle(this, "MY ACCOUNT");
   
   lrd = new LastReceiptDB(ct);
   // Shared static list, read by onClick below and by the LastReceipt screen it opens.
   LastReceipt.details = lrd.getMyAccountData();
  }
  @Override
  public void onClick(View arg0) {
   switch(arg0.getId()){
   case R.id.mylast_receipt:
    
   try{
    // The receipt opens only when the stored tender parses to a value above zero; text that is not
    // a number shows the "not available at this time" alert.
    double tender = Double.parseDouble(LastReceipt.details.get(0).getTender());
    if(tender>0){
     Intent intent = new Intent(MyAccount.this,LastReceipt.class);
       startActivity(intent);
    }else{
      Globals.showAlert(ct, Globals.SALON_NAME, "Your last receipt not available");
    }
   }catch(NumberFormatException e){
       e.printStackTrace();
       Globals.showAlert(ct, Globals.SALON_NAME, "Your last receipt is not available at this time");
      }
    break;
   case R.id.loyalty_pts:
   String pts = LastReceipt.details.get(0).getLoyaltyPts();
   // A null value, the literal text "null" or a blank string is shown as 0.
   pts = pts==null || pts.equals("null") || pts.trim().equals("")?"0":pts;
    Globals.showAlert(ct, Globals.SALON_NAME, "Your Loyalty Points : "+pts);
    break;
   case R.id.gc_bal:
    String bal = LastReceipt.details.get(0).getGcbal();
    bal = bal==null || bal.equals("null") || bal.trim().equals("")?"0":bal;
    Globals.showAlert(ct, Globals.SALON_NAME, "Your Gift Card Balance : "+bal);
    break;
   case R.id.prescriptions:
    new getPrescriptions().execute();
    break;
   }
  }
  /**
   * Returns a result code for onPostExecute: 0 when the list was loaded, 1 for an empty
   * prescriptions array, 2 for a JSON error, and 3 when the server reports status false.
   */
  class getPrescriptions extends AsyncTask<Void, Integer, Integer>{
   ProgressDialog progress;
      @Override
      protected void onPreExecute() {
       super.onPreExecute();
       progress = new ProgressDialog(MyAccount.this);
       progress.setMessage("Loading..");
       progress.show();
      }
   
   @Override
   protected Integer doInBackground(Void... params) {
    JSONObject json;
    // The request URL is the prescriptions endpoint with ConfirmAppts.clientId appended.
    String src = ServerMethod.getSourceCode(Globals.INTEGRATION_CLIENT_PRESCRIPTIONS+ConfirmAppts.clientId);
    try {
     json = new JSONObject(src);
  
     boolean status = json.getBoolean("status");
     
     if(status){
       JSONArray prescriptions = json.getJSONArray("prescriptions");
        if (prescriptions.length()==0) return 1; //no prescriptions
       else{
        // The list is cleared only once a non-empty array arrives, so an empty or failed reply
        // leaves earlier entries in place.
        Prescriptions.presc_list.clear();
        for (int i=0;i<prescriptions.length();i++){
         JSONObject obj = prescriptions.getJSONObject(i);
         PrescObj pres = new PrescObj();
         // Each key must be present; a missing one throws JSONException, which returns 2 and
         // leaves the list partly filled.
         pres.setId(obj.getString("id"));
         pres.setStaff_id(obj.getString("staff_id"));   
         pres.setGuest(obj.getString("guest"));
         pres.setStylist(obj.getString("stylist"));
         pres.setNote(obj.getString("note"));
         pres.setStatus(obj.getString("status"));
         pres.setRead(obj.getString("read"));
         pres.setSlc_id(obj.getString("slc_id"));
         pres.setCreated(obj.getString("created"));
         Prescriptions.presc_list.add(pres);
        }
       }
      }else{
        return 3;
      }

    } catch (JSONException e) {
     e.printStackTrace();
     return 2;
    }
    
    return 0;
   }
   
      @Override
      protected void onPostExecute(Integer result) {
       super.onPostExecute(result);
       progress.cancel();
       if(result==1){
        Globals.showAlert(ct, Globals.SALON_NAME, "No prescriptions available");
       }else if(result==2){
         Globals.showAlert(ct, Globals.SALON_NAME, "Error occured. Please try again later");
       }else if(result==3){
        Globals.showAlert(ct, Globals.SALON_NAME, "No Prescriptions found");
       }
       else{
        Intent intent = new Intent(MyAccount.this,Prescriptions.class);
       startActivity(intent); 
       }
      }
  }
}
