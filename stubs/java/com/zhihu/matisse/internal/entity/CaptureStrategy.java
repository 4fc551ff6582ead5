package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the media picker library's capture settings (not served here). The stand-in
 * picker offers no camera, so nothing reads them.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
