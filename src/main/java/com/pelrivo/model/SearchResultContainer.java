/*
 * Gson target for one search result: each field starts with a default, so a key missing from the
 * JSON keeps the value shown. Three fields are bound to differently named JSON keys through
 * @SerializedName.
 */
package com.pelrivo.model;

import com.pelrivo.core.Enums;
import com.google.gson.annotations.SerializedName;

public class SearchResultContainer {
    public Enums.Sex        sex         = Enums.Sex.MALE;
    public String           author      = "";
    public String           description = "";
    @SerializedName("embed_url")
    public String           embedded    = "";
    public String           icon        = "";
    @SerializedName("stream_url")
    public String           stream      = "";
    public String           share       = "";
    public String           category    = "";
    public String           title       = "";
    public String           create_date_time = "";
    @SerializedName("id")
    public String           uniqueId    = "";
    /**
     * Stays 0 when the JSON has no price.
     */
    public float           price       = 0;
}
