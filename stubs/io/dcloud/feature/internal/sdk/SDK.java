/*
 * Stand-in for the web-app runtime (io.dcloud, see io/dcloud/EntryProxy.java): the mode in which
 * the runtime is embedded (SDK_WebApp runs one web app).
 */
package io.dcloud.feature.internal.sdk;

public class SDK {

    public enum IntegratedMode {
        WEBAPP
    }
}
