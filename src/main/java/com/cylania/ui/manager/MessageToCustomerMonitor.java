/*
 * Broadcasts messages meant for customers to observers grouped by scope. Observers register under
 * a Type key. triggerEvent wraps the sender, content, email and account id in a Message whose key
 * is that Type, and passes it to the shared ObserverRegistry.
 */
package com.cylania.ui.manager;

import com.cylania.boule.Event;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.ObserverRegistry;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class MessageToCustomerMonitor {
    /**
     * Keys under which observers register and messages are triggered.
     */
    public enum Type implements Key {
        User,
        Account,
        Global,
    }

    /**
     * Event payload whose four fields are set once in the constructor and only read afterwards.
     */
    public static class Message extends Event {
        private final String from;
        private final String content;
        private final String email;
        private final String accountId;

        public Message( Object source, Key key, String from, String content, String email, String accountId ) {
            super( source, key );
            this.from = from;
            this.content = content;
            this.email = email;
            this.accountId = accountId;
        }

        public String getFrom() {
            return from;
        }

        public String getContent() {
            return content;
        }

        public String getEmail() {
            return email;
        }

        public String getAccountId() {
            return accountId;
        }
    }

    private final ObserverRegistry<Message> observerRegistry = new ObserverRegistry<>("MessageToCustomerMonitor");

    @Inject
    public MessageToCustomerMonitor() {

    }

    /**
     * Returns the registry's result from add unchanged.
     */
    public Observer<Message> addObserver(Type type, Observer<Message> observer) {
        return observerRegistry.add(type, observer);
    }

    /**
     * Pass the same type used when adding, because observers are stored per key.
     */
    public void removeObserver(Type type, Observer<Message> observer) {
        observerRegistry.remove(type, observer);
    }

    public void triggerEvent(Type type, String from, String content, String email, String accountId ) {
        // The monitor itself is the event source, and the type doubles as the event key.
        observerRegistry.trigger( new Message(this,type,from,content,email,accountId) );
    }
}
