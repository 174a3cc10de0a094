/*
 * Posts custom analytics events. Every overload fills its missing arguments with null and calls
 * the five-argument trackEvent, which builds an EVENT with category "Custom" and the event name as
 * both action and label. Meta entries become string variables first, then the explicit category
 * arguments are added as variables of the same names, replacing any meta entry with that name and
 * logging an error.
 */
package com.dorvilor.incodeapi;

import android.util.Log;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsEventKind;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.analytics.VariableScope;
import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.ArtisanEventOccured;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ArtisanTrackingManager {

	public static void trackEvent(String eventName) {
		trackEvent(eventName, null, null, null, null);
	}
	
	public static void trackEvent(String eventName, Map<String, String> meta) {
		trackEvent(eventName, meta, null, null, null);
	}
	
	public static void trackEvent(String eventName, String category) {
		trackEvent(eventName, null, category, null, null);
	}
	
	public static void trackEvent(String eventName, Map<String, String> meta, String category) {
		trackEvent(eventName, meta, category, null, null);
	}
	
	public static void trackEvent(String eventName, String category, String subCategory) {
		trackEvent(eventName, null, category, subCategory, null);
	}
	
	public static void trackEvent(String eventName, Map<String, String> meta, String category, String subCategory) {
		trackEvent(eventName, meta, category, subCategory, null);
	}
	
	public static void trackEvent(String eventName, String category, String subCategory, String subSubCategory) {
		trackEvent(eventName, null, category, subCategory, subSubCategory);
	}
	
	public static void trackEvent(String eventName, Map<String, String> meta, String category, String subCategory, String subSubCategory) {
		
		// The event's own category is always "Custom"; the caller's category travels only as a
		// variable.
		AnalyticsEvent customEvent = new AnalyticsEvent(AnalyticsEventKind.EVENT);
		customEvent.setCategory("Custom");
		customEvent.setAction(eventName);
		customEvent.setLabel(eventName);
		customEvent.setTarget(null);
		customEvent.setContext(null);
		customEvent.setTimestamp(System.currentTimeMillis());
		
		// Record which reserved keys the meta map held, so the removal scans below run only when a
		// clash is possible.
		boolean metaHasCategory = false;
		boolean metaHasSubCategory = false;
		boolean metaHasSubSubCategory = false;
		
		Set<AnalyticsVariable> vars = new HashSet<AnalyticsVariable>();
		if (meta != null) {
			for (String key : meta.keySet()) {
				if (key.equals("category"))
					metaHasCategory = true;
				else if (key.equals("subCategory"))
					metaHasSubCategory = true;
				else if (key.equals("subSubCategory"))
					metaHasSubSubCategory = true;
				vars.add(new AnalyticsVariable(key, meta.get(key), VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
			}
		}
		
		// Example: meta {category: "shoes"} with category "boots" logs an error, drops the "shoes"
		// variable and adds "boots"; with category null the meta value "shoes" is kept.
		if (category != null) {
			
			if (metaHasCategory) {
				Log.e("ARTISAN_ERROR", "Parameters dictionary included 'category' which will be overwritten since it was also passed into the method.");
				// Removes every variable named category, using the iterator's own remove so the
				// set can change during the walk.
				Iterator<AnalyticsVariable> iter = vars.iterator();
				while (iter.hasNext()) {
					AnalyticsVariable var = iter.next();
					if (var.getName().equals("category"))
						iter.remove();
				}
			}
			vars.add(new AnalyticsVariable("category", category, VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
			
			// Nested inside the category check, so a subCategory passed with a null category is
			// dropped and any meta subCategory stays.
			if (subCategory != null) {
				
				if (metaHasSubCategory) {
					Log.e("ARTISAN_ERROR", "Parameters dictionary included 'subCategory' which will be overwritten since it was also passed into the method.");
					Iterator<AnalyticsVariable> iter = vars.iterator();
					while (iter.hasNext()) {
						AnalyticsVariable var = iter.next();
						if (var.getName().equals("subCategory"))
							iter.remove();
					}
				}
				vars.add(new AnalyticsVariable("subCategory", subCategory, VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
				
				// Same rule one level down: subSubCategory counts only when both category and
				// subCategory are non-null.
				if (subSubCategory != null) {
					
					if (metaHasSubSubCategory) {
						Log.e("ARTISAN_ERROR", "Parameters dictionary included 'subSubCategory' which will be overwritten since it was also passed into the method call.");
						Iterator<AnalyticsVariable> iter = vars.iterator();
						while (iter.hasNext()) {
							AnalyticsVariable var = iter.next();
							if (var.getName().equals("subSubCategory"))
								iter.remove();
						}
					}
					vars.add(new AnalyticsVariable("subSubCategory", subSubCategory, VariableScope.EVENT, VariableType.STRING, VariableSource.CUSTOM, true));
					
				}
				
			}
			
		}
		
		customEvent.setVariables(vars);
		// The event goes out even with an empty variable set.
		EventBus.post(new ArtisanEventOccured(customEvent, true));
		
	}
	
}
