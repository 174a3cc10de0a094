package com.fenvitia.humanAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import bdh.Common.bdhNativeLib;

import com.pelrivo.core.Enums;
import com.pelrivo.model.SearchResultContainer;
import com.fenvitia.humanAndroid.services.ThumbnailService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One page of the browse and search screens: the models of one download type for one sex, as tiles
 * with thumbnails. A tap on a stored model loads it (LOAD_MODEL with its name and sex); a tap on
 * any other queues its download. The search screen's pages list nothing until search() is called.
 */
public class BrowseNavigationFragment extends Fragment {
	/**
	 * Its ordinal picks the search URL, so it must be set before onCreateView, which already
	 * searches on browse pages.
	 */
	BDHUtilities.DownloadType _downloadType;
	boolean searchActivity = false;
	/**
	 * Results whose sex differs are dropped as they arrive. Changing the filter does not touch the
	 * current list; it takes effect from the next search.
	 */
	Enums.Sex _sex = Enums.Sex.MALE;

	ArrayAdapter<SearchResultContainer> _adapter;
	/**
	 * Keyed by uniqueId and never cleared, so thumbnails from earlier searches are kept. A tile
	 * shows no image until its entry arrives.
	 */
	HashMap<String, Bitmap> _thumbnails = new HashMap<String, Bitmap>();
	TextView _emptyText;

	public void setMaleFilter() {
		_sex = Enums.Sex.MALE;
	}

	public void setFemaleFilter() {
		_sex = Enums.Sex.FEMALE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browse_navigation_fragment, container, false);
		_emptyText = (TextView) view.findViewById(R.id.browseEmptyText);
		_adapter = new ArrayAdapter<SearchResultContainer>(getActivity(), R.layout.row_browse_tile) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled tile, so every field below is set on each bind, including an
				// empty status.
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.row_browse_tile, parent, false);
				SearchResultContainer item = getItem(position);
				((ImageView) row.findViewById(R.id.browseTileThumbnail)).setImageBitmap(_thumbnails.get(item.uniqueId));
				((TextView) row.findViewById(R.id.browseTileTitle)).setText(item.title);
				String status = "";
				// Worked out on every bind, so notifyDataSetChanged refreshes the label. A stored
				// model reads "Downloaded" even while a download of it is still listed.
				if (bdhNativeLib.getMyHumanItemByTitle(item.title, BDHUtilities.getGenderString(item.sex)) != null) {
					status = "Downloaded";
				} else if (BDHUtilities.checkCurrentlyDownloading(item.uniqueId)) {
					status = "Downloading...";
				}
				((TextView) row.findViewById(R.id.browseTileStatus)).setText(status);
				return row;
			}
		};
		GridView grid = (GridView) view.findViewById(R.id.browseGridView);
		grid.setEmptyView(_emptyText);
		grid.setAdapter(_adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				modelSelected(_adapter.getItem(position));
			}
		});
		// Paired with the unregister in onDestroyView, so updates only reach a fragment that has a
		// view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadUpdateReceiver,
				new IntentFilter(Config.BDHBroadcastChannels.DOWNLOADER_UPDATE.name()));
		// Browse pages list everything at once. Search pages stay empty until the activity passes
		// a query.
		if (!searchActivity) {
			search("");
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadUpdateReceiver);
		super.onDestroyView();
	}

	/**
	 * Any downloader update rebinds every tile, so the status labels follow the queue.
	 */
	protected BroadcastReceiver downloadUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			_adapter.notifyDataSetChanged();
		}
	};

	/** Lists the models of the download type that match the query ("" lists them all). */
	void search(String query) {
		// "" when no uid has been stored.
		String uid = getActivity().getSharedPreferences(Config.BDH_SHARED_PREFS_KEY, Context.MODE_PRIVATE).getString("uid", "");
		String url = BDHUtilities.DownloadType.getDownloadTypeUrl(_downloadType.ordinal());
		try {
			// The query is appended encoded, e.g. "heart valve" becomes "heart+valve". UTF-8 is
			// always supported, so the catch does not run.
			url += URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		// The grid shows this empty view until results are added.
		_emptyText.setText("Searching...");
		BDHUtilities.SearchHumanHandler search = new BDHUtilities.SearchHumanHandler(uid, _downloadType);
		search.setOnSearchCompleteCallback(new BDHUtilities.OnSearchComplete() {
			@Override
			public void searchCompleteCallback(JSONArray response, boolean isSuccess) {
				searchComplete(response, isSuccess);
			}
		});
		search.execute(url);
	}

	void searchComplete(JSONArray response, boolean isSuccess) {
		// A new result replaces the previous list rather than adding to it.
		_adapter.clear();
		for (int i = 0; i < response.length(); i++) {
			final SearchResultContainer item;
			try {
				// An entry that does not unpack is skipped; the others are still listed.
				item = BDHUtilities.unpackSearchResult(response.getJSONObject(i));
			} catch (JSONException e) {
				continue;
			}
			// The server returns both sexes; this page keeps only its own.
			if (item.sex != _sex) {
				continue;
			}
			_adapter.add(item);
			// A null bitmap is ignored, so a failed thumbnail leaves the tile blank instead of
			// clearing an earlier one.
			ThumbnailService.getDynamicThumbnail(_sex, item.title, item.uniqueId, new ThumbnailService.OnBitmapCallback() {
				@Override
				public void onComplete(Bitmap bitmap, byte[] bitmapBytes) {
					if (bitmap != null) {
						_thumbnails.put(item.uniqueId, bitmap);
						_adapter.notifyDataSetChanged();
					}
				}
			});
		}
		// Seen only when nothing was added. It tells a failed request apart from a search with no
		// matches.
		_emptyText.setText(isSuccess ? "No models found" : "Unable to search. Please check your internet connection.");
	}

	/**
	 * A stored model is loaded. Otherwise it is queued, unless it is already downloading, so
	 * repeated taps queue it once.
	 */
	void modelSelected(SearchResultContainer item) {
		String sex = BDHUtilities.getGenderString(item.sex);
		if (bdhNativeLib.getMyHumanItemByTitle(item.title, sex) != null) {
			Intent intent = new Intent(Config.BDHBroadcastChannels.LOAD_MODEL.name());
			intent.putExtra("name", item.title);
			intent.putExtra("sex", sex);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} else if (!BDHUtilities.checkCurrentlyDownloading(item.uniqueId)) {
			BDHUtilities.pushToDownloadQueue(item, getActivity());
			BDHUtilities.executeDownloader();
		}
	}
}
