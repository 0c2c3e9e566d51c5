/*
 * Shows a swipeable pager of images with a dot indicator and optional captions. Each image is a
 * string map read by the fixed keys below. The adapter prefers a remote URL, loaded through the
 * image loader, over a local path decoded into a bitmap. init hands the fragment's image list to
 * the adapter and opens the page at selectedPosition. It hides the dots for a single image or when
 * Tool.isEffective rejects the list.
 */
package com.oblafen.mengma.common.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.RecyclingPagerAdapter;
import com.oblafen.mengma.common.view.ResizableImageView;
import com.oblafen.mengma.utils.Tool;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.mult_image)
public class MultImageFragment extends FragmentBase {

	public static final String REMOTE_URL = "remote_url";
	public static final String LOCAL_URL = "local_url";
	public static final String COMMENT = "comment";

	@ViewById
	View llLoading;
	@FragmentArg
	String mTitle;
	@ViewById
	LinearLayout llWholeLayout;
	@ViewById
	CirclePageIndicator circlePageIndicator;
	@ViewById
	RelativeLayout rlScrollImageViewer;
	@ViewById
	WrapContentHeightViewPager viewPager;

	@FragmentArg
	ArrayList<HashMap<String, String>> imageInfos;

	@FragmentArg
	int selectedPosition = 0;

	ImageAdapter imageAdapter;

	@AfterViews
	void init() {
		imageAdapter = new ImageAdapter(getActivity());
		// The first addAll keeps this same list object, so any later addAll calls also grow
		// imageInfos.
		imageAdapter.addAll(imageInfos);
		viewPager.setAdapter(imageAdapter);
		circlePageIndicator.setViewPager(viewPager);
		viewPager.setCurrentItem(selectedPosition);
		if (!Tool.isEffective(imageInfos) || imageInfos.size() == 1) {
			circlePageIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getActionTitle() {
		return mTitle;
	}

	public class ImageAdapter extends RecyclingPagerAdapter {

		public List<HashMap<String, String>> imageUriList;

		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages, so the pager stays empty until addAll supplies
			// data.
			return imageUriList == null ? 0 : imageUriList.size();
		}

		public HashMap<String, String> getItem(int position) {
			return imageUriList == null ? null : imageUriList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the adapter's lock while choosing between taking the list and appending to it,
		 * then tells the pager the count changed.
		 */
		public synchronized void addAll(List<HashMap<String, String>> list) {
			if (imageUriList == null) {
				this.imageUriList = list;
			} else {
				imageUriList.addAll(list);
			}
			notifyDataSetChanged();
		}

		public List<HashMap<String, String>> getAll() {
			return imageUriList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mult_image_item, null);
				holder.imageView = (ResizableImageView) convertView
						.findViewById(R.id.ivIssueReport);
				holder.tvComment = (TextView) convertView
						.findViewById(R.id.tvComment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The list is not null here, because getCount returns zero while it is null and keeps
			// position below its size.
			HashMap<String, String> map = imageUriList.get(position);

			// A non-empty REMOTE_URL wins; LOCAL_URL is used only when the remote one is empty or
			// missing, and with neither the image view is not touched.
			if (!TextUtils.isEmpty(map.get(REMOTE_URL))) {
				com.nostra13.universalimageloader.core.ImageLoader
						.getInstance().displayImage(map.get(REMOTE_URL),
								holder.imageView,
								DisplayImageOptionsConfig.banner);
			} else if (!TextUtils.isEmpty(map.get(LOCAL_URL))) {
				holder.imageView.setImageBitmap(Tool.getLocalBitmap(map
						.get(LOCAL_URL)));
			}
			// The caption is hidden again when empty, since a recycled row may still show an
			// earlier one.
			if (!TextUtils.isEmpty(map.get(COMMENT))) {
				holder.tvComment.setText(map.get(COMMENT));
				holder.tvComment.setVisibility(View.VISIBLE);
			}else{
				holder.tvComment.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the two child views on the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tvComment;
			ResizableImageView imageView;
		}
	}
}
