/*
 * Gives StrategyDetector implementations their default leg filters, so subclasses supply only the
 * leg count and detect. A subclass overrides a flag only to loosen it, as CalendarDetector does
 * for expirations and CoveredDetector for option-only legs.
 */
package com.cylania.strategy.service.detection;

/**
 * Base of the detectors. By default a detector sees only option legs of one expiration with equal
 * deliverable quantities; detectors that need otherwise override the matching flag. Detectors are
 * shared by every detection and must keep no state.
 */
abstract class AbstractDetector implements StrategyDetector
{
    @Override
    public boolean requireSameExpirationDate()
    {
        return true;
    }

    @Override
    public boolean requireSameDeliverableQuantities()
    {
        return true;
    }

    @Override
    public boolean optionsOnly()
    {
        return true;
    }
}
