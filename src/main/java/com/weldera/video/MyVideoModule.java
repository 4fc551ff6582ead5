/*
 * Bridges Weex JS calls to native video work. Each JS method stores its callback, then does one of
 * three things: opens a single-video Matisse picker with a request code, opens a preview, capture
 * or player screen, or runs a YGVEManager job directly. Picker and screen results come back
 * through onActivityResult, which dispatches on the request code and reuses the fields set by the
 * launching call, above all mJSCallback and mOutFilePath. These fields are single slots, so a
 * second JS call made before the first result arrives sends that result to the newer callback and
 * output path. Answers are JSON objects with msg, a code (100 progress, 200 success, 500 failure)
 * and usually a path.
 */
package com.weldera.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.weldera.video.utils.StorageUtil;
import com.lxj.matisse.OtherMatisse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 视频模块， 所有的多媒体操作都使用该模块
 */
public class MyVideoModule extends WXModule{

    public String APPID = "__UNI__0000000"; // 需要修改为真实的appid，可在uniapp管理界面中查看。
    /**
     * Created lazily by buildDialog on the first progress update of the 103 compression flow and
     * kept afterwards; it is only dismissed, never cleared, so later compressions reuse the same
     * dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set by the picker-launching methods and read later in onActivityResult, so it must be set
     * before the picker result arrives; the 103 branch may overwrite it with a generated cache
     * path that then persists.
     */
    private String mOutFilePath; //视频输出路径
    /**
     * Must equal the extra key the editing screens write their output path under;
     * VideoBackgroundMusicPreViewActivity uses the same string.
     */
    private static final String VIDEO_OUT_PATH_KEY = "video-file-out-path";

    // 视频编辑界面请求码
    private static int REQUEST_CODE = 9999;

    /**
     * Kept between calls: upVideoAsyncFunc and upImageAsyncFunc overwrite it only when options is
     * non-null, so a call without options reuses the previous call's path.
     */
    private String filePath;

    /**
     * Only the latest JS call's callback is kept; async job callbacks read this field when they
     * fire, not the callback passed to the call that started them.
     */
    private JSCallback mJSCallback;


    /**
     * 用户在相册上进行选择，然后处理选择的媒体文件
     */
    @JSMethod(uiThread = true)
    public void videoCropUI(JSONObject options, JSCallback callback) {

        mJSCallback = callback;

        if (options != null) {
            mOutFilePath = options.getString("outFilePath");
            // An absent or empty outFilePath becomes the non-empty value "1", which the 101 branch
            // of onActivityResult passes unchanged to VideoCropPreViewActivity.
            if (mOutFilePath == null || mOutFilePath.equals("")) {
                mOutFilePath = "1";
            }
        }

        // 选择，编辑视频
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            // Request code 101 makes onActivityResult send the picked video to
            // VideoCropPreViewActivity; the picker allows one video, portrait only, with camera
            // capture off.
            Matisse.from((Activity) mWXSDKInstance.getContext())
                    .choose(MimeType.ofVideo())
                    .showSingleMediaType(true)//单一多媒体类型
                    .capture(false)//不使用拍摄
                    .captureStrategy(new CaptureStrategy(true, "com.yuange.picker.video"))
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.8f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new Glide4Engine())
                    .forResult(101);
        }
    }


    /**
     * 视频背景音乐编辑
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusicUI(JSONObject options, JSCallback callback) {
        mJSCallback = callback;

        if (options != null) {
            mOutFilePath = options.getString("outFilePath");
        }

        // 给视频设置背景音乐
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            // Request code 102 routes the picked video to VideoBackgroundMusicPreViewActivity;
            // unlike videoCropUI, a missing outFilePath stays null here.
            Matisse.from((Activity) mWXSDKInstance.getContext())
                    .choose(MimeType.ofVideo())
                    .showSingleMediaType(true)//单一多媒体类型
                    .capture(false)//不使用拍摄
                    .captureStrategy(new CaptureStrategy(true, "com.yuange.picker.video"))
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.8f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new Glide4Engine())
                    .forResult(102);
        }
    }

    /**
     * 真实处理视频背景音乐
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoBgMusic(JSONObject options, JSCallback callback) {

        mJSCallback = callback;

        if (options != null) {
            final String sourcePath = options.getString("sourceFilePath");
            final String destPath = options.getString("outFilePath");
            String musicFilePath = options.getString("musicFilePath");

            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

                // Progress goes back with invokeAndKeepAlive so the JS callback stays usable for
                // the final invoke on success or failure; the percent is sent as a string, e.g. 42
                // becomes "42".
                YGVEManager.getInstance().handleBackgroundMusic(sourcePath, musicFilePath, destPath, new YGVECallBack() {
                    @Override
                    public void onProgress(int percent) {
                        JSONObject response = new JSONObject();
                        response.put("msg", "正在处理...");
                        response.put("progress", "" + percent);
                        response.put("code", 100);
                        if (mJSCallback != null) {
                            mJSCallback.invokeAndKeepAlive(response);
                        }
                    }

                    @Override
                    public void onSuccess(String destPath) {
                        JSONObject response = new JSONObject();
                        // If the job reports an empty path, the response stays an empty object
                        // with no code, and it is still sent.
                        if (!TextUtils.isEmpty(destPath)) {
                            response.put("msg", "操作成功");
                            response.put("path", destPath);
                            response.put("code", 200);
                        }
                        if (mJSCallback != null) {
                            mJSCallback.invoke(response);
                        }
                    }

                    @Override
                    public void onFailure() {
                        JSONObject response = new JSONObject();
                        response.put("msg", "操作失败");
                        response.put("code", 500);
                        if (mJSCallback != null) {
                            mJSCallback.invoke(response);
                        }
                    }
                });
            }
        }
    }


    /**
     * 用户在相册上进行选择，然后处理选择的媒体文件
     */
    @JSMethod(uiThread = true)
    public void upVideoAsyncFunc(JSONObject options, JSCallback callback) {

        mJSCallback = callback;

        if (options != null) {
            mOutFilePath = options.getString("outFilePath");
            filePath = options.getString("tempFilePath");
        }


        // 编辑视频
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            // Without tempFilePath the picker uses request code 102, so the picked video goes to
            // the background-music screen; with a path, VideoCropPreViewActivity opens directly on
            // it.
            if (filePath == null || filePath.equals("")) {
                Matisse.from((Activity) mWXSDKInstance.getContext())
                        .choose(MimeType.ofVideo())
                        .showSingleMediaType(true)//单一多媒体类型
                        .capture(false)//不使用拍摄
                        .captureStrategy(new CaptureStrategy(true, "com.yuange.picker.video"))
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.8f)
                        .theme(R.style.Matisse_Dracula)
                        .imageEngine(new Glide4Engine())
                        .forResult(102);
            } else {
                VideoCropPreViewActivity.call((Activity) mWXSDKInstance.getContext(), filePath, mOutFilePath);
            }
        }
    }


    /**
     * Answers at once with the video's resolved path and a saved first-frame image, without
     * opening any screen.
     */
    @JSMethod(uiThread = true)
    public void upImageAsyncFunc(JSONObject options, JSCallback callback) {

        mJSCallback = callback;

        if (options != null) {
            filePath = options.getString("tempFilePath");
        }

        if (mJSCallback != null) {
            JSONObject response = new JSONObject();
            String path = "";
            String firstImage = null;
            boolean opened = true;
            try {
                // getFirstImageFromVideo2 lets the IllegalArgumentException from
                // MediaMetadataRetriever.setDataSource through when the path can't be opened;
                // other exceptions are not caught here.
                firstImage = TextUtils.isEmpty(filePath) ? null : getFirstImageFromVideo2(filePath);
            } catch (IllegalArgumentException e) {
                // A video that cannot be opened answers 500, as an empty path does.
                opened = false;
            }
            // An empty filePath leaves opened true, but it fails this check and gets the 500
            // answer; a video that opens but yields no frame, or whose JPEG can't be written,
            // still answers 200 with a null firstImage.
            if (opened && !TextUtils.isEmpty(filePath)) {

                if (!filePath.startsWith("file://")) {
                    // 相对路径映射到应用目录下
                    String relativePath = filePath.replaceFirst("_", "/");
                    String appsDir = StorageUtil.getCacheDir(mWXSDKInstance.getContext()).replace("/cache", "/apps");
                    path = appsDir +"/"+ APPID + relativePath;

                } else {
                    path = filePath.replaceFirst("file://", "");
                }

                response.put("msg", "操作成功");
                response.put("path", path);
                response.put("firstImage", firstImage);
                response.put("code", 200);
            } else {
                response.put("msg", "操作失败");
                response.put("path", "");
                response.put("firstImage", "");
                response.put("code", 500);
            }
            mJSCallback.invoke(response);
        }

    }

    /**
     * 压缩视频
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoCompress(JSONObject options, JSCallback callback) {
        mJSCallback = callback;

        if (options != null) {
            final String sourcePath = options.getString("sourceFilePath");
            final String destPath = options.getString("outFilePath");

            // 编辑视频
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

                // Same protocol as callNativeVideoBgMusic: code 100 progress answers with the
                // callback kept alive, then one final 200 or 500 answer.
                YGVEManager.getInstance().handleCompress(sourcePath, destPath, new YGVECallBack() {
                    @Override
                    public void onProgress(int percent) {
                        JSONObject response = new JSONObject();
                        response.put("msg", "正在处理...");
                        response.put("progress", "" + percent);
                        response.put("code", 100);
                        if (mJSCallback != null) {
                            mJSCallback.invokeAndKeepAlive(response);
                        }
                    }

                    @Override
                    public void onSuccess(String destPath) {
                        JSONObject response = new JSONObject();
                        if (!TextUtils.isEmpty(destPath)) {
                            response.put("msg", "操作成功");
                            response.put("path", destPath);
                            response.put("code", 200);
                        }
                        if (mJSCallback != null) {
                            mJSCallback.invoke(response);
                        }
                    }

                    @Override
                    public void onFailure() {
                        JSONObject response = new JSONObject();
                        response.put("msg", "操作失败");
                        response.put("code", 500);
                        if (mJSCallback != null) {
                            mJSCallback.invoke(response);
                        }
                    }
                });
            }
        }
    }


    /**
     * 用户在相册上进行选择，然后压缩选择的视频
     */
    @JSMethod(uiThread = false)
    public void callNativeVideoCompressUI(JSONObject options, JSCallback callback) {
        // Request 103 makes onActivityResult compress the picked video itself and show progress in
        // a native dialog, instead of sending code 100 answers to JS.
        mJSCallback = callback;

        if (options != null) {
            mOutFilePath = options.getString("outFilePath");
        }

        // 选择，编辑视频
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Matisse.from((Activity) mWXSDKInstance.getContext())
                    .choose(MimeType.ofVideo())
                    .showSingleMediaType(true)//单一多媒体类型
                    .capture(false)//不使用拍摄
                    .captureStrategy(new CaptureStrategy(true, "com.yuange.picker.video"))
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.8f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new Glide4Engine())
                    .forResult(103);
        }
    }


    /**
     * 跳转到拍摄界面
     */
    @JSMethod(uiThread = true)
    public void callNativeRecodeVideo(JSONObject options, JSCallback callback) {
        mJSCallback = callback;

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {

            // Request 107 returns either a recorded video or a photo; onActivityResult prefers the
            // video.
            OtherMatisse.from((Activity) mWXSDKInstance.getContext())
                    .jumpCapture()
                    .isCrop(false)
                    .forResult(107);
        }
    }


    /**
     * 播放视频
     */
    @JSMethod(uiThread = true)
    public void callNativeVideoPlayer(JSONObject options, JSCallback callback) {

        mJSCallback = callback;

        String url = null;

        if (options != null) {
            url = options.getString("url");
        }

        // With an empty url nothing opens; even on success this method never invokes the stored
        // callback.
        if (!TextUtils.isEmpty(url)) {
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
                VideoPlayerActivity.startAction(mWXSDKInstance.getContext(), url);
            }
        }
    }


    /**
     * 选择本地视频
     */
    @JSMethod(uiThread = true)
    public void callNativeSelectLocalVideo(JSONObject options, JSCallback callback) {
        mJSCallback = callback;

        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            // Request 106 answers JS with just the picked video's path, with no editing.
            Matisse.from((Activity) mWXSDKInstance.getContext())
                    .choose(MimeType.ofVideo())
                    .showSingleMediaType(true)//单一多媒体类型
                    .capture(false)//不使用拍摄
                    .captureStrategy(new CaptureStrategy(true, "com.yuange.picker.video"))
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.8f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new Glide4Engine())
                    .forResult(106);
        }
    }


    /**
     * 所有的Activity回调结果都是在此
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 101–107 are handled only while the instance's context is an Activity; the
        // editing-screen check further down runs regardless.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {


            // A picker closed without data is skipped here, so JS gets no answer for it.
            if (requestCode == 101 && data != null) {
                List<Uri> selected = Matisse.obtainResult(data);
                if (selected != null && !selected.isEmpty()) {
                    VideoCropPreViewActivity.call(
                            (Activity) mWXSDKInstance.getContext(),
                            StorageUtil.getPath(mWXSDKInstance.getContext(), selected.get(0)),
                            mOutFilePath);

                }
            }

            if (requestCode == 102 && data != null) {
                List<Uri> selected = Matisse.obtainResult(data);
                if (selected != null && !selected.isEmpty()) {
                    VideoBackgroundMusicPreViewActivity.call(
                            (Activity) mWXSDKInstance.getContext(),
                            StorageUtil.getPath(mWXSDKInstance.getContext(), selected.get(0)),
                            mOutFilePath);
                }
            }


            if (requestCode == 103 && data != null) {
                List<Uri> selected = Matisse.obtainResult(data);
                if (selected != null && !selected.isEmpty()) {

                    // If mOutFilePath is empty or lacks ".mp4", output goes to cacheDir +
                    // "/cropVideo_<time>.mp4". For example, "out/a.mp4" is kept, while "out/dir"
                    // is replaced, and the replacement stays in the field for later calls.
                    String videoName = "cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
                    if (TextUtils.isEmpty(mOutFilePath) || !mOutFilePath.contains(".mp4")) {
                        mOutFilePath = StorageUtil.getCacheDir(mWXSDKInstance.getContext());
                        mOutFilePath = mOutFilePath + "/" + videoName;
                    }

                    final String sourcePath = StorageUtil.getPath(mWXSDKInstance.getContext(), selected.get(0));
                    final String destPath = mOutFilePath;


                    // Dialog work is posted with runOnUiThread so it runs on the UI thread
                    // whatever thread YGVEManager reports from.
                    YGVEManager.getInstance().handleCompress(sourcePath, destPath, new YGVECallBack() {
                        @Override
                        public void onProgress(int percent) {
                            ((Activity) mWXSDKInstance.getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // buildDialog reuses one dialog and only changes its message,
                                    // so updates of 30 then 31 change the same dialog's text to
                                    // the trimming string plus "30%", then "31%".
                                    buildDialog(mWXSDKInstance.getContext().getString(R.string.trimming) + percent + "%").show();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String destPath) {
                            JSONObject response = new JSONObject();
                            if (!TextUtils.isEmpty(destPath)) {
                                response.put("msg", "操作成功");
                                response.put("path", destPath);
                                response.put("code", 200);
                            }
                            if (mJSCallback != null) {
                                mJSCallback.invoke(response);
                            }
                            // JS is notified before the dialog closes. The dismissed dialog stays
                            // in the field and is reused by the next compression. It closes on the
                            // UI thread, after the progress updates already queued there.
                            ((Activity) mWXSDKInstance.getContext()).runOnUiThread(() -> {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            JSONObject response = new JSONObject();
                            response.put("msg", "操作失败");
                            response.put("code", 500);
                            if (mJSCallback != null) {
                                mJSCallback.invoke(response);
                            }
                            ((Activity) mWXSDKInstance.getContext()).runOnUiThread(() -> {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }


            if (requestCode == 106 && data != null) {
                List<Uri> selected = Matisse.obtainResult(data);
                if (selected != null && !selected.isEmpty()) {
                    JSONObject response = new JSONObject();
                    // If the picked Uri resolves to an empty path, no answer is sent to JS.
                    if (!TextUtils.isEmpty(StorageUtil.getPath(mWXSDKInstance.getContext(), selected.get(0)))) {
                        response.put("msg", "操作成功");
                        response.put("path", StorageUtil.getPath(mWXSDKInstance.getContext(), selected.get(0)));
                        response.put("code", 200);
                        if (mJSCallback != null) {
                            mJSCallback.invoke(response);
                        }
                    }
                }
            }


            // 录制视频回调
            if (requestCode == 107 && data != null) {
                // Both extras are read; a non-empty video path wins, and the photo is used only
                // when no video came back.
                String capturePath = OtherMatisse.obtainCaptureImageResult(data);
                String captureVideoPath = OtherMatisse.obtainCaptureVideoResult(data);
                if (!TextUtils.isEmpty(captureVideoPath)) {

                    String videoName = "cropVideo_" + StorageUtil.getCurrentTimes() + ".mp4";
                    // The capture is copied into the cache dir under a timestamped name and the
                    // original is then deleted, so JS only receives the cache copy.
                    final String destPath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + videoName;
                    StorageUtil.copyFile(captureVideoPath, destPath);
                    StorageUtil.deleteFile(captureVideoPath);

                    JSONObject response = new JSONObject();
                    response.put("msg", "操作成功");
                    response.put("path", destPath);
                    response.put("code", 200);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(response);
                    }
                    // Returning here skips the editing-screen check and super.onActivityResult;
                    // the photo branch does not return and reaches super.
                    return;

                } else if (!TextUtils.isEmpty(capturePath)) {

                    String photoName = "cropVideo_" + StorageUtil.getCurrentTimes() + ".jpeg";
                    final String destPath = StorageUtil.getCacheDir(mWXSDKInstance.getContext()) + "/" + photoName;
                    StorageUtil.copyFile(capturePath, destPath);
                    StorageUtil.deleteFile(capturePath);

                    JSONObject response = new JSONObject();
                    response.put("msg", "操作成功");
                    response.put("path", destPath);
                    response.put("code", 200);
                    if (mJSCallback != null) {
                        mJSCallback.invoke(response);
                    }
                }
            }
        }


        // 如果是视频编辑界面
        if (requestCode == REQUEST_CODE) {
            // VideoBackgroundMusicPreViewActivity starts itself with this code 9999 and stores its
            // output under VIDEO_OUT_PATH_KEY. resultCode is not checked, so a screen closed
            // without a result arrives here with null data and answers 500.
            String result = data != null ? data.getStringExtra(VIDEO_OUT_PATH_KEY) : null;
            if (mJSCallback != null) {
                JSONObject response = new JSONObject();
                if (!TextUtils.isEmpty(result)) {

                    // The first frame is saved beside the output video; firstImage is null if no
                    // frame can be read or the JPEG can't be written.
                    String firstImage = getFirstImageFromVideo(result);

                    response.put("msg", "操作成功");
                    response.put("path", result);
                    response.put("firstImage", firstImage);
                    response.put("code", 200);
                } else {
                    response.put("msg", "操作失败");
                    response.put("code", 500);
                }
                mJSCallback.invoke(response);
            }
            return;
        }
        // Any other request code, including 107 with a photo or with no capture, falls through to
        // the base handler.
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * 获取视频的第一帧并保存到当前目录
     */
    public String getFirstImageFromVideo(String filePath) {

        // Example: "/sdcard/dir/clip.mp4" splits into "", "sdcard", "dir", "clip.mp4". videoName
        // is "clip" and imagePath is "/sdcard/dir/clip", which bitmap2File turns into
        // "/sdcard/dir/clip.jpg". Only the text before the first dot is kept, so "my.clip.mp4"
        // gives "my".
        String[] split = filePath.split("\\/");
        String fileName = split[split.length - 1];
        String videoName = fileName.split("\\.")[0];
        StringBuffer imagePath = new StringBuffer();
        for (int i = 0; i < split.length - 1; i++) {
            imagePath.append(split[i] + "/");
        }
        imagePath.append(videoName);

        Bitmap bitmap = getVideoThumb(filePath);
        return bitmap2File(bitmap, imagePath.toString());
    }

    /**
     * 获取视频的第一帧并保存；相对路径时保存到缓存目录
     */
    public String getFirstImageFromVideo2(String filePath) {

        if (filePath.startsWith("file://")) {

            filePath = filePath.replaceFirst("file://", "");

            String[] split = filePath.split("\\/");
            String fileName = split[split.length - 1];
            String videoName = fileName.split("\\.")[0];
            StringBuffer imagePath = new StringBuffer();
            for (int i = 0; i < split.length - 1; i++) {
                imagePath.append(split[i] + "/");
            }
            imagePath.append(videoName);

            Bitmap bitmap = getVideoThumb(filePath);
            return bitmap2File(bitmap, imagePath.toString());

        } else {

            String[] split = filePath.split("\\/");
            String fileName = split[split.length - 1];
            String videoName = fileName.split("\\.")[0];
            StringBuffer imagePath = new StringBuffer();
            imagePath.append(StorageUtil.getCacheDir(mWXSDKInstance.getContext()));
            imagePath.append("/" + videoName);

            // Example: "_doc/v.mp4" is read from appsDir + "/" + APPID + "/doc/v.mp4" and its
            // frame is written to cacheDir + "/v.jpg". This is the same mapping upImageAsyncFunc
            // uses for the path it returns.
            String relativePath = filePath.replaceFirst("_", "/");
            String appsDir = StorageUtil.getCacheDir(mWXSDKInstance.getContext()).replace("/cache", "/apps");
            String realPath = appsDir + "/" + APPID + relativePath;
            Bitmap bitmap = getVideoThumb(realPath);
            return bitmap2File(bitmap, imagePath.toString());

        }
    }


    /**
     * 获取视频的第一帧bitmap
     *
     * @param filePath
     * @return Bitmap
     */
    public Bitmap getVideoThumb(String filePath) {
        // getFrameAtTime() with no time lets the retriever choose a frame and returns null when
        // none can be taken; setDataSource throws IllegalArgumentException for a path it can't
        // open, and that reaches the caller.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();// 获取第一帧的图片
        } finally {
            // release runs on both success and failure to free the retriever; its IOException is
            // dropped so it can't replace the returned frame or an exception already in flight.
            try {
                media.release();
            } catch (IOException ignored) {
            }
        }
    }


    public String bitmap2File(Bitmap bitmap, String filePath) {
        // A video without a frame gives no image, as an IOException does.
        if (bitmap == null) {
            return null;
        }
        // The ".jpg" suffix is added here, so callers pass the path without an extension.
        File imageFile = new File(filePath + ".jpg");
        // Deleted first so the new JPEG replaces any earlier frame with the same name.
        if (imageFile.exists()) {    // 如果该文件存在，删除它
            imageFile.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // Quality 100 is the highest JPEG quality; try-with-resources closes the stream even
            // when writing fails, and an IOException returns null instead of a path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            return null;
        }

        return imageFile.getAbsolutePath();
    }

    private ProgressDialog buildDialog(String message) {
        // ProgressDialog.show creates and shows the dialog in one step on the instance's context;
        // later calls only replace the message and return the same dialog, which the caller shows
        // again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mWXSDKInstance.getContext(), "", message);
        }
        mProgressDialog.setMessage(message);
        return mProgressDialog;
    }

}
