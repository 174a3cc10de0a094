/*
 * Base class for analytics back ends: it receives screen-appeared broadcasts and hands their data
 * to the subclass. It also subscribes to Otto events, deduplicates power hooks, passes each
 * remaining event to the subclass's dispatchEvent and, when asked and connected, forwards the
 * event to the server through the service's message manager. Subclasses supply the processing,
 * tracking and variable logic through the abstract methods. An atomic busy flag lets callers claim
 * the manager with tryAcquire and hand it back with release.
 */
package com.dorvilor.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.dorvilor.dao.AnalyticsDao;
import com.dorvilor.dao.AnalyticsDaoStore;
import com.dorvilor.manager.ArtisanConfigOption;
import com.dorvilor.messages.OutboundMessageManager;
import com.dorvilor.otto.event.ArtisanEventOccured;
import com.dorvilor.services.ArtisanLocationService;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AnalyticsManager extends BroadcastReceiver
{
	protected IArtisanService artisanService = null;
	protected AnalyticsDao dao = null;
	protected AnalyticsDaoStore log = null;
	/**
	 * Shared claim flag; tryAcquire sets it only if it is clear and release clears it, so each
	 * successful tryAcquire should be paired with one release.
	 */
	protected AtomicBoolean busy = new AtomicBoolean(false);
	/**
	 * Keys are two-element name/value lists; lists from Arrays.asList compare by contents, so
	 * separately built keys with equal strings find the same entry.
	 */
	private Map<List<String>,Boolean> firedHooks = null;
	
	protected final AnalyticsHandler handler;
	
	
	public AnalyticsManager( AnalyticsHandler handler, AnalyticsDao dao, AnalyticsDaoStore logStore )
	{
		this.handler = handler;
		this.dao = dao;
		this.log = logStore;	
		firedHooks = new HashMap<List<String>,Boolean>();
	}
	
	public final void release()
	{
		busy.set(false);
	}
	
	/**
	 * Sets the busy flag if it is clear.
	 *
	 * @return true if the flag was clear and is now set
	 */
	public final boolean tryAcquire()
	{
		return busy.compareAndSet(false, true);
	}

	@Override
	public void onReceive(  Context context, Intent intent )
	{
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			String messageType = extras.getString("broadcast_msg_type");
			ArtisanDebug.d( "ART", "AnalyticsManager got Broadcast message of type: " + messageType );
							
			// Only this message type is handled; any other type is logged as an error and dropped.
			if( messageType.equals( "ActivityScreenAppeared" ) )
			{
				String data = extras.getString("data");
				onBroadcastData(data);								
			}
			else
				ArtisanDebug.e( "AnalyticsManager received a broadcast message it didn't expect. Message Type: " + messageType );
		}
	}
	
	public abstract void processResult(AnalyticsState state);
	
	public abstract void onBroadcastData(String page);
	
	public abstract boolean dispatchEvent( boolean checkPlaylist, AnalyticsEvent event);
	
	@Subscribe
	public void onEventOccured(ArtisanEventOccured artisanOccuredEvent)
	{
		AnalyticsEvent event = artisanOccuredEvent.getEvent();
		boolean sendToServer = artisanOccuredEvent.shouldSendAcrossMessageServer();
		// The event is stamped with the service's current session before it is dispatched or sent.
		event.setSession(artisanService.getSession());
		
		boolean shouldDispatch = true;
		
		//firedHooks is not thread-safe
		
		if (event.getType() == AnalyticsEvent.EventType.POWERHOOK)
		{
			// Deduplicates by the pair of name and value; a power hook fires at most once per
			// manager lifetime.
			List<String> key = Arrays.asList(event.getName(), event.getValue());
			Boolean fired = firedHooks.get(key);
			if (fired != null && fired.booleanValue())
				shouldDispatch = false;			
		}
		
		if (shouldDispatch)
		{
			dispatchEvent(false, event);
			
			// The key is recorded only after dispatchEvent returns, so an event whose dispatch
			// throws is not marked as fired. For example, a hook named h with value 1 dispatches
			// the first time and stores [h, 1]; a second identical hook is skipped.
			if (event.getType() == AnalyticsEvent.EventType.POWERHOOK)
			{
				List<String> key = Arrays.asList(event.getName(), event.getValue());
				firedHooks.put(key, Boolean.TRUE);
			}			
		}				
		
		// Server forwarding does not depend on the dedup result, so a repeated power hook is still
		// sent when requested and connected.
		if (sendToServer && artisanService.getState().isConnected())
			sendEvent(event);			
	}		
	
	protected final void sendEvent(AnalyticsEvent event)
	{		
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		HashMap<String,Object> actionMap = new HashMap<String,Object>();
		actionMap.put("action", event.getAction());
		actionMap.put("location", event.getLocation());
		
		// Page views overwrite the generic location with the page view location, so the map still
		// holds a single location key.
		if (AnalyticsEventKind.PAGEVIEW.equals(event.getKind())){
			actionMap.put("location", event.getPageViewLocation());
		}
		
		list.add(actionMap);
		
		String message = OutboundMessageManager.buildEventActuationMessage(event.getEventId(), event.getTargetId(), event.getTimestamp(), event.getKind().toString(), list);
		this.artisanService.getMessageManager().sendMessage(message);		
	}

	
	public abstract boolean stopTracking();
	
	public abstract void reset();

	public abstract Collection<? extends AnalyticsVariable> getVariables();
	
	public final AnalyticsDaoStore getLog()
	{
		return log;
	}
	
	public abstract ArtisanLocationService getLocationService();
	public final AnalyticsDao getDao()
	{
		return dao;
	}

	public abstract ArtisanConfigOption.AnalyticsProperty getAnalyticsProperty();
	

	public final AnalyticsHandler getHandler()
	{
		return handler;
	}
	
}
