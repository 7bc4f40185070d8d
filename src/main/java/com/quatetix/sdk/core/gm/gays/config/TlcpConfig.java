package com.quatetix.sdk.core.gm.gays.config;

import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;

/** Standard GM TLCP settings: the same protocol and trust store settings as the GM SSL ones. */
public class TlcpConfig extends GmSslProperties {
}
