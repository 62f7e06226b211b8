package tasty.ui.text;

import tasty.icon.FontIcon;

public interface NotificationMessage {
	public String getText();

	/**
	 * Return the level of notification. This may be used to further specify
	 * rendering, but also defines which icon is displayed next to the
	 * notification.
	 */
	public NotificationLevel getLevel();

	/**
	 * Return the title of the message. By default, this is an empty string.
	 */
	public default String getTitle() {
		return "";
	}

	/**
	 * Return the icon or null to not display an icon. By default, using the
	 * {@link #getLevel()} to determine the icon. So if you change the level,
	 * this default implementation would use the new icons if not overridden.
	 */
	public default FontIcon getIcon() {
		// A null level throws NullPointerException here, so implementations whose getLevel() may
		// return null must override this method.
		return getLevel().getIcon();
	}
}
