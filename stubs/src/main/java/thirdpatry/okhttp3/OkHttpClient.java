/* Stand-in for the room SDK's repackaged OkHttp (thirdpatry.okhttp3), handed on to okhttp3. */
package thirdpatry.okhttp3;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class OkHttpClient {
    /** The okhttp3 client this one stands for. */
    public final okhttp3.OkHttpClient delegate;

    OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    public static final class Builder {
        private final okhttp3.OkHttpClient.Builder b = new okhttp3.OkHttpClient.Builder();

        public Builder hostnameVerifier(HostnameVerifier verifier) {
            b.hostnameVerifier(verifier);
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
            b.sslSocketFactory(factory, trustManager);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(b.build());
        }
    }
}
