/*
 * Pairs a serialized variation id with its name. equals and hashCode both use the two fields with
 * null-safe checks, so two instances with the same id and name, or both null, are equal and hash
 * alike.
 */
package com.dorvilor.incodeapi;

import com.dorvilor.serialization.SerializedName2;

public class VariationDetails {

	@SerializedName2(value = "id")
	private String id;
	@SerializedName2(value = "name")
	private String name;
	

	/**
	 * Leaves both fields null.
	 */
	public VariationDetails() {
		
	}

	public VariationDetails(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	@Override
	public int hashCode() {
		// Example: id null and name "B" hash to 31 * (31 * 1 + 0) + "B".hashCode().
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof VariationDetails))
			return false;
		VariationDetails other = (VariationDetails) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	
}
