/*
 * Models an in-code experiment: a name, a description, an ordered list of unique variant names and
 * a default variant, plus runtime state such as the active variant, a running flag, a published
 * value, dates and a variation id. addVariant builds the list and sets the default,
 * startExperiment picks the active variant, and stopExperiment reverts to the default.
 * getCurrentVariant resolves the variant in use from the running flag, the published value and the
 * default, and isCurrentVariant compares against that result.
 */
package com.dorvilor.incodeapi;

import android.text.TextUtils;

import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.utils.ArtisanDebug;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Experiment {

	@SerializedName2(value = "name")
	private final String experimentName;

	@SerializedName2(value = "description")
	private final String description;

	@SerializedName2(value = "defaultVariant")
	private String defaultVariant;

	private transient String currentVariant;

	private transient boolean isRunning;
	
	/**
	 * Used by getCurrentVariant only while the experiment is not running, where it takes priority
	 * over the default.
	 */
	private transient String publishedValue;
	
	public String getPublishedValue() {
		return publishedValue;
	}

	public void setPublishedValue(String publishedValue) {
		this.publishedValue = publishedValue;
	}

	@SerializedName2(value = "variants")
	private List<String> variants;
	
	private transient Date startDate;
	
	private transient Date endDate;
	
	private transient String variationId;

	public Experiment(String experimentName) {
		this(experimentName, "");
	}

	public Experiment(String experimentName, String description) {
		this.experimentName = experimentName;
		this.description = description;
		defaultVariant = "";
		currentVariant = "";
		isRunning = false;
		variants = new ArrayList<String>();
	}
	
	public void addVariant(String variantName, boolean isDefault) {
		// Duplicate names are logged and ignored, so the list holds each name at most once.
		if (variants.contains(variantName)) {
			ArtisanDebug.i(String.format("Attempt to add duplicate Variant: %s for Experiment: %s", variantName, experimentName));
		}
		else {
			// The first variant added becomes the default even without isDefault; a later
			// isDefault call overrides it. Example: add("A", false), then add("B", true) gives
			// default "B".
			if (isDefault || variants.isEmpty()) {
				defaultVariant = variantName;
			}
			variants.add(variantName);
		}
	}


	public boolean isCurrentVariant(String variantName) {
		boolean isCurrent = false;
		// An unknown variant logs an error and returns false without checking the current variant.
		if (variants.contains(variantName)) {
			isCurrent = getCurrentVariant().equals(variantName);
		}
		else {
			ArtisanDebug.e("", String.format("Attempt to check if non existent variant %s is the current variant for experiment %s ", variantName, experimentName));
		}
		return  isCurrent;
	}
	
	
	public void startExperiment(String variantName) {
		// A null or empty name falls back to the default; if the default is also empty because no
		// variant was added, the experiment stays not running.
		if (TextUtils.isEmpty(variantName)) {
			currentVariant = defaultVariant;
		} else {
			currentVariant = variantName;
		}
		
		if (TextUtils.isEmpty(currentVariant)) {
			isRunning = false;
		} else {
			isRunning = true;
		}
	}

	/**
	 * This method stops the experiment by setting isRunning to false 
	 * and reverting back to using the default variant for this experiment
	 */
	public void stopExperiment() {
		// While not running, getCurrentVariant does not read currentVariant, so a published value
		// still wins over the default set here.
		currentVariant = defaultVariant;
		isRunning = false;
	}

	public String getDefaultVariant() {
		return defaultVariant;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public List<String> getVariants() {
		// Returns the live list, so changes made by a caller change this experiment's variants.
		return variants;
	}

	public String getExperimentName() {
		return experimentName;
	}

	public String getDescription() {
		return description;
	}

	public String getCurrentVariant() {
		// Resolution order: a running experiment gives its started variant; otherwise the
		// published value "X" gives "X", and with no published value the default is returned.
		return isRunning ? currentVariant
				: publishedValue != null ? publishedValue : defaultVariant; 
	}
	
	protected void setStartDate(Date date) {
		startDate = date;
	}
	
	protected void setEndDate(Date date) {
		endDate = date;
	}

	
	protected Date getStartDate() {
		return startDate;
	}

	
	protected Date getEndDate() {
		return endDate;
	}
	
	protected void setVariationId(String id) {
		variationId = id;
	}
	
	protected String getVariationId() {
		return variationId;
	}


}
