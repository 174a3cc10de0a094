/*
 * Reports one share attempt as a SOCIAL_SHARING analytics event posted on the EventBus. The
 * service type becomes the category, the success flag becomes a Success or Failed action, and each
 * meta entry becomes an event-scoped string variable. The two-argument form passes an empty map,
 * so it posts an event with no variables.
 */
package com.dorvilor.incodeapi;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.analytics.SharingOutcome;
import com.dorvilor.analytics.VariableScope;
import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ArtisanSocialSharingManager {

	public static void shareOnServiceType(String serviceType, boolean wasSuccessful) {
		shareOnServiceType(serviceType, wasSuccessful, new HashMap<String, String>());
	}
	
	public static void shareOnServiceType(String serviceType, boolean wasSuccessful, Map<String, String> meta) {
		
		// Only two outcomes exist; there is no separate value for a cancelled share.
		String success = wasSuccessful ? SharingOutcome.Success.toString() : SharingOutcome.Failed.toString();
		
		AnalyticsEvent socialSharingEvent = new AnalyticsEvent(AnalyticsEventKind.SOCIAL_SHARING);
		socialSharingEvent.setCategory(serviceType);
		socialSharingEvent.setAction(success);
		socialSharingEvent.setLabel(null);
		socialSharingEvent.setTarget(null);
		socialSharingEvent.setContext(null);
		socialSharingEvent.setTimestamp(System.currentTimeMillis());
		
		Set<AnalyticsVariable> vars = new HashSet<AnalyticsVariable>();
		// A null map is accepted and gives an empty variable set; each key is copied with its
		// value unchanged.
		if (meta != null)
			for (String key : meta.keySet()) 
				vars.add(new AnalyticsVariable(key, meta.get(key), VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
		socialSharingEvent.setVariables(vars);
		
		EventBus.post(new ArtisanEventOccured(socialSharingEvent, true));
		
	}
	
}
