package com.fenvitia.humanAndroid;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Search within a download type (extra "download_type"): a query field in the action bar, and the
 * browse screen's Male and Female pages, in search mode, listing the matches.
 */
public class SearchNavigationActivity extends BrowseNavigationTabActivity {
	EditText _queryField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it already holds while the base class builds the pages.
		searchActivity = true;
		super.onCreate(savedInstanceState);
		_queryField = new EditText(getActionBar().getThemedContext());
		_queryField.setHint("Search");
		_queryField.setSingleLine(true);
		_queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Any editor action runs the query, whether from Enter or the keyboard's search key.
		// Returning true consumes it.
		_queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		getActionBar().setCustomView(_queryField);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
	}

	/** The search action runs the query here instead of opening another search screen. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.browseSearchBar) {
			search();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every page gets the same query and filters the results by its own sex. Each page must be a
	 * BrowseNavigationFragment.
	 */
	void search() {
		for (int i = 0; i < downloadPagerAdapter.getCount(); i++) {
			((BrowseNavigationFragment) downloadPagerAdapter.getFragment(i)).search(_queryField.getText().toString());
		}
	}
}
