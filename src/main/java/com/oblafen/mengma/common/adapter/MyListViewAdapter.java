/*
 * Keeps its own copy of the items and notifies the list after every change. getView builds a row
 * through the subclass's build, or reuses the recycled row, and then binds the item and its
 * position to it. A subclass supplies only build and the item and row types.
 */
package com.oblafen.mengma.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblafen.mengma.common.view.ListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are ListItemView views made by {@link #build(Context)} and filled through bind.
 */
public abstract class MyListViewAdapter<T, V extends View & ListItemView<T>> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();

    public MyListViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Called only when there is no recycled row. The row must be of type V, because recycled rows
     * are cast back to V.
     */
    protected abstract V build(Context context);

    /**
     * The items are copied, so later changes to the given list need another updateList.
     */
    public void updateList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null list adds nothing but still notifies.
     */
    public void addAll(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        V view;
        if (convertView == null) {
            view = build(mContext);
        } else {
            // Through erasure this cast checks only for View. A row of another type fails when
            // bind is called.
            view = (V) convertView;
        }
        view.bind(getItem(position), position);
        return view;
    }
}
