/*
 * Shared Robolectric fixture for module tests. Each test gets a fresh ContainerActivity, a files
 * dir for media, and a thread-safe list that collects every JSON the module sends back. Tests
 * build media with make and feed picker screens through a media store provider registered under
 * the media authority. They open screens the module started with open and return those screens'
 * results with returnFrom. awaitAnswer then pumps the main looper until a final answer arrives.
 */
package com.weldera.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.zhihu.matisse.PickerActivity;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A container with the module, its answers, the screens it opens, and test media made here with
 * what Robolectric's media store and metadata retriever answer for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Copy-on-write because engine callbacks add answers from worker threads while the test thread
     * reads them.
     */
    final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    ContainerActivity container;
    String dir;

    @Before
    public void setUp() {
        // Keeps FFmpeg quiet for make and probe, which run before any engine job sets the level.
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
        container = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        dir = container.getFilesDir().getPath();
    }

    /**
     * Each call gives a new callback; once the module calls invoke, ContainerActivity.callback
     * drops any later data.
     */
    JSCallback callback() {
        return ContainerActivity.callback(data -> answers.add((JSONObject) data));
    }

    /**
     * Takes alternating keys and values, e.g. ("a","1","b","2") gives {a:1,b:2}; an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    static JSONObject options(String... keysAndValues) {
        JSONObject options = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    JSONObject last() {
        return answers.get(answers.size() - 1);
    }

    JSONObject awaitAnswer() throws InterruptedException {
        // Progress answers carry code 100, so this waits up to 60 s for the last answer to have
        // any other code, such as 200 or 500.
        assertTrue(ContainerActivity.await(() -> !answers.isEmpty() && !last().get("code").equals(100), 60));
        return last();
    }

    /**
     * Opens the screen that was started last.
     */
    <T extends Activity> T open(Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // opened once, in start order.
        return Robolectric.buildActivity(screen, shadowOf(container).getNextStartedActivity()).setup().get();
    }

    static View content(Activity screen) {
        // The first child of android.R.id.content is the view that was passed to setContentView.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * What Android does when a screen that the container started ends.
     */
    void returnFrom(Activity screen) {
        // Passing the screen's own intent lets Robolectric find the request code that screen was
        // started with.
        shadowOf(container).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    void pickFirstVideo() {
        PickerActivity picker = open(PickerActivity.class);
        GridView grid = (GridView) content(picker);
        // Clicks the first grid cell using the adapter's view, as a tap would, and then delivers
        // the picker's result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        returnFrom(picker);
    }

    /**
     * A noisy 160x120 mp4 at 10 fps (with a tone when sound), or an mp3 tone without picture.
     */
    File make(String name, double seconds, boolean picture, boolean sound) throws Exception {
        File file = new File(dir, name);
        // Zero width and height leave out the video stream, and zero channels leave out the audio
        // stream, so one method writes silent clips as well as audio-only mp3s.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, picture ? 160 : 0, picture ? 120 : 0, sound ? 1 : 0)) {
            recorder.setFormat(picture ? "mp4" : "mp3");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setVideoBitrate(400_000);
            recorder.setFrameRate(10);
            recorder.setAudioCodec(picture ? avcodec.AV_CODEC_ID_AAC : avcodec.AV_CODEC_ID_MP3);
            recorder.setSampleRate(44100);
            recorder.start();
            // A fixed seed, so every run writes the same noise.
            Random random = new Random(7);
            Frame frame = new Frame(160, 120, Frame.DEPTH_UBYTE, 3);
            // 4410 samples at 44100 Hz last 0.1 s, one frame at 10 fps; an amplitude of 8000 keeps
            // the sine well inside the 16-bit range.
            short[] tone = new short[4410];
            for (int i = 0; i < tone.length; i++) {
                tone[i] = (short) (8000 * Math.sin(i * 0.06));
            }
            // Runs seconds * 10 steps, e.g. 2 s gives 20 frames and 20 tone chunks, so picture and
            // sound lengths match.
            for (int i = 0; i < seconds * 10; i++) {
                byte[] noise = new byte[160 * 120 * 3];
                random.nextBytes(noise);
                ((ByteBuffer) frame.image[0]).clear().put(noise);
                if (picture) {
                    recorder.record(frame);
                }
                if (sound) {
                    recorder.recordSamples(44100, 1, ShortBuffer.wrap(tone));
                }
            }
        }
        return file;
    }

    /**
     * Length in ms and audio channels.
     */
    static long[] probe(String path) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.start();
            // Converts microseconds to ms, e.g. 2,000,000 gives 2000.
            return new long[]{grabber.getLengthInTime() / 1000, grabber.getAudioChannels()};
        }
    }

    static void firstFrame(String path) {
        // Registers an 8x8 bitmap as the frame that Robolectric's MediaMetadataRetriever returns
        // for this path at time 1.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    static Uri addToMediaStore(Uri collection, File file, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mimeType);
        // Registers MediaStoreProvider under the media authority that MediaStore content Uris use,
        // and returns the new row's Uri.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media").insert(collection, values);
    }

    /**
     * The device's media store: its rows, with the columns that the plug-in reads, in one table.
     */
    public static class MediaStoreProvider extends ContentProvider {

        /**
         * Static, so rows inserted through one provider instance are seen by later instances; it
         * is an in-memory database made on the first onCreate.
         */
        private static SQLiteDatabase sDatabase;

        @Override
        public boolean onCreate() {
            if (sDatabase == null) {
                sDatabase = SQLiteDatabase.create(null);
                sDatabase.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A Uri ending in digits names one row by _id, as item Uris do. Collection Uris apply
            // the caller's selection to all rows of the one table, whichever collection they name.
            if (uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
            }
            // Only _id, _data and mime_type exist, so a projection that names any other column
            // fails.
            return sDatabase.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the collection Uri, so id 1 gives that Uri with /1 on the
            // end.
            return ContentUris.withAppendedId(uri, sDatabase.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Delete and update change no rows and report 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
