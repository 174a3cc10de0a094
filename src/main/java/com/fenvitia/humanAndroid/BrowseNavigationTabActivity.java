/*
 * Shows one body-system or bookmark category, chosen by the launching intent's extras, as two
 * swipeable pages, male and female, each a BrowseNavigationFragment filtered by sex. Action-bar
 * tabs and the ViewPager drive each other: selecting a tab moves the pager, and settling on a page
 * selects the matching tab, so tab order must match adapter indices. The options menu opens a
 * search screen with the category widened where needed, and a local LOAD_MODEL broadcast closes
 * the screen.
 */
package com.fenvitia.humanAndroid;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dorvilor.activity.ArtisanFragmentActivity;

import java.util.HashMap;

public class BrowseNavigationTabActivity extends ArtisanFragmentActivity {
	/**
	 * Built in onCreate and kept for the activity's life; its page indices 0 and 1 line up with
	 * the Male and Female tabs.
	 */
	DownloadPagerAdapter downloadPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Decoded from the int extra "download_type"; onCreate reads it for the icon and starting
	 * page, the search action reads it, and the adapter copies it into each page fragment.
	 */
	BDHUtilities.DownloadType _downloadType;
	
	/**
	 * Copied into every fragment the adapter creates; nothing in this class sets it to true.
	 */
	boolean searchActivity = false;
	
    /**
     * Tab-to-pager half of the sync; reselect and unselect do nothing, so tapping the current tab
     * leaves the page as it is.
     */
    ActionBar.TabListener tabListener = new ActionBar.TabListener(){
        //on tab selected
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            //show the given tab
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        //on tab reselected
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            //probably ignore the event
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browse_tile_tab_navigation);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				  			   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar abar = getActionBar();
		abar.setDisplayHomeAsUpEnabled(true);
		// The launching intent must carry extras, since they are used below without a null check.
		Bundle extras = getIntent().getExtras();

		_downloadType = BDHUtilities.DownloadType.getIntValue(extras.getInt("download_type"));
		setTitle(extras.getString("title"));
		
		// Set the action bar icon for the download type
		switch (_downloadType) {
			case LUNGS_BREATHING:
				abar.setIcon(R.drawable.ic_menu_system_lungs_white);
				break;
			case BRAIN_NERVES:
				abar.setIcon(R.drawable.ic_menu_system_brain_white);
				break;
			case IMMUNE_SYSTEM:
				abar.setIcon(R.drawable.ic_menu_system_immune_white);
				break;
			case BONES_JOINT:
				abar.setIcon(R.drawable.ic_menu_system_bones_white);
				break;
			case SKIN_HEAR:
				abar.setIcon(R.drawable.ic_menu_system_skin_white);
				break;
			case EAR_NOSE:
				abar.setIcon(R.drawable.ic_menu_system_ear_white);
				break;
			case EYES_VISION:
				abar.setIcon(R.drawable.ic_menu_system_eye_white);
				break;
			case KIDNEY_URINARY:
				abar.setIcon(R.drawable.ic_menu_system_kidney_white);
				break;
			case DIGESTIVE_SYSTEM:
				abar.setIcon(R.drawable.ic_menu_system_digestive_white);
				break;
			case ANATOMY_REGION:
				abar.setIcon(R.drawable.ic_menu_anatomy_byregion_white);
				break;
			case ANATOMY_SYSTEM:
				abar.setIcon(R.drawable.ic_menu_anatomy_bysystem_white);
				break;
			case BLOOD_HEART:
				abar.setIcon(R.drawable.ic_menu_system_heart_white);
				break;
			case ENDOCRINE_SYSTEM:
				abar.setIcon(R.drawable.ic_menu_system_endocrine_white);
				break;
			case MOUTH_TEETH:
				abar.setIcon(R.drawable.ic_menu_system_mouth_white);
				break;
			case MALE_REPRO:
				abar.setIcon(R.drawable.ic_menu_system_male_white);
				break;
			case FEMALE_REPRO:
				abar.setIcon(R.drawable.ic_menu_system_female_white);
				break;
			case PRIVATE_BOOKMARK:
				abar.setIcon(R.drawable.ic_menu_community_private_white);
				break;
			case GROUP_BOOKMARKS:
				abar.setIcon(R.drawable.ic_menu_community_group_white);
				break;
			case PUBLIC_BOOKMARKS:
				abar.setIcon(R.drawable.ic_menu_community_public_white);
				break;
			// Any other type keeps the action bar's default icon.
			default:
				break;
		}
		
		downloadPagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());
		
		mViewPager = (ViewPager)findViewById(R.id.downloadViewPager);
		mViewPager.setAdapter(downloadPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so swiping back does not
        // rebuild the other page.
        mViewPager.setOffscreenPageLimit(2);
		
		
		//attach the page change listener inside the activity
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            //on changing the page
            //make respected tab selected
            @Override
            public void onPageSelected(int position) {
                //set the actionbar's selected item
            	abar.setSelectedNavigationItem(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
		//set the tab navigation mode
		abar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in adapter order, Male at position 0 and Female at 1, which both
		// listeners rely on when they pass positions straight across.
		abar.addTab(abar.newTab().setText("Male").setTabListener(tabListener));
		abar.addTab(abar.newTab().setText("Female").setTabListener(tabListener));
		
		// Any LOAD_MODEL broadcast finishes this screen; the filter action is the enum constant's
		// name(), so senders must use that same string.
		LocalBroadcastManager.getInstance(this).registerReceiver(loadUpdateReceiver,
	            new IntentFilter(Config.BDHBroadcastChannels.LOAD_MODEL.name()));
		
		// Only the two reproductive types pick a page explicitly; every other type opens on page
		// 0, the pager's default. Moving to page 1 fires onPageSelected, which selects the Female
		// tab.
		if (_downloadType == BDHUtilities.DownloadType.MALE_REPRO) {
			mViewPager.setCurrentItem(0);
		} else if (_downloadType == BDHUtilities.DownloadType.FEMALE_REPRO) {
			mViewPager.setCurrentItem(1);
		}
	}

	/**
	 * Ignores the intent's contents; receipt alone closes the activity.
	 */
	protected BroadcastReceiver loadUpdateReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  BrowseNavigationTabActivity.this.finish();
		  }
	};

	@Override 
	public void onDestroy() {
		// Unregistered before super.onDestroy so the local broadcast manager holds no receiver
		// tied to this finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loadUpdateReceiver);
		
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.bdhdownload, menu);
	    
		// Returning true shows the inflated menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.browseSearchBar:
	        {	
	        	// Search type starts as this screen's type and is widened for two groups: either
	        	// anatomy view, such as ANATOMY_REGION, becomes ANATOMY, and any type whose
	        	// ordinal isMedline accepts becomes CONDITIONS; all others pass through unchanged.
	        	BDHUtilities.DownloadType searchType = _downloadType;
	        	
	        	if ((_downloadType == BDHUtilities.DownloadType.ANATOMY_SYSTEM) ||
	        		(_downloadType == BDHUtilities.DownloadType.ANATOMY_REGION))
	        	{
	        		searchType = BDHUtilities.DownloadType.ANATOMY;
	        	} else if (BDHUtilities.DownloadType.isMedline(_downloadType.ordinal())) {
	        		searchType = BDHUtilities.DownloadType.CONDITIONS;
	        	}
	        	
	        	Intent searchIntent = new Intent(this, SearchNavigationActivity.class);
	        	// Sent as the ordinal under the same "download_type" key this activity reads; 505
	        	// is the request code for the result.
	        	searchIntent.putExtra("download_type", searchType.ordinal());
				startActivityForResult(searchIntent, 505);	                
	        }
	        return true;
	        
	        case android.R.id.home:
	        {	
	        	// Up navigation only finishes this screen.
	        	finish();
	        }
	        return true;
	        
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Builds the two sex-filtered pages on demand and remembers the latest instance made for each
	 * index.
	 */
	public class DownloadPagerAdapter extends FragmentStatePagerAdapter {
		HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
		
		public DownloadPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Called by the pager whenever a page is needed, possibly again after its state was
		 * dropped; each call makes a fresh fragment, sets its fields before returning it and
		 * overwrites the map entry. Indices other than 0 and 1 yield null, which getCount keeps
		 * the pager from asking for.
		 */
		@Override
		public Fragment getItem(int i) {
			BrowseNavigationFragment fragment = null;
			
			if (i == 0) {
				fragment = new BrowseNavigationFragment();
				fragment._downloadType = _downloadType;
				fragment.setMaleFilter();
				fragment.searchActivity = searchActivity;
				fragmentMap.put(i, fragment);
			} else if (i == 1) {
				fragment = new BrowseNavigationFragment();
				fragment._downloadType = _downloadType;
				fragment.searchActivity = searchActivity;
				fragment.setFemaleFilter();
				fragmentMap.put(i, fragment);
			}			
			
			return fragment;
		 }

		 /**
		  * Returns the last fragment getItem made for that index, or null if none has been made
		  * yet.
		  */
		 public Fragment getFragment(int i) {		 
			 return fragmentMap.get(i);
		 }		 
		 
		 
		@Override
		public int getCount() {
			// Fixed at two, matching the two tabs added in onCreate.
			return 2;
		}		
	}	
}
