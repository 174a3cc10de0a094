/*
 * Builds the power hook part of an upload request. The constructor wraps the variable and block
 * maps in a PowerHookUploadConfiguration and serializes it once into the configuration string,
 * using a fixed date format, underscore field naming and an exclusion strategy.
 * getPowerHookUploadConfiguration turns that stored string back into a configuration object.
 */
package com.dorvilor.powerhooks;

import android.util.Log;

import com.dorvilor.network.ArtisanAPIJsonUploadBody;
import com.dorvilor.serialization.DateAdapter;
import com.dorvilor.serialization.FieldExclusionStrategy;
import com.dorvilor.json.JsonSerializer;
import com.google.gson.FieldNamingPolicy;
import com.dorvilor.json.JsonBuilder;
import com.dorvilor.serialization.SerializedName2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that combines all the variables and blocks and readies them for uploading.
 */
public class PowerHookUpload extends ArtisanAPIJsonUploadBody{

	@SerializedName2(value = "configuration")
	private String configuration;

	public PowerHookUpload(){ }

	public PowerHookUpload(Map<String, ArtisanPowerHookVariable> variables, Map<String, PowerHookBlock> blocks, String appKey, String nameSpace, String version){
		super(appKey, nameSpace, version);
		PowerHookUploadConfiguration uploadConfiguration = new PowerHookUploadConfiguration(variables, blocks);
		// The strategy gets the experiment field names to leave out of the JSON, paired with
		// PowerHookBlock.class.
		FieldExclusionStrategy strategy = new FieldExclusionStrategy(new String[]{"start", "end", "variationId", "experimentalValue", "experimentId", "experimentalValue"}, PowerHookBlock.class);
		// Under Gson's LOWER_CASE_WITH_UNDERSCORES policy a field such as friendlyName is written
		// as friendly_name.
		this.configuration = new JsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss zzz").registerTypeAdapter(Date.class, new DateAdapter())
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.registerTypeAdapterFactory(strategy)
				.create().toJson(uploadConfiguration);
	}
	
	public PowerHookUploadConfiguration getPowerHookUploadConfiguration(){
		// Each call parses the stored string again, with the shared serializer rather than the
		// builder set up in the constructor, so each call returns a new object.
		return JsonSerializer.getInstance().fromJson(this.configuration, PowerHookUploadConfiguration.class);
	}
	
	public String getConfiguration() {
		return configuration;
	}

	/**
	 * As a non-static inner class, each instance is tied to an enclosing PowerHookUpload, which
	 * getOuterType returns.
	 */
	public class PowerHookUploadConfiguration{

		@SerializedName2(value = "config_settings")
		private Map<String, ArtisanPowerHookVariable> allVariables;

		@SerializedName2(value = "code_blocks")
		private Map<String, PowerHookBlock> allBlocks;

		/**
		 * Starting with empty maps means the getters return empty maps, not null, for a
		 * configuration built this way.
		 */
		public PowerHookUploadConfiguration(){
			this.allVariables = new HashMap<String, ArtisanPowerHookVariable>();
			this.allBlocks = new HashMap<String, PowerHookBlock>();
		}
		
		@Override
		public int hashCode(){
			// A null map adds 0, which matches equals treating a null map as equal only to another
			// null map.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((allBlocks == null) ? 0 : allBlocks.hashCode());
			result = prime * result + ((allVariables == null) ? 0 : allVariables.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj){
			if (obj == null) {
				return false;
			} else {
				// Classes are compared by name, so an instance of a subclass never equals an
				// instance of this class.
				final String class1 = this.getClass().toString();
				final String class2 = obj.getClass().toString();
				if (this == obj) return true;
				if (!class1.equals(class2)) {
					Log.d("unittest", "not equal!");
					return false;
				}
				// Cast only after the class check, so an argument of another type gives false.
				final PowerHookUploadConfiguration other = (PowerHookUpload.PowerHookUploadConfiguration) obj;
				// A null map on either side matches only a null map on the other.
				if (allBlocks == null) {
					if (other.allBlocks != null) return false;
				} else if (!allBlocks.equals(other.allBlocks)) return false;
				if (allVariables == null) {
					if (other.allVariables != null) return false;
				} else if (!allVariables.equals(other.allVariables)) return false;
				return true;
			}

		}

		public PowerHookUploadConfiguration(Map<String, ArtisanPowerHookVariable> allVariables, Map<String, PowerHookBlock> allBlocks){
			// Only the references are stored, so later changes to the caller's maps show up here.
			this.allVariables = allVariables;
			this.allBlocks = allBlocks;			
		}

		public Map<String, ArtisanPowerHookVariable> getAllVariables(){
			return allVariables;
		}

		public Map<String, PowerHookBlock> getAllBlocks(){
			return allBlocks;
		}

		private PowerHookUpload getOuterType() {
			return PowerHookUpload.this;
		}
	}
}
