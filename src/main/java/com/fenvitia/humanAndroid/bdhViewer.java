package com.fenvitia.humanAndroid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bdh.Common.bdhNativeLib;

import com.dorvilor.activity.ArtisanActivity;
import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;

import java.util.ArrayList;

/**
 * The launcher: the engine's view in a RelativeLayout under the action bar, and a navigation drawer
 * (opened by the home button) with the account screen, the browse screen of each category and the
 * quiz on the loaded model. A LOAD_MODEL broadcast (extras "name" and "sex") loads that stored model
 * in the engine.
 */
public class bdhViewer extends ArtisanActivity {
	/**
	 * Negative, so these never clash with download type ordinals, which start at 0.
	 */
	static final int DRAWER_ACCOUNT = -1;
	static final int DRAWER_QUIZ = -2;

	DrawerLayout _drawerLayout;
	RelativeLayout _viewerLayout;
	bdhNativeLib.EngineView _engineView;
	/**
	 * Row positions match this list's order, and the click listener relies on that.
	 */
	ArrayList<DrawerElement> _drawerElements = new ArrayList<DrawerElement>();
	String _currentTitle, _currentSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bdh_viewer);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		_drawerLayout = (DrawerLayout) findViewById(R.id.viewerDrawerLayout);
		_viewerLayout = (RelativeLayout) findViewById(R.id.viewerLayout);
		_engineView = new bdhNativeLib.EngineView(this);
		_viewerLayout.addView(_engineView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// One row per download type that the browse screen has an icon for.
		_drawerElements.add(new DrawerElement(DRAWER_ACCOUNT, "Account"));
		_drawerElements.add(new DrawerElement(DownloadType.ANATOMY_REGION.ordinal(), "Anatomy by Region"));
		_drawerElements.add(new DrawerElement(DownloadType.ANATOMY_SYSTEM.ordinal(), "Anatomy by System"));
		// Runs from BLOOD_HEART while isMedline holds. Titles are indexed by offset, e.g.
		// BLOOD_HEART + 2 uses MEDLINE_CONDITIONS[2], so the array needs one entry per Medline
		// type.
		for (int i = DownloadType.BLOOD_HEART.ordinal(); DownloadType.isMedline(i); i++) {
			_drawerElements.add(new DrawerElement(i, BDHUtilities.MEDLINE_CONDITIONS[i - DownloadType.BLOOD_HEART.ordinal()]));
		}
		_drawerElements.add(new DrawerElement(DownloadType.PRIVATE_BOOKMARK.ordinal(), "Private Bookmarks"));
		_drawerElements.add(new DrawerElement(DownloadType.GROUP_BOOKMARKS.ordinal(), "Group Bookmarks"));
		_drawerElements.add(new DrawerElement(DownloadType.PUBLIC_BOOKMARKS.ordinal(), "Public Bookmarks"));
		_drawerElements.add(new DrawerElement(DRAWER_QUIZ, "Quiz"));

		ListView drawerList = (ListView) findViewById(R.id.viewerDrawerList);
		drawerList.setAdapter(new ArrayAdapter<DrawerElement>(this, android.R.layout.simple_list_item_1, _drawerElements) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).title);
				return row;
			}
		});
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerElementSelected(_drawerElements.get(position));
			}
		});

		// Registered for the activity's whole life and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(loadModelReceiver,
				new IntentFilter(Config.BDHBroadcastChannels.LOAD_MODEL.name()));
		// Nothing is loaded at the start: the drawer shows where models are found.
		_drawerLayout.openDrawer(Gravity.START);
	}

	void drawerElementSelected(DrawerElement element) {
		// Closed first so the next screen or the quiz is not left behind the drawer.
		_drawerLayout.closeDrawers();
		if (element.type == DRAWER_ACCOUNT) {
			startActivity(new Intent(this, AccountsTabViewActivity.class));
		} else if (element.type == DRAWER_QUIZ) {
			// _currentTitle is set only by a successful load, so null means no model is loaded.
			if (_currentTitle == null) {
				new AlertDialog.Builder(this).setTitle("Load a model to take a quiz").setPositiveButton("OK", null).show();
				return;
			}
			QuizViewHandler quiz = new QuizViewHandler(_viewerLayout, this, _currentTitle, _currentSex);
			// The layers list switches the loaded model's layers in the engine.
			quiz._anatomyLayerVisibility = bdhNativeLib.getAnatomyLayerVisibility();
			quiz.quizMakeInitialize();
		} else {
			// Every other row is a download type ordinal, passed on as "download_type".
			Intent intent = new Intent(this, BrowseNavigationTabActivity.class);
			intent.putExtra("download_type", element.type);
			intent.putExtra("title", element.title);
			startActivity(intent);
		}
	}

	protected BroadcastReceiver loadModelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String title = intent.getStringExtra("name");
			String sex = intent.getStringExtra("sex");
			// The current model and title change only when the engine loads it. After a failed
			// load the previous model stays current.
			if (bdhNativeLib.loadModel(title, sex)) {
				_currentTitle = title;
				_currentSex = sex;
				setTitle(title);
				// Redraws the engine view with the new model.
				_engineView.invalidate();
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home opens the drawer rather than navigating up.
			_drawerLayout.openDrawer(Gravity.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loadModelReceiver);
		super.onDestroy();
	}
}
