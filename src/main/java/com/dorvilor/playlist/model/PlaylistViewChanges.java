/*
 * Holds one view's change set together with its source url, start and end dates, variation id, a
 * downloaded flag and a transient name tag. applyChangesToView writes each change onto a live View
 * and records the value it replaced on the change value itself, and unwindChangesFromView writes
 * those recorded values back, so unwinding only restores what an earlier apply captured.
 * absorbChangesForView and merge fill the change set from another instance and mark this one
 * downloaded. The name tag is set by PlaylistScreenChanges.get, and getNameTag, isExperimental,
 * equals and hashCode all read it.
 */
package com.dorvilor.playlist.model;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dorvilor.holder.ClientHolder;
import com.dorvilor.reverseengineering.models.PropertyMetaData;
import com.dorvilor.reverseengineering.models.ViewMetaData;
import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.utils.ArtisanDebug;
import com.dorvilor.utils.ObjectUtils;
import com.dorvilor.viewmanagement.PropertyAccessor;

import java.sql.Date;
import java.util.Map;

/**
 * A holder object that corresponds to a single element in the Playlist data
 * structure.
 */
public class PlaylistViewChanges {

	@SerializedName2(value = "downloaded_change_sets")
	private PlaylistChangeSet changeSet;

	@SerializedName2(value = "url")
	private String url;

	private transient String nameTag;

	private boolean downloaded;

	@SerializedName2(value = "start_date")
	private Date startDate;

	@SerializedName2(value = "end_date")
	private Date endDate;

	@SerializedName2(value = "variation_id")
	private String variationId;

	public PlaylistViewChanges() {
		downloaded = false;
	}

	/**
	 * A value qualifies when it is non-null, or when its declared type is
	 * "java.lang.CharSequence", so a null text value is still written to the view.
	 */
	private boolean isValueLegit(PlaylistChangeSetValue value) {
		return (value.getValue() != null || value.getType().equals(
				"java.lang.CharSequence"));
	}

	/**
	 * For each changed property, looks up its metadata in viewMetaData, reads the current value
	 * through PropertyAccessor, stores it as the original on the change value, then writes the new
	 * value; changeSet must already be set by download, absorb or merge, since it is dereferenced
	 * without a check.
	 */
	public void applyChangesToView(View view, ViewMetaData viewMetaData) {

		Map<String, PlaylistChangeSetValue> changesMap = changeSet
				.getPropertyValues();
		for (String key : changesMap.keySet()) {
			try {
				PlaylistChangeSetValue value = changesMap.get(key);
				// Skipped values keep whatever original value they held before, which is what
				// unwindChangesFromView will use for them.
				if (isValueLegit(value)) {
					Object propertyNewValue = value.getPropertyValue();
					PropertyMetaData property = viewMetaData.getProperties()
							.get(key);
					ClientHolder<Object> originalValueClientHolder = PropertyAccessor.getPropertyValue(property, view);
					
					// deal with the issue of backgrounds and null value holders
					if (originalValueClientHolder.isPresent()) {
						value.setOriginalValue(originalValueClientHolder.get());
					} else if ("background".equals(key)) {
						// With no current value, a background gets a transparent drawable as its
						// original so the unwind step has something to restore; otherwise
						// unwinding would log and skip the background, leaving the applied one in
						// place.
						value.setOriginalValue(new ColorDrawable(Color.TRANSPARENT));
					}
					
					PropertyAccessor.setPropertyValue(key, propertyNewValue, view);
				}
			} catch (Exception e) {
				ArtisanDebug.e("Problem getting original value for property before applying changes for " + key, e);
			}
		}
	}

	/**
	 * Writes back the originals captured by applyChangesToView; a key whose original is still null
	 * is logged and left with its current value, and a failure on one key does not stop the
	 * others.
	 */
	public void unwindChangesFromView(View view) {
		Map<String, PlaylistChangeSetValue> changesMap = changeSet
				.getPropertyValues();
		for (String key : changesMap.keySet()) {
			try {
				PlaylistChangeSetValue value = changesMap.get(key);
				Object originalValue = value.getOriginalValue();
				if (originalValue == null) {
					ArtisanDebug.e("problem unwinding " + key + ": value is null");
				} else {
					PropertyAccessor.setPropertyValue(key, originalValue, view);
				}
			} catch (Exception e) {
				ArtisanDebug.e(
						"Problem unwinding changes for property " + key, e);
			}
		}
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public PlaylistChangeSet getChanges() {
		return changeSet;
	}

	public void setChanges(PlaylistChangeSet changes) {
		this.changeSet = changes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNameTag() {
		// Throws if the name tag was never set by PlaylistScreenChanges.get; only a leading "exp_"
		// is removed.
		return nameTag.startsWith("exp_") ? nameTag.substring(4) : nameTag;
	}

	public void setNameTag(String nameTag) {
		this.nameTag = nameTag;
	}

	/**
	 * Reads the raw tag, so it throws when the tag was never set; "exp_header" gives true and
	 * "header" gives false.
	 */
	public boolean isExperimental() {
		return nameTag
				.startsWith("exp_");
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getVariationId() {
		return variationId;
	}

	public void setVariationId(String variationId) {
		this.variationId = variationId;
	}
	
	public boolean areChangeSetsDownloaded() {
		return false;
	}

	/**
	 * Starts false in the constructor and is set true by absorbChangesForView, merge and
	 * PlaylistScreenChanges.absorbDownloadedChangeSets, which stops getChangeSetURLsToDownload
	 * from listing this url again.
	 */
	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Copies the old change set only when both urls are equal strings, e.g. "a/1" and "a/1"; with
	 * "a/1" and "a/2" nothing changes and the downloaded flag keeps its value. This instance's url
	 * must be non-null.
	 */
	public void absorbChangesForView(
			final PlaylistViewChanges oldViewChanges) {
		if (this.getUrl().equals(oldViewChanges.getUrl())) {
			final PlaylistChangeSet changeSet = oldViewChanges.getChanges();
			this.setChanges(changeSet);
			this.setDownloaded(true);
		}
	}

	@Override
	public boolean equals(final Object inputObject) {
		boolean isEqual;
		if (inputObject == null) {
			isEqual = false;
		} else if (inputObject == this) {
			isEqual = true;
		} else if (inputObject instanceof PlaylistViewChanges) {
			final PlaylistViewChanges inputChanges = (PlaylistViewChanges) inputObject;
			// The downloaded flags are compared first; if they differ the remaining fields are not
			// examined.
			isEqual = this.isDownloaded() == inputChanges.isDownloaded();
			if (isEqual) {
				// all fields are compared before the results are combined
				final boolean sameChanges = ObjectUtils.areEqual(this.getChanges(), inputChanges.getChanges());
				final boolean sameVariationId = ObjectUtils.areEqual(this.getVariationId(),
						inputChanges.getVariationId());
				final boolean sameStartDate = ObjectUtils.areEqual(this.getStartDate(), inputChanges.getStartDate());
				final boolean sameEndDate = ObjectUtils.areEqual(this.getEndDate(), inputChanges.getEndDate());
				// getNameTag drops a leading "exp_", so tags "exp_header" and "header" compare as
				// equal here.
				final boolean sameNameTag = ObjectUtils.areEqual(this.getNameTag(), inputChanges.getNameTag());
				isEqual = sameChanges && sameVariationId && sameStartDate && sameEndDate && sameNameTag;
			}

		} else {
			isEqual = false;
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Folds each field into a running value with multiplier 37 from seed 53; a null field adds
		// 0, a downloaded instance adds 0 and an undownloaded one adds 1.
		int hashCode = 53;
		hashCode = hashCode * 37 + (this.isDownloaded() ? 0 : 1);
		hashCode = hashCode * 37 + ((this.getVariationId() == null) ? 0 : this.getVariationId().hashCode());
		hashCode = hashCode * 37 + ((this.getChanges() == null) ? 0 : this.getChanges().hashCode());
		hashCode = hashCode * 37 + ((this.getStartDate() == null) ? 0 : this.getStartDate().hashCode());
		hashCode = hashCode * 37 + ((this.getEndDate() == null) ? 0 : this.getEndDate().hashCode());
		// Hashes the stripped tag, matching the comparison in equals.
		hashCode = hashCode * 37 + ((this.nameTag == null) ? 0 : this.getNameTag().hashCode());
		hashCode = hashCode * 37 + ((this.getUrl() == null) ? 0 : this.getUrl().hashCode());
		return hashCode;
	}

	/**
	 * Creates an empty change set if none exists, marks this downloaded, then delegates to
	 * PlaylistChangeSet.merge with the other instance's change set; PlaylistScreenChanges.merge
	 * calls this once per key.
	 */
	public void merge(PlaylistViewChanges canvasUpdateViewChanges) {
		if (this.getChanges() == null) {
			PlaylistChangeSet newChanges = new PlaylistChangeSet();
			this.setChanges(newChanges);
		}
		this.setDownloaded(true);
		this.getChanges().merge(canvasUpdateViewChanges.getChanges());
	}
}
