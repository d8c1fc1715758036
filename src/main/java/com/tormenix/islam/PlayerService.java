/*
 * SKELETON: the Quran player service (issue 3) is filled in under its own issue.
 */
package com.tormenix.islam;

import android.content.Context;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.List;

public class PlayerService extends MediaBrowserService {
    static int curSurah = 0, curReciter = 0;
    static boolean playing = false, streaming = false;
    static int[] queue;
    static String queueName;
    static android.media.audiofx.Equalizer eq;

    static int duration() { return 0; }
    static int position() { return 0; }
    static void seek(int ms) { }
    static void setSpeed(Context c, float speed) { }
    static String norm(String s) { return Texts.norm(s); }

    @Override public BrowserRoot onGetRoot(String pkg, int uid, Bundle hints) { return null; }
    @Override public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) { result.sendResult(null); }
}
