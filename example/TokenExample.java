// Example: the SDK's start for the default token type, against the IAM stand-in (stubs/IamServer.java).
// Run: java -cp target/classes:$(cat target/classpath.txt) example/TokenExample.java localhost PORT APP_KEY APP_SECRET
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenEngine;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.http.HttpClientPoolFactory;
import com.quatetix.sdk.core.http.model.HttpClientConfig;
import com.quatetix.sw.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

import org.apache.hc.core5.http.HttpHost;

public class TokenExample {

    /**
     * Arguments are host, port, app key and app secret in that order; a missing one or a
     * non-numeric port fails before any request.
     */
    public static void main(String[] args) {
        HttpHost host = new HttpHost(args[0], Integer.parseInt(args[1]));
        HttpClientPoolFactory.initHttpClient(new HttpClientConfig());
        // The token type stays null, which selects the default IAM token, so no codes or CPCS
        // settings are needed.
        ApplicationTokenEngine engine = new ApplicationTokenEngine();
        engine.setIamHost(host);
        engine.setTokenUri("/iam/token");
        engine.setAppKey(args[2]);
        engine.setAppSecret(args[3]);
        // Must be set before the first post, since the token is loaded with this engine's
        // credentials.
        ApplicationTokenContext.applicationTokenEngine = engine;
        try {
            for (String order : new String[]{"{\"order\":1}", "{\"order\":2}"}) {
                Map<String, Object> answer = HttpClientCommonUtil.post(host, "/api/orders", order, new TypeReference<Map<String, Object>>() {});
                System.out.println(answer);
            }
        } finally {
            // Runs even when a post throws, so the pool is closed on failure too.
            HttpClientPoolFactory.closeHttpClient();
        }
    }
}
