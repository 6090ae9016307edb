/*
 * Lists the products of one category, whose URL comes in the "href" extra. GetCategories downloads
 * that URL off the main thread, parses the JSON array into catList maps and refreshes ProdAdapter,
 * which shows each row's name, price and thumbnail. Tapping a row builds a product-detail URL from
 * the second "&"-separated part of href plus the row's product id. It then opens
 * ProductDescription with that URL, the name and the id. An empty or unreadable response ends in
 * an alert through Globals.showAlertAndGoBack.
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

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.imagegallery.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsList extends Activity {

    ListView catListView;
    /**
     * Filled only by GetCategories. Each map stores thumb, product_id, name, description, href,
     * weight and price under shorter keys, though rows use only name, price and image.
     */
    List<HashMap<String,String>> catList=new ArrayList<HashMap<String,String>>();
    ProdAdapter adapter;
    Context ctx;
    String href="";
    ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_list);
        ctx=this;
        Globals.savedActivities.add(ProductsList.this);
        imageLoader=new ImageLoader(ctx);

        Header hd=(Header)findViewById(R.id.header);
        hd.setActivityAndTitle(ProductsList.this, "Products");
        href=getIntent().getStringExtra("href");

        catListView=(ListView)findViewById(R.id.listView1);
        adapter=new ProdAdapter(ctx);
        catListView.setAdapter(adapter);

        catListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the second "&"-separated piece, so href needs at least one "&". For
                // "x&path=20" the piece is "path=20". If href holds "x&amp;path=20", the piece is
                // "amp;path=20", and ProductDescription's "&amp;" replacement restores it to
                // "&path=20".
                String hrefParams[]=href.split("&");
                Intent intent=new Intent(ProductsList.this,ProductDescription.class);
                intent.putExtra("url","http://shop.example/salon/shop/index.php?route=ws/productdetail&"+hrefParams[1]+"&product_id="+catList.get(position).get("id"));
                intent.putExtra("name",catList.get(position).get("name"));
                intent.putExtra("product_id",catList.get(position).get("id"));
                startActivity(intent);
            }
        });
        new GetCategories().execute();
    }
    class ProdAdapter extends BaseAdapter{
        LayoutInflater li;
        TextView item,desc;
        ImageView image;
        public ProdAdapter(Context ctx){
            li=LayoutInflater.from(ctx);
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return catList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so the item, desc and image fields only hold
            // the views of the row drawn last.
            View vw=li.inflate(R.layout.products_itemcell,null);
            item=(TextView)vw.findViewById(R.id.title);
            desc=(TextView)vw.findViewById(R.id.desc);
            image=(ImageView)vw.findViewById(R.id.image);
            item.setText(catList.get(position).get("name"));
            desc.setText(catList.get(position).get("price"));
            // The thumb value is a path relative to the shop's image folder, so it is appended to
            // that base address.
            Picasso.with(ctx).load("http://shop.example/salon/shop/image/"+catList.get(position).get("image")).placeholder(R.drawable.loading_icon).into(image);
            return vw;
        }
    }
    class GetCategories extends AsyncTask<Void,String,String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();
        }
        @Override
        protected String doInBackground(Void... params) {

            // Removes "amp;" so any "&amp;" separators in href become a plain "&" before the
            // request.
            return ServerMethod.getSourceCode(href.replace("amp;",""));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Cleared first so a repeated run does not duplicate rows.
            catList.clear();
            try {
                JSONArray ar=new JSONArray(s);
                JSONObject jo;
                for(int i=0;i<ar.length();i++){
                    jo=ar.getJSONObject(i);
                    HashMap<String,String> hp=new HashMap<String, String>();
                    hp.put("image",jo.getString("thumb"));
                    hp.put("id",jo.getString("product_id"));
                    hp.put("name",jo.getString("name"));
                    hp.put("desc",jo.getString("description"));
                    hp.put("href",jo.getString("href"));
                    hp.put("weight",jo.getString("weight"));
                    hp.put("price",jo.getString("price"));
                    catList.add(hp);
                }
            } catch (JSONException e) {
                // A parse error is only logged. Rows read before it stay, and if none were read,
                // the empty check below shows the alert.
                e.printStackTrace();
            }
            // Fires both for an empty array and for a response that failed before its first item
            // was read.
            if(catList.size()==0)
                Globals.showAlertAndGoBack(ProductsList.this,"","No items found at this time. please check back later");
            adapter.notifyDataSetChanged();
        }
    }
}
