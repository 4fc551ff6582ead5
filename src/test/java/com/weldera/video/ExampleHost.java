package com.weldera.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The example host (not a test): does the JS container's part under Robolectric and no more. It
 * opens a ContainerActivity, calls the @JSMethod named on the command line with the JSON options
 * given there, and prints each JSON that the callback receives and the screen that the call
 * opened. It waits while answers keep coming, until a final one (code 200 or 500) or 10 s of quiet.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        System.setProperty("host.method", args[0]);
        System.setProperty("host.options", args.length > 1 ? args[1] : "{}");
        Result result = JUnitCore.runClasses(ExampleHost.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        AtomicLong lastAnswer = new AtomicLong(System.currentTimeMillis());
        AtomicBoolean done = new AtomicBoolean();
        container.call(System.getProperty("host.method"), JSON.parseObject(System.getProperty("host.options")), ContainerActivity.callback(data -> {
            System.out.println("callback: " + data);
            lastAnswer.set(System.currentTimeMillis());
            done.set(!Integer.valueOf(100).equals(((JSONObject) data).get("code")));
        }));
        Intent screen = shadowOf(container).peekNextStartedActivity();
        if (screen != null) {
            System.out.println("screen: " + screen.getComponent().getClassName() + " " + screen.getExtras());
            return;
        }
        ContainerActivity.await(() -> done.get() || System.currentTimeMillis() - lastAnswer.get() > 10_000, 3600);
    }
}
