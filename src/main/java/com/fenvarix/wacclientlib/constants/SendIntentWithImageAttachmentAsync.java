/*
 * Downloads an image from a given URL in the background, then opens a share chooser with it
 * attached along with the caller's subject and body text. A wait dialog is created before the
 * download and dismissed afterwards, and the pd field links those two steps.
 */
package com.fenvarix.wacclientlib.constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

class SendIntentWithImageAttachmentAsync extends AsyncTask<String, Void, Bitmap>
   {
	   
	   private Activity activity;
	   private String imageUrl;
	   private String subjectText;
	   private String bodyText;
	   ProgressDialog pd;
       SendIntentWithImageAttachmentAsync(Activity activity, String imageUrl, String subjectText, String bodyText)
       {
    	   this.activity = activity;
    	   this.imageUrl = imageUrl;
    	   this.subjectText = subjectText;
    	   this.bodyText = bodyText;
       }
	   @Override
	    protected void onPreExecute() 
	   {
	       super.onPreExecute();
	       activity.runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					pd = new ProgressDialog(activity);
					pd.setMessage("Please wait..");
					// A failure to show the dialog is only printed, so the download still runs.
					try
					{
						pd.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
	   }
		@Override
		protected Bitmap doInBackground(String... urls) {

			return LibGlobals.getBitmapFromURL(imageUrl);
			
		}
		   @Override
		    protected void onPostExecute(Bitmap result)
		   {
		       super.onPostExecute(result);
					// The dismiss is posted before the null check, so the dialog closes whether or
					// not the image arrived.
					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							pd.dismiss();
						}
					});
		       if(result != null)
		       {
			    	   // The Uri returned by LibGlobals.saveBitmapImage becomes the stream extra,
			    	   // typed image/png.
			    	   Uri uri = LibGlobals.saveBitmapImage(result);
				       Intent share = new Intent(Intent.ACTION_SEND);
				       share.putExtra(Intent.EXTRA_STREAM, uri);
				       share.putExtra(Intent.EXTRA_SUBJECT, this.subjectText);
				       share.putExtra(Intent.EXTRA_TEXT, this.bodyText);
				       share.setType("image/png");
				       activity.startActivity(Intent.createChooser(share, "Send mail..."));
		       }
		   }
}
