/*
 * Lets an editing view report trim progress, the finished file's path, or a cancellation.
 */
package com.weldera.video.interfaces;

/**
 * 视频处理界面的进度与结果
 */
public interface VideoTrimListener {

    void onStartTrim(int percent);

    void onFinishTrim(String url);

    void onCancel();
}
