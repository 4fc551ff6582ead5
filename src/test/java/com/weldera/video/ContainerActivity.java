package com.weldera.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The JS container's part, for the example host and the tests: an Activity that gives a
 * MyVideoModule a WXSDKInstance on itself, calls its @JSMethods by name and hands it this
 * Activity's results.
 */
public class ContainerActivity extends Activity {

    final MyVideoModule module = new MyVideoModule();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module.mWXSDKInstance = new WXSDKInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        module.onActivityResult(requestCode, resultCode, data);
    }

    void call(String method, JSONObject options, JSCallback callback) throws Exception {
        Method jsMethod = MyVideoModule.class.getMethod(method, JSONObject.class, JSCallback.class);
        if (!jsMethod.isAnnotationPresent(JSMethod.class)) {
            throw new NoSuchMethodException(method + " is no @JSMethod");
        }
        jsMethod.invoke(module, options, callback);
    }

    /**
     * The callback for one call, which the container drops after invoke.
     */
    static JSCallback callback(Consumer<Object> js) {
        AtomicBoolean dropped = new AtomicBoolean();
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                invokeAndKeepAlive(data);
                dropped.set(true);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!dropped.get()) {
                    js.accept(data);
                }
            }
        };
    }

    /**
     * Runs the main looper until done says so, or false after the given seconds.
     */
    static boolean await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
