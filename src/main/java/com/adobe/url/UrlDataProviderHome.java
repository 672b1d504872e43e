package com.adobe.url;

import javax.ejb.CreateException;

/**
 * Home of the bean that serves the URLs of one protocol, bound in JNDI
 * under com/adobe/local/&lt;protocol&gt;UrlDataProvider.
 */
public interface UrlDataProviderHome
{
    UrlDataProvider create () throws CreateException;
}
