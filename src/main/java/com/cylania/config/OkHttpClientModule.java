/*
 * Dagger module that builds the shared OkHttp client and the HttpClient bindings over it. The
 * client uses the named app DNS and 30-second connect, read and write timeouts, and it follows no
 * redirects. Application interceptors are added in this order: the optional request gate, the
 * User-Agent setter and the failure tracker. The optional DNS feedback interceptor is added last,
 * as a network interceptor.
 */
package com.cylania.config;

import com.cylania.net.HttpClient;
import com.cylania.net.HttpNetworkFailureTracker;
import com.cylania.net.NoOpInvalidSessionHandler;
import com.cylania.runtime.net.HttpNetworkFailureTrackingInterceptor;
import com.cylania.runtime.net.OkHttpClientImpl;
import com.cylania.service.PlatformDetails;
import com.cylania.util.DoughLoggerFactory;

import dagger.Binds;
import dagger.BindsOptionalOf;
import dagger.Module;
import dagger.Provides;
import dagger.Reusable;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tasty.runloop.RunLoop;

@Module
public abstract class OkHttpClientModule {

    /**
     * An optional binding means the Optional parameter below is empty when nothing binds this
     * named interceptor.
     */
    @BindsOptionalOf
    @Named("dnsFeedbackInterceptor")
    abstract Interceptor optionalDnsFeedbackInterceptor();

    /** This provides an {@link Interceptor} that can gate requests for specific features.
     * */
    @BindsOptionalOf
    @Named("requestGateInterceptor")
    abstract Interceptor optionalRequestGateInterceptor();
    @Provides
    @Reusable
    public static OkHttpClient provideOkHttpClient(
            PlatformDetails platformDetails,
            @Named("appDns") Dns dns,
            @Named("dnsFeedbackInterceptor") Optional<Interceptor> dnsFeedbackInterceptor,
            @Named("requestGateInterceptor") Optional<Interceptor> requestGateInterceptor,
            HttpNetworkFailureTracker httpNetworkFailureTracker) {

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .dns(dns)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false);

        //Set this first so that it is first in line (before the user agent interceptor)
        requestGateInterceptor.ifPresent(httpClientBuilder::addInterceptor);


        //set the UserAgent here so that everything in the application that uses this HttpClient
        //shares the same user agent
        httpClientBuilder
                .addInterceptor(new UserAgentInterceptor(platformDetails))
                .addInterceptor(new HttpNetworkFailureTrackingInterceptor(httpNetworkFailureTracker));

        // Network interceptors run once a connection is chosen, so this one sees the request as
        // sent, after all the application interceptors above have changed it.
        dnsFeedbackInterceptor.ifPresent(httpClientBuilder::addNetworkInterceptor);

        return httpClientBuilder.build();
    }

    @Binds
    @Reusable
    public abstract HttpClient provideHttpClient(OkHttpClientImpl impl);

    /**
     * Builds a separate OkHttpClientImpl around the shared client, with
     * NoOpInvalidSessionHandler.INSTANCE as its session handler; inject it by the
     * noInvalidSessionHandler name.
     */
    @Provides
    @Reusable
    @Named("noInvalidSessionHandler")
    public static HttpClient provideNoOpInvalidSessionHandlerHttpClient(
            OkHttpClient httpClient,
            RunLoop runLoop,
            DoughLoggerFactory loggerFactory) {
        return new OkHttpClientImpl(
                httpClient,
                NoOpInvalidSessionHandler.INSTANCE,
                runLoop,
                loggerFactory);
    }

    /**
     * Puts one User-Agent value, computed once from PlatformDetails at construction, on each
     * outgoing request.
     */
    private static class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        public UserAgentInterceptor(PlatformDetails platformDetails) {
            userAgent = platformDetails.toUserAgentIdentifier();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // header replaces any User-Agent already on the request rather than adding a second
            // one, and the original request object is left unchanged.
            Request requestWithUserAgent = original.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();

            return chain.proceed(requestWithUserAgent);
        }

    }

}
