package com.jumpserver.sdk.v2.httpclient.build;

/**
 * Replacement for the JumpServer Java SDK: time limits of the client's HTTP calls, in
 * milliseconds.
 */
public class Config {
    private int connectionTimeout = 15000;
    private int readTimeout = 30000;

    public static Config newConfig() {
        return new Config();
    }

    public Config withConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public Config withReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
