/*
 * Checks the selected-security manager and the selected-accounts manager as the component wires
 * them. Setup publishes a chain expiring thirty days out on the quote server and builds a trade
 * session with accounts A1, B2 and C3. The first test shows the selection and the main order
 * ticket following each other while a second ticket stays apart. The second and third tests cover
 * including, excluding and focusing accounts, binding to account preferences, and an account the
 * session adds later. All manager calls and reads happen on the run loop through onLoop.
 */
package com.cylania.ui.manager;

import static com.cylania.config.Example.XYZ;
import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.preference.account.AccountPreferences;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.server.DxLinkServer;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.AssetType;
import com.cylania.trade.model.OptionChain;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.Security;
import com.cylania.trade.model.TradeSession;
import com.cylania.ui.orderEntry.config.CommonOrderEntryConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The selected symbol and the selected accounts, from the component.
 */
class SelectionTest {

    @TempDir
    Path dir;

    private final DxLinkServer server = new DxLinkServer(Example.TOKEN);
    private OptionChain chain;
    private TradeSession tradeSession;
    private AppComponent component;
    private IndependentRunLoop runLoop;

    @BeforeEach
    void start() throws Exception {
        server.open();
        // Thirty days in milliseconds, 2,592,000,000, computed in long because it is larger than
        // the int maximum.
        chain = Example.chain(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        Example.publish(server, chain);
        // The session order A1, B2, C3 is the order that every selection list below expects.
        tradeSession = Example.tradeSession("A1", "B2", "C3");
        component = Example.component(tradeSession, chain, dir.resolve("preferences.json"));
        runLoop = component.runLoop();
        Example.start(component, server);
    }

    @AfterEach
    void stop() throws Exception {
        Example.stop(component, server);
    }

    @Test
    void theSelectedSymbolAndTheMainTicketFollowEachOtherWhileOtherTicketsStayApart() throws Exception {
        SelectedSecurityManager selected = component.selectedSecurityManager();
        // The main ticket comes from the component, while orderEntry creates a separate ticket on
        // the loop.
        CommonOrderEntryConfig main = component.mainOrderEntry().get();
        CommonOrderEntryConfig other = onLoop(runLoop, component::orderEntry);
        // The call at the first strike of the first expiration, whose underlying is XYZ.
        Security call = chain.getExpirations().getFirstObject().getStrikes().getFirstObject().getSecurity(OptionType.CALL);

        // Selecting an option loads its underlying into the main ticket only, and the ticket's
        // underlying comes back as the selection, with its quote and symbol.
        onLoop(runLoop, () -> {
            selected.setSelectedSecurity(call);
            return null;
        });
        // Selecting an option selects its underlying: the main ticket loads XYZ, and the selection
        // reads back as XYZ rather than the option.
        assertEquals(XYZ, onLoop(runLoop, () -> main.getOrderEntryLoadingState().getUnderlyingSecurity()));
        assertEquals(XYZ, onLoop(runLoop, selected::getSelectedSecurity));
        assertEquals(XYZ, onLoop(runLoop, selected::getSelectedUnderlyingSecurity));
        assertEquals(XYZ, onLoop(runLoop, () -> selected.getSelectedUnderlyingQuote().getSecurity()));
        assertEquals("XYZ", onLoop(runLoop, selected::getSelectedSymbol));
        // Waits for the main ticket to finish loading, then checks that the other ticket still has
        // no underlying.
        waitFor(runLoop, () -> main.getOrderEntryLoadingState().isReady());
        assertNull(onLoop(runLoop, () -> other.getOrderEntryLoadingState().getUnderlyingSecurity()));

        // A bond is refused: the selection stays where it was.
        onLoop(runLoop, () -> {
            // A security of the bond asset type, which the manager does not accept as a selection.
            selected.setSelectedSecurity(Security.build("912828YK", AssetType.BOND).toSecurity());
            return null;
        });
        assertEquals(XYZ, onLoop(runLoop, selected::getSelectedSecurity));

        // The main ticket switching underlying moves the selection; another ticket does not.
        Security abc = Security.stock("ABC");
        // Both tickets switch in one loop task: the main ticket's switch to ABC reaches the
        // selection, and the other ticket's switch to XYZ does not.
        onLoop(runLoop, () -> {
            main.getOrderEntryManager().switchUnderlyingSecurity(abc);
            other.getOrderEntryManager().switchUnderlyingSecurity(XYZ);
            return null;
        });
        assertEquals(abc, onLoop(runLoop, selected::getSelectedSecurity));
        assertEquals("ABC", onLoop(runLoop, selected::getSelectedSymbol));
    }

    @Test
    void accountsAreIncludedExcludedAndFocusedAndFollowTheAccountPreferences() throws Exception {
        SelectedAccountsManager accounts = component.selectedAccountsManager();
        Account a = tradeSession.getAccounts().findByKey("A1");
        Account b = tradeSession.getAccounts().findByKey("B2");
        Account c = tradeSession.getAccounts().findByKey("C3");

        // Every account starts included and selected; excluding the current one moves it on.
        assertEquals(List.of(a, b, c), onLoop(runLoop, () -> new ArrayList<>(accounts.getObservableSelectedAccounts())));
        // exclude returns true, and because A1 was current, the current account moves on to the
        // next included one, B2.
        assertTrue(onLoop(runLoop, () -> accounts.exclude(a)));
        assertEquals(b, tradeSession.getCurrentAccount());
        assertEquals(List.of(b, c), onLoop(runLoop, () -> new ArrayList<>(accounts.getObservableSelectedAccounts())));

        // Focus narrows the selection to the focused account; the last included one cannot go.
        assertTrue(onLoop(runLoop, () -> accounts.focusAccount(c)));
        // Focusing C3 narrows the selected list to C3 alone, while B2 stays included.
        assertEquals(List.of(c), onLoop(runLoop, () -> new ArrayList<>(accounts.getObservableSelectedAccounts())));
        // B2 can still be excluded, but that leaves C3 as the only included account, so excluding
        // C3 returns false.
        assertTrue(onLoop(runLoop, () -> accounts.exclude(b)));
        assertFalse(onLoop(runLoop, () -> accounts.exclude(c)));
        // Including A1 again gives A1 and C3, in session order.
        assertTrue(onLoop(runLoop, () -> accounts.include(a)));
        assertEquals(List.of(a, c), onLoop(runLoop, () -> new ArrayList<>(accounts.getIncludedAccounts())));

        // Bound to the loaded account preferences: what they exclude is excluded, their current
        // account becomes current, and later changes are written back.
        AccountPreferences preferences = onLoop(runLoop, () -> component.appSession().getAccountPreferences());
        // The preferences are set before binding, so loadAndBindToPreference applies them: A1 is
        // excluded and C3 becomes current.
        onLoop(runLoop, () -> {
            preferences.setExcludedAccounts("A1");
            preferences.setCurrentAccount("C3");
            return accounts.loadAndBindToPreference(preferences);
        });
        assertEquals(List.of(c), onLoop(runLoop, () -> new ArrayList<>(accounts.getIncludedAccounts())));
        assertEquals(c, tradeSession.getCurrentAccount());
        // Including B2 is written back, and A1 stays the only excluded account in the preferences.
        onLoop(runLoop, () -> accounts.include(b));
        assertArrayEquals(new String[]{"A1"}, onLoop(runLoop, preferences::getExcludedAccounts));
        onLoop(runLoop, () -> {
            // focusExclusively makes B2 the current account, and that is stored in the preferences
            // as "B2".
            accounts.focusExclusively(b);
            return null;
        });
        assertEquals("B2", onLoop(runLoop, preferences::getCurrentAccount));
    }

    @Test
    void anAccountOpenedAfterAnExclusionIsIncludedAndSelected() throws Exception {
        SelectedAccountsManager accounts = component.selectedAccountsManager();
        Account a = tradeSession.getAccounts().findByKey("A1");
        Account b = tradeSession.getAccounts().findByKey("B2");
        // D4 is not yet in the session; it is added only after C3 is excluded.
        Account d = new Account("D4");

        // The selection starts with every account of the session.
        assertEquals(List.of(a, b, tradeSession.getAccounts().findByKey("C3")),
                onLoop(runLoop, () -> new ArrayList<>(accounts.getSelectedAccounts())));

        // With C3 excluded, an account the session adds at its end is still included.
        assertTrue(onLoop(runLoop, () -> accounts.exclude(tradeSession.getAccounts().findByKey("C3"))));
        // D4 is appended to the session's accounts after the exclusion, and the manager includes
        // it, so both the included and the selected lists read A1, B2, D4.
        onLoop(runLoop, () -> tradeSession.getAccounts().add(d));
        assertEquals(List.of(a, b, d), onLoop(runLoop, () -> new ArrayList<>(accounts.getIncludedAccounts())));
        assertEquals(List.of(a, b, d), onLoop(runLoop, () -> new ArrayList<>(accounts.getObservableSelectedAccounts())));
    }
}
