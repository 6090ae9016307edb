/*
 * Client-side gateway to the salon backend. Nearly every method builds a list of name/value form
 * fields, POSTs them with a new Apache DefaultHttpClient, and returns the reply as text read by
 * generateString. makeServiceCall runs the same kind of POST on an AsyncTask and passes the reply
 * to a listener on the main thread; all other methods block the calling thread. The checkout,
 * payment and order helpers go through postParams and getQuery instead, which use
 * HttpURLConnection with fixed timeouts. Shared inputs come from Globals (endpoints, salon id,
 * push registration id) and from SpaHome.ctx through getUdid, and most failures come back as an
 * empty string.
 */
package com.fenvarix.salonessence;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.interfaces.ServiceResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Has no fields, so the instance methods carry no state and any instance gives the same results as
 * any other.
 */
public class ServerMethod {
    /**
     * Sends a GET and returns the body with its lines joined and no separators between them. Any
     * exception leaves the result as "", because source is only assigned after the whole body has
     * been read.
     */
    public static String getSourceCode(String url) {
        String source = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = client.execute(request);
            InputStream ips = response.getEntity().getContent();
            // The reader uses the platform default charset, not an explicit UTF-8.
            BufferedReader buf = new BufferedReader(new InputStreamReader(ips));
            StringBuilder sb = new StringBuilder();
            String s;
            // readLine strips line terminators, so a body of "a", newline, "b" comes back as "ab".
            // generateString keeps a newline after each line instead.
            while (true) {
                s = buf.readLine();
                if (s == null) {
                    break;
                }
                sb.append(s);
            }
            ips.close();
            source = sb.toString();
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always receives a string.
            Log.d("EX", String.valueOf(ex.getMessage()));
        }
        return source;
    }

    /**
     * Sends a multipart POST with seven text parts and an optional JPEG image. Returns the reply
     * lines joined with no separators, or null on any exception, so callers must check for null
     * rather than for "".
     */
    public static String putMyProfile(String urlString, String client_id, String slc_id, String salon_id, String firstname, String lastname,
                                      String email, String phone, Bitmap image) {
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The image part is added only when a bitmap is passed; without one, the server
            // receives only the text parts.
            if(image!=null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, and the whole encoded image is held in
                // memory as one byte array before it is sent.
                image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                // The part is named "image" and carries the fixed file name "temp.jpg" in its
                // header, whatever the source of the bitmap.
                ByteArrayBody bab = new ByteArrayBody(data, "temp.jpg");
                reqEntity.addPart("image", bab);
            }

            // Each value becomes its own text part, in the order added here.
            reqEntity.addPart("client_id", new StringBody(client_id));
            reqEntity.addPart("slc_id", new StringBody(slc_id));
            reqEntity.addPart("salon_id", new StringBody(salon_id));
            reqEntity.addPart("firstname", new StringBody(firstname));
            reqEntity.addPart("lastname", new StringBody(lastname));
            reqEntity.addPart("email", new StringBody(email));
            reqEntity.addPart("phone", new StringBody(phone));
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(urlString);
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            // This reply is decoded as UTF-8, unlike getSourceCode and generateString, which use
            // the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();

            // Lines are appended without separators, so any line breaks in the reply are lost.
            while ((sResponse = in .readLine()) != null) {
                s = s.append(sResponse);
            }
            System.out.println("Response: " + s);
            return s.toString();
        } catch(Exception e) {
            Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
            return null;
        }

    }

    /**
     * Posts slc_id and salon_id as a form and returns the reply as built by generateString, with a
     * newline after every line. Returns "" on failure. Request, parameters and reply are recorded
     * through Globals.logWsDetails.
     */
    public static String getMyProfile(String url, String slc_id, String salon_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            // The capacity of 1 is only a starting size; the list grows as more pairs are added.
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            // Concatenating with "" turns a null salon_id into the four-letter text "null" instead
            // of a null value.
            nameValuePairs.add(new BasicNameValuePair("salon_id", salon_id+""));
            // The pairs go out as application/x-www-form-urlencoded in UTF-8. For example, a value
            // "a b" is sent as "a+b".
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("VRV", "response!!!!!!!!" + responseBody);
            Globals.logWsDetails(url, nameValuePairs, responseBody);
        }catch (Exception ex) {
            // Logging runs inside the try block, so if logWsDetails throws after the body was
            // read, the caller still gets "".
            responseBody = "";
        }
        return responseBody;
    }

    /**
     * Asynchronous form of the POST helpers. Each call creates and starts a new AsyncTask:
     * doInBackground does the network work on a worker thread, and onPostExecute passes the reply
     * to the listener on the main thread. The listener gets "" both for a failed request and for
     * an empty reply, and it must not be null.
     */
    public static void makeServiceCall(final String url,
                                       final HashMap<String, String> hashMap,
                                       final ServiceResponseListener serviceResponseListener) {
        // The anonymous task holds url, hashMap and the listener until it finishes. Starting it
        // with execute() is meant to happen on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                String responseBody = "";
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);
                List<NameValuePair> nameValuePairs = null;
                try {
                    nameValuePairs = new ArrayList<NameValuePair>(1);

                    // HashMap iteration order is unspecified, so the fields may reach the server
                    // in any order, not the order they were put into the map.
                    for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                        nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    InputStream ips = response.getEntity().getContent();
                    // The reply goes through generateString, so every line, including the last,
                    // ends in a newline.
                    responseBody = generateString(ips);
                    Log.d("Server response", responseBody);
                    // This logging call is inside the try block, so a failure here replaces an
                    // already-read reply with "".
                    Globals.logWsDetails(url, nameValuePairs, responseBody);
                } catch (Exception ex) {
                    responseBody = "";
                }
                return responseBody;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The task object itself is passed to Globals.log as its first argument.
                Globals.log(this, "s : " + s);
                // Runs on the main thread, so the listener can update the UI directly.
                serviceResponseListener.onServiceResponse(s);
            }
        }.execute();
    }

    /**
     * Instance pass-through to the static getSourceCode, with the same GET behaviour and the same
     * "" on failure.
     */
    public String methodGetSourceCode(String url) {
        return getSourceCode(url);
    }

    /**
     * Posts one "email" field and returns the generateString reply. Any exception is dropped and
     * the result stays "".
     */
    public static String postFB(Context ctx, String url, String email) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * The form carries a single slc_id field. Returns the reply, or "" if anything throws.
     */
    public static String getClientServiceProvider(String url, String slc_id, String salon_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        // Prints the target URL to standard output before the request is built.
        System.out.println("url: " + url);
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Prints the encoded pair list to standard output for debugging.
            System.out.println("nameValuePairs " + nameValuePairs.toString());
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends the given id under the field name "uniqueAddress". The reply is only logged and
     * nothing is returned, so the caller cannot tell whether the post succeeded.
     */
    public static void postAndroidId(String url, String udid) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("uniqueAddress", udid));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            String responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the capitalised field names SlcId and ClientId, not the slc_id and client_id keys used
     * by other methods here. The server receives exactly these keys.
     */
    public static String getClientRefInfo(Context ctx, String url, String slcId,
                                          String clientId) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("SlcId", slcId));
            nameValuePairs.add(new BasicNameValuePair("ClientId", clientId));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Same request shape as postFB: a single "email" field posted to the given URL, returning the
     * reply or "".
     */
    public static String postNewsLetter(Context ctx, String url, String email) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends slc_id, product_id and datetime. The datetime text is passed through unchanged, so its
     * format is set by the caller.
     */
    public static String pickProd(String url, String slc_id, String product_id, String datetime) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            nameValuePairs.add(new BasicNameValuePair("product_id", product_id));
            nameValuePairs.add(new BasicNameValuePair("datetime", datetime));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends only slc_id and returns the reply text, or "" when any step throws.
     */
    public static String postMembership(String url, String slc_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Like pickProd but without a product id: slc_id and datetime only.
     */
    public static String pickAllProds(String url, String slc_id, String datetime) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            nameValuePairs.add(new BasicNameValuePair("datetime", datetime));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * The single value passed in is sent under the field name login_email.
     */
    public static String getPassword(Context ctx, String url, String postData) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("login_email", postData));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * The single value passed in is sent under the field name slc_id.
     */
    public static String getStylist(Context ctx, String url, String postData) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", postData));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }


    /**
     * Posts an appointment with action "Add" to Globals.APPT_ADD. Returns true only when the reply
     * text contains "Inserted" (case-sensitive) anywhere in it. Any other reply, or any exception,
     * gives false.
     */
    public boolean postData(String name, String email, String phone, String service,
                            String appdate, String info, String serviceProviders) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Globals.APPT_ADD);
        Log.d("Trying to send", "Trying to send data");
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("action", "Add"));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", appdate));
            nameValuePairs.add(new BasicNameValuePair("info", info));
            // The device type is always sent as "Android".
            nameValuePairs.add(new BasicNameValuePair("user_device_type", "Android"));
            nameValuePairs.add(new BasicNameValuePair("service_providers", serviceProviders));
            // getUdid is called inside the try block, so if it throws, this method returns false.
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            String responseBody = generateString(ips);
            Log.d("Server response", responseBody);
            // This is a substring test, not a parse. A reply such as {"msg":"Inserted"} counts as
            // success because it contains the word.
            if (responseBody.contains("Inserted")) {
                return true;
            }
            return false;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Posts email, zipcode and the token passed in to Globals.INTEGRATION_APPT_LIST. Unlike
     * IrisRegister, this token comes from the caller, not from getUdid.
     */
    public String postLogin(String email, String zipcode, String token) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Globals.INTEGRATION_APPT_LIST);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
            nameValuePairs.add(new BasicNameValuePair("token", token));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Registers with Globals.INTEGRATION_REGISTRATION. The type chooses which credential fields
     * are added: 1 adds email and password, 2 Facebook, 3 Google, 4 Twitter. Any other type value
     * sends no credential fields. email, zipcode, type and token are always sent.
     */
    public String IrisRegister(String email, String zipcode, int type, String login_email, String login_password, String login_fb, String login_google, String login_twitter) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Globals.INTEGRATION_REGISTRATION);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));
            // The int is sent as text. For example, type 3 goes as "3" and is followed by
            // login_google only.
            nameValuePairs.add(new BasicNameValuePair("type", type + ""));

            if (type == 1) {
                nameValuePairs.add(new BasicNameValuePair("login_email", login_email));
                nameValuePairs.add(new BasicNameValuePair("login_password", login_password));
            } else if (type == 2) {
                nameValuePairs.add(new BasicNameValuePair("login_fb", login_fb));
            } else if (type == 3) {
                nameValuePairs.add(new BasicNameValuePair("login_google", login_google));
            } else if (type == 4) {
                nameValuePairs.add(new BasicNameValuePair("login_twitter", login_twitter));
            }


            // The token is the push registration id when one is set, otherwise the Wi-Fi MAC
            // address (see getUdid).
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }


    /**
     * Logs in through Globals.INTEGRATION_USERLOGIN using the same type-to-credential rule as
     * IrisRegister, but without email or zipcode fields.
     */
    public String IrisLogin(int type, String login_email, String login_password, String login_fb, String login_google, String login_twitter) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Globals.INTEGRATION_USERLOGIN);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            // type goes first, then the matching credential fields. A type outside 1 to 4 sends
            // only type and token.
            nameValuePairs.add(new BasicNameValuePair("type", type + ""));

            if (type == 1) {
                nameValuePairs.add(new BasicNameValuePair("login_email", login_email));
                nameValuePairs.add(new BasicNameValuePair("login_password", login_password));
            } else if (type == 2) {
                nameValuePairs.add(new BasicNameValuePair("login_fb", login_fb));
            } else if (type == 3) {
                nameValuePairs.add(new BasicNameValuePair("login_google", login_google));
            } else if (type == 4) {
                nameValuePairs.add(new BasicNameValuePair("login_twitter", login_twitter));
            }

            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Posts slc_id together with the device token from getUdid. Returns the reply, or "" on any
     * exception, including one thrown by getUdid.
     */
    public String getSlcAppts(String url, String slc_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends name, phone and email to the given URL and returns the reply, or "".
     */
    public static String postAddAppt(String url, String name, String phone, String email) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends a single email field and returns the reply text.
     */
    public static String postGetRefList(String url, String email) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }


    /**
     * Despite its name, this sends a GET, not a POST. It behaves like getSourceCode: reply lines
     * are joined with no separators, and the result is "" on failure.
     */
    public static String postGetAvailableAppts(String url) {
        String source = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse response = client.execute(request);
            InputStream ips = response.getEntity().getContent();
            BufferedReader buf = new BufferedReader(new InputStreamReader(ips));
            StringBuilder sb = new StringBuilder();
            String s;
            while (true) {
                s = buf.readLine();
                if (s == null) {
                    break;
                }
                sb.append(s);
            }
            ips.close();
            source = sb.toString();
        } catch (Exception ex) {
            Log.d("EX", String.valueOf(ex.getMessage()));
        }
        return source;
    }

    /**
     * Posts email and zipcode to Globals.IRIS_APT without logging the reply. Returns "" on
     * failure.
     */
    public String postIrisLogin(String email, String zipcode) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Globals.IRIS_APT);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("zipcode", zipcode));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Single email field, no logging. Returns the reply, or "".
     */
    public static String postReferedList(String url, String email) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("email", email));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Reads the whole stream line by line with the platform default charset and appends "\n" after
     * each line. A one-line reply "ok" therefore becomes "ok\n". Callers that compare the text
     * exactly need to trim it. A read error keeps the text read so far and does not throw.
     */
    public static String generateString(InputStream stream) {

        InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffReader = new BufferedReader(reader);

        StringBuilder strBuilder = new StringBuilder();

        String line;

        try {
            // readLine accepts both "\r\n" and "\n" endings, so "a\r\nb" comes back as "a\nb\n".
            while ((line = buffReader.readLine()) != null) {
                strBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing happens in its own try block, so the stream is closed even after a read error.
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strBuilder.toString();
    }

    // Uses the push registration id when known, otherwise the Wi-Fi MAC address.
    public static String getUdid() {
        // On the fallback path this needs SpaHome.ctx to be set, or it throws a
        // NullPointerException. Every caller in this class calls it inside a try block, so that
        // failure becomes the caller's empty or false result.
        String udid;
        // An empty registration id is treated like null, so the MAC address is used.
        if (Globals.RegistrationId != null && Globals.RegistrationId.length() > 0)
            udid = Globals.RegistrationId;
        else {
            WifiManager manager = (WifiManager) SpaHome.ctx.getSystemService(Context.WIFI_SERVICE);
            udid = manager.getConnectionInfo().getMacAddress();
        }
        return udid;
    }

    /**
     * Posts the salon id and the device udid to Globals.APPT_LIST and returns the reply, or "" if
     * anything throws.
     */
    public String getAppointmentsList() {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Globals.APPT_LIST);
        Log.d("Trying to send", "Trying to send data");
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            // This endpoint's key is the camel-case "salonId", unlike the "salon_id" used
            // elsewhere, and Globals.SALON_ID is turned into text.
            nameValuePairs.add(new BasicNameValuePair("salonId", Globals.SALON_ID + ""));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            return generateString(ips);
        } catch (Exception ex) {
        }
        return "";
    }


    /**
     * Sends the major and minor values unchanged and returns the reply, or "".
     */
    public static String getBeaconInfo(String url, String major, String minor) {

        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("major", major));
            nameValuePairs.add(new BasicNameValuePair("minor", minor));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }


    /**
     * Sends a pair list built by the caller, unchanged, and returns the reply, or "".
     */
    public String addEditAppt(String url, List<NameValuePair> postParams) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);

        try {
            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            return generateString(ips);
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Overload of postData that POSTs a caller-built list through the Apache client. This is a
     * different path from the static postParams, which uses HttpURLConnection.
     */
    public String postData(String url, List<NameValuePair> postParams) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);

        try {
            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            return generateString(ips);
        } catch (Exception ex) {
        }
        return "";
    }


    /**
     * Posts an appointment with action "Edit" to a fixed path with Globals.SALON_ID appended. It
     * parses the reply as a JSON object and returns its "msg" string. A reply that is not JSON, or
     * that has no "msg" key, makes the parse or getString throw, and the method returns "".
     */
    public String editAppt(String userid, String name, String email, String phone, String service,
                           String appdate, String info, String status_reservation, String serviceProviders) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("https://booking.example/wsappoinments/wsAppoinmentSaveEdit/" + Globals.SALON_ID);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("action", "Edit"));
            nameValuePairs.add(new BasicNameValuePair("userid", userid));
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("service", service));
            nameValuePairs.add(new BasicNameValuePair("appdate", appdate));
            nameValuePairs.add(new BasicNameValuePair("info", info));
            nameValuePairs.add(new BasicNameValuePair("service_providers", serviceProviders));
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            // status_reservation is added last, after the device udid.
            nameValuePairs.add(new BasicNameValuePair("status_reservation", status_reservation));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            String responseBody = generateString(ips);
            Log.d("Jordan", responseBody);
            JSONObject jsonObject = new JSONObject(responseBody);
            // JSONObject.getString throws when the key is missing, which leads to the "" return
            // below.
            return jsonObject.getString("msg");
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Appends a currentDate pair to the caller's own list before sending, so the list passed in is
     * changed. Reusing it sends currentDate more than once, and an unmodifiable list makes add
     * throw, so the method returns "".
     */
    public String cancelAppt(String cancelApptUrl, List<NameValuePair> nameValuePairs) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(cancelApptUrl);
        String responseBody = "";
        try {
            // Calendar.getInstance uses the device's default time zone and locale, so the
            // timestamp is local device time.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to get the calendar month number.
            int month = (calendar.get(Calendar.MONTH) + 1);
            int date = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);

            // Parts are not zero-padded: month 3 and minute 7 appear as "3" and "7", and the hour
            // uses the 24-hour value.
            nameValuePairs.add(new BasicNameValuePair("currentDate", year + "-" + month + "-" + date + " " + hour + ":" + minutes));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }


    /**
     * Reports only whether the device declares GPS hardware. It says nothing about whether
     * location is switched on or whether permission has been granted.
     */
    public static boolean isGpsAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        } else {
            return false;
        }
    }

        /**
         * The category id is sent under the key "category_iid". Returns the reply, or "".
         */
        public static String getServices(String url, String cate_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("category_iid", cate_id));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }


    /**
     * The service id is sent under the key "service_iid". Returns the reply, or "".
     */
    public static String getProviders(String url, String service_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("service_iid", service_id));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends a caller-built pair list. HTTP.UTF_8 is the library's constant for the "UTF-8" charset
     * name, so the encoding matches the other helpers.
     */
    public static String scanAvaibaleAppts(String url, List<NameValuePair> params) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Same request shape as scanAvaibaleAppts, sent to the booking URL. Returns the reply, or "".
     */
    public static String bookAppt(String url, List<NameValuePair> params) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends the twelve registration fields in the order given, plus a token from getUdid. Returns
     * the reply, or "" if anything throws, including getUdid.
     */
    public static String doMillRegister(String url, String firstname, String lastname, String
            gender, String mobile, String homephone, String email, String birthday, String
                                                password, String emailconfirm, String textconfirm, String special, String
                                                callme) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
            nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
            nameValuePairs.add(new BasicNameValuePair("gender", gender));
            nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
            nameValuePairs.add(new BasicNameValuePair("homephone", homephone));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("emailconfirm", emailconfirm));
            nameValuePairs.add(new BasicNameValuePair("textconfirm", textconfirm));
            nameValuePairs.add(new BasicNameValuePair("special", special));
            nameValuePairs.add(new BasicNameValuePair("callme", callme));
            nameValuePairs.add(new BasicNameValuePair("token", getUdid()));


            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends name, email, phone, subject and message, and returns the reply, or "".
     */
    public static String contactForm(String url, String name, String email, String phone, String
            subject, String message) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("name", name));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("subject", subject));
            nameValuePairs.add(new BasicNameValuePair("message", message));


            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends salon_id, beverage_id, client_id and slc_id to the order URL and returns the reply
     * text.
     */
    public static String orderBeverage(String orderBeverageUrl, String salon_id, String
            beverage_id, String client_id, String slc_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(orderBeverageUrl);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("salon_id", salon_id));
            nameValuePairs.add(new BasicNameValuePair("beverage_id", beverage_id));
            nameValuePairs.add(new BasicNameValuePair("client_id", client_id));
            nameValuePairs.add(new BasicNameValuePair("slc_id", slc_id));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("Server response", responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Builds the checkout form and sends it through postParams on HttpURLConnection. The slc_id
     * length check runs outside any try block, so a null slc_id throws to the caller before any
     * request is made.
     */
    public static String prodCheckout(String checkoutUrl, String customer_id, String email,
                                      String bfirstname, String blastname, String bphone, String baddress, String bcity, String bstate, String bzipcode,
                                      String cardNumber, String expDate,
                                      String securityCode, String paymentAmount, String paymentDescription,
                                      String taxAmount, String slc_id, String client_id) {

        List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
        // A non-empty slc_id adds slc_id, clientid and the global salon id. With "" none of the
        // three are sent.
        if (slc_id.length() > 0) {
            postParams.add(new BasicNameValuePair("slc_id", slc_id));
            postParams.add(new BasicNameValuePair("clientid", client_id));
            postParams.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
        }
        // customer_id is always sent as "0", and description is always sent empty.
        postParams.add(new BasicNameValuePair("customer_id", "0"));
        postParams.add(new BasicNameValuePair("email", email));
        postParams.add(new BasicNameValuePair("description", ""));
        postParams.add(new BasicNameValuePair("business_firstname", bfirstname));
        postParams.add(new BasicNameValuePair("business_lastname", blastname));
        postParams.add(new BasicNameValuePair("business_address", baddress));
        postParams.add(new BasicNameValuePair("business_city", bcity));
        postParams.add(new BasicNameValuePair("business_state", bstate));
        postParams.add(new BasicNameValuePair("business_zipcode", bzipcode));
        postParams.add(new BasicNameValuePair("business_telephone", bphone));
        // The shipping fields repeat the billing name, address, city, state and zip code.
        postParams.add(new BasicNameValuePair("shipping_firstname", bfirstname));
        postParams.add(new BasicNameValuePair("shipping_lastname", blastname));
        postParams.add(new BasicNameValuePair("shipping_address", baddress));
        postParams.add(new BasicNameValuePair("shipping_city", bcity));
        postParams.add(new BasicNameValuePair("shipping_state", bstate));
        postParams.add(new BasicNameValuePair("shipping_zipcode", bzipcode));
        postParams.add(new BasicNameValuePair("creditcard", cardNumber));
        postParams.add(new BasicNameValuePair("expiration", expDate));
        postParams.add(new BasicNameValuePair("cvv", securityCode));
        postParams.add(new BasicNameValuePair("total", paymentAmount));
        // paymentDescription is sent under the key "invoice".
        postParams.add(new BasicNameValuePair("invoice", paymentDescription));
        postParams.add(new BasicNameValuePair("tax", taxAmount));
        return postParams(checkoutUrl, postParams);
    }

    /**
     * Sends the token and total under stripeToken and grand_total through postParams. The result
     * is the body of a 200 reply, or "".
     */
    public static String doStripePayment(String checkoutUrl, String stripeToken, String
            totalamount) {

        List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
        postParams.add(new BasicNameValuePair("stripeToken", stripeToken));
        postParams.add(new BasicNameValuePair("grand_total", totalamount));

        return postParams(checkoutUrl, postParams);
    }

    /**
     * Sends salon_id and slc_id through postParams and returns the body of a 200 reply, or "".
     */
    public static String getOrdersList(String orderUsersList, String salon_id, String slc_id) {

        List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
        postParams.add(new BasicNameValuePair("salon_id", salon_id));
        postParams.add(new BasicNameValuePair("slc_id", slc_id));

        return postParams(orderUsersList, postParams);
    }


    /**
     * POSTs the form text built by getQuery over HttpURLConnection. Only a 200 reply is read, with
     * its lines joined and no separators. Any other status gives "". An exception gives whatever
     * had been read so far, usually "". The connection is always disconnected in the finally
     * block.
     */
    public static String postParams(String checkoutUrl, List<NameValuePair> postParams) {
        String responseBody = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(checkoutUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 15000 ms gives a separate 15-second limit for connecting and for each read.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // setDoOutput(true) is what allows a request body to be written to this connection.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(postParams));
            writer.flush();
            writer.close();
            os.close();
            // getResponseCode completes the request and waits for the status line, so it must come
            // after the body has been written and closed.
            int responseCode = conn.getResponseCode();
            // Only exactly 200 counts; 201, 204 or a 3xx status all give "".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                // The reply is read with the platform default charset, and line terminators are
                // dropped.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    responseBody += line;
                }
                br.close();
            } else {
                responseBody = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("error response: " + ex.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return responseBody;
    }

    /**
     * Builds name=value pairs joined by "&", with both sides URL-encoded as UTF-8. An empty list
     * gives "". A null name or value throws from URLEncoder, and postParams catches that.
     */
    public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            // The separator goes before every pair except the first, so (a,1) and (b,"x y") become
            // "a=1&b=x+y".
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Sends an order through postParams. The total and totalAmount values go as "total" and
     * "grand_total", and the Stripe token goes as "token". A null slcId throws from length()
     * before any request is made.
     */
    public static String postOrder(String url, String total, String clientId, String
            salonId, String slcId, String fname, String lname, String email, String phone,
                                   String product, String shippingAddress, String totalAmount, String tax, String
                                           taxValue, String shipping, String subTotal, String stripeToken) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
        postParams.add(new BasicNameValuePair("total", total));
        // Membership fields are added only for a non-empty slcId; the salon id comes from Globals,
        // not from the salonId argument.
        if (slcId.length() > 0) {
            postParams.add(new BasicNameValuePair("clientid", clientId));
            postParams.add(new BasicNameValuePair("slc_id", slcId));
            postParams.add(new BasicNameValuePair("salon_id", Globals.SALON_ID + ""));
        }
        postParams.add(new BasicNameValuePair("fname", fname));
        postParams.add(new BasicNameValuePair("lname", lname));
        postParams.add(new BasicNameValuePair("email", email));
        postParams.add(new BasicNameValuePair("phone", phone));
        postParams.add(new BasicNameValuePair("product", product));
        postParams.add(new BasicNameValuePair("shipping_address", shippingAddress));
        postParams.add(new BasicNameValuePair("grand_total", totalAmount));
        postParams.add(new BasicNameValuePair("tax", tax));
        postParams.add(new BasicNameValuePair("tax_value", taxValue));
        postParams.add(new BasicNameValuePair("shipping", shipping));
        postParams.add(new BasicNameValuePair("sub_total", subTotal));
        postParams.add(new BasicNameValuePair("token", stripeToken));

        return postParams(url, postParams);
    }

    /**
     * Posts a check-in. user_membership_num is sent as slc_id and date_time as checkInTime. The
     * int salon_id is sent as text. Returns the reply, or "".
     */
    public static String locationCheckInn(String url, String client_id, String user_membership_num,
                                          String date_time, int salon_id, String major, String minor) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("client_id", client_id));
            nameValuePairs.add(new BasicNameValuePair("slc_id", user_membership_num));
            nameValuePairs.add(new BasicNameValuePair("checkInTime", date_time));
            nameValuePairs.add(new BasicNameValuePair("salon_id", salon_id + ""));
            // Beacon ids are sent only as a pair: major "5" with minor "" sends neither. A null
            // major or minor throws here, and the method returns "".
            if (major.length() > 0 && minor.length() > 0) {
                nameValuePairs.add(new BasicNameValuePair("major", major));
                nameValuePairs.add(new BasicNameValuePair("minor", minor));
            }

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("VRV", "response!!!!!!!!" + responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends client_id, the membership number as slc_id, and the int salon id as text. Returns the
     * reply, or "".
     */
    public static String lastOrderedBevarage(String url, String client_id, String user_membership_num, int
            salon_id) {
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("client_id", client_id));
            nameValuePairs.add(new BasicNameValuePair("slc_id", user_membership_num));
            nameValuePairs.add(new BasicNameValuePair("salon_id", salon_id + ""));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.d("VRV", "url parameters   !!!!!!!!" + nameValuePairs.toString());
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            responseBody = generateString(ips);
            Log.d("VRV", "response!!!!!!!!" + responseBody);
        } catch (Exception ex) {
        }
        return responseBody;
    }

    /**
     * Sends the caller's pair list unchanged; unlike cancelAppt, no timestamp is added. Returns
     * the reply, or "".
     */
    public static String cancelBizAppt(String url, List<NameValuePair> nameValuePairs) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            InputStream ips = response.getEntity().getContent();
            return generateString(ips);
        } catch (Exception ex) {
        }
        return "";
    }
}
