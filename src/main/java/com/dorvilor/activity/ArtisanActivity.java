package com.dorvilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import com.dorvilor.events.ArtisanEvent;
import com.dorvilor.gesture.GestureOverlayLayout;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.tracking.ViewTracker;
import com.dorvilor.services.ArtisanBoundActivity;
import com.dorvilor.services.ArtisanService;
import com.dorvilor.services.ArtisanServiceConnector;

/**
 * <code><strong>ArtisanActivity</strong></code>
 * 
 * Extend this instead of <code>Activity</code> to get Artisan tracking support for your activity
 */
public class ArtisanActivity extends Activity implements ArtisanBoundActivity
{
	
	@Override
	protected void onStart()
	{
		super.onStart();
		artisanOnStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();			
		ArtisanServiceConnector.getInstance().unbind(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Clears the current event before the platform tears the activity down.
		ArtisanEvent.getInstance().setCurrent(null);						
		super.onDestroy();		
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		artisanOnCreate(this);		
	}
	
	@Override
	public void setContentView( int layoutResID )
	{	
		// Passes the inflated layout through the same wrapping helper as the static API, so
		// subclasses get the gesture overlay without calling anything extra.
		super.setContentView( artisanGetContentView(layoutResID, this) );
	}
	
	@Override
	public void setContentView( View view )
	{
		// A view that already is or contains an overlay is set as-is, so wrapping never nests a
		// second overlay.
		View result = (alreadyHaveGestureOverlay(view) ? view : artisanGetContentView(view, this));
		super.setContentView(result);
	}
	
	@Override
	public void setContentView( View view, ViewGroup.LayoutParams params )
	{	
		View result = (alreadyHaveGestureOverlay(view) ? view : artisanGetContentView(view, params, this));
		super.setContentView(result);
	}

	/**
	 * <p><strong>ARTISAN INTERNAL API</strong></p>
	 */
	@Override
	public ArtisanService getArtisanService()
	{
		return  _getArtisanService();
	}

	/**
	 * call this from the onCreate() method of your Activity class, i.e. when you can't extend the ArtisanActivity class
	 *
	 * @param act
	 */	
	public static void artisanOnCreate( Activity act )
	{
		if (ArtisanManager.ARTISAN_PERMANENTLY_DISABLED)
			return;
		
		// Starting the service in onCreate as well as onStart keeps it alive across the gap
		// between binding sessions.
		act.startService(new Intent(act, ArtisanService.class));
	}
	
	/**
	 * call this from the onStart() method of your Activity class, i.e. when you can't extend the ArtisanActivity class
	 *
	 * @param act
	 */
	public static void artisanOnStart( Activity act )
	{
		
		if (ArtisanManager.ARTISAN_PERMANENTLY_DISABLED)
			return;
		
		act.startService(new Intent(act, ArtisanService.class));	
		
		// Binding happens on every start and is undone in onStop, so each start is paired with
		// exactly one unbind.
		ArtisanServiceConnector.getInstance().bind(act);
		
		if(ArtisanManager.ARTISAN_ACTIVE){
			View view = act.findViewById(android.R.id.content);
			ViewTracker vt = new ViewTracker();
			// Tracking starts at the content root with an empty path and depth zero, so it only
			// sees views already inflated by onStart.
			vt.trackViews(view,"",0,false);
		}
	}
	
	/**
	 * call this from the onStop() method of your Activity class, i.e. when you can't extend the ArtisanActivity class
	 * 
	 * @param act
	 */
	public static void artisanOnStop( Activity act )
	{	
		ArtisanServiceConnector.getInstance().unbind(act);
	}
	
	/**
	 * call this from the onDestroy() method of your Activity class, i.e. when you can't extend the ArtisanActivity class
	 */
	public static void artisanOnDestroy()
	{
		ArtisanEvent.getInstance().setCurrent(null);
	}
	

	
	/**
	 * call this instead of calling setContentView(R.layout.mylayout)
	 *
	 * @param layoutResID
	 * @param act
	 */
	public static View artisanGetContentView( int layoutResID, Activity act )
	{
		View result = null;
		
		// With gestures active, the layout is inflated directly into the overlay (attach true), so
		// the overlay is what gets returned; otherwise the bare inflated root is returned.
		if (ArtisanManager.ARTISAN_ACTIVE && !ArtisanManager.ARTISAN_DISABLE_GESTURE)
		{
			GestureOverlayLayout gl = new GestureOverlayLayout(act);		
			result = gl;
			
			act.getLayoutInflater().inflate(layoutResID, gl, true);
		}
		else
			result = act.getLayoutInflater().inflate(layoutResID, null );
		
		return result;
	}
	
	/**
	 * call this instead of calling setContentView(this.mylayout)
	 *
	 * @param view
	 * @param act
	 */
	public static View artisanGetContentView( View view, Activity act )
	{
		if (ArtisanManager.ARTISAN_ACTIVE && !ArtisanManager.ARTISAN_DISABLE_GESTURE 
				&& !ArtisanActivity.alreadyHaveGestureOverlay(view))
		{
			GestureOverlayLayout gl = new GestureOverlayLayout(act);		
			gl.addView(view);
			return gl;
		}
		else
			return view;
	}
	
	/**
	 * call this instead of calling setContentView(this.mylayout,params)
	 *
	 * @param view
	 * @param params
	 * @param act
	 */
	public static View artisanGetContentView( View view, ViewGroup.LayoutParams params, Activity act )
	{
		
		if (ArtisanManager.ARTISAN_ACTIVE && !ArtisanManager.ARTISAN_DISABLE_GESTURE 
				&& !ArtisanActivity.alreadyHaveGestureOverlay(view))
		{
			GestureOverlayLayout gl = new GestureOverlayLayout(act);
			// The caller's params are applied to the inner view, because the overlay itself is
			// handed to the activity without them.
			view.setLayoutParams(params);
			gl.addView(view);
			return gl;			
		}
		else
			return view;
	}
	
	/**
	 * call this from within the onCreate() method of any classes extending ListActivity class
	 *
	 * @param lv
	 * @param act
	 */
	public static void artisanOnListActivityCreate(ListView lv, Activity act)
	{
		
		
		if (ArtisanManager.ARTISAN_ACTIVE)
		{
			ViewGroup vg = (ViewGroup)act.findViewById(android.R.id.content);
			if (lv != null && vg != null)
			{
				// Skips wrapping when the content root is an overlay or already holds a tagged
				// one, so repeated calls add nothing.
				if (!(vg instanceof GestureOverlayLayout) && vg.findViewWithTag("ARTISAN_GESTURE_OVERLAY_VIEW_TAG") == null)
				{
					ViewParent vp = lv.getParent();
					if (vp instanceof ViewGroup)
					{
						GestureOverlayLayout gl = new GestureOverlayLayout(act);
						ViewGroup parent = (ViewGroup)vp;
						
						//remove lv from its container
						int index = parent.indexOfChild(lv);
						// The index is read before removal so the overlay takes the list's exact
						// slot among its siblings.
						parent.removeView(lv);
						//add lv to overlay view
						gl.addView(lv);
						//add overlay view to parent container at correct position
						parent.addView(gl, index);
					}	
				}	
			}			
		}		
	}
	
	/**
	 * Returns true if the view is or contains a gesture overlay; always true while Artisan is inactive,
	 * so that no overlay gets added.
	 */
	public static boolean alreadyHaveGestureOverlay(View v)
	{
		// Starts true so that, when Artisan is inactive, callers treat every view as already
		// wrapped and add no overlay.
		boolean result = true;
		if (ArtisanManager.ARTISAN_ACTIVE)
		{
			result = (v instanceof GestureOverlayLayout);
			
			if (!result && v instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup)v;
				// Searches the whole subtree for the tag, so an overlay nested anywhere counts.
				result = (vg.findViewWithTag("ARTISAN_GESTURE_OVERLAY_VIEW_TAG") != null);
			}			
		}
		
		
		return result;
	}
	
	
	/** 
	 * Internal -- do not use
	 */
	public static ArtisanService _getArtisanService()
	{
		// Returns null while inactive, so callers must handle a missing service.
		if (!ArtisanManager.ARTISAN_ACTIVE)
			return null;
		
		return ArtisanServiceConnector.getInstance().getService();
	}
}
