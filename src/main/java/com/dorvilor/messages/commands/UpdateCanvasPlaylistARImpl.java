/*
 * Handles the canvas playlist update command with an empty execute, so the message changes
 * nothing.
 */
package com.dorvilor.messages.commands;

import com.dorvilor.messages.ArtisanMessage;
import com.dorvilor.messages.BaseExecutor;

public class UpdateCanvasPlaylistARImpl extends BaseExecutor {

    @Override
    public void execute(final ArtisanMessage artisanMessage) {
    }
}
