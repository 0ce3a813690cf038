// Stand-in for the instant-messaging SDK (com.tencent), talking to the in-memory service imserver.ImServer.
package com.tencent;

public enum TIMImageType {
    Thumb, Large, Original
}
