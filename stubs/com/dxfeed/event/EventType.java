/*
 * Stand-in for the dxfeed API (com.dxfeed / com.devexperts.qd, the open-source QDS library),
 * which no Maven repository here serves. It keeps only the members the code calls and runs the
 * feed in-process; see DXEndpoint.
 */
package com.dxfeed.event;

/**
 * An event for one symbol.
 */
public interface EventType<T> {
    /**
     * The real interface also has setEventSymbol and event-time accessors. Here the symbol is
     * fixed at construction.
     */
    T getEventSymbol();
}
