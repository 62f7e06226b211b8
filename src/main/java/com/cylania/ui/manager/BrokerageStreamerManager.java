/*
 * Contract for the lifecycle of a streaming connection. Connect, close and reconnect each return a
 * RequestState. The socket state can be read directly or observed as a property keyed by
 * Property.streamerState.
 */
package com.cylania.ui.manager;

import com.cylania.boule.BouleReadOnlyProperty;
import com.cylania.boule.Bouleable;
import com.cylania.boule.Key;
import com.cylania.net.SocketStateSupport;
import com.cylania.util.RequestState;

public interface BrokerageStreamerManager extends Bouleable {
    RequestState connect();

    RequestState close();

    RequestState reconnect();

    boolean isClosed();

    boolean isExplicitCloseRequested();

    SocketStateSupport.State getStreamerState();

    BouleReadOnlyProperty<SocketStateSupport.State> streamerStateProperty();

    enum Property implements Key {
        streamerState,
    }
}
