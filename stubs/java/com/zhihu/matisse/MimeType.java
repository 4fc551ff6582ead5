package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the media picker library's MIME types (not served here): the video types that
 * the picker may list.
 */
public enum MimeType {
    MP4("video/mp4"), MPEG("video/mpeg"), THREEGPP("video/3gpp"), QUICKTIME("video/quicktime"),
    MKV("video/x-matroska"), WEBM("video/webm"), AVI("video/avi");

    private final String mName;

    MimeType(String name) {
        mName = name;
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.allOf(MimeType.class);
    }

    @Override
    public String toString() {
        return mName;
    }
}
