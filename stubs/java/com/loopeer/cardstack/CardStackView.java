/*
 * Stand-in for the loopeer CardStackView library (com.loopeer.cardstack.CardStackView), which is not served:
 * shows the adapter's cards stacked, each overlapping the one before so that only its top shows; a tap on a card
 * opens it (at the top, expanded, the others stacked below it) and a second tap closes it again.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CardStackView extends ViewGroup {
    public static final int ANIMATION_STATE_START = 0;
    public static final int ANIMATION_STATE_END = 1;

    private final List<ViewHolder> holders = new ArrayList<>();
    private final int overlap;
    private StackAdapter<?> adapter;
    private ViewHolder selected;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlap = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(StackAdapter<?> stackAdapter) {
        adapter = stackAdapter;
        adapter.attach(this);
        showCards();
    }

    void showCards() {
        removeAllViews();
        holders.clear();
        selected = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final ViewHolder holder = adapter.createAndBind(this, i);
            holders.add(holder);
            addView(holder.itemView);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(holder);
                }
            });
        }
    }

    public void performItemClick(ViewHolder holder) {
        ViewHolder open = selected == holder ? null : holder;
        for (ViewHolder h : holders) {
            boolean willBeSelected = h == open;
            if (h != selected && !willBeSelected) continue;
            // Start and end are reported back to back with nothing animated between them, and the
            // cards jump to their new places on the next layout, unlike the loopeer library, which
            // animates the cards while they expand and collapse.
            h.onAnimationStateChange(ANIMATION_STATE_START, willBeSelected);
            h.onItemExpand(willBeSelected);
            h.onAnimationStateChange(ANIMATION_STATE_END, willBeSelected);
        }
        selected = open;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = 0;
        for (int i = 0; i < getChildCount(); i++)
            height = Math.max(height, top(i) + getChildAt(i).getMeasuredHeight());
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getPaddingTop() + top(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int top(int index) {
        if (selected == null) return index * overlap;
        int open = holders.indexOf(selected);
        if (index == open) return 0;
        int below = index < open ? index : index - 1;
        return selected.itemView.getMeasuredHeight() + below * overlap / 4;
    }

    public abstract static class ViewHolder {
        public View itemView;

        public ViewHolder(View view) {
            itemView = view;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public abstract void onItemExpand(boolean b);

        protected void onAnimationStateChange(int state, boolean willBeSelected) {
        }
    }
}
