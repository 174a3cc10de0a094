/*
 * Declares what callers can get from the Artisan service: the managers, configuration, state,
 * executor and request queue it owns, plus bookkeeping for connected client activities and the
 * current session. In ArtisanService, most managers, the queue and the executor stay null unless
 * onCreate finds the state activated and not expired.
 */
package com.dorvilor.services;

import android.app.Activity;
import android.content.Context;

import com.dorvilor.analytics.AnalyticsManager;
import com.dorvilor.analytics.CampaignAnalytics;
import com.dorvilor.analytics.UserProfileManager;
import com.dorvilor.changes.ChangeManager;
import com.dorvilor.config.AppConfiguration;
import com.dorvilor.files.FileManager;
import com.dorvilor.holder.ClientHolder;
import com.dorvilor.incodeapi.ArtisanExperimentManager;
import com.dorvilor.manager.ArtisanManager;
import com.dorvilor.network.ArtisanApi;
import com.dorvilor.network.MessageManagerInterface;
import com.dorvilor.playlistmanagement.PlaylistManager;
import com.dorvilor.push.PushRegistrar;
import com.dorvilor.requests.RequestQueue;
import com.dorvilor.state.AppState;
import com.dorvilor.trackevent.Session;
import com.dorvilor.utils.SystemInfo;
import com.dorvilor.viewmanagement.CanvasManager;

import java.util.concurrent.ExecutorService;

public interface IArtisanService {

    /**
     * Returns the instance of ArtisanExperimentManager
     *
     * @return Instance of ArtisanExperimentManager
     */
    public ArtisanExperimentManager getExperimentManager();

    /**
     * Returns the instance of PlaylistManager
     *
     * @return Instance of PlaylistManager
     */
    public PlaylistManager getPlaylistManager();

    public PushRegistrar getPushRegistrar();

    /**
     * Returns the instance of AnalyticsManager
     *
     * @return Instance of AnalyticsManager
     */
    public AnalyticsManager getAnalyticsManager();

    /**
     * ArtisanService narrows this to return its ArtisanMessageManager.
     */
    public MessageManagerInterface getMessageManager();

    public ArtisanManager getArtisanManager();

    public UserProfileManager getUserProfileManager();

    public AppConfiguration getConfiguration();

    public AppState getState();

    public Context getContext();

    public FileManager getFileManager();

    public RequestQueue getRequestQueue();

    public ExecutorService getExecutorService();

    public CanvasManager getCanvasManager();

    /**
     * Null until setSession has been called.
     */
    public Session getSession();

    public ArtisanApi getArtisanAPI();

    public ChangeManager getChangeManager();

    public CampaignAnalytics getArtisanCampaignAnalytics();

    public SystemInfo getSystemInfo();


    /**
     * Gives an empty holder when no client is connected; otherwise the most recently registered
     * activity.
     */
    public ClientHolder<Activity> getLastConnectedClient();

    /**
     * ArtisanService's connect treats a list size of one after adding as the first client
     * arriving, which cancels the shutdown and background timers.
     */
    public void registerClient(Activity activity);

    /**
     * Removes one matching entry; an empty list afterwards starts those timers in disconnect.
     */
    public void unregisterClient(Activity activity);

    public void registerCanvasManagerReceiver();

    public void unregisterCanvasManagerReceiver();

    /**
     * ArtisanService rejects null by throwing ArtisanException.
     */
    public void setSession(Session session);

}
