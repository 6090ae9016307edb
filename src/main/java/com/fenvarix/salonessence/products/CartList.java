/*
 * Shows the global cart list with its total and lets the user remove an item by long-pressing it
 * and confirming. Next turns the cart into {"products":[{"product_id":..,"quantity":..}]} and
 * saves it under "productsobj" for checkout. It then opens guest details when an slc_id is saved,
 * or otherwise the login screen with LOGIN_TYPE set to 4.
 */
package com.fenvarix.salonessence.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.integration.BookLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartList extends Activity {

    CartAdapter adapter;
    String id;

    ListView list;

    Context ctx;
    Button notes, next;

    /**
     * Static so the static refreshTotalView can reach it; it holds the label of the most recently
     * created CartList.
     */
    static TextView totalPrice;
    public static int stateOfCylinderAndBrush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_list);
        ctx = CartList.this;
        Globals.savedActivities.add(this);
        Header myHeader = (Header) findViewById(R.id.header);
        myHeader.setActivityAndTitle(CartList.this, "Cart");
        id = getIntent().getStringExtra("id");

        // For an empty cart it returns before any view is bound, so totalPrice and the adapter
        // stay unset for this instance.
        if (Globals.cartList == null || Globals.cartList.size() == 0) {
            Globals.showAlertAndGoBack(CartList.this, "Empty", "The cart is empty");
            return;
        }
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        totalPrice.setText("$ " + Globals.getTotalPrice());

        notes = (Button) findViewById(R.id.notes);
        next = (Button) findViewById(R.id.next);

        list = (ListView) findViewById(R.id.list);
        adapter = new CartAdapter(CartList.this, Globals.cartList);
        list.setAdapter(adapter);

        list.setOnItemLongClickListener(new OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
                                           long arg3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CartList.this);
                builder.setTitle("Delete from cart");
                builder.setMessage("Are you sure you want to delete this product from the cart?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The item is removed by list position; the list and the total label are
                        // then refreshed so both match the cart.
                        Globals.deleteProductAtIndex(position);
                        adapter.notifyDataSetChanged();
                        refreshTotalView();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        return;

                    }
                });
                builder.show();
                return true;
            }
        });

        notes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Globals.showAlert(CartList.this, "Notes", "Long press on an item to delete the item from the cart.");

            }
        });

        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Checked again because items may have been deleted since the screen opened.
                if (Globals.cartList == null || Globals.cartList.size() == 0) {
                    Globals.showAlertAndGoBack(CartList.this, "Empty", "The cart is empty");
                    return;
                }
                JSONObject obj;
                try {
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < Globals.cartList.size(); i++) {
                        obj = new JSONObject();
                        // Ids are stored as strings and must parse as integers here.
                        obj.put("product_id", Integer.parseInt(Globals.cartList.get(i).getId()));
                        obj.put("quantity", Globals.cartList.get(i).getQuantity());
                        arr.put(obj);
                    }

                    obj = new JSONObject();
                    obj.put("products", arr);

                    Globals.savePreferences(ctx, "productsobj", obj.toString());
                    String slcId = Globals.loadPreferences(ctx, "slc_id");
                    // A non-empty slc_id skips login and goes straight to guest details.
                    if (slcId.length() > 0) {
                        Intent intent = new Intent(CartList.this, GuestDetails.class);

                        startActivity(intent);

                    } else {
                        Globals.LOGIN_TYPE = 4;
                        Intent intent = new Intent(CartList.this, BookLogin.class);

                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Reads the current global total each time, so it stays right after deletions.
     */
    public static void refreshTotalView() {
        totalPrice.setText("$ " + Globals.getTotalPrice());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
