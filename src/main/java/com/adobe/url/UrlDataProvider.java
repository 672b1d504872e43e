package com.adobe.url;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the data of a URL; the content type is appended to contentType.
 */
public interface UrlDataProvider
{
    InputStream getInputStream (String url, byte[] context,
				StringBuffer contentType)
    throws IOException;
}
