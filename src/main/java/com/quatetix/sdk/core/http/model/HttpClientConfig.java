/*
 * Mutable settings that HttpClientPoolFactory.initHttpClient reads; the defaults work unchanged,
 * as in TokenExample, and nothing is validated here, so zero or negative values pass through.
 */
package com.quatetix.sdk.core.http.model;

/** Settings of the pooled client; times in milliseconds. */
public class HttpClientConfig {
    private int maxTotal = 200;
    private int maxPerRoute = 50;
    private int connectionRequestTimeOut = 5000;
    /**
     * With 300, HttpClientPoolFactoryTest expects a reply sent after 1000 ms to fail after one
     * call, so a timeout is not retried.
     */
    private int serverResponseTimeOut = 30000;
    /**
     * Counts retries after the first try: with 2, a server that closes without answering is called
     * 3 times in HttpClientPoolFactoryTest.
     */
    private int retryCount = 3;
    private int idleTimeout = 60000;
    private int monitorInterval = 5000;

    public int getMaxTotal() { return maxTotal; }
    public void setMaxTotal(int maxTotal) { this.maxTotal = maxTotal; }
    public int getMaxPerRoute() { return maxPerRoute; }
    public void setMaxPerRoute(int maxPerRoute) { this.maxPerRoute = maxPerRoute; }
    public int getConnectionRequestTimeOut() { return connectionRequestTimeOut; }
    public void setConnectionRequestTimeOut(int connectionRequestTimeOut) { this.connectionRequestTimeOut = connectionRequestTimeOut; }
    public int getServerResponseTimeOut() { return serverResponseTimeOut; }
    public void setServerResponseTimeOut(int serverResponseTimeOut) { this.serverResponseTimeOut = serverResponseTimeOut; }
    public int getRetryCount() { return retryCount; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
    public int getIdleTimeout() { return idleTimeout; }
    public void setIdleTimeout(int idleTimeout) { this.idleTimeout = idleTimeout; }
    public int getMonitorInterval() { return monitorInterval; }
    public void setMonitorInterval(int monitorInterval) { this.monitorInterval = monitorInterval; }
}
