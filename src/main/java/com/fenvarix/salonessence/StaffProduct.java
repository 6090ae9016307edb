/*
 * Shows one product image under a header. The title comes from the prod_name extra and falls back
 * to "Product" when that extra is missing or empty. Picasso then loads the URL passed in the image
 * extra into the product ImageView.
 */
package com.fenvarix.salonessence;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fenvarix.salonessence.header.Header;

public class StaffProduct extends Activity
{
	Context ctx;
	ImageView staffProduct;
	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_product_desc);
		ctx = this;
		
		String title = getIntent().getStringExtra("prod_name");
		
		if(title == null || title.length() == 0) {
			title="Product";
		}
		
		Header header = (Header) findViewById(R.id.header);
		header.setActivityAndTitle(this, title);
		url = getIntent().getStringExtra("image");
		
		staffProduct = (ImageView) findViewById(R.id.product_image);
		Picasso.with(ctx)
		.load(url)
		.into(staffProduct);
	}

}
