package tasty.icon;

/**
 * An icon drawn from an icon font, as shown next to a notification.
 */
public interface FontIcon {
}
