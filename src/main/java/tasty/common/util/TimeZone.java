/*
 * Named zones with their zone ids; LOCAL overrides getZoneIdString, so the base method only has to
 * tell NEW_YORK from UTC.
 */
package tasty.common.util;

/**
 * The time zones dates are shown in.
 */
public enum TimeZone {

    /** The zone of the machine. */
    LOCAL {
        @Override
        public String getZoneIdString() {
            // Fully qualified, as this enum has the same simple name.
            return java.util.TimeZone.getDefault().getID();
        }
    },
    NEW_YORK,
    UTC;

    /**
     * The zone id, e.g. "America/New_York".
     */
    public String getZoneIdString() {
        return this == NEW_YORK ? "America/New_York" : "UTC";
    }
}
