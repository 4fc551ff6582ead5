package com.taobao.weex.bridge;

/**
 * Stand-in for the JS container's callback (its SDK is not served here): the container hands it
 * in and passes invoked objects back to JavaScript. After invoke the container drops the callback;
 * invokeAndKeepAlive keeps it for more.
 */
public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
