/*
 * Forwards session calls to a delegate, merging validation requests and allowing one login at a
 * time. validateCurrentSession hands out one queued RequestState until a throttled delegate
 * validation completes and syncs it. login needs the delegate's result to also be a RequestState
 * so that its completion can clear the active login.
 */
package com.cylania.trade.service;

import com.cylania.trade.model.TradingUser;
import com.cylania.util.RequestState;

import tasty.runloop.RunLoop;
import tasty.runloop.Throttle;

public class ThrottledSessionService implements SessionService {
    private final SessionService delegate;
    private final Throttle validateCurrentSessionThrottle;
    private RequestState queuedValidateCurrentSessionRequest;

    public ThrottledSessionService(RunLoop runLoop, SessionService delegate) {
        this.delegate = delegate;
        // The throttle delay is fixed at 1000. On completion the queued request takes the
        // delegate's outcome and is cleared, so the next call starts a new round.
        this.validateCurrentSessionThrottle = new Throttle(runLoop, 1000, () -> {
            final RequestState request = delegate.validateCurrentSession();
            request.addCompleteListener((rs) -> {
                if (null != queuedValidateCurrentSessionRequest) {
                    queuedValidateCurrentSessionRequest.syncWithAnotherRequest(request);
                    queuedValidateCurrentSessionRequest = null;
                }
            });
        });
    }

    private TradingUser activeLoginRequest = null;

    @Override
    public TradingUser login(String username, String password) {
        // A second login before the first completes throws.
        if (null != activeLoginRequest) {
            throw new IllegalStateException("Only one active login request at a time is allowed");
        }
        activeLoginRequest = delegate.login(username, password);
        if (!(activeLoginRequest instanceof RequestState)) {
            throw new IllegalStateException("Unable to throttle login request because return type is not a RequestState: " + activeLoginRequest);
        }
        final RequestState loginRs = ((RequestState) activeLoginRequest);
        loginRs.addCompleteListener(ignored -> {
            activeLoginRequest = null;
        });
        return activeLoginRequest;
    }

    @Override
    public RequestState logout() {
        return delegate.logout();
    }

    @Override
    public RequestState validateCurrentSession() {
        // Callers share the queued request until the delegate's validation completes, even after
        // the throttle has fired.
        if (null != queuedValidateCurrentSessionRequest) {
            return queuedValidateCurrentSessionRequest;
        }
        queuedValidateCurrentSessionRequest = new RequestState();
        validateCurrentSessionThrottle.schedule();
        return queuedValidateCurrentSessionRequest;
    }
}
