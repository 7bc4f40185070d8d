/*
 * Mutable bean read through ApplicationTokenContext.getCurrentTokenHolder; TokenHeadersTest
 * expects the header named by xCpcsUrlHeader to carry method and path, such as "POST /api/orders",
 * and no SW token header.
 */
package com.quatetix.sdk.core.applicationcontext;

/** CPCS settings: the header names and the token holder sent under the first one. */
public class CpcsAuthConfig {
    private String cpcsTokenHeader;
    private String xCpcsUrlHeader;
    private String tokenHolder;

    public String getCpcsTokenHeader() { return cpcsTokenHeader; }
    public void setCpcsTokenHeader(String cpcsTokenHeader) { this.cpcsTokenHeader = cpcsTokenHeader; }
    public String getxCpcsUrlHeader() { return xCpcsUrlHeader; }
    public void setxCpcsUrlHeader(String xCpcsUrlHeader) { this.xCpcsUrlHeader = xCpcsUrlHeader; }
    public String getTokenHolder() { return tokenHolder; }
    public void setTokenHolder(String tokenHolder) { this.tokenHolder = tokenHolder; }
}
