/*
 * Contract for quick login: try it, enable it, or log in with stored credentials.
 */
package com.cylania.ui.manager;

import com.cylania.util.RequestState;

public interface QuickLoginManager {

    RequestState attemptQuickLogin();

    /** Enabled quick login */
    void enableQuickLogin(boolean canStoreCredentials);

    RequestState loginWithStoredCredentials();
}
