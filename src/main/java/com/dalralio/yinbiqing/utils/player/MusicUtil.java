/*
 * Fills a track entity from a local file: the duration comes from the media metadata, the name
 * from the file name when none is set, and the path from the file.
 */
package com.dalralio.yinbiqing.utils.player;

import Bean.MusicVo_Entity;

import android.media.MediaMetadataRetriever;

import com.dalralio.yinbiqing.utils.StringUtils;

import java.io.File;

public class MusicUtil {
    /** Fills duration (ms), a missing name and the path from the local file. */
    public static void fullMusicInfo(File file, MusicVo_Entity music) {
        if (file == null || music == null) return;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(file.getAbsolutePath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // An unreadable file or a missing duration leaves the earlier duration as it was.
            if (d != null) music.setDuration(Long.parseLong(d));
        } catch (Exception ignored) {
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        if (StringUtils.isBlank(music.getName())) {
            String n = file.getName();
            int dot = n.lastIndexOf('.');
            // Strips the last extension: "rain.mp3" gives "rain", while ".hidden" has its dot at
            // index 0 and stays whole.
            music.setName(dot > 0 ? n.substring(0, dot) : n);
        }
        music.setPath(file.getAbsolutePath());
    }
}
