/*
 * Keeps each setting as an extra on the PickerActivity Intent and passes the image engine through
 * a static field, since an engine object cannot travel in an Intent.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * Stand-in for the media picker library's builder (not served here): collects the settings and
 * forResult opens PickerActivity with them.
 */
public final class SelectionCreator {

    private final Activity mActivity;
    private final Intent mIntent;
    private ImageEngine mImageEngine;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        mActivity = activity;
        mIntent = new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_MIME_TYPES, mimeTypes.stream().map(String::valueOf).toArray(String[]::new));
    }

    // The stand-in lists the chosen types alone and offers no camera, so these four change nothing.
    public SelectionCreator showSingleMediaType(boolean single) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mIntent.putExtra(PickerActivity.EXTRA_MAX, maxSelectable);
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        mIntent.putExtra(PickerActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        mIntent.putExtra(PickerActivity.EXTRA_SCALE, scale);
        return this;
    }

    public SelectionCreator theme(int themeId) {
        mIntent.putExtra(PickerActivity.EXTRA_THEME, themeId);
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        PickerActivity.sImageEngine = mImageEngine;
        mActivity.startActivityForResult(mIntent, requestCode);
    }
}
