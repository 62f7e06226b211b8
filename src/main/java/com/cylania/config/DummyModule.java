/*
 * Dagger module with fixed, test-style bindings: a stub PlatformDetails, a single-thread scheduler
 * also served as the plain ExecutorService, dummy run loop and logger, a shared-session supplier,
 * and the default session and HTTP error handlers behind their interfaces.
 */
package com.cylania.config;

import androidx.annotation.NonNull;

import com.cylania.net.AppSession;
import com.cylania.net.DefaultHttpExceptionHandler;
import com.cylania.net.DefaultInvalidSessionHandler;
import com.cylania.net.HttpExceptionHandler;
import com.cylania.net.InvalidSessionHandler;
import com.cylania.runtime.runloop.DummyRunLoop;
import com.cylania.service.PlatformDetails;
import com.cylania.util.AsyncTaskService;
import com.cylania.util.DoughLoggerFactory;
import com.cylania.util.DummyLogger;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.Reusable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import tasty.runloop.RunLoop;

@Module
public abstract class DummyModule {
    @Provides
    @Reusable
    public static PlatformDetails providesPlatformDetails() {
        // The anonymous stub reports a DESKTOP type and the constant "test" for name, version and
        // the request token.
        return new PlatformDetails() {
            @Override
            @NonNull
            public Type getType() {
                return Type.DESKTOP;
            }

            @Override
            public String getName() {
                return "test";
            }

            @Override
            public String getVersion() {
                return "test";
            }

            @Override
            public String generateCastleIoRequestToken() {
                return "test";
            }
        };
    }

    @Provides
    @Reusable
    public static ScheduledExecutorService providesScheduledExecutorService() {
        // One worker thread, so scheduled and submitted tasks run one at a time. Under @Reusable,
        // Dagger may still create more than one executor.
        return Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Requests for ExecutorService resolve to the ScheduledExecutorService binding above, so both
     * types get the single-thread scheduler.
     */
    @Binds
    @Reusable
    public abstract ExecutorService bindsExecutorService(ScheduledExecutorService input);

    @Provides
    @Reusable
    public static RunLoop providesRunLoop() {
        return DummyRunLoop.INSTANCE;
    }

    @Provides
    @Reusable
    public static DoughLoggerFactory providesDoughLoggerFactory() {
        return DummyLogger.FACTORY;
    }

    @Provides
    @Reusable
    public static AsyncTaskService.ErrorListener providesAsyncErrorListener() {
        return AsyncTaskService.SYS_ERR;
    }

    @Provides
    @Reusable
    public static Supplier<AppSession> providesAppSessionSupplier() {
        // The session is created once per provider call and captured by the lambda, so every get()
        // on the returned supplier yields that same AppSession.
        AppSession appSession = new AppSession();
        return () -> appSession;
    }

    @Binds
    @Reusable
    public abstract InvalidSessionHandler bindsInvalidSessionHandler(DefaultInvalidSessionHandler input);

    @Binds
    @Reusable
    public abstract HttpExceptionHandler bindsHttpExceptionHandler(DefaultHttpExceptionHandler input);
}
