/*
 * Downloads the image of one staff record off the main thread, shows a wait dialog meanwhile, and
 * then offers that image, with a text naming the staff member and their link, to a share chooser.
 * The dialog is created in onPreExecute and closed in onPostExecute, so those two steps share the
 * pd field. The image address is read from the staff object rather than from the strings passed to
 * execute.
 */
package com.fenvarix.wacclientlib.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.pojos.Staff2Obj;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
{
	
	private Activity activity;
	private Staff2Obj staff2Obj;
	ProgressDialog pd;
	public DownloadImageTask(Activity activity, Staff2Obj staff2Obj)
	{
		this.activity = activity;
		this.staff2Obj = staff2Obj;
	}
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		LibGlobals.log(this, "onPreExecute()." );
		activity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				pd = new ProgressDialog(activity);
				pd.setMessage("Please wait..");
				LibGlobals.log(this, "onPreExecute() before pd.show()." );
				pd.show();
			}
		});
	}
	@Override
	protected Bitmap doInBackground(String... urls)
	{

		return LibGlobals.getBitmapFromURL(staff2Obj.getImage());
		
	}
	   @Override
	    protected void onPostExecute(Bitmap result)
	   {
	       super.onPostExecute(result);
	       LibGlobals.log(this, "????? - result : " + result);
	       // pd is checked because the dialog is assigned inside the runnable posted from
	       // onPreExecute.
	       if(pd != null)
	    	   pd.dismiss();
	       // A null bitmap means the download gave nothing; the dialog then just closes and no
	       // share is started.
	       if(result != null)
	       {
	    	   // The Uri returned by LibGlobals.saveBitmapImage is attached as the stream extra,
	    	   // and the type is set to image/png so the chooser offers apps that take images.
	    	   Uri uri = LibGlobals.saveBitmapImage(result);
		       Intent share = new Intent(Intent.ACTION_SEND);
		       share.putExtra(Intent.EXTRA_STREAM, uri);
		       share.putExtra(android.content.Intent.EXTRA_SUBJECT, LibGlobals.getApplicationName(activity));
		       share.putExtra(Intent.EXTRA_TEXT, "Hi,\nYou can view the page of " + staff2Obj.getName() + " at " + activity.getResources().getString(R.string.app_name) + "\n\n" + staff2Obj.getUrl());
		       share.setType("image/png");
		       activity.startActivity(Intent.createChooser(share, "Send mail..."));
	       }
	   }
}
