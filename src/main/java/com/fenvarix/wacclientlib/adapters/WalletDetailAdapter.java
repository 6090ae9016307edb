/*
 * Fills one RecyclerView row per entry of the shared static MyWallet.myWalletVo wallet list,
 * showing its unique code and value. Tapping a row starts ItemDetals with the row index. Item
 * count and binding both read that shared list at call time, so it must be non-null while the
 * adapter is attached.
 */
package com.fenvarix.wacclientlib.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.activities.ItemDetals;
import com.fenvarix.wacclientlib.activities.MyWallet;

public class WalletDetailAdapter  extends RecyclerView.Adapter<WalletDetailAdapter.MyViewHolder> {
    /**
     * The context is kept only to start ItemDetals from row clicks, which is why it must be able
     * to start activities.
     */
    Context context;
    public WalletDetailAdapter(Context context) {
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.walletdetailitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Each row is read by index from the shared list, so position must be within getItemCount
        // at bind time.
        holder.title.setText(MyWallet.myWalletVo.getWallet().get(position).getUniqueCode());

        holder.price.setText("$ "+MyWallet.myWalletVo.getWallet().get(position).getWalletValue());



            holder.ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, ItemDetals.class);
                    // The row index in MyWallet.myWalletVo's wallet list is passed as the
                    // "position" int extra.
                    intent.putExtra("position",position);
                    context.startActivity(intent);


                }
            });

    }

    @Override
    public int getItemCount() {
        // The count follows the current size of the shared list. An empty list shows no rows.
        return MyWallet.myWalletVo.getWallet().size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title,  year, price;
        LinearLayout ll;

        public MyViewHolder(View view) {
            super(view);
            title=(TextView)view.findViewById(R.id.name);
            price =(TextView)view.findViewById(R.id.price);
            ll =(LinearLayout)view.findViewById(R.id.ll);
        }
    }

}
