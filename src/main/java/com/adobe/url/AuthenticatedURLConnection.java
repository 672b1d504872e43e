package com.adobe.url;

/**
 * A URL connection that takes the caller's invocation context.
 */
public interface AuthenticatedURLConnection
{
    void setInvocationContext (byte[] context);
}
