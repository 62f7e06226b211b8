/*
 * Runs the flat and nested watchlist managers from a full AppComponent that Example builds with
 * in-memory services and a temporary preferences file. Every manager or model call goes through
 * onLoop, so it runs on the component's run loop. waitFor polls there until a condition holds.
 * start builds a new component for each test and stop tears its loop down. The failing-service
 * test replaces both partway through.
 */
package com.cylania.ui.manager;

import static com.cylania.config.Example.XYZ;
import static com.cylania.config.Example.onLoop;
import static com.cylania.config.Example.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylania.config.AppComponent;
import com.cylania.config.Example;
import com.cylania.model.Watchlist;
import com.cylania.model.Watchlists;
import com.cylania.runtime.runloop.IndependentRunLoop;
import com.cylania.stubs.service.InMemoryOrderEntryService;
import com.cylania.stubs.service.InMemoryWatchlistService;
import com.cylania.trade.model.Account;
import com.cylania.trade.model.OptionType;
import com.cylania.trade.model.PositionEntry;
import com.cylania.trade.model.Security;
import com.cylania.util.WrappedRequestState;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Watchlists loaded, created and edited through the flat and the nested manager.
 */
class WatchlistsTest {

    private static final Security AAA = Security.stock("AAA");
    private static final Security BBB = Security.stock("BBB");
    private static final Security CCC = Security.stock("CCC");

    /**
     * JUnit gives each test a new temporary directory, so no preferences file carries over between
     * tests.
     */
    @TempDir
    Path dir;

    private AppComponent component;
    private IndependentRunLoop runLoop;

    @BeforeEach
    void start() {
        component = Example.component(Example.tradeSession("A1"), Example.chain(new Date()), dir.resolve("preferences.json"));
        runLoop = component.runLoop();
    }

    @AfterEach
    void stop() {
        // The last test reassigns runLoop, so this tears down whichever loop is current.
        runLoop.tearDown();
    }

    @Test
    void theFlatManagerLoadsAndEditsTheUsersWatchlists() throws Exception {
        WatchlistsManager manager = component.watchlistsManager();

        // The load puts the positions watchlist first; it is read-only, so it cannot be edited.
        Watchlists watchlists = onLoop(runLoop, manager::getWatchlists);
        assertTrue(watchlists.isLoaded());
        // Before anything is created, the load holds only the positions list.
        assertEquals(List.of("Positions"), onLoop(runLoop, () -> names(watchlists)));
        assertTrue(onLoop(runLoop, () -> manager.doesPublicWatchlistExist("Positions")));
        // The manager does not throw here; it returns a state carrying INVALID_WATCHLIST_MESSAGE.
        assertEquals(PersonalWatchlistsManager.INVALID_WATCHLIST_MESSAGE,
                onLoop(runLoop, () -> manager.addSecurityToWatchlist(AAA, watchlists.get(0))).getErrorMessage());
        // It lists what the selected accounts hold, following their positions.
        Account account = component.tradeSession().getCurrentAccount();
        // The position is added on the loop, like every other change to the model.
        onLoop(runLoop, () -> account.getPosition().getStocks().add(new PositionEntry(account, XYZ)));
        // The positions list updates after the change is handled, not during the add, so this
        // polls until it shows XYZ.
        waitFor(runLoop, () -> List.of(XYZ).equals(new ArrayList<>(watchlists.get(0))));

        // The new list starts with AAA and BBB and is appended after Positions.
        Watchlist tech = onLoop(runLoop, () -> manager.createWatchlist("Tech", AAA, BBB));
        assertTrue(tech.isLoaded());
        assertEquals(List.of("Positions", "Tech"), onLoop(runLoop, () -> names(watchlists)));
        assertTrue(onLoop(runLoop, () -> manager.doesPersonalWatchlistExist("Tech")));

        // The steps run in order: adding CCC gives [AAA, BBB, CCC]; moving index 2 to 0 gives
        // [CCC, AAA, BBB]; removing AAA leaves [CCC, BBB].
        assertTrue(onLoop(runLoop, () -> manager.addSecurityToWatchlist(CCC, tech)).isLoaded());
        assertTrue(onLoop(runLoop, () -> manager.moveSecurityInWatchlistByIndex(tech, 2, 0)).isLoaded());
        assertTrue(onLoop(runLoop, () -> manager.removeSecurityFromWatchlist(AAA, tech)).isLoaded());
        assertEquals(List.of(CCC, BBB), onLoop(runLoop, () -> new ArrayList<>(tech)));

        // Every change reached the service.
        Watchlists stored = onLoop(runLoop, () -> manager.getWatchlistService().getWatchlists(null));
        // The service is asked with a null account, and the stored copy matches the manager's
        // list.
        assertEquals(List.of(CCC, BBB), new ArrayList<>(stored.findByKey("Tech")));
    }

    @Test
    void theNestedManagerKeepsPersonalAndPublicListsApart() throws Exception {
        NestedWatchlistsManager manager = component.nestedWatchlistsManager();

        // The session turns valid, as after a login; start then loads both lists.
        onLoop(runLoop, () -> {
            // The session turns valid in the same loop task that calls start, so start already
            // sees a valid session.
            component.tradeSession().setValid(true);
            return manager.start();
        });
        assertTrue(onLoop(runLoop, () -> manager.getAllWatchlistsLoadedRequestState().isLoaded()));
        // No personal lists exist yet; the public side holds Positions and then Popular.
        assertEquals(List.of(), onLoop(runLoop, () -> names(manager.getPersonalWatchlists())));
        assertEquals(List.of("Positions", "Popular"), onLoop(runLoop, () -> names(manager.getPublicWatchlists())));
        assertTrue(onLoop(runLoop, () -> manager.doesPublicWatchlistExist("Positions")));
        // The server's public lists are read-only.
        Watchlist popular = onLoop(runLoop, () -> manager.getPublicWatchlists().get(1));
        assertEquals(PersonalWatchlistsManager.INVALID_WATCHLIST_MESSAGE,
                onLoop(runLoop, () -> manager.addSecurityToWatchlist(AAA, popular)).getErrorMessage());

        Watchlist tech = onLoop(runLoop, () -> manager.createWatchlist("Tech", AAA, BBB));
        assertTrue(tech.isLoaded());
        // createWatchlist returns the same instance that the personal list and the name lookup
        // hold.
        assertSame(tech, onLoop(runLoop, () -> manager.getPersonalWatchlists().findByKey("Tech")));
        assertSame(tech, onLoop(runLoop, () -> manager.findWatchlistByName("Tech").getValue()));

        // Adding CCC gives [AAA, BBB, CCC]. Moving index 0 to 3, one past the last index, puts AAA
        // last: [BBB, CCC, AAA]. Removing BBB leaves [CCC, AAA].
        assertTrue(onLoop(runLoop, () -> manager.addSecurityToWatchlist(CCC, tech)).isLoaded());
        assertTrue(onLoop(runLoop, () -> manager.moveSecurityInWatchlistByIndex(tech, 0, 3)).isLoaded());
        assertTrue(onLoop(runLoop, () -> manager.removeSecurityFromWatchlist(BBB, tech)).isLoaded());
        assertEquals(List.of(CCC, AAA), onLoop(runLoop, () -> new ArrayList<>(tech)));
        Watchlists stored = onLoop(runLoop, () -> manager.getWatchlistService().getWatchlists(null));
        assertEquals(List.of(CCC, AAA), new ArrayList<>(stored.findByKey("Tech")));

        // A session that turns invalid empties both lists.
        assertTrue(onLoop(runLoop, () -> {
            // The check runs in the same loop task as setValid(false), so both lists are already
            // empty when that call returns.
            component.tradeSession().setValid(false);
            return manager.getPersonalWatchlists().isEmpty() && manager.getPublicWatchlists().isEmpty();
        }));
    }

    @Test
    void thePositionsWatchlistKeepsAnUnderlyingWhileAnOptionOnItIsHeld() throws Exception {
        Account account = component.tradeSession().getCurrentAccount();
        Date expiration = new Date();
        // Both options come from Example.option with the same expiration and strike and differ
        // only in type; the assert below shows XYZ as their underlying.
        PositionEntry call = new PositionEntry(account, Example.option(expiration, OptionType.CALL, 100));
        PositionEntry put = new PositionEntry(account, Example.option(expiration, OptionType.PUT, 100));
        onLoop(runLoop, () -> account.getPosition().getOptions().addAll(List.of(call, put)));
        // After the call goes, the put still holds XYZ, so the underlying stays on the account's
        // positions list.
        onLoop(runLoop, () -> account.getPosition().getOptions().remove(call));
        assertEquals(List.of(XYZ), onLoop(runLoop, () -> new ArrayList<>(account.getPositionWatchlist())));
    }

    @Test
    void theNestedManagerCompletesItsLoadWhenThePersonalListsFail() throws Exception {
        // Only getWatchlists is replaced; it returns an empty Watchlists that carries an error
        // message instead of the user's lists.
        InMemoryWatchlistService failing = new InMemoryWatchlistService() {
            @Override
            public Watchlists getWatchlists(Account account) {
                Watchlists watchlists = new Watchlists();
                watchlists.setErrorMessage("Server unavailable");
                return watchlists;
            }
        };
        // The loop from start is torn down before it is replaced, because stop only sees the
        // reassigned runLoop.
        runLoop.tearDown();
        component = Example.build(Example.builder(Example.tradeSession("A1"), Example.chain(new Date()), dir.resolve("preferences.json"))
                .watchlistService(failing), new InMemoryOrderEntryService());
        runLoop = component.runLoop();
        NestedWatchlistsManager manager = component.nestedWatchlistsManager();

        // A lookup made before the load still completes, on the positions list.
        WrappedRequestState<Watchlist> found = onLoop(runLoop, () -> manager.findWatchlistByName("Tech"));
        onLoop(runLoop, () -> {
            component.tradeSession().setValid(true);
            return manager.start();
        });
        // Although the personal lists failed, the lookup made before start still completes.
        assertTrue(onLoop(runLoop, found::isCompleted));
        // The lookup asked for "Tech" but completes holding the Positions list.
        assertEquals("Positions", onLoop(runLoop, () -> found.getValue().getName()));
    }

    /**
     * Iterates the model, so callers run it inside onLoop.
     */
    private static List<String> names(Watchlists watchlists) {
        List<String> names = new ArrayList<>();
        for (Watchlist watchlist : watchlists) {
            names.add(watchlist.getName());
        }
        return names;
    }
}
