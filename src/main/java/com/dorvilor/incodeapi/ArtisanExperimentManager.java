/*
 * Keeps one registry of in-code experiments for the whole process, held in a static map keyed by
 * the scrubbed experiment name and shared by every static method and the singleton. Callers
 * register an experiment and add its variants, then start it with an optional date window and
 * variation id. They then ask isCurrentVariantForExperiment, which first stops the experiment if
 * the current time falls outside its window. Target-reached and viewed calls go to EventTracker.
 * The reporting methods join the local experiments with the server-side ExperimentDetails read
 * through the static service set by setArtisanService.
 */
package com.dorvilor.incodeapi;

import android.util.Log;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.AnalyticsVariable;
import com.dorvilor.analytics.EventTracker;
import com.dorvilor.analytics.VariableScope;
import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ArtisanDebug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ArtisanExperimentManager {
    /**
     * Static and unsynchronized, so it lives as long as the class and is shared with the
     * singleton; clearAll empties it, and readers that iterate work on a clone.
     */
    private static HashMap<String, Experiment> experiments = new HashMap<String, Experiment>();

    /**
     * The holder class creates the instance on the first getInstance call. The instance has no
     * fields of its own; its instance methods read the static map.
     */
    private static class ARExperimentManagerInstanceHolder {
        private static final ArtisanExperimentManager INSTANCE = new ArtisanExperimentManager();
    }

    /**
     * Null until setArtisanService is called; the methods that read it return empty collections
     * while it is null.
     */
    private static IArtisanService service;

    private ArtisanExperimentManager() {}

    public static ArtisanExperimentManager getInstance() {
        return ARExperimentManagerInstanceHolder.INSTANCE;
    }

    /**
     * 注册的实验
     * @param experimentName
     */
    public static void registerExperiment(String experimentName){
        registerExperimentWithDescription(experimentName, "");
    }

    /**
     * Stored under the scrubbed name. A second registration of the same scrubbed name is ignored,
     * so the first description is kept.
     */
    public static void registerExperimentWithDescription(String experimentName, String description) {
        String scrubbedExperimentName = scrubExperimentName(experimentName);
        if (scrubbedExperimentName.matches("[.$]")) {
            Log.e("ARTISAN_ERROR", "Artisan in-code experiment names should not include periods or dollar signs. Unexpected behaviour may result.");
        }

        if (experiments.containsKey(scrubbedExperimentName)) {
            ArtisanDebug.v("Attempt to register duplicate experiment name: " + scrubbedExperimentName);
            return;
        }

        Experiment experiment = new Experiment(scrubbedExperimentName, description);
        experiments.put(scrubbedExperimentName, experiment);
    }

    /**
     * For an unregistered name, getExperiment logs and returns null, so the variant is dropped
     * after a second log line.
     */
    public static void addVariantForExperiment(String variant, String experimentName, boolean defaultVariant) {
        experimentName = scrubExperimentName(experimentName);
        Experiment targetExperiment = getInstance().getExperiment(experimentName);
        if (targetExperiment != null) {
            targetExperiment.addVariant(variant, defaultVariant);
        } else {
            Log.e("ARTISAN_ERROR", String.format("Failed to add variant : %s in experiment name : %s", variant, experimentName));
        }
    }

    public static void addVariantForExperiment(String variant, String experimentName) {
        addVariantForExperiment(variant, experimentName, false);
    }

    /**
     * Returns false for an unregistered name. The date check runs first, so an experiment whose
     * end date has passed is stopped before the variant is compared.
     */
    public static boolean isCurrentVariantForExperiment(String variant, String experimentName) {
        experimentName = scrubExperimentName(experimentName);
        Experiment targetExperiment = getInstance().getExperiment(experimentName);
        boolean isCurrentVariant = false;
        if (targetExperiment != null) {
            stopIfOutsideDates(targetExperiment);
            isCurrentVariant = targetExperiment.isCurrentVariant(variant);
        }

        return isCurrentVariant;
    }

    public static void setTargetReachedForExperiment(String experimentName) {
        setTargetReachedForExperiment(experimentName, null);
    }

    /**
     * The event name is built from the scrubbed name, for example "Target Reached for
     * checkout_flow". The two event-scoped variables tag it with that name and userDefinedTarget
     * "1". displayName may be null, as the one-argument overload passes.
     */
    public static void setTargetReachedForExperiment(String experimentName, String displayName) {
        experimentName = scrubExperimentName(experimentName);

        Set<AnalyticsVariable> analyticsVariables = new HashSet<AnalyticsVariable>();
        analyticsVariables.add(new AnalyticsVariable("inCodeExperimentName", experimentName, VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN));
        analyticsVariables.add(new AnalyticsVariable("userDefinedTarget", "1", VariableScope.EVENT, VariableType.STRING, VariableSource.ARTISAN));

        EventTracker.trackEvent(String.format("Target Reached for %s", experimentName), displayName, analyticsVariables, null, experimentName);
    }

    public static void setExperimentViewedForExperiment(String experimentName) {
        experimentName = scrubExperimentName(experimentName);
        EventTracker.trackExperimentViewed(experimentName, AnalyticsEvent.EventSource.INCODE);
    }

    public static void startExperiment(String experimentName, String variant) {
        startExperiment(experimentName, variant, null, null, null);
    }

    /**
     * 实验开始
     * @param experimentName
     * @param variant
     * @param startDate
     * @param endDate
     * @param variationId
     */
    public static void startExperiment(String experimentName, String variant, Date startDate, Date endDate, String variationId) {
        // Scrubbed like the other entry points, so the name finds the key stored at registration.
        experimentName = scrubExperimentName(experimentName);
        // The dates and variation id are stored even when the experiment is not started, so later
        // isCurrentVariant checks and the details lookup use them.
        Experiment experiment = getInstance().getExperiment(experimentName);
        if(experiment != null){
            experiment.setStartDate(startDate);
            experiment.setEndDate(endDate);
            experiment.setVariationId(variationId);

            // Outside the window, startExperiment is not called and the variant is not applied.
            if (shouldBeStarted(experiment)) {
                experiment.startExperiment(variant);
            }
        }else{
            Log.e("ARTISAN_ERROR", String.format("Failed to start variant: %s for experiment: %s", variant, experimentName));
        }
    }

    private static boolean shouldBeStarted(Experiment experiment) {
        Date now = getNowUTC();
        return isRunning(now, experiment.getStartDate(), experiment.getEndDate());
    }

    /**
     * A missing start or end date means no window, so the experiment counts as running. Both
     * bounds are exclusive: with start 10:00 and end 12:00, 11:00 gives true, and 10:00 or 12:00
     * gives false.
     */
    public static boolean isRunning(Date currentDate, Date startDate, Date endDate) {
        return endDate == null || startDate == null || (currentDate.after(startDate) && currentDate.before(endDate));
    }

    /**
     * Returns the current moment; Date values compare as instants in isRunning.
     */
    public static Date getNowUTC() {
        Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        return nowCal.getTime();
    }

    /**
     * HashMap.clone copies only the map, so the Experiment objects are shared with the registry.
     */
    public HashMap<String, Experiment> getExperiments() {
        return (HashMap<String, Experiment>) experiments.clone();
    }

    /**
     * Returns null and logs for a name that is not registered, so each caller must check for null.
     */
    private Experiment getExperiment(String experimentName) {
        if (experiments.containsKey(experimentName)) {
            return experiments.get(experimentName);
        }

        Log.e("ARTISAN_ERROR", String.format("Attempt to get unregistered experiment : %s", experimentName));
        return null;
    }

    public static void clearAll() {
        experiments.clear();
    }

    public static void stopAllExperiments() {
        // Iterates a copy of the registry; this local shadows the static field of the same name.
        HashMap<String, Experiment> experiments = getInstance().getExperiments();
        if (experiments != null) {
            for (Experiment experiment : experiments.values()) {
                experiment.stopExperiment();
            }
        }
    }

    private static void stopIfOutsideDates(Experiment experiment) {
        if (!shouldBeStarted(experiment)) {
            ArtisanDebug.d("Stopping experiment '" + experiment.getExperimentName() + "' due to dates");
            experiment.stopExperiment();
        }
    }

    /**
     * The name must not be null. For example, " my.exp$1 " logs the trim message and becomes
     * "my_exp_1". Every public entry point runs this step, so lookups reach the key stored at
     * registration.
     */
    private static String scrubExperimentName(String experimentName) {
        String trimmedExperimentName = experimentName.trim();
        if (trimmedExperimentName.length() != experimentName.length()) {
            Log.e("ARTISAN_ERROR", String.format("Trimmed experiment name that had leading or trailing whitespace : %s", experimentName));
        }

        return trimmedExperimentName.replaceAll("[$.]", "_");
    }

    /**
     * Returns a new list each time, which is empty when the service, its change manager or its
     * current changes are missing.
     */
    public static List<ExperimentDetails> getCurrentExperimentDetails() {
        if (service == null ||
                service.getChangeManager() == null ||
                service.getChangeManager().getCurrentChanges() == null) {
            return new ArrayList<ExperimentDetails>();
        }

        return new ArrayList<ExperimentDetails>(service.getChangeManager().getCurrentChanges().getExperimentDetails().values());
    }

    /**
     * Keys are the scrubbed names. The server details are attached only when the experiment has a
     * variation id that matches a current ExperimentDetails; otherwise the entry is built from the
     * local experiment alone.
     */
    public static Map<String, InCodeExperimentDetails> getInCodeExperimentDetails() {
        Map<String, InCodeExperimentDetails> mapping = new HashMap<String, InCodeExperimentDetails>();
        Map<String, Experiment> inCodeExperiments = (HashMap<String, Experiment>) experiments.clone();
        for(String experimentName: inCodeExperiments.keySet()) {
            Experiment inCodeExperiment = inCodeExperiments.get(experimentName);
            InCodeExperimentDetails details = null;
            if (inCodeExperiment.getVariationId() != null) {
                ExperimentDetails experimentDetails = getExperimentDetailWithVariationId(inCodeExperiment.getVariationId());
                if (experimentDetails != null) {
                    details = new InCodeExperimentDetails(inCodeExperiment, experimentDetails);
                }
            }

            if (details == null) {
                details = new InCodeExperimentDetails(inCodeExperiment);
            }

            mapping.put(experimentName, details);
        }

        return mapping;
    }

    /**
     * A linear scan that returns the first detail whose current variation id equals the given id,
     * or null. It rebuilds the list through getCurrentExperimentDetails on every call.
     */
    private static ExperimentDetails getExperimentDetailWithVariationId(String variationId) {
        ExperimentDetails experimentDetails = null;
        for(ExperimentDetails details : getCurrentExperimentDetails()) {
            if (details.getCurrentVariationId().equals(variationId)) {
                experimentDetails = details;
                break;
            }
        }

        return experimentDetails;
    }

    /**
     * Gives an empty set when no service is set; otherwise it returns the playlist manager's set
     * as this method receives it.
     */
    public static Set<String> getCurrentVariationIds() {
        Set<String> variationIds = new HashSet<String>();
        if (service != null) {
            variationIds = service.getPlaylistManager().getVariationIds();
        }

        return variationIds;
    }

    public static void setArtisanService(IArtisanService _service) {
        service = _service;
    }
}
