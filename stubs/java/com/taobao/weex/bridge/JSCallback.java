package com.taobao.weex.bridge;

/**
 * Stand-in for the JS container's callback (its SDK is not served here): the container hands it
 * in and passes each invoked object back to JavaScript.
 */
public interface JSCallback {

    void invoke(Object data);
}
