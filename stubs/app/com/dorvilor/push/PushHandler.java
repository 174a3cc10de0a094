package com.dorvilor.push;

/**
 * Stand-in for the vendored SDK's push open actions. Push is handled only while Artisan is
 * active (ArtisanPushReceiver), which the refusing configuration server never allows; this
 * stand-in subscribes to nothing.
 */
public class PushHandler {
}
