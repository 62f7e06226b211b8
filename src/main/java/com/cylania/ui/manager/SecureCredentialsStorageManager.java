/*
 * Contract for storing, retrieving and clearing basic credentials, with retrieval returning the
 * credentials inside a wrapped request state.
 */
package com.cylania.ui.manager;

import com.cylania.net.BasicCredentials;
import com.cylania.util.RequestState;
import com.cylania.util.WrappedRequestState;

public interface SecureCredentialsStorageManager {
 
 boolean didStoreCredentials();
 WrappedRequestState<BasicCredentials> attemptToRetrieveCredentials();
 RequestState attemptToStoreCredentials(BasicCredentials basicCredentials);
 void clearStoredCredentials();
}
