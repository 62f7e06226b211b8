/*
 * Four severity constants; getIcon is shared by all of them, with no per-constant override.
 */
package tasty.ui.text;

import tasty.icon.FontIcon;

/**
 * How important a notification is. The level picks the icon shown next to it.
 */
public enum NotificationLevel {
    INFO,
    SUCCESS,
    WARNING,
    ERROR;

    /**
     * No icon font ships with this library, so no level has an icon, and null means none is shown.
     */
    public FontIcon getIcon() {
        return null;
    }
}
