/*
 * Stand-in for the loopeer CardStackView library's adapter (com.loopeer.cardstack.StackAdapter), which is not
 * served: it holds the cards' data and makes and binds one view holder per card for a CardStackView.
 */
package com.loopeer.cardstack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class StackAdapter<T> {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<T> data = new ArrayList<>();
    private CardStackView view;

    public StackAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public void updateData(List<T> newData) {
        data.clear();
        if (newData != null) data.addAll(newData);
        if (view != null) view.showCards();
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract void bindView(T data, int position, CardStackView.ViewHolder holder);

    protected abstract CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    int getItemCount() {
        return data.size();
    }

    CardStackView.ViewHolder createAndBind(ViewGroup parent, int position) {
        CardStackView.ViewHolder holder = onCreateView(parent, getItemViewType(position));
        bindView(data.get(position), position, holder);
        return holder;
    }

    void attach(CardStackView stackView) {
        view = stackView;
    }
}
