/*
 * Runs one FFmpeg transcode per call through JavaCV. The three public jobs only choose the picture
 * source, the sound source, the span in microseconds and a downscale factor; start passes these to
 * transcode on a new thread. transcode copies the picture frames, then the sound frames, into an
 * H.264/AAC mp4 and reports progress as it goes. start turns a normal return into onSuccess and
 * any thrown Exception into onFailure. The singleton has no fields, so concurrent calls each use
 * their own grabbers and recorder.
 */
package com.weldera.video;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;

/**
 * 视频处理（JavaCV/FFmpeg）。每个调用在自己的工作线程上运行：进度从 0 报到 100，然后只调用
 * onSuccess(destPath) 或 onFailure() 之一。输入读不了、输出写不了都以 onFailure() 结束。
 */
public class YGVEManager {

    private static final YGVEManager INSTANCE = new YGVEManager();

    public static YGVEManager getInstance() {
        return INSTANCE;
    }

    /**
     * 压缩：half the width and height at half the video bitrate, as long as the source.
     */
    public void handleCompress(String sourcePath, String destPath, YGVECallBack callBack) {
        // The sound comes from the source itself. Scale 2 halves each side, e.g. 160x120 becomes
        // 80x60.
        start(sourcePath, sourcePath, destPath, 0, Long.MAX_VALUE, 2, callBack);
    }

    /**
     * 背景音乐：the source's pictures with the music file as the sound, cut to the video's length.
     */
    public void handleBackgroundMusic(String sourcePath, String musicFilePath, String destPath, YGVECallBack callBack) {
        // Scale 1 keeps the size. The music is cut to the video's length because transcode stops
        // both loops at the video's end.
        start(sourcePath, musicFilePath, destPath, 0, Long.MAX_VALUE, 1, callBack);
    }

    /**
     * 裁剪：the span from startMs to endMs of the source.
     */
    public void handleTrim(String sourcePath, long startMs, long endMs, String destPath, YGVECallBack callBack) {
        // Milliseconds become microseconds, e.g. 1500..3000 ms becomes 1,500,000..3,000,000 us.
        start(sourcePath, sourcePath, destPath, startMs * 1000, endMs * 1000, 1, callBack);
    }

    private void start(String sourcePath, String soundPath, String destPath, long startUs, long endUs, int scale,
                       YGVECallBack callBack) {
        new Thread(() -> {
            boolean done;
            try {
                transcode(sourcePath, soundPath, destPath, startUs, endUs, scale, callBack);
                done = true;
            } catch (Exception e) {
                done = false;
            }
            // onSuccess is called outside the try, so an exception thrown by the callback itself
            // is not turned into onFailure.
            if (done) {
                callBack.onSuccess(destPath);
            } else {
                callBack.onFailure();
            }
        }, "YGVEManager").start();
    }

    /**
     * Pictures from sourcePath and sound from soundPath, both from startUs up to endUs or the
     * source's end, scaled down by scale. A null path throws here.
     */
    private static void transcode(String sourcePath, String soundPath, String destPath, long startUs, long endUs,
                                  int scale, YGVECallBack callBack) throws Exception {
        // Sets FFmpeg's process-wide log level to errors only, on every job.
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
        FFmpegFrameGrabber video = new FFmpegFrameGrabber(new File(sourcePath));
        FFmpegFrameGrabber sound = new FFmpegFrameGrabber(new File(soundPath));
        // Both grabbers are closed even when start or the span check throws.
        try (video; sound) {
            video.start();
            sound.start();
            // An endUs of Long.MAX_VALUE means the whole source. For example, a 2,000,000 us video
            // with no end gives end 2,000,000 and, starting from 0, length 2,000,000.
            long end = Math.min(endUs, video.getLengthInTime());
            long length = end - startUs;
            if (length <= 0) {
                throw new IllegalArgumentException("empty span");
            }
            FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(destPath,
                    video.getImageWidth() / scale / 2 * 2, video.getImageHeight() / scale / 2 * 2, sound.getAudioChannels());
            try (recorder) {
                recorder.setFormat("mp4");
                recorder.setFrameRate(video.getFrameRate());
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
                // A source that reports no bitrate leaves the recorder's default in place instead
                // of a zero rate.
                if (video.getVideoBitrate() > 0) {
                    recorder.setVideoBitrate(video.getVideoBitrate() / scale);
                }
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                recorder.setSampleRate(sound.getSampleRate());
                recorder.start();
                // Both grabbers seek to the same start so picture and sound stay aligned; at 0 no
                // seek is needed.
                if (startUs > 0) {
                    video.setTimestamp(startUs);
                    sound.setTimestamp(startUs);
                }
                callBack.onProgress(0);
                int percent = 0;
                Frame frame;
                // A frame at or after end stops the loop. This trims the clip and also sets the
                // length that the sound loop keeps.
                while ((frame = video.grabImage()) != null && frame.timestamp < end) {
                    recorder.record(frame);
                    // Scaled to 99 so that 100 is only sent after the file is closed. With start
                    // 0, length 2,000,000 and a frame at 1,000,000, the result is 49. Only rises
                    // are reported, so a negative value from a frame just before startUs is
                    // skipped.
                    int now = (int) (99 * (frame.timestamp - startUs) / length);
                    if (now > percent) {
                        callBack.onProgress(percent = now);
                    }
                }
                // Sound is written after all the pictures rather than interleaved, and is cut at
                // the same end, so music longer than the video is dropped after that point.
                while ((frame = sound.grabSamples()) != null && frame.timestamp < end) {
                    recorder.record(frame);
                }
                recorder.stop();
            }
        }
        // Reached only when every resource closed without an exception, so 100 always comes right
        // before onSuccess.
        callBack.onProgress(100);
    }
}
