/*
 * Wraps search results: Gson reads the JSON "results" array into modules, which stays empty when
 * that key is absent.
 */
package com.pelrivo.model;

import com.google.gson.annotations.SerializedName;

public class SearchResults {
    @SerializedName("results")
    public SearchResultContainer[] modules = new SearchResultContainer[0];

    public SearchResults() {}
    public SearchResults(SearchResultContainer[] modules) {
        this.modules = modules;
    }
}
