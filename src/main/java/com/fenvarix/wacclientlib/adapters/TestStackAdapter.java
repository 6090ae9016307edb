/*
 * Binds Wallet items into a CardStackView as colored cards that expand to show details.
 * getItemViewType always returns list_card_item, so onCreateView builds ColorItemViewHolder. That
 * holder colors the card from the wallet's hex code and fills in value, code, type, description,
 * and a QR code of the unique code. The two other holders tint their cards with a random palette
 * color and show the position number. Expanding or collapsing a card toggles its content
 * container.
 */
package com.fenvarix.wacclientlib.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;
import com.loopeer.cardstack.CardStackView;
import com.loopeer.cardstack.StackAdapter;
import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;
import com.fenvarix.wacclientlib.pojos.Wallet;

import java.util.Random;

public class TestStackAdapter extends StackAdapter<Wallet> {

    /**
     * Holds 26 color resource ids, from which getRandomColor picks an index from 0 to 25.
     */
    public static Integer[] CARD_COLORS = new Integer[]{
            R.color.color_1,
            R.color.color_2,
            R.color.color_3,
            R.color.color_4,
            R.color.color_5,
            R.color.color_6,
            R.color.color_7,
            R.color.color_8,
            R.color.color_9,
            R.color.color_10,
            R.color.color_11,
            R.color.color_12,
            R.color.color_13,
            R.color.color_14,
            R.color.color_15,
            R.color.color_16,
            R.color.color_17,
            R.color.color_18,
            R.color.color_19,
            R.color.color_20,
            R.color.color_21,
            R.color.color_22,
            R.color.color_23,
            R.color.color_24,
            R.color.color_25,
            R.color.color_26
    };

    public TestStackAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(Wallet data, int position, CardStackView.ViewHolder holder) {
        // The three holder classes are unrelated siblings of CardStackView.ViewHolder, so at most
        // one of these checks matches.
        if (holder instanceof ColorItemLargeHeaderViewHolder) {
            ColorItemLargeHeaderViewHolder h = (ColorItemLargeHeaderViewHolder) holder;
            h.onBind(data, position);
        }

        if (holder instanceof ColorItemWithNoHeaderViewHolder) {
            ColorItemWithNoHeaderViewHolder h = (ColorItemWithNoHeaderViewHolder) holder;
            h.onBind(data, position);
        }

        if (holder instanceof ColorItemViewHolder) {
            ColorItemViewHolder h = (ColorItemViewHolder) holder;
            h.onBind(data, position);
        }
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // The view type is a layout resource id, which lets onCreateView inflate it directly. Any
        // unmatched id falls through to list_card_item.
        if (viewType == R.layout.list_card_item_larger_header) {
            View view = getLayoutInflater().inflate(R.layout.list_card_item_larger_header, parent, false);
            return new ColorItemLargeHeaderViewHolder(view);
        }

        if (viewType == R.layout.list_card_item_with_no_header) {
            View view = getLayoutInflater().inflate(R.layout.list_card_item_with_no_header, parent, false);
            return new ColorItemWithNoHeaderViewHolder(view);
        }

        View view = getLayoutInflater().inflate(R.layout.list_card_item, parent, false);
        return new ColorItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.list_card_item;
    }

    /**
     * A fresh Random is made on each call, and the index it picks is logged with a null context.
     */
    private static int getRandomColor() {
        Random random = new Random();
        int n = random.nextInt(CARD_COLORS.length);
        LibGlobals.log(null, "n : " + n);
        return CARD_COLORS[n];
    }

    static class ColorItemLargeHeaderViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        View mContainerContent;

        TextView mTextTitle;

        public ColorItemLargeHeaderViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mContainerContent = view.findViewById(R.id.container_list_content);
            mTextTitle = (TextView) view.findViewById(R.id.text_list_card_title);
        }

        @Override
        public void onItemExpand(boolean b) {
            mContainerContent.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onAnimationStateChange(int state, boolean willBeSelected) {
            super.onAnimationStateChange(state, willBeSelected);
            if (state == CardStackView.ANIMATION_STATE_START && willBeSelected) {
                onItemExpand(true);
            }
            if (state == CardStackView.ANIMATION_STATE_END && !willBeSelected) {
                onItemExpand(false);
            }
        }

        public void onBind(Wallet data, int position) {
            // SRC_IN replaces the background's colors with the chosen color while keeping its
            // shape and alpha.
            mLayout.getBackground().setColorFilter(ContextCompat.getColor(getContext(), getRandomColor()), PorterDuff.Mode.SRC_IN);
            mTextTitle.setText(String.valueOf(position));
            itemView.findViewById(R.id.text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's direct parent must be the CardStackView, because performItemClick
                    // is what drives the expand animation.
                    CardStackView parent = (CardStackView) itemView.getParent();
                    parent.performItemClick(ColorItemLargeHeaderViewHolder.this);
                }
            });
        }
    }

    static class ColorItemWithNoHeaderViewHolder extends CardStackView.ViewHolder {
        View mLayout;

        TextView mTextTitle;

        public ColorItemWithNoHeaderViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mTextTitle = (TextView) view.findViewById(R.id.text_list_card_title);
        }

        @Override
        public void onItemExpand(boolean b) {
            // We can not show details.

        }

        public void onBind(Wallet data, int position) {
            mLayout.getBackground().setColorFilter(ContextCompat.getColor(getContext(), getRandomColor()), PorterDuff.Mode.SRC_IN);
            mTextTitle.setText(String.valueOf(position));
        }
    }

    static class ColorItemViewHolder extends CardStackView.ViewHolder {
        View mLayout;
        View mContainerContent;
        TextView mTextTitle;
        private TextView tvCode, tvType, tvDescription;
        private ImageView ivQrCode;

        public ColorItemViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.frame_list_card_item);
            mContainerContent = view.findViewById(R.id.container_list_content);
            mTextTitle = (TextView) view.findViewById(R.id.text_list_card_title);
            tvCode = (TextView) view.findViewById(R.id.tv_code);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvDescription = (TextView) view.findViewById(R.id.tv_description);
            ivQrCode = (ImageView) view.findViewById(R.id.iv_qr_code);
        }

        @Override
        public void onItemExpand(boolean b) {
            mContainerContent.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        public void onBind(Wallet data, int position) {
            // The layout's background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            GradientDrawable gradientDrawable = (GradientDrawable) mLayout.getBackground();
            // The color code is stored without "#". For example, "FF5722" becomes "#FF5722".
            // parseColor throws IllegalArgumentException for anything that is not 6 or 8 hex
            // digits.
            int color = Color.parseColor("#"+data.getColorCode());
            gradientDrawable.setColor(color);
            mTextTitle.setText("$ " + data.getWalletValue());
            // The value is parsed as a double, so "0.00" hides the amount line. A non-numeric
            // value throws NumberFormatException.
            mTextTitle.setVisibility(Double.parseDouble(data.getWalletValue())==0 ? View.GONE : View.VISIBLE);
            tvCode.setText("CODE #: "+data.getUniqueCode());
            tvType.setText(data.getWalletType());
            tvDescription.setText(data.getWalletDescription());
            // The QR code encodes the unique code as text. Its size is the _220sdp dimension in
            // pixels, truncated to an int.
            QRGEncoder qrgEncoder = new QRGEncoder(data.getUniqueCode(), null, "TEXT_TYPE", (int) getContext().getResources().getDimension(R.dimen._220sdp));
            // Getting QR-Code as Bitmap
            try {
                Bitmap qrBits = qrgEncoder.encodeAsBitmap();
                ivQrCode.setImageBitmap(qrBits);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

}
