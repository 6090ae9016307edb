/*
 * Shows one product's details and lets the user add a chosen quantity to the cart. onCreate reads
 * the url, product_id and name extras and wires the plus, minus, view-cart and add-to-cart
 * buttons. It then starts GetCategories, which downloads the product JSON, fills in price, model,
 * description and image, and stores the numeric price in priceAmt. Add to cart copies quantity,
 * priceAmt, name and id into the static product object and passes it to Globals.addToCart.
 */
package com.fenvarix.salonessence.products;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.ServerMethod;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.header.Header;
import com.fenvarix.salonessence.imagegallery.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescription extends Activity {
    ImageView image;
    TextView price;
    EditText desc,quantityText;
    String url="",name="",descStr="",productID="";
    /**
     * Parsed from the "price" string with the dollar sign removed, so "$12.50" becomes 12.5. It
     * stays 0 until the response has been parsed.
     */
    float priceAmt=0;
    int quantity;
    /**
     * Static, and replaced by a new ProductObj on every onCreate; each add-to-cart tap refills
     * this same object before passing it to Globals.addToCart.
     */
    public static ProductObj product;
    Context ctx;
    Button addToCart,viewCart,plus,minus;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_desc);
        ctx=this;
        Globals.savedActivities.add(ProductDescription.this);
        product=new ProductObj();
        imageLoader=new ImageLoader(ctx);
        url=getIntent().getStringExtra("url");
        productID=getIntent().getStringExtra("product_id");
        name=getIntent().getStringExtra("name");
        Header hd=(Header)findViewById(R.id.header);
        hd.setActivityAndTitle(ProductDescription.this, name);
        image=(ImageView)findViewById(R.id.image);
        price=(TextView)findViewById(R.id.price);
        desc=(EditText)findViewById(R.id.desc);
        quantityText=(EditText)findViewById(R.id.quantity);
        // Quantity starts at 1 and is shown by the setQuantity call made just before the download
        // starts.
        quantity=1;
        addToCart=(Button)findViewById(R.id.addToCart);
        viewCart=(Button)findViewById(R.id.viewCart);
        plus=(Button)findViewById(R.id.increase);
        minus=(Button)findViewById(R.id.decrease);
        // LinkMovementMethod makes links inside the HTML description tappable.
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 quantity++;
                setQuantity();
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The lower bound is 1, so minus at 1 leaves quantity unchanged; no upper bound is
               // applied.
               if(quantity>1)
                   quantity--;
                setQuantity();
            }
        });
        viewCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductDescription.this,CartList.class));
            }
        });
        addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever priceAmt holds at tap time, which is 0 if the details have not
                // loaded yet.
                product.setQuantity(quantity);
                product.setPrice(priceAmt);
                product.setName(name);
                product.setId(productID);

                Globals.addToCart(product);

                Globals.showAlert(ProductDescription.this, "Cart", "The product has been successfully added to the cart.");
            }
        });
        setQuantity();
        new GetCategories().execute();
    }
    void setQuantity(){
        // Prefixing "" turns the int into its decimal text.
        quantityText.setText(""+quantity);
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

            // The url extra may carry HTML-escaped ampersands, so each "&amp;" is turned back into
            // "&" before the request is sent.
            return ServerMethod.getSourceCode(url.replace("&amp;", "&"));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // Strips "amp;" from the response so escaped "&amp;" entities become a plain "&"
            // before JSON parsing.
            s=s.replace("amp;","");
            try {
                JSONObject details=new JSONObject(s);

                price.setText(details.getString("price")+"\n"+details.getString("model"));
                // A non-numeric price throws NumberFormatException, which the catch below handles
                // like a JSON error, closing the screen with an alert.
                priceAmt=Float.parseFloat(details.getString("price").replace("$",""));
                // relative links in the description are resolved against the shop site
                desc.setText(Html.fromHtml(details.getString("description").replace("href=\"","href=\"http://shop.example/salon/")));

                // Picasso shows the loading icon until the thumbnail at the "thumb" URL has
                // loaded.
                Picasso.with(ctx)
                        .load(details.getString("thumb"))
                        .placeholder(R.drawable.loading_icon)
                        .into(image);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                Globals.showAlertAndGoBack(ctx, "", "Error. Please try again later", false);
            }

        }
    }
    /**
     * Any touch on a widget using this method logs the widget's text and opens a fixed search page
     * in a browser. Returning true consumes the event.
     */
    private class MovementCheck extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(
                TextView widget,
                Spannable buffer,
                MotionEvent event) {

            Log.v("MovementCheck", "message : " + buffer.toString());
            Uri uri = Uri.parse("https://www.google.com/search?q=");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

            return true;
        }

    }


}
