package com.dorvilor.analytics;

import com.dorvilor.dao.AnalyticsDao;
import com.dorvilor.services.IArtisanService;

import java.util.Collection;
import java.util.Collections;

/** Stand-in for the vendored SDK's campaign attribution: no campaign is known, so it adds no variables. */
public class CampaignAnalyticsImpl implements CampaignAnalytics {

    public CampaignAnalyticsImpl(AnalyticsDao dao, IArtisanService service) {
    }

    @Override
    public Collection<? extends AnalyticsVariable> getCampaignVariables() {
        return Collections.<AnalyticsVariable>emptySet();
    }
}
