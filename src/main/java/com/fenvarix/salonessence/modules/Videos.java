/*
 * Lists "HOW TO" videos. onCreate attaches an adapter over an empty list, then starts GetVideos.
 * That task shows a progress dialog, fetches URL_VIDEOS off the UI thread, parses the JSON array
 * into VideosObj items on the UI thread and tells the adapter to redraw. Each row shows a
 * Picasso-loaded thumbnail and a title. Tapping a row opens VideoViewActivity with that video's
 * title and URL. The adapter and the task share videosList.
 */
package com.fenvarix.salonessence.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends Activity {

    Context ctx;
    ListView listView;
    VideosAdapter videosAdapter;

    /**
     * Starts empty, so the list shows zero rows until the task fills it.
     */
    List<VideosObj> videosList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos);

        ctx = this;

        Header header = (Header) findViewById(R.id.header);
        header.setActivityAndTitle(this, "HOW TO");

        listView = (ListView) findViewById(R.id.video_list);

        // Created before setAdapter, because getCount reads its size as soon as the adapter is
        // attached.
        videosList = new ArrayList<>();
        videosAdapter = new VideosAdapter();
        listView.setAdapter(videosAdapter);

        new GetVideos().execute();

    }

    class VideosAdapter extends BaseAdapter {

        /**
         * Built when the adapter is constructed, so ctx must already be set, as it is in onCreate
         * before the adapter is created.
         */
        LayoutInflater li = LayoutInflater.from(ctx);

        /**
         * Reused by every getView call and overwritten with the current row's views each time.
         */
        TextView videoTitle;
        ImageView videoThumb;

        @Override
        public int getCount() {
            return videosList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the VideosObj, so item data must be read from
            // videosList by index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so no listener or image carries over from a
            // recycled view.
            convertView = li.inflate(R.layout.video_row_item, null);

            videoTitle = (TextView) convertView.findViewById(R.id.video_title);
            videoThumb = (ImageView) convertView.findViewById(R.id.video_thumb);

            Picasso.with(ctx)
                    .load(videosList.get(position).getVideo_thumb_image())
                    .placeholder(R.drawable.icon)
                    .into(videoThumb);
            videoTitle.setText(videosList.get(position).getVideo_title());

            // The final position is captured, and the list is read at click time to get that row's
            // title and URL.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Videos.this, VideoViewActivity.class);
                    intent.putExtra("title", videosList.get(position).getVideo_title());
                    intent.putExtra("url", videosList.get(position).getVideo_url());
                    startActivity(intent);

                }
            });

            return convertView;
        }
    }

    class GetVideos extends AsyncTask<Void, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ctx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread and returns the raw response body for parsing in
            // onPostExecute.
            return ServerMethod.getSourceCode(Globals.URL_VIDEOS);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Clearing first makes a reload replace the list instead of appending. The dialog is
            // closed whether parsing succeeds or fails.
            videosList.clear();
            pd.dismiss();
            try {
                // A top-level array is expected, and each element needs "video_title",
                // "video_thumb_image" and "video". A missing key throws mid-loop, leaving the
                // items parsed so far and showing the alert.
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    VideosObj obj = new VideosObj();
                    obj.setVideo_title(jsonObject.getString("video_title"));
                    obj.setVideo_thumb_image(jsonObject.getString("video_thumb_image"));
                    obj.setVideo_url(jsonObject.getString("video"));
                    videosList.add(obj);
                }
            }catch (JSONException jsone){
                jsone.printStackTrace();
                Globals.showAlert(ctx, "", "Error occured. Please try again later.");
            }

            // Runs after success or failure, so the list redraws with whatever was parsed.
            videosAdapter.notifyDataSetChanged();


        }
    }

}
