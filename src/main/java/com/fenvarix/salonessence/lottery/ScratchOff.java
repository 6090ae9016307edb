/*
 * Fetches the user's scratch-off result and hides it under a grey cover that the user rubs away.
 * GetCard posts the stored slc_id in the background. On success it writes the result into the
 * scratch_result text and adds a Cover on top of it. A false status, or any failure, shows an
 * alert and leaves the screen.
 */
package com.fenvarix.salonessence.lottery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.customviews.CustomProgressDialog;
import com.fenvarix.salonessence.header.Header;

import org.json.JSONObject;

public class ScratchOff extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scratch_off);
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Scratch Off");
		new GetCard().execute(Globals.loadPreferences(this, "slc_id"));
	}

	class GetCard extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(ScratchOff.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... slcId) {
			// Only the first argument is sent; onCreate passes exactly one.
			return ServerMethod.postMembership(Globals.URL_SCRATCH_OFF, slcId[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			try {
				JSONObject card = new JSONObject(result);
				if (card.getBoolean("status")) {
					((TextView) findViewById(R.id.scratch_result)).setText(card.getString("result"));
					((FrameLayout) findViewById(R.id.scratch_card)).addView(new Cover(ScratchOff.this));
				} else {
					Globals.showAlertAndGoBack(ScratchOff.this, "Scratch Off", card.getString("message"));
				}
			} catch (Exception e) {
				// Any failure lands here, including a null reply, bad JSON or a missing key, and
				// shows the generic connection message.
				Globals.showAlertAndGoBack(ScratchOff.this, "Scratch Off", "Cannot connect to the server. Please try again later.");
			}
		}
	}

	// A grey cover; a finger drawn over it clears the cover beneath.
	static class Cover extends View {
		private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Bitmap cover;
		private Canvas coverCanvas;

		Cover(Context context) {
			super(context);
			eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
			// A new size discards the old cover along with any scratching on it. ARGB_8888 keeps
			// an alpha channel, so cleared pixels become transparent and the text below shows
			// through.
			cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			coverCanvas = new Canvas(cover);
			coverCanvas.drawColor(Color.GRAY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (cover != null)
				canvas.drawBitmap(cover, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (coverCanvas != null) {
				// Each touch event clears a circle of radius 40 px around the finger; events that
				// arrive before the first layout are ignored.
				coverCanvas.drawCircle(event.getX(), event.getY(), 40, eraser);
				invalidate();
			}
			// Returning true claims the gesture, so move events keep arriving after the first
			// touch.
			return true;
		}
	}
}
