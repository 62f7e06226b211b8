/*
 * Wraps another WebSocketClient so that calls into it are coordinated by one read-write lock.
 * isClosed and send take the shared read lock and may run at the same time as each other. connect
 * and close take the exclusive write lock, so no send or state check overlaps a connect or close,
 * and those two never overlap each other.
 */
package com.cylania.runtime.net;

import com.cylania.net.WebSocketClient;
import com.cylania.util.RequestState;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConcurrentWebSocketClient implements WebSocketClient {
    private final WebSocketClient delegate;
    /**
     * One lock per wrapper; the read and write views below are taken from it once.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = readWriteLock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = readWriteLock.writeLock();
    
    public ConcurrentWebSocketClient(WebSocketClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isClosed() {
        readLock.lock();
        try {
            return delegate.isClosed();
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public RequestState connect(String url, Listener listener, String protocol) {
        writeLock.lock();
        try {
            return delegate.connect(url, listener, protocol);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public RequestState send(String message) {
        readLock.lock();
        try {
            return delegate.send(message);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public RequestState close() {
        writeLock.lock();
        try {
            return delegate.close();
        } finally {
            writeLock.unlock();
        }
    }
}
