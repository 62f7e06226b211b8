package com.cylania.boule.computed;

import com.cylania.boule.Bouleable;
import com.cylania.boule.ChangeEvent;
import com.cylania.boule.Key;
import com.cylania.boule.Observer;
import com.cylania.boule.TearDownable;
import com.google.j2objc.annotations.Weak;

/**
 * A forwarding computed property that forwards another property on an inner object, to the outer object.
 *
 * @param <OuterType> the outer object type
 * @param <InnerType> the inner object type
 */
public class ReadOnly<OuterType extends Bouleable, InnerType extends Bouleable> implements TearDownable {

    @Weak
    private final OuterType outerObject;
    /**
     * Not final: it is replaced each time the outer property that holds it changes.
     */
    @Weak
    private InnerType innerObject;

    private final Getter<InnerType, OuterType> innerObjectGetter;
    private final Key innerProperty;
    private final Key aliasProperty;

    private final Observer<ChangeEvent> outerBeforeObserver;
    private final Observer<ChangeEvent> outerAfterObserver;
    private final Observer<ChangeEvent> innerBeforeObserver;
    private final Observer<ChangeEvent> innerAfterObserver;


    /**
     * Constructs a new forwarding read only computed property.
     *
     * @param outerObject the outer object
     * @param innerObjectGetter the getter for the inner object
     * @param aliasProperty the property key to provide on the outer object
     * @param innerProperty the property key to observe on the inner object
     */
    public ReadOnly(OuterType outerObject, Getter<InnerType, OuterType> innerObjectGetter, Key aliasProperty, Key innerProperty) {
        this.outerObject = outerObject;
        this.innerObjectGetter = innerObjectGetter;
        this.aliasProperty = aliasProperty;
        this.innerProperty = innerProperty;

        // Register for teardown
        this.outerObject.registerForTearDown(this);

        // Add observer on outer parent containing the inner object
        this.outerBeforeObserver = new OuterBeforeObserver();
        this.outerAfterObserver = new OuterAfterObserver();
        // The getter's key names the property on the outer object that holds the inner object.
        Key outerProperty = this.innerObjectGetter.getProperty();
        this.outerObject.addBeforeObserver(outerProperty, this.outerBeforeObserver);
        this.outerObject.addObserver(outerProperty, this.outerAfterObserver);

        // Add observer(s) on inner object
        this.innerBeforeObserver = new InnerBeforeObserver();
        this.innerAfterObserver = new InnerAfterObserver();
        // Called directly so that the first inner object is observed. This also fires an alias
        // change event during construction.
        updateAndAddInnerObjectObserver();
    }

    @Override
    public void tearDown() {
        Key outerProperty = this.innerObjectGetter.getProperty();
        this.outerObject.removeBeforeObserver(outerProperty, this.outerBeforeObserver);
        this.outerObject.removeObserver(outerProperty, this.outerAfterObserver);

        removeInnerObjectObserver();
    }

    //outerBeforeObserver
    private void removeInnerObjectObserver() {
        // The inner object may be null; in that case there are no inner observers to remove.
        if (null == this.innerObject) {
            return;
        }
        this.innerObject.removeBeforeObserver(innerProperty, innerBeforeObserver);
        this.innerObject.removeObserver(innerProperty, innerAfterObserver);
    }

    //outerAfterObserver
    private void updateAndAddInnerObjectObserver() {
        // Change the read value for the alias property.
        final ChangeEvent event = outerObject.willTrigger(aliasProperty, null, null);
        // The inner object is swapped between willTrigger and trigger, so observers see the swap
        // as one change to the alias.
        this.innerObject = this.innerObjectGetter.compute(outerObject);
        outerObject.trigger(event);

        // With no inner object, the alias change is still announced, but nothing is observed on
        // the inner side.
        if (null == this.innerObject) {
            return;
        }

        this.innerObject.addBeforeObserver(innerProperty, innerBeforeObserver);
        this.innerObject.addObserver(innerProperty, innerAfterObserver);
    }

    //innerBeforeObserver
    private void triggerInnerObjectPropertyWillChange(ChangeEvent event) {
        // The inner event's old and new values are forwarded unchanged under the alias key.
        outerObject.willTrigger(aliasProperty, event.getOldValue(), event.getNewValue());
    }

    //innerAfterObserver
    private void triggerInnerObjectPropertyDidChange(ChangeEvent event) {
        outerObject.trigger(aliasProperty, event.getOldValue(), event.getNewValue());
    }

    /**
     * The before-observer detaches from the old inner object while it is still referenced. The
     * after-observer then reads and attaches to the new one.
     */
    private final class OuterBeforeObserver implements Observer<ChangeEvent> {
        @Override
        public void observe(ChangeEvent event) {
            removeInnerObjectObserver();
        }
    }

    private final class OuterAfterObserver implements Observer<ChangeEvent> {
        @Override
        public void observe(ChangeEvent event) {
            updateAndAddInnerObjectObserver();
        }
    }

    private final class InnerBeforeObserver implements Observer<ChangeEvent> {
        @Override
        public void observe(ChangeEvent event) {
            triggerInnerObjectPropertyWillChange(event);
        }
    }

    private final class InnerAfterObserver implements Observer<ChangeEvent> {
        @Override
        public void observe(ChangeEvent event) {
            triggerInnerObjectPropertyDidChange(event);
        }
    }
}
