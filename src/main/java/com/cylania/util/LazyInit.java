package com.cylania.util;

import java.util.function.Supplier;

/**
 * A helper to prettify storing a "lazy loaded" object and function used to get it.
 */
public class LazyInit<T>
{
    private final Supplier<T> supplier;
    private T instance;

    /**
     * @param supplier supplies the object
     * @return the LazyInit instance
     */
    public static <T> LazyInit<T> of(Supplier<T> supplier)
    {
        return new LazyInit<>(supplier);
    }

    /**
     * @param supplier supplies the object
     */
    public LazyInit(Supplier<T> supplier)
    {
        this.supplier = supplier;
    }

    /**
     * Gets the instance, or initializes it if necessary.
     * @return the instance
     */
    public T get()
    {
        // A null result is not cached, so the supplier runs again on every call until it returns
        // non-null.
        if (null == instance)
        {
            instance = supplier.get();
        }

        return instance;
    }
}
