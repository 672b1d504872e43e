package com.adobe.url;

import com.adobe.util.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Util
{
    /**
     * Opens a stream on the given URL.  If a UrlDataProvider EJB is bound
     * in JNDI for the URL's protocol, it serves the data; otherwise the
     * platform URL connection is used.  The content type is appended to
     * <code>contentType</code> only on the URL connection path.
     */

    public static InputStream openUrlStream (String url, byte[] context,
					     StringBuffer contentType)
    throws IOException
    {
	int colon = url.indexOf(":");
	if (colon==-1) {
	    throw new MalformedURLException ("The URL doesn't have a "+
						"proper protocol separator");
	}
	String protocol = url.substring (0,colon);

	// If this a well-known AS-extended protocol, potentially
	// providing authorization, then look it up as a bean...

	UrlDataProviderHome home =
		    (UrlDataProviderHome)_urlDataProviderHomeCache.get (protocol);
	if (home==null) {
	    try {
		InitialContext ic = new InitialContext();
		// The plain JNDI name is tried first, and "local:ejb/" is tried only if that lookup
		// throws.
		home = (UrlDataProviderHome)ic.lookup ("com/adobe/local/"+protocol+"UrlDataProvider");
	    } catch (NamingException syn) {
		// fall back to the local:ejb name
		try {
		    InitialContext ic = new InitialContext();
		    home = (UrlDataProviderHome)ic.lookup ("local:ejb/com/adobe/local/"+protocol+"UrlDataProvider");
		} catch (NamingException exn) {
		    // ignore
		}
	    }

	    // Only successful lookups are cached.

	    if (home!=null) {
		// Failed lookups are not cached, so a protocol with no bean repeats up to two JNDI lookups
		// on every call.
		_urlDataProviderHomeCache.put (protocol,home);
	    }
	}
	if (home!=null) {
	    UrlDataProvider urlBean;
	    try {
		// Each call creates a new bean instance. A CreateException is rethrown as IOException
		// carrying only its text.
		urlBean = home.create();
	    } catch (CreateException exn) {
		throw new IOException ("Failed to create an UrlDataProvider "+
				"EJB instance: "+exn.toString());
	    }
	    return urlBean.getInputStream (url,context,contentType);
	}

	// No provider bean: open the URL through the platform.

	URLConnection urlCon = com.adobe.util.Platform.UTIL.getUrlConnection (url);

	// The context reaches only AuthenticatedURLConnection; for any other connection it is ignored.
	if (context!=null && urlCon instanceof AuthenticatedURLConnection) {
	    ((AuthenticatedURLConnection)urlCon).setInvocationContext (context);
	}
	// The stream is opened before the content type is read, so a failed open throws without
	// touching contentType.
	InputStream is = urlCon.getInputStream();
	// contentType must be non-null on this path. A null content type is appended as "null".
	contentType.append (urlCon.getContentType());
	return is;
    }

    // protocol -> UrlDataProviderHome
    static Hashtable _urlDataProviderHomeCache = new Hashtable();
}
