/*
 * Wraps a JSON object builder as the request body. The builder is held by reference, not copied,
 * so changes made to it after construction still show in what getJsonBody returns.
 */
package com.cylania.net;

import com.cylania.json.JsonObjectBuilder;

/**
 * Request parameters whose body is a JSON object. Headers and basic credentials still come from
 * RequestParameters.
 */
public class JsonRequestParameters extends RequestParameters {

    private final JsonObjectBuilder jsonBody;

    public JsonRequestParameters(JsonObjectBuilder jsonBody) {
        this.jsonBody = jsonBody;
    }

    public JsonObjectBuilder getJsonBody() {
        return jsonBody;
    }
}
