/*
 * Builds a new CometStreamer on each create call, each with its own freshly created
 * WebSocketClient. It shares the injected JSON builder factory and response converter across all
 * streamers. Dagger's @Reusable lets one instance of this factory be reused by injection sites.
 */
package com.cylania.net;

import com.cylania.json.JsonBuilderFactory;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class CometStreamerFactory {

	protected final JsonBuilderFactory jsonBuilderFactory;
	protected final WebSocketClientFactory webSocketClientFactory;
	protected final JsonResponseConverter jsonResponseConverter;

	@Inject
	public CometStreamerFactory(JsonBuilderFactory jsonBuilderFactory, WebSocketClientFactory webSocketClientFactory, JsonResponseConverter jsonResponseConverter) {
		this.jsonBuilderFactory = jsonBuilderFactory;
		this.webSocketClientFactory = webSocketClientFactory;
		this.jsonResponseConverter = jsonResponseConverter;
	}

	public CometStreamer create(String url, CometStreamer.Listener listener) {
		WebSocketClient webSocketClient = webSocketClientFactory.create();
		return new CometStreamer(url, listener, jsonBuilderFactory, webSocketClient, jsonResponseConverter);
	}
}
