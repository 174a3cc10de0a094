/*
 * Applies state fields sent by the server to the service state. Each key is handled only when it
 * is present in the message data, and absent keys leave the previous value untouched. A screen
 * capture runs at the end on every call, even when no key is present.
 */
package com.dorvilor.messages.commands;

import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;
import com.dorvilor.utils.ArtisanDebug;

import java.net.MalformedURLException;
import java.net.URL;

public class SetStateARImpl extends BaseExecutor {

    @Override
    public void execute(final ArtisanMessage artisanMessage) {
        // A malformed URL is logged and skipped, keeping the previous temp URL. A value that is
        // not a String makes the cast throw ClassCastException, which is not caught.
        if (artisanMessage.getData().get("temp_aws_url") != null) {
            URL url = null;
            try {
                url = new URL((String) artisanMessage.getData().get("temp_aws_url"));
                getService().getState().setTempAwsUrl(url);
            } catch (MalformedURLException e) {
                ArtisanDebug.d("bad url sent form server");
            }
        }

        if (artisanMessage.getData().get("selectingScreen") != null) {
            // True only when the value equals the String "1". For example, "0", "true" or an
            // Integer 1 all give false.
            boolean isSelecting = artisanMessage.getData().get("selectingScreen").equals("1");

            getService().getState().setSelectingScreen(isSelecting);
        }

        if (artisanMessage.getData().get("editingScreen") != null) {
            boolean isEditing = artisanMessage.getData().get("editingScreen").equals("1");
            getService().getState().setEditingScreen(isEditing);

            // Editing keeps the screen on, and leaving edit mode lets it turn off again, so the
            // two states stay paired.
            if (isEditing) {
                getService().getCanvasManager().keepScreenOn();
            } else {
                getService().getCanvasManager().allowScreenOff();
            }
        }

        if (artisanMessage.getData().get("canvasTargetScreen") != null) {
            String screenName = (String) artisanMessage.getData().get("canvasTargetScreen");

            getService().getState().setCanvasTargetScreen(screenName);
        }

        // set variable for new target view
        if (artisanMessage.getData().get("canvasSelectedView") != null) {
            String canvasSelectedView = (String) artisanMessage.getData().get("canvasSelectedView");
            getService().getState().setCanvasSelectedView(canvasSelectedView);
        }

        getService().getCanvasManager().captureScreen();
    }
}
