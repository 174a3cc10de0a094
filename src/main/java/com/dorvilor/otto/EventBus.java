/*
 * Wraps one process-wide Otto Bus named ArtisanBus; ThreadEnforcer.ANY lets events be posted and
 * subscribers registered from any thread.
 */
package com.dorvilor.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.dorvilor.utils.ArtisanDebug;

public class EventBus {
	
	public static final Bus EVENT_BUS = new Bus(ThreadEnforcer.ANY, "ArtisanBus");

	
	public static void post(Object event){
		EVENT_BUS.post(event);
	}
	
	public static void register(Object subscriber){
		EVENT_BUS.register(subscriber);
	}
	
	/**
	 * Any exception thrown by the bus while unregistering is logged and not rethrown.
	 */
	public static void unregister(Object subscriber){
		try{
            EVENT_BUS.unregister(subscriber);
        }catch(Exception ex){
            ArtisanDebug.e("Error unregistering subscriber " + subscriber, ex);
        }
	}
	
}
