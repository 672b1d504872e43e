/*
 * Specialises JmxPortability: it uses the first MBeanServer found by MBeanServerFactory, fixes the
 * domain to "adobe.com", treats every name in that domain as Adobe's, and builds service names in
 * a short form.
 */
package com.adobe.jmx;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JmxPortabilityImpl extends JmxPortability
{
	MBeanServer initMBeanServer()
	{
		// Stays null when no MBeanServer has been created.
		MBeanServer myServer = null;
		ArrayList servers = MBeanServerFactory.findMBeanServer(null);
		if(servers.size() > 0)
		{
			myServer = (MBeanServer)servers.get(0);
		}
		return myServer;
	}
	
	String initDomainName(MBeanServer mBeanServer)
	{
		return "adobe.com";
	}
	
	boolean doIsAdobeObjectName(String domain, Hashtable props)
	{
		return ADOBE_DOMAIN_NAME.equals(domain);
	}
	
	ObjectName doMakeName(String type, String name)
	{
		if(ADOBE_SERVICE_TYPE.equals(type))
		{
			try
			{
				// For example name "mail" gives "adobe.com:service=mail", with no type or name
				// key.
				return new ObjectName(
					new StringBuffer().append(ADOBE_DOMAIN_NAME)
						.append(":service=").append(name).toString());
			}
			catch(MalformedObjectNameException e)
			{
				RuntimeException r = new IllegalStateException();
				r.initCause(e);
				throw r;
			}
		}
		return super.doMakeName(type, name);
	}
}
