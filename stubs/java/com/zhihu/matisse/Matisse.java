package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the media picker library's entry point (not served here): choose opens a
 * SelectionCreator, and obtainResult reads the content Uris that PickerActivity returned.
 */
public final class Matisse {

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(PickerActivity.EXTRA_RESULT);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }
}
