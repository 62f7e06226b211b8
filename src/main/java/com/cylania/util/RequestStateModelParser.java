/*
 * Narrows the request-state parser to SourceHelper input and supplies a parser that leaves its
 * target untouched for responses without a body.
 */
package com.cylania.util;

import com.cylania.mapping.SourceHelper;

public interface RequestStateModelParser<T extends RequestState> extends RequestStateParser<T, SourceHelper>
{
    RequestStateModelParser<RequestState> EMPTY_BODY_RESPONSE_PARSER = new RequestStateModelParser<RequestState>()
    {
        @Override
        public void parse(RequestState target, SourceHelper source)
        {
            // No-op
        }
    };

    @Override
    void parse(T target, SourceHelper source);
}
