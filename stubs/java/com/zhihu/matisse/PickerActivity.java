/*
 * Lists the video store's entries of the chosen types, newest first, in one flat three-column
 * grid, where the real Matisse picker groups media into albums.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the media picker library's screen (not served here): a grid of the media store's
 * videos of the chosen MIME types, thumbnails drawn through the ImageEngine. A tap selects a video
 * (a second tap drops it); once maxSelectable are selected their content Uris are returned. Back
 * returns no data.
 */
public class PickerActivity extends Activity {

    static final String EXTRA_RESULT = "extra_result_selection";
    static final String EXTRA_MIME_TYPES = "mime_types";
    static final String EXTRA_MAX = "max_selectable";
    static final String EXTRA_ORIENTATION = "orientation";
    static final String EXTRA_SCALE = "thumbnail_scale";
    static final String EXTRA_THEME = "theme";
    static ImageEngine sImageEngine;

    private final ArrayList<Uri> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setTheme(intent.getIntExtra(EXTRA_THEME, android.R.style.Theme_Material));
        super.onCreate(savedInstanceState);
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        String[] mimeTypes = intent.getStringArrayExtra(EXTRA_MIME_TYPES);
        String where = "mime_type IN (" + TextUtils.join(",", Collections.nCopies(mimeTypes.length, "?")) + ")";
        ArrayList<Uri> videos = new ArrayList<>();
        Uri store = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(store, new String[]{"_id"}, where, mimeTypes, "_id DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                videos.add(ContentUris.withAppendedId(store, cursor.getLong(0)));
            }
        }

        int cell = getResources().getDisplayMetrics().widthPixels / 3;
        int size = (int) (cell * intent.getFloatExtra(EXTRA_SCALE, 1f));
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<Uri>(this, 0, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setAlpha(mSelected.contains(getItem(position)) ? 0.5f : 1f);
                sImageEngine.loadThumbnail(getContext(), size, new ColorDrawable(Color.DKGRAY), image, getItem(position));
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = videos.get(position);
            if (!mSelected.remove(uri)) {
                mSelected.add(uri);
            }
            view.setAlpha(mSelected.contains(uri) ? 0.5f : 1f);
            if (mSelected.size() == intent.getIntExtra(EXTRA_MAX, 1)) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT, mSelected));
                finish();
            }
        });
        setContentView(grid);
    }
}
