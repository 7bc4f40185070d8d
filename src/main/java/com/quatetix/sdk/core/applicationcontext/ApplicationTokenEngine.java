/*
 * Mutable settings bean that ApplicationTokenContext reads field by field on every use, so
 * changing the published instance affects the next token load and request, as TokenHeadersTest
 * does with a wrong secret. Host, token URI, key and secret make up the token request; the other
 * fields matter only to the token type or socket type that reads them, and nothing here is checked
 * or defaulted.
 */
package com.quatetix.sdk.core.applicationcontext;

import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;

import org.apache.hc.core5.http.HttpHost;

/** The application's settings: token type, IAM access, ZX codes, CPCS and GM HTTPS settings. */
public class ApplicationTokenEngine {
    /** CommonConstant.CPCS, CommonConstant.ZX, or anything else for the default IAM token. */
    private String tokenType;
    private HttpHost iamHost;
    private String tokenUri;
    private String appKey;
    private String appSecret;
    private String tenantCode;
    private String appCode;
    /**
     * Read only for CPCS; getCurrentTokenHolder dereferences it without a null check.
     */
    private CpcsAuthConfig cpcsAuthConfig;
    /**
     * TrustHttpsCertificatesTest sets this before a GM SSL handshake and gaysTlcpConfig before a
     * TLCP one, each pointing at a trust store.
     */
    private GmSslProperties gmSslProperties;
    private TlcpConfig gaysTlcpConfig;

    public String getTokenType() { return tokenType; }
    public void setTokenType(String tokenType) { this.tokenType = tokenType; }
    public HttpHost getIamHost() { return iamHost; }
    public void setIamHost(HttpHost iamHost) { this.iamHost = iamHost; }
    public String getTokenUri() { return tokenUri; }
    public void setTokenUri(String tokenUri) { this.tokenUri = tokenUri; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppSecret() { return appSecret; }
    public void setAppSecret(String appSecret) { this.appSecret = appSecret; }
    public String getTenantCode() { return tenantCode; }
    public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
    public String getAppCode() { return appCode; }
    public void setAppCode(String appCode) { this.appCode = appCode; }
    public CpcsAuthConfig getCpcsAuthConfig() { return cpcsAuthConfig; }
    public void setCpcsAuthConfig(CpcsAuthConfig cpcsAuthConfig) { this.cpcsAuthConfig = cpcsAuthConfig; }
    public GmSslProperties getGmSslProperties() { return gmSslProperties; }
    public void setGmSslProperties(GmSslProperties gmSslProperties) { this.gmSslProperties = gmSslProperties; }
    public TlcpConfig getGaysTlcpConfig() { return gaysTlcpConfig; }
    public void setGaysTlcpConfig(TlcpConfig gaysTlcpConfig) { this.gaysTlcpConfig = gaysTlcpConfig; }
}
