/*
 * Network helpers: a connectivity check, blocking GET and form-POST calls made with Apache
 * HttpClient, and an AsyncTask that runs one of these off the main thread and reports the body by
 * local broadcast. The task registers the caller's receiver for eventName before the request
 * starts, then broadcasts an Intent with that action and the body under "message". A failed
 * request yields null, which the task turns into an empty message plus an error alert.
 */
package com.fenvarix.wacclientlib.constants;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkGlobals 
{
	/**
	 * Returns false when there is no active network or it is not connected; any connected network
	 * returns true, roaming or not.
	 */
	public static boolean haveInternet(Context ctx) 
	{
	    NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	    if (info == null || !info.isConnected()) 
	    {
	        return false;
	    }
	    if (info.isRoaming()) 
	    {
	        return true;
	    }
	    return true;
	}
	/**
	 * Returns the response body as text whatever the status code, or null if any exception is
	 * thrown.
	 */
	public static String performHttpGet(String url) 
	{

	    String result = null;
	    try 
	    {
	    	
	    	DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpResponse response = 
	        		httpClient.execute(new HttpGet(url));
	       
	        HttpEntity entity = response.getEntity();
	        result = EntityUtils.toString(entity);
	        
	    } 
	    catch (Exception e) 
	    {
	        Log.d("[GET REQUEST]", "Network exception", e);
	    }

	    return result;
	}
	/**
	 * Sends postValues as a URL-encoded form body; protocol and I/O failures, including encoding
	 * errors, are logged and give null.
	 */
	public static String postParams(String url,List<NameValuePair> postValues)
	{
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try 
		{
		    //Add your data
		    httppost.setEntity(new UrlEncodedFormEntity(postValues));
		    //Execute and get the response.
		    HttpResponse response = httpClient.execute(httppost);
		    result = EntityUtils.toString(response.getEntity());

		} 
		catch (ClientProtocolException e) 
		{
			Log.d("[POST REQUEST]", "Protocol exception", e);
		} 
		catch (IOException e) 
		{
			Log.d("[POST REQUEST]", "Network exception", e);
		}
		return result;
	}
	public static String postData(String url,String postData)
	{
		String result = "";
		
		return result; 
	}
	/**
	 * flag picks the request: 1 runs performHttpGet, 2 runs postParams with values, 3 runs
	 * postData with postData; any other value leaves the result as the empty string.
	 */
	public static class PerformAsyncTaskProcess extends AsyncTask<Void, Void, String>
	{
		String url;
		ProgressDialog pd;
		Context ctx;
		String postData;
		int flag;
		BroadcastReceiver receiver;
		String eventName;
		List<NameValuePair> values;
		boolean shouldShowProgress;
		public PerformAsyncTaskProcess(int flag,Context ctx,String url,String postData,List<NameValuePair> values,String eventName,BroadcastReceiver receiver, boolean shouldShowProgress) 
		{
			this.flag = flag;
			this.ctx = ctx;
			this.url = url;
			this.postData = postData;
			this.values = values;
			this.shouldShowProgress = shouldShowProgress;
			this.eventName = eventName;
			this.receiver = receiver;
		}
		@Override
		protected String doInBackground(Void... params) 
		{
			String result = "";
			if(flag == 1)
			{
				result = performHttpGet(url);
			}
			else if(flag == 2)
			{
				result = postParams(url, values);
			}
			else if(flag == 3)
			{
				result = postData(url, postData);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// pd exists only when shouldShowProgress was true, matching the check in onPreExecute.
			if(shouldShowProgress)
				pd.dismiss();
			// Only null counts as failure; an empty string, as from flag 3 or an unknown flag, is
			// broadcast without an alert.
			if(result == null)
			{
				result = "";
				LibGlobals.showAlert(ctx, "Error", "Please check your network connection and try again.");
			}
			Intent intent = new Intent(eventName);
			   // Two newlines are appended to the body, so a reply of "{}" arrives as "{}\n\n".
			   intent.putExtra("message",result + "\n\n");
			  LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(shouldShowProgress)
			{
				pd = new ProgressDialog(ctx);
				pd.setMessage("Loading..");
				pd.show();
			}
			// Registration needs a non-empty eventName and a receiver; without them the broadcast
			// in onPostExecute is still sent.
			if(eventName != null && eventName.length() > 0 && receiver != null)
			{
				LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(eventName));
			}
			
		}
	}
}
