/*
 * Holds the app id, auth token and version for an upload request body, plus a nested DeviceData
 * object with fixed default build, app version and SDK version strings; each SerializedName2
 * annotation gives the JSON key its field is written under.
 */
package com.dorvilor.network;

import com.dorvilor.serialization.SerializedName2;

public class ArtisanAPIJsonUploadBody {
	
	@SerializedName2(value="app_id")
	private String appId;
	@SerializedName2(value="auth_token")
	private String authToken;
	@SerializedName2(value="version")
	private String version;
	@SerializedName2(value="t")
	private DeviceData deviceData;
	
	/**
	 * Leaves every field null, including deviceData.
	 */
	public ArtisanAPIJsonUploadBody(){		
	}
	
	/**
	 * Only this constructor creates the DeviceData, so getDeviceData returns null on an instance
	 * made with the empty constructor.
	 */
	public ArtisanAPIJsonUploadBody(String appId, String authToken, String version){
		this.appId = appId;
		this.authToken = authToken;
		this.version = version;
		deviceData = new DeviceData();
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getAuthToken() {
		return authToken;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public DeviceData getDeviceData() {
		return deviceData;
	}

	/**
	 * Inner, not static, so each DeviceData belongs to an enclosing body instance.
	 */
	public final class DeviceData {

		@SerializedName2(value="app_build")
		private String appBuild = "1.0";
		
		@SerializedName2(value="app_version")
		private String appVersion = "1.0";
		
		@SerializedName2(value="sdk_version")
		private String sdkVersion = "2.4.7";
		
	}

}
