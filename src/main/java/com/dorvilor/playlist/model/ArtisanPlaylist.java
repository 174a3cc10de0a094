/*
 * Holds a deserialized experiment playlist: experiment details, in-code experiment entries and a
 * PowerHooks section with blocks and single values. Getters replace absent maps with new empty
 * ones, and equals and hashCode build on those getters, so absent and empty sections are treated
 * alike. getVariationIds walks the in-code entries, the power hook blocks and the single values,
 * keeping the ids whose start and end dates make ArtisanExperimentManager.isRunning true at the
 * current UTC time. getVariationIdsAsString joins those ids with commas. The fromDisk and valid
 * flags are side state that callers set and read.
 */
package com.dorvilor.playlist.model;

import android.text.TextUtils;

import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.incodeapi.ExperimentDetails;
import com.dorvilor.powerhooks.ArtisanPowerHookVariable;
import com.dorvilor.powerhooks.PowerHookBlock;
import com.dorvilor.serialization.SerializedName2;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ArtisanPlaylist {


    /**
     * Set by callers through setFromDisk; transient, so Java serialization skips it, and equals
     * and hashCode leave it out.
     */
    private transient boolean fromDisk;

    @SerializedName2(name = "experiment_details")
    private Map<String, ExperimentDetails> experimentDetails;

    @SerializedName2(name = "in_code")
    private Map<String,ArtisanPlaylistInCodeEntry> inCodeExperiments;

    /**
     * Starts as an empty PowerHooks, but setPowerhooks can replace it with null, which is why the
     * power hook getters check for null.
     */
    @SerializedName2(name = "power_hooks")
    private PowerHooks powerhooks = new PowerHooks();

    /**
     * Defaults to true; only setValid changes it, and it plays no part in equals or hashCode.
     */
    private boolean valid = true;


    public void setPowerhooks(PowerHooks powerhooks) {
        this.powerhooks = powerhooks;
    }

    /**
     * A null map yields a fresh empty map on each call, so entries put into that result are not
     * kept; use setInCodeExperiments to store them.
     */
    public Map<String, ArtisanPlaylistInCodeEntry> getInCodeExperiments() {
        if(inCodeExperiments == null) {
            return new HashMap<String, ArtisanPlaylistInCodeEntry>();
        }
        return inCodeExperiments;
    }

    public void setInCodeExperiments(Map<String, ArtisanPlaylistInCodeEntry> inCodeExperiments) {
        this.inCodeExperiments = inCodeExperiments;
    }

    /**
     * get the list of active variation ids.
     * This will return variation ids that are currently running.
     */
    public Set<String> getVariationIds(){
        Set<String> variationIds = new HashSet<String>();

        // Read once, so every entry in all three sections is judged against the same instant.
        Date date = ArtisanExperimentManager.getNowUTC();

// Get varation ids from in code

        Map<String, ArtisanPlaylistInCodeEntry> entries = inCodeExperiments;
        if (inCodeExperiments != null){
            for(ArtisanPlaylistInCodeEntry entry : entries.values()){
                // In-code entries are skipped only for a null id; an empty id is still added while
                // running, unlike in the two power hook sections below.
                if(entry.getVariationId() == null){
                    continue;
                }

                if(ArtisanExperimentManager.isRunning(date, entry.getStartDate(), entry.getEndDate())){
                    variationIds.add(entry.getVariationId());
                }
            }
        }



// Grab variation ids from the powerhook section

        Map<String, PowerHookBlock> blocks = this.powerhooks.getPowerBlocks();
        // Ids go into a set, so an id running in several blocks or sections appears once.
        for(PowerHookBlock block : blocks.values()){
            String variationId = block.getVariationId();
            if(variationId == null || variationId.isEmpty()){
                continue;
            }

            if(ArtisanExperimentManager.isRunning(date, block.getStart(), block.getEnd())){
                variationIds.add(variationId);
            }
        }

        // Single values follow the same rule as blocks: null or empty ids are skipped and running
        // ones are added.
        Map<String, ArtisanPowerHookVariable> singleValues = this.powerhooks.getSingleValues();
        for(ArtisanPowerHookVariable variable : singleValues.values()){
            String variationId = variable.getVariationId();
            if(variationId == null || variationId.isEmpty()){
                continue;
            }

            if(ArtisanExperimentManager.isRunning(date, variable.getStart(), variable.getEnd())){
                variationIds.add(variationId);
            }
        }


        return variationIds;
    }


    /**
     * Returns a comma separated string of variation ids, or null if there are none
     */
    public String getVariationIdsAsString(){
        Set<String> variations = this.getVariationIds();
        if(!variations.isEmpty()){
            // Join order follows HashSet iteration, so ids a and b may give "a,b" or "b,a"; an
            // empty set returns null, never an empty string.
            return TextUtils.join(",", variations);
        } else {
            return null;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Map<String, ArtisanPowerHookVariable> getPowerHookVariables() {
        if(powerhooks == null) {
            return new HashMap<String, ArtisanPowerHookVariable>();
        }
        return powerhooks.getSingleValues();
    }

    public void setPowerHookVariables(Map<String, ArtisanPowerHookVariable> powerHookVariables) {
        this.powerhooks.setSingleValues(powerHookVariables);
    }

    public Map<String, PowerHookBlock> getPowerHookBlocks() {
        if(powerhooks == null) {
            return new HashMap<String, PowerHookBlock>();
        }
        return powerhooks.getPowerBlocks();
    }

    public void setPowerHookBlocks(Map<String, PowerHookBlock> powerHookBlocks) {
        this.powerhooks.setPowerBlocks(powerHookBlocks);
    }

    public Map<String, ExperimentDetails> getExperimentDetails() {
        if(experimentDetails == null) {
            return new HashMap<String, ExperimentDetails>();
        }
        return experimentDetails;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ArtisanPlaylist))
            return false;

        ArtisanPlaylist playlist = (ArtisanPlaylist) obj;

        // Each map is read through its getter, so a null field and an empty map compare equal; a
        // playlist with no in_code section equals one whose in_code map is empty.
        if(this.getExperimentDetails() == null) {
            if(playlist.getExperimentDetails() != null) {
                return false;
            }
        } else {
            if(!this.getExperimentDetails().equals(playlist.getExperimentDetails())) {
                return false;
            }
        }

        if(this.getInCodeExperiments() == null) {
            if(playlist.getInCodeExperiments() != null) {
                return false;
            }
        } else {
            if(!this.getInCodeExperiments().equals(playlist.getInCodeExperiments())) {
                return false;
            }
        }

        if(this.getPowerHookBlocks() == null) {
            if(playlist.getPowerHookBlocks() != null) {
                return false;
            }
        } else {
            if(!this.getPowerHookBlocks().equals(playlist.getPowerHookBlocks())) {
                return false;
            }
        }

        if(this.getPowerHookVariables() == null) {
            if(playlist.getPowerHookVariables() != null) {
                return false;
            }
        } else {
            if(!this.getPowerHookVariables().equals(playlist.getPowerHookVariables())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Like equals, this uses the getters and leaves out fromDisk and valid, so equal playlists
     * have equal hash codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getExperimentDetails().hashCode();
        result = prime * result + getInCodeExperiments().hashCode();
        result = prime * result + getPowerHookBlocks().hashCode();
        result = prime * result + getPowerHookVariables().hashCode();
        return result;
    }

    public void setFromDisk(boolean fromDisk) {
        this.fromDisk = fromDisk;
    }

    public boolean getFromDisk() {
        return fromDisk;
    }
}
