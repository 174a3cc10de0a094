/*
 * Holds an experiment's name, id, type and current variation as serialized fields, and reads the
 * variation id and name through the nested VariationDetails. The protected no-argument constructor
 * and protected fields let subclasses fill in values. equals and hashCode both use the same four
 * fields, comparing them null-safely.
 */
package com.dorvilor.incodeapi;

import com.dorvilor.serialization.SerializedName2;

public class ExperimentDetails {

	@SerializedName2(value = "name")
	protected String experimentName;
	@SerializedName2(value = "id")
	protected String experimentId;
	@SerializedName2(value = "type")
	protected String experimentType;
	@SerializedName2(value= "current_variation")
	protected VariationDetails variationDetails;
	

	protected ExperimentDetails() {
	}
	
	public String getExperimentName() {
		return experimentName;
	}

	public String getExperimentId() {
		return experimentId;
	}

	public String getCurrentVariationId() {	
		// Returns null when no current variation is set, rather than throwing.
		return variationDetails != null ? variationDetails.getId() : null;
	}

	public String getCurrentVariationName() {
		return variationDetails != null ? variationDetails.getName() : null;
	}

	public String getExperimentType() {
		return experimentType;
	}

	@Override
	public String toString() {
		return "ExperimentDetails [experimentName=" + experimentName + 
				", experimentId=" + experimentId + ", experimentType=" + experimentType +
				", variationId=" + getCurrentVariationId() +
				", variationName=" + getCurrentVariationName() + "]";
	}

	@Override
	public int hashCode() {
		// Each field is folded in with the multiplier 31 and a null field adds 0, so instances
		// equal by the four fields below share a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((experimentId == null) ? 0 : experimentId.hashCode());
		result = prime * result + ((experimentName == null) ? 0 : experimentName.hashCode());
		result = prime * result + ((experimentType == null) ? 0 : experimentType.hashCode());
		result = prime * result + ((variationDetails == null) ? 0 : variationDetails.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof lets a subclass instance equal a base instance with the same four fields; the
		// extra fields of InCodeExperimentDetails are not compared, since it does not override
		// equals.
		if (!(obj instanceof ExperimentDetails))
			return false;
		ExperimentDetails other = (ExperimentDetails) obj;
		if (experimentId == null) {
			if (other.experimentId != null)
				return false;
		} else if (!experimentId.equals(other.experimentId))
			return false;
		if (experimentName == null) {
			if (other.experimentName != null)
				return false;
		} else if (!experimentName.equals(other.experimentName))
			return false;
		if (experimentType == null) {
			if (other.experimentType != null)
				return false;
		} else if (!experimentType.equals(other.experimentType))
			return false;
		// Delegates to VariationDetails.equals, which compares id and name.
		if (variationDetails == null) {
			if (other.variationDetails != null)
				return false;
		} else if (!variationDetails.equals(other.variationDetails))
			return false;
		return true;
	}


	
	
}
