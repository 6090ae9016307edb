/*
 * Shows a list of ProductObj items as cart rows. Each row is inflated from cart_cell and filled
 * with the name, the quantity and unit price, and the line total, with its image button hidden.
 */
package com.fenvarix.salonessence.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvarix.salonessence.R;

import java.util.List;

public class CartAdapter extends BaseAdapter {
    LayoutInflater li;
    List<ProductObj> products;

    public CartAdapter(Context ctx, List<ProductObj> products) {
        li = LayoutInflater.from(ctx);
        this.products = products;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an item before this one is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vw = li.inflate(R.layout.cart_cell, null);
        TextView title = (TextView) vw.findViewById(R.id.title);
        TextView desc = (TextView) vw.findViewById(R.id.desc);
        TextView price = (TextView) vw.findViewById(R.id.price);
        ImageButton imv = (ImageButton) vw.findViewById(R.id.imageButton1);

        ProductObj product = products.get(position);
        title.setText(product.getName());
        // Example: quantity 2 and price 3.5 give "Quantity: 2, Price: $3.50".
        desc.setText("Quantity: " + product.getQuantity() + ", Price: $" + String.format("%.2f", product.getPrice()));
        // The line total is unit price times quantity, so 3.5 × 2 is shown as "$7.00".
        price.setText("$" + String.format("%.2f", product.getPrice() * product.getQuantity()));
        // rows are deleted by a long press (CartList), so the row's button stays hidden as in OrdersDetails
        imv.setVisibility(View.INVISIBLE);
        return vw;
    }
}
