/*
 * Lets the user pick a region by drilling down a pinyin-sorted list, then hands the chosen path to
 * a listener and goes back. Region data comes from a config object, either set through setmConfig
 * before the views exist or fetched by a request when none was set. Each tapped region is appended
 * to one shared list. A region with sub-regions replaces the list with its children, while a leaf,
 * or any tap when isOneLevel is set, delivers the list. Typing refilters the list and can show a
 * header keyword.
 */
package com.oblafen.mengma.common.fragment;

import android.os.Build;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.view.KeyWordFragLayout;
import com.oblafen.mengma.common.view.KeyWordFragLayout_;
import com.oblafen.mengma.common.view.PinyinSearchOperationView;
import com.oblafen.mengma.common.view.PinyinSortInfo;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.address_search_frag)
public class AddressSearchFragment extends FragmentBase {

	@ViewById
	View llLoading;
	@SystemService
	InputMethodManager inputMethodManager;
	/**
	 * When true, the first tap always ends selection, even if that region has sub-regions.
	 */
	@FragmentArg
	boolean isOneLevel = false;// 是否只选择一级
	@FragmentArg
	boolean isShowHot = true;// 是否显示顶部热门搜索
	@ViewById
	PinyinSearchOperationView psoView;
	@ViewById
	SearchView svSearch;
	private onSelectedAddress mListener;
	private AllConfigResponse mConfig;
	private KeyWordFragLayout keyWordFragLayout;

	/**
	 * Path of tapped regions in tap order, so a province then its city gives two entries; this
	 * class only appends to it and passes it as is to the listener.
	 */
	private List<RegionSite> mSelectedResult = new ArrayList<RegionSite>();

	@AfterViews
	void init() {
		showLoadingView();
		keyWordFragLayout = KeyWordFragLayout_.build(getActivity());
		keyWordFragLayout.setNeedLongClickDel(false);
		// Without a preset config, the region list, search view and header are set up only after
		// the request succeeds; both branches run the same steps in the same order.
		if (mConfig == null) {
			postReq(new ConfigService.getDbAllConfig(),
					new BaseRequestListener<AllConfigResponse>() {

						@Override
						public void onSuccess(AllConfigResponse resp) {
							mConfig = resp;
							addData();
							initSearchView();
							psoView.getmStickyList().addHeaderView(
									keyWordFragLayout);
							hideLoadingViewInBackground();
						}
					});
		} else {
			addData();
			initSearchView();
			psoView.getmStickyList().addHeaderView(keyWordFragLayout);
			hideLoadingViewInBackground();
		}

		psoView.setOnItemClickListener(new PinyinSearchOperationView.OnItemClickListener() {
			@Override
			public void onItemClick(PinyinSortInfo item) {
				if (item instanceof RegionSite) {
					mSelectedResult.add((RegionSite) item);
					// Drilling down needs non-empty sub-regions and isOneLevel false; the header
					// is dropped and the query reset so the child list starts unfiltered.
					if (((RegionSite) item).getSon_region() != null
							&& !((RegionSite) item).getSon_region().isEmpty()
							&& !isOneLevel) {
						psoView.setData(((RegionSite) item).getSon_region());
						psoView.getmStickyList().removeHeaderView(
								keyWordFragLayout);
						svSearch.setQuery("", false);
						svSearch.clearFocus();
					}else{
						// The screen goes back even when no listener is set, and the path is then
						// not handed anywhere.
						if (mListener != null)
							mListener.onSelect(mSelectedResult);
						getActivity().onBackPressed();
					}
				}
			}
		});
	}

	

	@UiThread
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	protected void initSearchView() {
		svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			public boolean onQueryTextSubmit(String query) {
				LogUtil.logd("onQueryTextSubmit :: query = " + query);
				return false;
			}

			// Every text change, including clearing to empty, refilters the list; returning false
			// leaves the default handling to the SearchView.
			public boolean onQueryTextChange(String newText) {
				LogUtil.logd("onQueryTextChange :: newText = " + newText);
				searchResult(newText);
				return false;
			}
		});
		// The view is expanded here, but the keyboard is hidden and focus cleared below, so the
		// list shows first.
		svSearch.setIconifiedByDefault(true);
		svSearch.setIconified(false);
		svSearch.setImeOptions(EditorInfo.IME_ACTION_NONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			svSearch.onActionViewExpanded();
		}
		((SearchView.SearchAutoComplete) svSearch
				.findViewById(R.id.search_src_text)).setHint(
				"请输入搜索关键字");
		if (inputMethodManager != null && svSearch != null) {
			inputMethodManager.hideSoftInputFromWindow(
					svSearch.getWindowToken(), 0);
			svSearch.clearFocus();
		}
		svSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads mConfig.data.regions, so it must run after mConfig is set; it is skipped if the list
	 * view is not bound.
	 */
	@UiThread
	protected void addData() {
		if (psoView != null) {
			psoView.setData(mConfig.data.regions);
			psoView.setVisibility(View.VISIBLE);
		}
	}

	@UiThread
	protected void searchResult(String newText) {
		LogUtil.logd("searchResult :: newText = " + newText);
		psoView.showSearchResult(newText);
		if (isShowHot) {
			// Empty text shows one header keyword, and non-empty text clears it. Tapping the
			// keyword adds a RegionSite with id 0 to the path and delivers it, but only when a
			// listener is set; otherwise the tap does nothing.
			if ("".equals(newText)) {
				List<String> keys = new ArrayList<String>();
				keys.add("全国");
				keyWordFragLayout.setKeyWords(keys);
				keyWordFragLayout
						.setOnFragClickListener(new KeyWordFragLayout.onFragClickListener() {

							@Override
							public void onFragClick(String keyWord) {
								if ("全国".equals(keyWord)) {
									if (mListener != null) {
										mSelectedResult.add(new RegionSite(0, keyWord));
										mListener.onSelect(mSelectedResult);
										getActivity().onBackPressed();
									}
								}
							}
						});
			} else {
				List<String> keys = new ArrayList<String>();
				keyWordFragLayout.setKeyWords(keys);
			}
		}
		psoView.setDefaultEmptyView();
	}

	/**
	 * Call this before the views are created to skip the config request in init.
	 */
	public void setmConfig(AllConfigResponse mConfig) {
		this.mConfig = mConfig;
	}

	@Override
	protected View getLoadingView() {
		return llLoading;
	}

	public interface onSelectedAddress {
		public void onSelect(List<RegionSite> result);
	}

	public void setmListener(onSelectedAddress mListener) {
		this.mListener = mListener;
	}
}
