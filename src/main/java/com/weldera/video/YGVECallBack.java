/*
 * Receives a job's progress in percent, then its single outcome.
 */
package com.weldera.video;

/**
 * YGVEManager 的处理回调；从工作线程调用
 */
public interface YGVECallBack {

    void onProgress(int percent);

    void onSuccess(String destPath);

    void onFailure();
}
