/*
 * Holds a playlist's power hook data as two name-keyed maps, one of single values and one of code
 * blocks. The constructor starts both maps empty, and each getter returns a new empty map when its
 * field has been set to null, so callers can iterate without a null check.
 */
package com.dorvilor.playlist.model;

import com.dorvilor.powerhooks.ArtisanPowerHookVariable;
import com.dorvilor.powerhooks.PowerHookBlock;
import com.dorvilor.serialization.SerializedName2;

import java.util.HashMap;
import java.util.Map;

public class PowerHooks {

	@SerializedName2(value = "single_values")
	private Map<String, ArtisanPowerHookVariable> singleValues;
	@SerializedName2(value = "code_blocks")
	private Map<String, PowerHookBlock> powerBlocks;

	public PowerHooks() {
		powerBlocks = new HashMap<String, PowerHookBlock>();
		singleValues = new HashMap<String, ArtisanPowerHookVariable>();
	}

	/**
	 * The substitute empty map is not stored in the field, so entries put into it are not kept;
	 * getSingleValues behaves the same way.
	 */
	public Map<String, PowerHookBlock> getPowerBlocks() {
		if (powerBlocks == null) {
			return new HashMap<String, PowerHookBlock>();
		} else {
			return powerBlocks;
		}
	}

	public void setPowerBlocks(final Map<String, PowerHookBlock> powerBlocks) {
		this.powerBlocks = powerBlocks;
	}

	public Map<String, ArtisanPowerHookVariable> getSingleValues() {
		if (singleValues == null) {
			return new HashMap<String, ArtisanPowerHookVariable>();
		} else {
			return singleValues;
		}
	}

	public void setSingleValues(
			final Map<String, ArtisanPowerHookVariable> singleValues) {
		this.singleValues = singleValues;
	}

}
