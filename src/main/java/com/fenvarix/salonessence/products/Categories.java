/*
 * Loads store categories from the server into catList as name and id maps, and the list shows
 * their names. Tapping a row opens ProductsList with a fetch address built from that row's
 * category_id. If the load gives no categories, including after a parse failure, an alert is shown
 * through Globals.showAlertAndGoBack.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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

public class Categories extends Activity {
    ProdAdapter adapter;
    Context ctx;
    ListView catListView;
    /**
     * Filled by GetCategories and read by the adapter and the click handler; both run on the main
     * thread.
     */
    List<HashMap<String, String>> catList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_categories);
        ctx = Categories.this;
        Globals.savedActivities.add(this);

        Header myHeader = (Header) findViewById(R.id.header);
        myHeader.setActivityAndTitle(Categories.this, "Categories");

        catListView = (ListView) findViewById(R.id.listView1);

        adapter = new ProdAdapter(ctx);
        catListView.setAdapter(adapter);

        catListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(Categories.this, ProductsList.class);
                // The position indexes catList directly because adapter rows follow list order,
                // and the category id is appended as the path parameter.
                i.putExtra("href", "http://dev2.store.example/shop/index.php?route=ws/fetchproducts&path="
                        + catList.get(position).get("category_id"));
                startActivity(i);
            }
        });

        new GetCategories().execute();
    }

    class GetCategories extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return ServerMethod.getSourceCode(Globals.STORE_CATEGORIES);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Cleared before parsing so that a reload does not duplicate rows; entries added
            // before a parse error are kept.
            catList.clear();
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray arr = obj.getJSONArray("category");
                JSONObject subObj;
                HashMap<String, String> map;
                for (int i = 0; i < arr.length(); i++) {
                    subObj = arr.getJSONObject(i);
                    map = new HashMap<String, String>();
                    map.put("category_name", subObj.getString("name"));
                    map.put("category_id", subObj.getString("category_id"));
                    catList.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (catList.size() == 0) {
                Globals.showAlertAndGoBack(ctx, "", "No items found at this time. please check back later");
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rows come straight from catList. getItem returns the position rather than the map, and
     * getView inflates a new row on every call instead of reusing convert.
     */
    class ProdAdapter extends BaseAdapter {

        LayoutInflater li;
        TextView item;

        public ProdAdapter(Context c) {
            li = LayoutInflater.from(c);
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
        public View getView(int position, View convert, ViewGroup parent) {
            convert = li.inflate(R.layout.special_listitem, null);
            item = (TextView) convert.findViewById(R.id.sp_title);
            item.setText(catList.get(position).get("category_name"));
            return convert;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}
