package com.lxj.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Stand-in for the camera library's capture screen (not served here): "Photo" or "Video" hands
 * the capture to the device's camera app with an output file of this screen's own, and a capture
 * returns that file's path. Cancelling returns no data.
 */
public class CaptureActivity extends Activity {

    private File mFile;
    private String mKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.addView(button("Photo", MediaStore.ACTION_IMAGE_CAPTURE, OtherMatisse.EXTRA_IMAGE, ".jpeg"));
        layout.addView(button("Video", MediaStore.ACTION_VIDEO_CAPTURE, OtherMatisse.EXTRA_VIDEO, ".mp4"));
        setContentView(layout);
    }

    private Button button(String label, String action, String key, String suffix) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            mKey = key;
            mFile = new File(getExternalFilesDir(null), "capture_" + System.currentTimeMillis() + suffix);
            startActivityForResult(new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile)), 1);
        });
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra(mKey, mFile.getAbsolutePath()));
        }
        finish();
    }
}
