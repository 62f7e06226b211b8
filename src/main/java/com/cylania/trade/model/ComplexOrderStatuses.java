/*
 * Per-account map of complex order statuses with a last-update time that fires a change event on
 * every set. The nested PairsTrades keeps a derived list of pairs orders from a source map:
 * changing first, second or source schedules a rebuild of the whole list through a Debounce on the
 * run loop, while a BouleArrayObserver on the source applies additions and removals in between.
 * Setting source also reattaches that observer, so the derived list follows whichever map is
 * current.
 */
package com.cylania.trade.model;

import com.cylania.boule.BouleObject;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.util.BouleArrayObserver;
import com.cylania.util.ArrayProxyMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import tasty.runloop.Debounce;
import tasty.runloop.LoopRunnable;
import tasty.runloop.RunLoop;

public class ComplexOrderStatuses extends ArrayProxyMap<String, ComplexOrderStatus> implements BelongsToAccount {

    private final Account account;
    private Date lastUpdatedAt;

    public enum Property implements Key {
        lastUpdatedAt
    }

    public ComplexOrderStatuses(Account account) {
        super(ComplexOrderStatus.class, ComplexOrderStatus.KEY_ACCESSOR, noCreator());
        this.account = account;
    }

    /**
     * Items created through this override are bound to the account given at construction.
     */
    @Override
    public ComplexOrderStatus createItem(String key) {
        return new ComplexOrderStatus(account, key);
    }

    /**
     * Selection state is source, first and second; each setter skips equal values, so only real
     * changes schedule a rebuild.
     */
    public static class PairsTrades extends BouleObject {

        private final ArrayProxyMap<String, ComplexOrderStatus> orderStatuses = new ArrayProxyMap<>(
                ComplexOrderStatus.class, ComplexOrderStatus.KEY_ACCESSOR, noCreator());

        private final BouleArrayObserver<ComplexOrderStatus> arrayObserver = new BouleArrayObserver<>(
                new BouleArrayObserver.Callback<ComplexOrderStatus>() {
                    @Override
                    public void removedItems(List<ComplexOrderStatus> items, int startIndex, int endIndex) {
                        orderStatuses.removeAll(items);
                    }
                    @Override
                    public void addedItems(List<ComplexOrderStatus> items, int startIndex, int endIndex) {
                        // Added source items go through the same filter, so only new matching
                        // pairs orders join the list.
                        orderStatuses.addAll(filter(items));
                    }
                });

        public enum Property implements Key {
            source, first, second
        }

        private final LoopRunnable updater;
        private ComplexOrderStatuses source;
        private Security first;
        private Security second;

        public PairsTrades(RunLoop runLoop) {
            // Full rebuild: clears the list and refilters the whole current source; a null source
            // leaves the list empty.
            updater = new Debounce(runLoop, 33, () -> {
                orderStatuses.clear();
                orderStatuses.addAll(filter(source));
            });

            final Observer<ChangeEvent> observer = event -> updater.schedule();
            addObserver(Property.first, observer);
            addObserver(Property.second, observer);
            addObserver(Property.source, new Observer<ChangeEvent>() {
                @Override
                public void observe(ChangeEvent event) {
                    // Moves the incremental observer to the new source before the rebuild, so
                    // later changes come from the right map.
                    arrayObserver.setSource(getSource());
                    updater.schedule();
                }
            });

            arrayObserver.setSource(orderStatuses, true);
        }

        private static boolean matches(Order order, Set<Security> securities) {
            return securities.contains(order.getFirstLeg().getSecurity());
        }

        // Keeps only pairs orders whose first two orders trade one of the selected securities.
        private Collection<ComplexOrderStatus> filter(List<ComplexOrderStatus> source) {
            if (null == source) {
                return Collections.emptyList();
            } else {
                List<ComplexOrderStatus> acc = new ArrayList<>();
                // Each order is tested on its own against both securities: with first A and second
                // B, a pairs order whose first two orders both trade A passes, and one with A and
                // C fails.
                Set<Security> securities = new HashSet<>(Arrays.asList(first, second));
                for (ComplexOrderStatus item : source) {
                    ArrayProxyMap<String, OrderStatus> orders = item.getOrders();
                    if (item.getType() == ComplexOrderType.PAIRS &&
                            matches(orders.get(0), securities) && matches(orders.get(1), securities)) {
                        acc.add(item);
                    }
                }
                // Read-only result; the rebuild and the add callback copy it into orderStatuses.
                return Collections.unmodifiableList(acc);
            }
        }

        public ArrayProxyMap<String, ComplexOrderStatus> getOrderStatuses() {
            return orderStatuses;
        }

        public Security getFirst() {
            return first;
        }

        public void setFirst(Security first) {
            if (Objects.equals(this.first, first)) {
                return;
            }
            ChangeEvent event = willTrigger(Property.first, this.first, first);
            this.first = first;
            trigger(event);
        }

        public Security getSecond() {
            return second;
        }

        public void setSecond(Security second) {
            if (Objects.equals(this.second, second)) {
                return;
            }
            ChangeEvent event = willTrigger(Property.second, this.second, second);
            this.second = second;
            trigger(event);
        }

        public ComplexOrderStatuses getSource() {
            return source;
        }

        public void setSource(ComplexOrderStatuses source) {
            if (this.source == source) {
                return;
            }
            ChangeEvent event = willTrigger(Property.source, this.source, source);
            this.source = source;
            trigger(event);
        }

        public void setSource(Account account) {
            // A null account is ignored and keeps the current source; to clear it, call the other
            // overload with null.
            if (null == account) return;
            setSource(account.getComplexOrderStatuses());
        }

    }

    @Override
    public Account getAccount() {
        return account;
    }

    public Date getLastUpdatedAt() {
        return lastUpdatedAt;
    }

    public void setLastUpdatedAt(Date lastUpdatedAt) {
        // No equality check here, unlike the PairsTrades setters: observers get an event even when
        // the same date is set again.
        ChangeEvent event = willTrigger(Property.lastUpdatedAt, this.lastUpdatedAt, lastUpdatedAt);
        this.lastUpdatedAt = lastUpdatedAt;
        trigger(event);
    }

}
