/*
 * Describes the host platform to JavaScript callers, and its default methods build the source and
 * user agent identifiers from the name and version.
 */
package com.cylania.service;

import androidx.annotation.NonNull;

import jsinterop.annotations.JsMethod;

public interface PlatformDetails {

	enum Type {
		DESKTOP
	}

	@JsMethod @NonNull Type getType();

	@JsMethod String getName();
	@JsMethod String getVersion();

	/**
	 * Defaults to getName, which toUserAgentIdentifier then uses.
	 */
	@JsMethod default String getUserAgentName() { return getName(); }

	/** source identifier in the form name;version **/
	@JsMethod default String toSourceIdentifier() { return getName() + ";" + getVersion(); }
	/** useragent identifier in the form name/version **/
	@JsMethod default String toUserAgentIdentifier() { return getUserAgentName() + '/' + getVersion(); }

	@JsMethod String generateCastleIoRequestToken();

}
