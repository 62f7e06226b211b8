/*
 * A ResponseConverter whose result is a SourceHelper, the parsed-source type used across the code.
 */
package com.cylania.net;

import com.cylania.mapping.SourceHelper;

public interface XmlResponseConverter extends ResponseConverter<SourceHelper> {
}
