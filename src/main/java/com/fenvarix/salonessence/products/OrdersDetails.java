/*
 * Lists the products of one order from the JSON array string that OrderList passes in the
 * "product_data" extra. onCreate parses it once into productList maps holding name, quantity and
 * total, then attaches CartAdapter. The adapter draws each map with the cart row layout, hiding
 * that layout's button and separate price view. No network request is made.
 */
package com.fenvarix.salonessence.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersDetails extends Activity {

    ListView productListView;
    Context ctx;
    CartAdapter adapter;
    List<HashMap<String,String>> productList;
    String orderData="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        ctx=this;

        Header hd=(Header)findViewById(R.id.header);
        hd.setActivityAndTitle(OrdersDetails.this,"Ordered Products");
        productList=new ArrayList<HashMap<String,String>>();
        // Expects an array such as [{"name":"Shampoo","quantity":"2","total":"19.5"}]; each
        // element becomes one row.
        orderData=getIntent().getStringExtra("product_data");

        try {
            JSONArray ar=new JSONArray(orderData);
            JSONObject jo;
            for(int i=0;i<ar.length();i++){
                jo=ar.getJSONObject(i);
                HashMap<String,String> hp=new HashMap<String, String>();
                hp.put("name",jo.getString("name"));
                hp.put("quantity",jo.getString("quantity"));
                hp.put("amount",jo.getString("total"));
                productList.add(hp);
            }

        } catch (JSONException e) {
            // Rows parsed before the failing element stay in productList and are still shown.
            // Unlike OrderList, the screen stays open behind a plain alert.
            e.printStackTrace();
            Globals.showAlert(ctx, "", "Error occured. Please try again later.");
        }
        productListView=(ListView)findViewById(R.id.listView1);
        // The adapter is attached only after parsing finishes, so the list needs no
        // notifyDataSetChanged call.
        adapter=new CartAdapter(ctx);
        productListView.setAdapter(adapter);
    }
    class CartAdapter extends BaseAdapter {
        LayoutInflater li;
        public CartAdapter(Context ctx){
            li=LayoutInflater.from(ctx);
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vw=li.inflate(R.layout.cart_cell,null);
            TextView title=(TextView)vw.findViewById(R.id.title);
            TextView desc=(TextView)vw.findViewById(R.id.desc);
            TextView price=(TextView)vw.findViewById(R.id.price);
            ImageButton imv=(ImageButton)vw.findViewById(R.id.imageButton1);

            title.setText(productList.get(position).get("name"));
            // The total is reformatted to two decimals, so a total of "19.5" with quantity "2"
            // shows as "Quantity: 2, Price: $19.50".
            desc.setText("Quantity: "+productList.get(position).get("quantity")+", Price: $"+String.format("%.2f", Float.parseFloat(productList.get(position).get("amount"))));
            desc.setTextColor(Color.rgb(0,128,0));
            // INVISIBLE keeps the button's space in the row, while GONE removes the price view
            // entirely because the price already appears in desc.
            imv.setVisibility(View.INVISIBLE);
            price.setVisibility(View.GONE);
            return vw;
        }
    }
}
