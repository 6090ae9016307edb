/*
 * Shows the order history for the stored slc_id. On create it starts GetOrders, which fetches the
 * orders on a background thread, parses each result entry into a map of order id, status and raw
 * product JSON, and refreshes the list. OrderAdapter draws each map from the shared orderList as a
 * row. Tapping a row passes that row's product JSON string to OrdersDetails. A parse error or an
 * empty result shows an alert through Globals.showAlertAndGoBack.
 */
package com.fenvarix.salonessence.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends Activity {

    ListView orderListiew;
    /**
     * Each map holds order_id, order_status and product_data; the last is an unparsed JSON array
     * string handed on to the details screen.
     */
    List<HashMap<String, String>> orderList;
    OrderAdapter adapter;
    Context ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_orderlist);
        ctx=this;
        Header hd=(Header)findViewById(R.id.header);
        hd.setActivityAndTitle(OrderList.this, "Order History");

        orderListiew=(ListView)findViewById(R.id.listView1);
        orderList=new ArrayList<HashMap<String,String>>();
        adapter=new OrderAdapter(ctx);
        orderListiew.setAdapter(adapter);

        orderListiew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(OrderList.this,OrdersDetails.class);
                // Only the product JSON string is passed on; OrdersDetails parses it itself, so no
                // second request is made.
                intent.putExtra("product_data",orderList.get(position).get("product_data"));
                startActivity(intent);
            }
        });
        // Started last so the adapter and click listener exist before results arrive.
        new GetOrders().execute();
    }
    class GetOrders extends AsyncTask<Void,String,String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(ctx);
            pd.show();
        }
        @Override
        protected String doInBackground(Void... params) {

            // Sends the salon id as a string together with the stored slc_id; the raw response
            // text is parsed later in onPostExecute on the UI thread.
            return ServerMethod.getOrdersList(Globals.URL_PROD_ORDERS,Globals.SALON_ID+"",Globals.loadPreferences(ctx, "slc_id"));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Cleared before parsing so a repeated run does not append duplicate rows.
            orderList.clear();
            try {
                // Expects {"result":[{"order":{...},"order_product":[...]}, ...]}; a missing key
                // throws JSONException and takes the error path below.
                JSONObject jn=new JSONObject(s);
                JSONArray ar=jn.getJSONArray("result");
                JSONObject jo,order;
                JSONArray orderProducts;
                for(int i=0;i<ar.length();i++){
                    jo=ar.getJSONObject(i);
                    order=jo.getJSONObject("order");
                    orderProducts=jo.getJSONArray("order_product");

                    HashMap<String, String > hp=new HashMap<String, String>();
                    hp.put("order_id",order.getString("order_id"));
                    hp.put("order_status",order.getString("order_status"));
                    hp.put("product_data",orderProducts.toString());

                    orderList.add(hp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On failure any rows already parsed are dropped and the list is redrawn empty
                // before the alert, so a half-read response is never shown.
                orderList.clear();
                adapter.notifyDataSetChanged();
                Globals.showAlertAndGoBack(ctx, "", "Error occured. Please try again later.");
                return;
            }
            adapter.notifyDataSetChanged();
            // A well-formed but empty response such as {"result":[]} reaches here with no rows and
            // ends in this alert.
            if(orderList.size()==0){
                Globals.showAlertAndGoBack(ctx, "", "No orders found");
            }


        }

    }
    class OrderAdapter extends BaseAdapter{
        LayoutInflater li;
        TextView orderid,orderstatus;
        ImageView imageView;
        public OrderAdapter(Context ctx){
            li=LayoutInflater.from(ctx);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call from the shared item cell layout, and its
            // image is hidden because orders carry no picture.
            View vw=li.inflate(R.layout.products_itemcell, null);
            orderid=(TextView)vw.findViewById(R.id.title);
            orderstatus=(TextView)vw.findViewById(R.id.desc);
            imageView=(ImageView)vw.findViewById(R.id.image);

            orderid.setText("Order #"+orderList.get(position).get("order_id"));
            orderstatus.setText("Status : "+orderList.get(position).get("order_status"));
            imageView.setVisibility(View.GONE);

            return vw;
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
        public int getCount() {
            return orderList.size();
        }
    }
}
