// Stand-in for Baidu speech SDK's EventListener (events of an EventManager).
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
