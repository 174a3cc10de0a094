/*
 * Brings the same Artisan hooks as ArtisanActivity to a support-library FragmentActivity by
 * forwarding each lifecycle callback and each setContentView variant to ArtisanActivity's static
 * helpers, so both base classes share one service binding and one overlay logic.
 */
package com.dorvilor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dorvilor.services.ArtisanBoundActivity;
import com.dorvilor.services.ArtisanService;

public class ArtisanFragmentActivity extends FragmentActivity  implements ArtisanBoundActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		ArtisanActivity.artisanOnCreate( this );		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();		
		ArtisanActivity.artisanOnStart( this );
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		ArtisanActivity.artisanOnStop(this);		
	}

	@Override
	protected void onDestroy()
	{
		// Clears the current event before the superclass tears the activity down, in the same
		// order ArtisanActivity.onDestroy uses.
		ArtisanActivity.artisanOnDestroy();		
		super.onDestroy();		
	}
	
	@Override
	public void setContentView( int layoutResID )
	{
		super.setContentView( ArtisanActivity.artisanGetContentView(layoutResID, this) );
	}
	
	@Override
	public void setContentView( View view )
	{
		// While Artisan is inactive alreadyHaveGestureOverlay answers true, so the view is set
		// unchanged and no overlay is built.
		View result = (ArtisanActivity.alreadyHaveGestureOverlay(view) ? view : ArtisanActivity.artisanGetContentView(view, this));
		super.setContentView(result);
	}
	
	@Override
	public void setContentView( View view, ViewGroup.LayoutParams params )
	{
		View result = (ArtisanActivity.alreadyHaveGestureOverlay(view) ? view : ArtisanActivity.artisanGetContentView(view, params, this));
		super.setContentView(result);
	}

	/**
	 * @see com.dorvilor.services.ArtisanBoundActivity#getArtisanService()
	 */
	@Override
	public ArtisanService getArtisanService()
	{
		return  ArtisanActivity._getArtisanService();
	}
	
}
