/*
 * Replies to a request for in-code experiments. It reads every experiment registered with
 * ArtisanExperimentManager, keeps only complete ones, and sends them back as a callback message
 * under "experiments" through the service's message manager.
 */
package com.dorvilor.messages.commands;

import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.incodeapi.Experiment;
import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;
import com.dorvilor.messages.OutboundMessageManager;
import com.dorvilor.utils.ArtisanDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetInCodeTestsARImpl extends BaseExecutor {

    @Override
    public void execute(final ArtisanMessage artisanMessage) {
        ArtisanExperimentManager manager = ArtisanExperimentManager.getInstance();
        HashMap<String, Experiment> experiments = manager.getExperiments();

        List<Experiment> experimentList = new ArrayList<Experiment>();

        // An experiment is skipped if its name, description, default variant or variant list is
        // null. The output order follows the HashMap's iteration order, which is not defined.
        for (Experiment experiment : experiments.values()) {
            if (experiment.getExperimentName() != null
                    && experiment.getDescription() != null
                    && experiment.getDefaultVariant() != null
                    && experiment.getVariants() != null) {
                experimentList.add(experiment);
            }
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("experiments", experimentList);

        // The reply is routed back using the incoming message's deviceId and callbackId, and the
        // service's own device id is sent as the sender.
        String callbackMessage = OutboundMessageManager.buildCallbackMessage(artisanMessage, data, getService().getState().getDeviceId());
        ArtisanDebug.i("", "Callback Message: " + callbackMessage);
        getService().getMessageManager().sendMessage(callbackMessage);
    }
}
