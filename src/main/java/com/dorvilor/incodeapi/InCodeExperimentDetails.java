/*
 * Builds an ExperimentDetails snapshot from an Experiment, typed "incode", copying its
 * description, its name as inCodeName, its default, its dates, its running flag and its resolved
 * current variant. The two-argument form then overlays the id, the name and the variation id from
 * a second ExperimentDetails while keeping the in-code variant name. Later changes to the
 * Experiment's flags or variant do not reach this copy.
 */
package com.dorvilor.incodeapi;

import java.util.Date;

public class InCodeExperimentDetails extends ExperimentDetails{

	private static final String IN_CODE_EXPERIMENT_TYPE = "incode";
	private String inCodeName;
	private String defaultVariation;
	private String experimentDescription;
	private Date startDate;
	private Date endDate;
	private boolean isRunning;
	
	public InCodeExperimentDetails(Experiment experiment) {
		super();
		this.experimentDescription = experiment.getDescription();
		this.inCodeName = experiment.getExperimentName();
		this.defaultVariation = experiment.getDefaultVariant();
		this.startDate = experiment.getStartDate();
		this.endDate = experiment.getEndDate();
		this.isRunning = experiment.isRunning();
		// The id is null because an Experiment carries no variation id here; the name is the
		// variant resolved by getCurrentVariant.
		this.variationDetails = new VariationDetails(null, experiment.getCurrentVariant());
		this.experimentType = IN_CODE_EXPERIMENT_TYPE;
	}

	public InCodeExperimentDetails(Experiment experiment, ExperimentDetails serviceExperimentDetails) {
		// Runs the one-argument constructor first, then overwrites id and name; experimentType
		// stays "incode" whatever type the second details carry.
		this(experiment);
		this.experimentId = serviceExperimentDetails.getExperimentId();
		this.experimentName = serviceExperimentDetails.getExperimentName();
		// Joins the second details' variation id with the locally resolved variant name.
		this.variationDetails = new VariationDetails(serviceExperimentDetails.getCurrentVariationId() ,experiment.getCurrentVariant());
	}

	@Override
	public String toString() {
		return "InCodeExperimentDetails [inCodeName=" + inCodeName + ", experimentName=" + experimentName + 
				", experimentId=" + experimentId + ", experimentType=" + experimentType +  
				", variationId=" + getCurrentVariationId() +
				", variationName=" + getCurrentVariationName() + ", isRunning=" + isRunning() + "]";
	}

	public String getExperimentDescription() {
		return experimentDescription;
	}
	
	public String getInCodeName() {
		return inCodeName;
	}

	public String getDefaultVariation() {
		return defaultVariation;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	
	public boolean isRunning() {
		return isRunning;
	} 
	
}
