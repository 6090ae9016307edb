/*
 * Collects a shopper's shipping details, pre-filling each field from values saved in preferences.
 * When Next is tapped and every required field is non-empty, it saves them back under the same
 * keys and opens CartCheckout. The Next listener copies each field's text into the string fields,
 * then checks them in a fixed order and shows a toast for the first empty one. callStartActivity
 * persists those strings, so it depends on the listener having filled them first. The screen also
 * adds itself to Globals.savedActivities.
 */
package com.fenvarix.salonessence.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

public class GuestDetails extends  Activity {

    Button mNext;
    EditText firstName,lastName,emailAddr,phoneNumber,address,city,country,zip;
    /**
     * countryStr starts as "USA" and is only replaced by a non-empty country field, so a blank
     * country is saved as "USA" or as the value entered on an earlier tap.
     */
    String fnameStr,lnameStr,emailStr,phoneStr,addrStr,cityStr,countryStr = "USA",zipStr,slcId;
    Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_checkout);
        ctx=GuestDetails.this;

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Globals.savedActivities.add(GuestDetails.this);

        Header hd=(Header)findViewById(R.id.header);
        hd.setActivityAndTitle(GuestDetails.this,"Shipping Details");

         firstName=(EditText)findViewById(R.id.fname);
         lastName=(EditText)findViewById(R.id.lname);
         emailAddr=(EditText)findViewById(R.id.email);
         phoneNumber=(EditText)findViewById(R.id.phone);
         address=(EditText)findViewById(R.id.addr);
         city=(EditText)findViewById(R.id.city);
         country=(EditText)findViewById(R.id.country);
         zip=(EditText)findViewById(R.id.zip);

        // Each field is pre-filled from the same preference key that callStartActivity later
        // writes, so details entered at one checkout reappear at the next.
        firstName.setText(Globals.loadPreferences(ctx,"fname"));
        lastName.setText(Globals.loadPreferences(ctx,"lname"));
        emailAddr.setText(Globals.loadPreferences(ctx,"email"));
        phoneNumber.setText(Globals.loadPreferences(ctx,"phone"));
        address.setText(Globals.loadPreferences(ctx,"address"));
        city.setText(Globals.loadPreferences(ctx,"city"));
        country.setText(Globals.loadPreferences(ctx,"country"));

        zip.setText(Globals.loadPreferences(ctx,"zip"));

        mNext= (Button) findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fnameStr=firstName.getText().toString();
                lnameStr=lastName.getText().toString();
                emailStr=emailAddr.getText().toString();
                phoneStr=phoneNumber.getText().toString();
                addrStr=address.getText().toString();
                cityStr=city.getText().toString();
                zipStr=zip.getText().toString();
                // Country is optional here, unlike the other fields; an empty field leaves
                // countryStr as it was.
                if(country.length()>0)
                    countryStr=country.getText().toString();
                slcId  = Globals.loadPreferences(ctx, "slc_id");
                // Checks run in field order and stop at the first empty one, so each tap shows at
                // most one toast. For example, with first name filled but last name empty, the
                // user sees "Please enter last name" and nothing is saved.
                if(fnameStr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter first name",Toast.LENGTH_SHORT).show(); else
                if(lnameStr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter last name",Toast.LENGTH_SHORT).show(); else
                if(emailAddr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter email",Toast.LENGTH_SHORT).show(); else
                if(phoneNumber.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter phone number",Toast.LENGTH_SHORT).show(); else
                if(addrStr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter address",Toast.LENGTH_SHORT).show(); else
                if(cityStr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter city",Toast.LENGTH_SHORT).show(); else
                if(zipStr.length()==0)
                    Toast.makeText(getApplicationContext(),"Please enter zip code",Toast.LENGTH_SHORT).show(); else
                if(slcId.length()>0){
                    callStartActivity();
                }else
                    callStartActivity();


            }
        });
    }

    /**
     * Writes every collected string under the keys onCreate reads back, then opens CartCheckout.
     * It reads the string fields rather than the views, so it must run after the Next listener has
     * copied them.
     */
    void callStartActivity(){
        Globals.savePreferences(ctx,"fname", fnameStr);
        Globals.savePreferences(ctx,"lname", lnameStr);
        Globals.savePreferences(ctx, "email", emailStr);
        Globals.savePreferences(ctx,"phone",phoneStr);
        Globals.savePreferences(ctx,"address", addrStr);
        Globals.savePreferences(ctx,"city",cityStr);
        Globals.savePreferences(ctx,"country",countryStr);
        Globals.savePreferences(ctx,"zip",zipStr);
        startActivity(new Intent(GuestDetails.this,CartCheckout.class));
    }
}
