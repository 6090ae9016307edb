/*
 * Sends form-encoded HTTP requests to a remote server and hands back the response body as a
 * String, or true or false where a method judges the reply. Each request method builds its own
 * Apache DefaultHttpClient, adds its arguments as UTF-8 form fields and reads the body. Any
 * failure becomes "" or false instead of an exception. Several requests also add a device
 * identifier taken from getUdid, and most bodies are read through generateString. makeServiceCall
 * is the asynchronous path: it runs the same kind of POST on an AsyncTask behind a progress dialog
 * and passes the body to a listener on the UI thread. The check-in flow chains two such calls, a
 * query first and then, only after the user confirms, the check-in itself.
 */
package com.fenvarix.wacclientlib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvarix.wacclientlib.application.MyApplication;
import com.fenvarix.wacclientlib.constants.Constants;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.customviews.CustomProgressDialog;
import com.fenvarix.wacclientlib.interfaces.CustomDialogButtonClicksListener;
import com.fenvarix.wacclientlib.interfaces.ServiceResponseListener;
import com.fenvarix.wacclientlib.interfaces.WsPlusInformationResponseListener;
import com.fenvarix.wacclientlib.pojos.NormalResponseVo;
import com.fenvarix.wacclientlib.pojos.WsPlusInformationResponseVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and each call opens its own HttpClient, so requests share no connections or
 * cookie store. The instance methods read no instance state, so any instance, even a fresh one,
 * gives the same results. The methods that return a String or boolean block until the server
 * answers, so they must run off the Android main thread; only makeServiceCall and the methods
 * built on it move the work to a background thread themselves.
 */
public class LibServerMethod {

    /**
     * GET that joins the body's lines with no separator, so a body of line "a" then line "b" comes
     * back as "ab". generateString instead keeps a newline after every line. Any exception,
     * including a failed connection or a response with no entity, is logged under the "EX" tag and
     * leaves the result as the initial "".
     */
    public static String getSourceCode(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String str = "";
        Log.d("EX", url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            inputStream.close();
            str = builder.toString();
            // Passes null for the parameters because this GET carries its inputs only in the URL
            // and has no form fields.
            LibGlobals.logWsDetails(url, null, builder.toString());
            return str;
        } catch (Exception e) {
            Log.d("EX", String.valueOf(e.getMessage()));
        } finally {
            // The finally block runs after either return, so the connection manager is shut down
            // on success as well as on failure.
            httpClient.getConnectionManager().shutdown();
        }
        return str;
    }

    /**
     * Posts twelve caller values plus a "token" field from getUdid, which is the registration id
     * or, without one, the Wi-Fi MAC address. Returns the body from generateString, with a newline
     * after each line, or "" on any exception. Callers therefore cannot tell a failed request from
     * an empty reply.
     */
    public static String doMillRegister(String urlForRegister, String firstname,
                                        String lastname, String gender, String drMobile,
                                        String phone_home, String drEmail, String drDob, String drpass,
                                        String drConfirmEmail, String drConfirmText, String drfreephone,
                                        String drcallme) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(urlForRegister);
        try {

            // The 1 is only the starting capacity; the ArrayList grows as the fields are added, so
            // the request can carry any number of fields.
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);

            params.add(new BasicNameValuePair("firstname", firstname));
            params.add(new BasicNameValuePair("lastname", lastname));
            params.add(new BasicNameValuePair("gender", gender));
            params.add(new BasicNameValuePair("mobile", drMobile));
            params.add(new BasicNameValuePair("homephone", phone_home));
            params.add(new BasicNameValuePair("email", drEmail));
            params.add(new BasicNameValuePair("birthday", drDob));

            params.add(new BasicNameValuePair("password", drpass));
            params.add(new BasicNameValuePair("emailconfirm", drConfirmEmail));
            params.add(new BasicNameValuePair("textconfirm", drConfirmText));
            params.add(new BasicNameValuePair("special", drfreephone));
            params.add(new BasicNameValuePair("callme", drcallme));

            params.add(new BasicNameValuePair("token", getUdid()));

            // The pairs are percent-encoded as application/x-www-form-urlencoded in UTF-8, so
            // names with accented or non-Latin letters reach the server intact.
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            // Sends the URL, the full list of pairs sent and the reply to LibGlobals.logWsDetails,
            // in addition to the plain Log.d line above.
            LibGlobals.logWsDetails(urlForRegister, params, mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }

    }

    /**
     * Instance-method route to getSourceCode. It has the same line joining and the same "" result
     * on failure.
     */
    public String methodGetSourceCode(String strurl) {
        return getSourceCode(strurl);
    }

    /**
     * Posts a single "email" field to FBUrl and returns the body from generateString, or "" on any
     * exception.
     */
    public static String postFB(Context con, String FBUrl, String Email) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(FBUrl);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("email", Email));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Posts the code in a field named "coupon" to the URL given as the first argument. The reply
     * text is returned without interpretation, so the caller decides whether the coupon was
     * accepted.
     */
    public static String applyCoupon(String applyCoupon, String couponCode) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(applyCoupon);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("coupon", couponCode));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Sends the field names "SlcId" and "ClientId" with this exact capitalisation. Other requests
     * here use the lowercase "slc_id", so the server end has to accept these spellings for this
     * URL.
     */
    public static String getClientRefInfo(Context context, String APPS_URL, String SlcId, String clientId) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(APPS_URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("SlcId", SlcId));
            params.add(new BasicNameValuePair("ClientId", clientId));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Posts a list of pairs built by the caller, encoding them without changing the list. An empty
     * list gives an empty form body. saveOrder below takes an extra Context argument but works the
     * same way.
     */
    public static String sendOrder(String apps_url, List<NameValuePair> params) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(apps_url);
        try {

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    public static String saveOrder(Context context, String SAVE_ORDER,
                                   List<NameValuePair> alData) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(SAVE_ORDER);
        try {

            post.setEntity(new UrlEncodedFormEntity(alData, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Posts to the fixed LibGlobals.URL_PRODUCTS_USER_LOGIN address. The salon id becomes text
     * through string concatenation. "user_mac" carries LibGlobals.RegistrationId as it stands, so
     * unlike getUdid there is no fallback to the Wi-Fi MAC address when the id is empty.
     */
    public static String prodLogin(String email, String pass) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.URL_PRODUCTS_USER_LOGIN);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);

            nvps.add(new BasicNameValuePair("email", email));
            nvps.add(new BasicNameValuePair("password", pass));
            nvps.add(new BasicNameValuePair("salon_id", LibGlobals.getSalonId()
                    + ""));
            nvps.add(new BasicNameValuePair("user_mac",
                    LibGlobals.RegistrationId));

            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(post);
            String strResult = generateString(response.getEntity().getContent());
            // Only the count is logged so the password never reaches the log
            Log.v("ProdLogin", "name value pairs sent: " + nvps.size());
            return strResult;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Sends the slc id from the caller together with the salon id from LibGlobals. The order list
     * comes back as raw text for the caller to parse.
     */
    public static String getOrders(Context context, String APPS_URL,
                                   String strSlcId) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(APPS_URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("slc_id", strSlcId));
            params.add(new BasicNameValuePair("salon_id", LibGlobals
                    .getSalonId() + ""));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * The shared flag LibGlobals.Is_Category, read when the call runs, picks the id to send. If
     * true, only category_id is sent; if false, only manufacturer_id, and the other id argument is
     * ignored. "sale_id" is always the text "true".
     */
    public static String OnSale(String URL, String categoryId, String manufacturerId) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(URL);
        // Logs categoryId even when the manufacturer branch is taken, so this line may show an id
        // that was not sent.
        Log.d("Server response", URL + "  " + categoryId);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            if (LibGlobals.Is_Category) {
                params.add(new BasicNameValuePair("category_id", categoryId));
                params.add(new BasicNameValuePair("sale_id", "true"));
            } else {
                params.add(new BasicNameValuePair("manufacturer_id", manufacturerId));
                params.add(new BasicNameValuePair("sale_id", "true"));
            }

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Same branching on LibGlobals.Is_Category as OnSale, but "sale_id" comes from val. Java's
     * boolean-to-text conversion makes it "true" or "false", so passing true gives the same
     * request as OnSale.
     */
    public static String OnSale2(String URL, String categoryId, String manufacturerId, boolean val) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(URL);
        Log.d("Server response", URL + "  " + categoryId);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            if (LibGlobals.Is_Category) {
                params.add(new BasicNameValuePair("category_id", categoryId));
                params.add(new BasicNameValuePair("sale_id", val + ""));
            } else {
                params.add(new BasicNameValuePair("manufacturer_id", manufacturerId));
                params.add(new BasicNameValuePair("sale_id", val + ""));
            }
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Posts one "email" field to the caller's URL and returns the reply text, or "" on any
     * exception.
     */
    public static String postNewsLetter(Context context, String APPS_URL,
                                        String email) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(APPS_URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("email", email));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Posts to the fixed LibGlobals.PROD_REGISTER address. The dialcode argument goes in the
     * "telephone" field and accountemail in "current_account". As in prodLogin, "user_mac" is
     * LibGlobals.RegistrationId taken directly, with no fallback to the MAC address.
     */
    public static String prodRegister(String firstname, String lastname,
                                      String salonname, String accountemail, String dialcode,
                                      String email, String password) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.PROD_REGISTER);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new BasicNameValuePair("firstname", firstname));
            nvps.add(new BasicNameValuePair("lastname", lastname));
            nvps.add(new BasicNameValuePair("salon_name", salonname));
            nvps.add(new BasicNameValuePair("current_account", accountemail));
            nvps.add(new BasicNameValuePair("telephone", dialcode));
            nvps.add(new BasicNameValuePair("email", email));
            nvps.add(new BasicNameValuePair("password", password));
            nvps.add(new BasicNameValuePair("user_mac",
                    LibGlobals.RegistrationId));

            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(post);
            String strresponse = generateString(response.getEntity()
                    .getContent());
            Log.d("Server response", strresponse);
            return strresponse;
        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * The datetime value is sent exactly as given, with no formatting here, so the caller must
     * supply it in the form the server parses.
     */
    public static String pickProd(String path, String slcId,
                                  String productId, String date) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new BasicNameValuePair("slc_id", slcId));
            nvps.add(new BasicNameValuePair("product_id", productId));
            nvps.add(new BasicNameValuePair("datetime", date));

            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(post);
            String strResult = generateString(response.getEntity().getContent());
            Log.d("Server response", strResult);
            return strResult;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Posts only "slc_id" to the membership URL and returns the reply text, or "" on any
     * exception.
     */
    public static String postMembership(String membUrl, String slcId) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(membUrl);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("slc_id", slcId));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Same request as pickProd without "product_id". It sends only the slc id and the caller's
     * datetime text.
     */
    public static String pickAllProds(String url, String slcId, String date) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new BasicNameValuePair("slc_id", slcId));
            nvps.add(new BasicNameValuePair("datetime", date));
            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(post);
            String strResult = generateString(response.getEntity().getContent());
            Log.d("Server response", strResult);
            return strResult;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Sends the address under the field name "login_email", not "email" as most other requests
     * here do. The server's reply is returned as text.
     */
    public static String getPassword(Context con, String URL,
                                     String ClientEmail) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("login_email", ClientEmail));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Posts "slc_id" to the caller's URL and returns the reply text, or "" on any exception.
     */
    public static String getStylist(Context context,
                                    String SERVICE_PROVIDERS_URL, String slcId) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(SERVICE_PROVIDERS_URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("slc_id", slcId));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Adds an appointment at the fixed LibGlobals.APPT_ADD address with action "Add", device type
     * "Android" and a "udid" from getUdid. Success is a case-sensitive substring test, so a body
     * such as {"msg":"Inserted"}, or any text containing that word, gives true. Any other body or
     * any exception gives false.
     */
    public boolean postData(String userName, String email, String phoneNum,
                            String service, String appDate, String info, String serviceProviders) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.APPT_ADD);
        Log.d("Trying to send", "Trying to send data");
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("action", "Add"));
            params.add(new BasicNameValuePair("name", userName));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("phone", phoneNum));
            params.add(new BasicNameValuePair("service", service));
            params.add(new BasicNameValuePair("appdate", appDate));
            params.add(new BasicNameValuePair("info", info));
            params.add(new BasicNameValuePair("user_device_type", "Android"));
            params.add(new BasicNameValuePair("service_providers",
                    serviceProviders));
            params.add(new BasicNameValuePair("udid", getUdid()));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);

            if (mensaje.contains("Inserted")) {
                return true;
            } else
                return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The token sent here is the caller's argument, not getUdid, unlike getSlcAppts and IrisLogin.
     */
    public String postLogin(String email, String zipcode, String token) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.INTEGRATION_APPT_LIST);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new BasicNameValuePair("email", email));
            nvps.add(new BasicNameValuePair("zipcode", zipcode));
            nvps.add(new BasicNameValuePair("token", token));
            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(post);
            String strResult = generateString(response.getEntity().getContent());
            Log.d("Server response", strResult);
            return strResult;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The type value picks which credential fields are added: 1 sends login_email and
     * login_password, 2 login_fb, 3 login_google, 4 login_twitter. Credential arguments for other
     * types are ignored. Any other type sends only email, zipcode, type and the token from
     * getUdid.
     */
    public String IrisRegister(String email, String zipcode, int type,
                               String loginEmail, String loginPassword, String loginFb, String loginGoogle,
                               String loginTwitter) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.INTEGRATION_REGISTRATION);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("zipcode", zipcode));
            params.add(new BasicNameValuePair("type", type + ""));
            if (type == 1) {
                params.add(new BasicNameValuePair("login_email", loginEmail));
                params.add(new BasicNameValuePair("login_password", loginPassword));
            } else if (type == 2) {
                params.add(new BasicNameValuePair("login_fb", loginFb));
            } else if (type == 3) {
                params.add(new BasicNameValuePair("login_google", loginGoogle));
            } else if (type == 4) {
                params.add(new BasicNameValuePair("login_twitter", loginTwitter));
            }
            params.add(new BasicNameValuePair("token", getUdid()));
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Uses the same choice by Type as IrisRegister but sends no email or zipcode. For example,
     * Type 3 sends "type"="3", "login_google" and "token", and username and Password are left out.
     */
    public String IrisLogin(int Type, String username, String Password,
                            String loginFb, String loginGoogle, String loginTwitter) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.INTEGRATION_USERLOGIN);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);

            params.add(new BasicNameValuePair("type", Type + ""));
            if (Type == 1) {
                params.add(new BasicNameValuePair("login_email", username));
                params.add(new BasicNameValuePair("login_password", Password));
            } else if (Type == 2) {
                params.add(new BasicNameValuePair("login_fb", loginFb));
            } else if (Type == 3) {
                params.add(new BasicNameValuePair("login_google", loginGoogle));
            } else if (Type == 4) {
                params.add(new BasicNameValuePair("login_twitter", loginTwitter));
            }
            params.add(new BasicNameValuePair("token", getUdid()));
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Sends the slc id plus a "token" from getUdid, so the reply can depend on the device as well
     * as on the slc id.
     */
    public String getSlcAppts(String IRISAPPOINTMENT, String slcId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(IRISAPPOINTMENT);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("slc_id", slcId));
            params.add(new BasicNameValuePair("token", getUdid()));
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Unlike the instance postData, this sends only name, phone and email, with no action field or
     * device id, to whatever path the caller gives.
     */
    public static String postAddAppt(String path, String clientsName,
                                     String clientsPhone, String clientsEmail) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("name", clientsName));
            params.add(new BasicNameValuePair("phone", clientsPhone));
            params.add(new BasicNameValuePair("email", clientsEmail));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Returns the body straight from generateString without the Log.d line most siblings write.
     */
    public static String postReferedList(String URL, String email) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("email", email));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            return generateString(resEntity.getContent());

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Sends refemail under the same "email" field name as postReferedList; only the caller's URL
     * tells the two requests apart.
     */
    public static String postGetRefList(String URL, String refemail) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(URL);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("email", refemail));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }



    /**
     * A GET, despite the name, with the same line joining as getSourceCode: lines "x" and "y" come
     * back as "xy". There is no URL log and no logWsDetails call. On failure the message is logged
     * under "EX" and "" is returned.
     */
    public static String postGetAvailableAppts(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String str = "";

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            inputStream.close();
            str = builder.toString();

        } catch (Exception e) {
            Log.d("EX", String.valueOf(e.getMessage()));
        }
        return str;

    }

    /**
     * Posts email and zipcode to the fixed LibGlobals.IRIS_APT address with no token, and returns
     * the body unlogged.
     */
    public String postIrisLogin(String email, String zipcode) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.IRIS_APT);
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("zipcode", zipcode));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            return generateString(resEntity.getContent());

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Reads with the platform's default charset and adds "\n" after every line, the last one
     * included. readLine removes "\r\n" as well as "\n", so a body "a\r\nb" becomes "a\nb\n", and
     * an empty stream gives "". If reading fails partway, the stack trace is printed and the lines
     * read so far are returned. The stream is still closed afterwards.
     */
    public static String generateString(InputStream stream) {

        InputStreamReader reader = new InputStreamReader(stream);

        BufferedReader buffer = new BufferedReader(reader);

        StringBuilder sb = new StringBuilder();

        try {

            String cur;

            while ((cur = buffer.readLine()) != null) {

                // Because even the last line gets a newline, callers comparing the result to exact
                // text must trim it first; substring tests like those in postData are not
                // affected.
                sb.append(cur + "\n");

            }

        } catch (IOException e) {

            e.printStackTrace();

        }

        try {

            stream.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return sb.toString();

    }

    // Uses the registration id when present, otherwise the Wi-Fi MAC address
    public static String getUdid() {

        // A zero-length id counts as absent here, just like null, and falls through to the Wi-Fi
        // lookup.
        if (LibGlobals.RegistrationId != null
                && LibGlobals.RegistrationId.length() > 0) {
            return LibGlobals.RegistrationId;
        }

        // Taking the WifiManager from the application context held by MyApplication lets this
        // static method work without a Context argument. The result is whatever
        // WifiInfo.getMacAddress reports for the current connection.
        WifiManager wifiManager = (WifiManager) MyApplication.getAppContext()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();

    }

    /**
     * Posts to the fixed LibGlobals.APPT_LIST address. The field here is spelled "salonId", unlike
     * "salon_id" elsewhere, and goes with a "udid" from getUdid. The body is returned unlogged, or
     * "" on any exception.
     */
    public String getAppointmentsList() {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.APPT_LIST);
        Log.d("Trying to send", "Trying to send data");
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("salonId", LibGlobals.getSalonId()
                    + ""));
            params.add(new BasicNameValuePair("udid", getUdid()));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            return generateString(resEntity.getContent());
        } catch (Exception ex) {

            return "";
        }

    }

    /**
     * Sends the beacon's major and minor values as text and records the exchange through
     * LibGlobals.logWsDetails instead of Log.d.
     */
    public static String getBeaconInfo(String URL, String major, String minor) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(URL);

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            params.add(new BasicNameValuePair("major", major));
            params.add(new BasicNameValuePair("minor", minor));

            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            LibGlobals.logWsDetails(URL, params, mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Parses the reply as JSON and returns true when its "msg" contains "Inserted" or "Updated".
     * For example, {"msg":"Record Updated"} gives true. A body that is not a JSON object, has no
     * "msg", or a network error all throw inside the try block and give false.
     */
    public boolean addEditAppt(String url,
                               List<NameValuePair> nameValuePairsList) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {

            post.setEntity(new UrlEncodedFormEntity(nameValuePairsList, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();
            String mensaje = generateString(resEntity.getContent());
            JSONObject jsonObject = new JSONObject(mensaje);
            String msg = jsonObject.getString("msg");

            if (msg.contains("Inserted") || msg.contains("Updated")) {
                return true;
            } else
                return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * A static overload of postData that posts the caller's pairs and returns the raw body. Java
     * picks it over the seven-String instance postData by argument types.
     */
    public static String postData(String path,
                                  List<NameValuePair> nameValuePairsList) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);
        try {

            post.setEntity(new UrlEncodedFormEntity(nameValuePairsList, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            return generateString(resEntity.getContent());

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Same request as the static postData, plus a Log.d of the reply.
     */
    public static String doPayment(String path,
                                   List<NameValuePair> nameValuePairsList) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);
        try {

            post.setEntity(new UrlEncodedFormEntity(nameValuePairsList, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Uses the same APPT_ADD address as postData; only action "Edit" tells the server to update
     * rather than add. It also sends userid and status_reservation. The result is the JSON "msg"
     * text. A failed request, a body that is not JSON and a missing "msg" all return "", so ""
     * alone does not say which one happened.
     */
    public String editAppt(String userId, String clientsName,
                           String clientsEmail, String clientsPhone,
                           String serviceNames, String appdate,
                           String servicesList, String status_reservation, String serviceProviders) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(LibGlobals.APPT_ADD);

        try {


            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new BasicNameValuePair("action", "Edit"));
            nvps.add(new BasicNameValuePair("userid", userId));
            nvps.add(new BasicNameValuePair("name", clientsName));
            nvps.add(new BasicNameValuePair("email", clientsEmail));
            nvps.add(new BasicNameValuePair("phone", clientsPhone));
            nvps.add(new BasicNameValuePair("service", serviceNames));
            nvps.add(new BasicNameValuePair("appdate", appdate));
            nvps.add(new BasicNameValuePair("info", servicesList));
            nvps.add(new BasicNameValuePair("service_providers",
                    serviceProviders));
            nvps.add(new BasicNameValuePair("udid", getUdid()));
            nvps.add(new BasicNameValuePair("status_reservation",
                    status_reservation));

            post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("EditAppt", mensaje);
            JSONObject jsonObject = new JSONObject(mensaje);
            return jsonObject.getString("msg");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Appends "currentDate" to the caller's list before posting. The list must accept additions,
     * or the UnsupportedOperationException is caught and "" is returned. Each call adds one more
     * entry, so reusing a list sends the field twice.
     */
    public String cancelAppt(String path,
                             List<NameValuePair> nameValuePairsList) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);

        try {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 makes January 1. No field is zero-padded:
            // minute 7 is written "7", not "07". The values come from the device's default time
            // zone.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);

            String time = year + "-" + month + "-" + day + " " + hour + ":"
                    + min;
            nameValuePairsList.add(new BasicNameValuePair("currentDate", time));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairsList, HTTP.UTF_8));
            HttpResponse responsePOST = httpClient.execute(post);
            HttpEntity resEntity = responsePOST.getEntity();

            String mensaje = generateString(resEntity.getContent());
            Log.d("Server response", mensaje);
            return mensaje;

        } catch (Exception ex) {
            return "";

        }
    }

    /**
     * Reports only whether the device declares GPS hardware. It says nothing about whether
     * location is switched on or whether the app may use it.
     */
    public static boolean isGpsAvailable(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * activityContext must be an Activity, because it is cast both for the isFinishing check and
     * for the offline alert. When LibGlobals.haveInternet reports no connection, an alert is shown
     * and the listener is never called. Otherwise the request runs on an AsyncTask.
     */
    public static void makeServiceCall(final Context activityContext,
                                       final String url,
                                       final HashMap<String, String> paramsHm,
                                       final ServiceResponseListener serviceResponseListener) {
        Log.d(ContentValues.TAG, "makeServiceCall: activityContext :" + activityContext);
        if (LibGlobals.haveInternet(activityContext)) {

            // AsyncTask.execute runs tasks one at a time on a shared background thread, so several
            // makeServiceCall requests started together wait for one another.
            new AsyncTask<Void, Void, String>() {

                // Belongs to this one task. It stays null when no dialog was shown, which is why
                // onPostExecute checks it before dismissing.
                CustomProgressDialog customProgressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // No dialog is shown for a null context or for an Activity that is finishing,
                    // which avoids adding a window to a screen that is closing.
                    if (activityContext != null && !((Activity) activityContext).isFinishing()) {
                        customProgressDialog = new CustomProgressDialog(activityContext);
                        customProgressDialog.setMessage("Please wait...");
                        customProgressDialog.show();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    try {
                        List<NameValuePair> nameValuePairsList = new ArrayList<NameValuePair>(1);
                        // A null map gives an empty form body. HashMap has no fixed iteration
                        // order, so the order of the fields in the body can differ between calls.
                        if (paramsHm != null) {
                            for (Map.Entry<String, String> entry : paramsHm.entrySet()) {
                                nameValuePairsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                            }
                        }
                        post.setEntity(new UrlEncodedFormEntity(nameValuePairsList, HTTP.UTF_8));
                        HttpResponse responsePOST = httpClient.execute(post);
                        HttpEntity resEntity = responsePOST.getEntity();

                        String mensaje = generateString(resEntity.getContent());
                        Log.d("Server response", mensaje);
                        LibGlobals.logWsDetails(url, nameValuePairsList, mensaje);
                        return mensaje;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The failure text "" reaches the listener in the same way as a real body,
                        // so listeners must cope with it.
                        return "";

                    }

                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The progress dialog closes before the listener runs, so a dialog the
                    // listener opens, as in checkForUnCheckedAppts, is not covered by it.
                    if (customProgressDialog != null)
                        customProgressDialog.dismiss();
                    LibGlobals.log(this, "s : " + s);
                    // Runs on the UI thread. The listener must not be null and gets every outcome,
                    // including "" after a failure.
                    serviceResponseListener.onServiceResponse(s);
                }
            }.execute();
        } else {
            LibGlobals.showIosAlert((Activity) activityContext, activityContext.getString(R.string.app_name), "Please Check Your Internet Connection.");
        }
    }

    /**
     * Posts no fields to LibGlobals.WSPLUS_INFORMATION. The reply text is turned into a
     * WsPlusInformationResponseVo by LibGlobals.getSpecificVo, and that object is passed to the
     * caller's listener.
     */
    public static void makeWsInformationServiceCall(final Activity activity, final WsPlusInformationResponseListener wsPlusInformationResponseListener) {
        makeServiceCall(activity, LibGlobals.WSPLUS_INFORMATION, null, new ServiceResponseListener() {
            @Override
            public void onServiceResponse(String response) {

                wsPlusInformationResponseListener.onWsPlusInformationResponse(LibGlobals.getSpecificVo(response, WsPlusInformationResponseVo.class));

            }
        });
    }

    public static void getSalonInformationModules(final Context activity, final ServiceResponseListener serviceResponseListener) {
        // The salon id is added to the end of the path, so the server takes it from the URL rather
        // than from a form field; no fields are posted.
        String mainUrl = "https://salonapi.example/wssaloninfomodules/get_salon_information_modules/" + LibGlobals.getSalonId();

        makeServiceCall(activity, mainUrl, null, serviceResponseListener);

    }

    /**
     * Asks the server whether the current slc id has an appointment not yet checked in. If it has,
     * the user is notified and asked to confirm. On "Yes", makeCheckInServiceCall posts to the
     * check-in URL for checkInType. checkInType must not be null, because a Java switch on a null
     * String throws.
     */
    public static void checkForUnCheckedAppts(final Activity activity, final String checkInType, final String major, final String minor) {
        LibGlobals.log(null, "checkForUnCheckedAppts");
        LibGlobals.log(null, "checkInType : " + checkInType);

        String mainUrl = "https://salonapi.example/mobile_checkin/checkForUncheckedAppointments/" + LibGlobals.getSalonId();
        HashMap<String, String> paramsHm = new HashMap<String, String>();
        paramsHm.put("slc_id", LibGlobals.getSlcId(activity));
        paramsHm.put("salon_id", String.valueOf(LibGlobals.getSalonId()));

        makeServiceCall(activity, mainUrl, paramsHm, new ServiceResponseListener() {
            @Override
            public void onServiceResponse(final String response) {
                LibGlobals.log(this, "CHECK_FOR_UNCHECKED_APPOINTMENTS :: response : " + response);

                final NormalResponseVo normalResponseVo = LibGlobals.getSpecificVo(response, NormalResponseVo.class);
                if (normalResponseVo == null) return; // the request failed
                // On a true status, the notification and the Yes/No dialog appear together, so the
                // user is alerted even while the app is in the background.
                if (normalResponseVo.getStatus() == true) {

                    LibGlobals.showNotification(activity, "Check in", "You are close to the salon.");
                    LibGlobals.generateIosDialog(activity, "Check in", "Do you want to Check in ?", "Yes", "No", new CustomDialogButtonClicksListener() {
                        @Override
                        public void positiveButtonClick() {
                            LibGlobals.log(this, "checkInType : " + checkInType);
                            // BEACON passes major and minor on. GEO and MANUAL pass null, which
                            // keeps those fields out of the request. A type matching no case sends
                            // nothing.
                            switch (checkInType) {
                                case Constants.CheckInTypes.BEACON:
                                    makeCheckInServiceCall(activity, "https://salonapi.example/mobile_checkin/checkInBeacon_for_multilocation", major, minor);
                                    break;
                                case Constants.CheckInTypes.GEO:
                                    makeCheckInServiceCall(activity, "https://salonapi.example/mobile_checkin/checkInGeoFence_for_multilocation", null, null);
                                    break;
                                case Constants.CheckInTypes.MANUAL:
                                    makeCheckInServiceCall(activity, "https://salonapi.example/mobile_checkin/checkInManual_for_multilocation", null, null);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // "No" only closes the dialog; no request is sent.
                        @Override
                        public void negativeButtonClick() {

                        }
                    }).show();

                } else {
                    // A false status shows the server's message only for MANUAL check-ins; BEACON
                    // and GEO attempts end with nothing shown.
                    switch (checkInType) {
                        case Constants.CheckInTypes.MANUAL:
                            LibGlobals.showIosAlert(activity, "Check In", normalResponseVo.getMessage(), true);
                            break;

                    }
                }

            }
        });
    }

    /**
     * Sends slc_id, salon_id and client_id from LibGlobals. major and minor are added only when
     * both are non-null, so a single missing value drops both.
     */
    private static void makeCheckInServiceCall(final Activity activity, String mainUrl, String major, String minor) {
        HashMap<String, String> paramsHm = new HashMap<String, String>();
        paramsHm.put("slc_id", LibGlobals.getSlcId(activity));
        paramsHm.put("salon_id", String.valueOf(LibGlobals.getSalonId()));
        paramsHm.put("client_id", String.valueOf(LibGlobals.getClientId(activity)));
        if (major != null && minor != null) {
            paramsHm.put("major", major);
            paramsHm.put("minor", minor);
        }
        // The lambda serves as the ServiceResponseListener. The reply must be a JSON object with a
        // "message" field, which is shown in an alert with an empty title. An empty reply from a
        // failed request, or a missing field, raises JSONException, which is only printed, so the
        // user sees nothing after the progress dialog closes.
        makeServiceCall(activity, mainUrl, paramsHm, response -> {
            try {
                LibGlobals.showIosAlert(activity, "", new JSONObject(response).getString("message"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


}
