/*
 * Stand-in for the web-app runtime (io.dcloud, see io/dcloud/EntryProxy.java): the kinds of
 * activity event that SDK_WebApp passes on to the runtime.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult
    }
}
