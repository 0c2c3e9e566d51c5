/*
 * Feeds a sticky-header list of PinyinSortInfo items. setData copies the given items, and
 * parseData scans their sort keys to build parallel arrays: the distinct first letters, and the
 * position where each letter first appears. getHeaderId, getHeaderView and getSectionForPosition
 * all read those arrays, so they are valid only after setData has run on a non-null list. getView
 * shows each item's index name with its match keywords highlighted. Two extra overloads build
 * detached item and header views outside any list.
 */
package com.oblafen.mengma.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.PinyinSortInfo;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LetterHeaderAdapter<T extends PinyinSortInfo> extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private LayoutInflater mInflater;
	private Character[] mSectionLetters;
	/**
	 * Holds ascending start positions, parallel to mSectionLetters; section i covers positions
	 * from mSectionIndices[i] up to, but not including, mSectionIndices[i+1].
	 */
	private int[] mSectionIndices;
	private String TAG = "LetterHeaderAdapter";

	private final Context mContext;
	private List<T> data;

	public LetterHeaderAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}



	@Override
	public int getCount() {
		// Before setData the list is null, so the adapter reports zero rows instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pinyin_search_item_layout, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set text
		if (position >= 0) {
			// This runs only for real positions; the -1 call from getView(PinyinSortInfo) skips it
			// because there is no list row to read.
			PinyinSortInfo info = data.get(position);
			holder.text.setText(info.getIndexName());
			// Replaces the plain text just set with a highlighted version built from the keyword
			// string.
			ViewUtil.showTextHighlight(holder.text, info.getIndexName(), info.getMatchKeywords().toString());
		}

		return convertView;
	}

	public View getView(PinyinSortInfo info) {
		// Null convertView and parent force a fresh inflate with no parent layout params, and -1
		// skips data binding.
		View view = getView(-1, null, null);
		ViewHolder holder = (ViewHolder) view.getTag();
		LogUtil.logd(TAG, "getView :: info.getIndexName() = " + info.getIndexName() + ", getVisibility = " + holder.text.getVisibility());
		holder.text.setText(info.getIndexName());

		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.pinyin_search_header_layout, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// set header text as first char in name
		if (position >= 0) {
			int section = getSectionForPosition(position);
			// The header shows the section's first letter upper-cased; for example 'b' becomes
			// "B".
			Character headerChar = mSectionLetters[section];
			holder.text.setText(("" + headerChar).toUpperCase());
		}

		return convertView;
	}

	public View getHeaderView(String title) {
		View view = getHeaderView(-1, null, null);
		HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
		holder.text.setText(title);

		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Before parseData runs there are no sections, so every row shares header id 0.
		if (mSectionLetters == null) { return 0; }
		int section = getSectionForPosition(position);
		// The char itself serves as the header id, so rows whose sort keys start with the same
		// letter share one header; for example 'A' gives 65.
		return mSectionLetters[section];
	}

	@Override
	public int getPositionForSection(int section) {
		// Section 35 maps straight to the top of the list. Other values are compared as character
		// codes against each item's first sort-key character, in a linear scan that returns the
		// first match or -1.
		if (35 == section) {
			return 0;
		}
		int count = getCount();
		LogUtil.logi(TAG, "getPositionForSection :: count = " + count);
		for (int i=0; i<count; i++) {
			T info = getItem(i);
			char firstChar = info.getSortKey().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// With mSectionIndices {0, 3, 7}, position 5 fails 5 < 0 and 5 < 3, hits 5 < 7 at i = 2,
		// and returns section 1. Position 9 passes the whole loop and returns the last section, 2.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Empties the section arrays along with the list, so header lookups see no sections; nothing
	 * happens when setData was never called.
	 */
	public void clear() {
		if (data != null) {
			data.clear();
			mSectionIndices = new int[0];
			mSectionLetters = new Character[0];
			notifyDataSetChanged();
		}
	}

	public void setData(List<T> data) {
		// Items are copied into the adapter's own list, so later changes to the caller's list are
		// not seen; a null argument empties the list but keeps the old section arrays.
		clearData();
		if (data != null) {
			if (this.data == null) {
				this.data = new ArrayList<T>();
			}
			Object[] arr = data.toArray();
			List l = Arrays.asList(arr);
			int size = l.size();
			for (int i=0; i<size; i++) {
				this.data.add((T)l.get(i));
			}
			parseData(this.data);
		}
	}

	public void clearData() {
		if (data != null) {
			data.clear();
		}
	}

	private void parseData(List<T> data) {
		LogUtil.logd(TAG, "parseData data.size = " + data.size());
		final ArrayList<Character> sectionLetters = new ArrayList<Character>();
		final ArrayList<Integer> sectionIndices = new ArrayList<Integer>();

		for (int i = 0; i < data.size(); i++) {
			T info = data.get(i);
			// Every sort key must be non-empty because charAt(0) is read. A letter already seen
			// never starts a new section, so the sections match the rows only when items are
			// sorted by sort key.
			char firstLetter = info.getSortKey().charAt(0);
			if (!sectionLetters.contains(firstLetter)) {
				sectionIndices.add(i);
				sectionLetters.add(firstLetter);
			}
		}

		mSectionLetters = new Character[sectionLetters.size()];
		mSectionIndices = new int[sectionIndices.size()];

		for (int i = 0; i < sectionLetters.size(); i++) {
			mSectionLetters[i] = sectionLetters.get(i);
			mSectionIndices[i] = sectionIndices.get(i);
		}
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text;
	}
}
