/*
 * Holds one url string, exposed read-only through getUrl with no setter.
 */
package com.dorvilor.playlistmanagement;

import com.dorvilor.serialization.SerializedName2;

public class EverybodyPlaylistUrl {

	@SerializedName2(value = "url")
	private String url;

	public EverybodyPlaylistUrl() {
	}

	public final String getUrl() {
		return url;
	}
}
