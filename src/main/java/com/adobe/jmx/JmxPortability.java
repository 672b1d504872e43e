package com.adobe.jmx;

import com.adobe.logging.AdobeLogger;
import com.adobe.util.Peer;
import com.adobe.util.UtilMsg;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public abstract class JmxPortability
{
	
	public static ObjectName makeName(String type, String name)
	{
		return impl.doMakeName(type, name);
	}
	
	public static ObjectName makeName(ObjectName parent, String type, String name)
	{
		return impl.doMakeName(parent, type, name);
	}
	
	public static boolean isAdobeObjectName(ObjectName name)
	{
		return impl.doIsAdobeObjectName(
			name.getDomain(), name.getKeyPropertyList());
	}
	
	public static Collection getAdobeObjectNames()
	{
		return impl.doGetAdobeObjectNames();
	}
	
	public static ObjectInstance registerMBeanIfPossible(
		Object bean, ObjectName objectName)
	{
		return impl.doRegisterMBeanIfPossible(bean, objectName);
	}
	
	ObjectName doMakeName(ObjectName parent, String type, String name)
	{
		//Generate the new ObjectName based on the parent ObjectName, but
		//use the supplied type/name. Preserves type/name properties from
		//the parent if present. Generate a new Name from scratch if no
		//parent is supplied
		Hashtable h = new Hashtable();
		// Without a parent, the name is built from scratch in ADOBE_DOMAIN_NAME.
		if(parent == null) return doMakeName(type, name);
		String domain = parent.getDomain();
		h.putAll(parent.getKeyPropertyList());
		// The parent's type/name pair becomes one key, e.g. parent j2eeType=Server,name=s1 with
		// type Queue, name q1 gives j2eeType=Queue,name=q1,Server=s1. If only one of the two is
		// present, it is dropped.
		String parentType = (String)h.remove(TYPE_STRING);
		String parentName = (String)h.remove(NAME_STRING);
		if(parentType != null && parentName != null)
		{
			h.put(parentType, parentName);
		}
		h.put(TYPE_STRING, type);
		h.put(NAME_STRING, name);
		try
		{
			return new ObjectName(domain, h);
		}
		catch(MalformedObjectNameException e)
		{
			// A malformed type or name surfaces as an unchecked IllegalArgumentException with the
			// original as cause.
			RuntimeException e2 = new IllegalArgumentException();
			e2.initCause(e);
			throw e2;
		}
	}

	ObjectName doMakeName(String type, String name)
	{
		//Generate a new ObjectName from scratch based on the provided
		//type/name and the provided ADOBE_DOMAIN_NAME
		Hashtable h = new Hashtable();
		h.put(TYPE_STRING, type);
		h.put(NAME_STRING, name);
		try
		{
			return new ObjectName(ADOBE_DOMAIN_NAME, h);
		}
		catch(MalformedObjectNameException e)
		{
			RuntimeException e2 = new IllegalArgumentException();
			e2.initCause(e);
			throw e2;
		}
	}

	ObjectInstance doRegisterMBeanIfPossible(Object bean, ObjectName objectName)
	{
		//register the bean; if an instance already exists under a non-null
		//objectName, unregister it and register again
		try
		{
			try
			{
				return mBeanServer.registerMBean(bean, objectName);
			}
			catch(InstanceAlreadyExistsException e)
			{
				// With a null name the conflict is rethrown. Otherwise the existing bean is
				// replaced by unregistering it and registering again.
				if(objectName == null) throw e;
			}
			mBeanServer.unregisterMBean(objectName);
			return mBeanServer.registerMBean(bean, objectName);
		}
		catch(RuntimeException e)
		{
			logger.log(e,
				UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE, "registering MBean");
			throw e;
		}
		catch(Exception e)
		{
			logger.log(e,
				UtilMsg.AN_UNEXPECTED_EXCEPTION_WHILE, "registering MBean");
			RuntimeException r = new IllegalStateException();
			r.initCause(e);
			throw r;
		}
	}
	
	/**
	 * The domain must match. After that, any Adobe key, a stat or service key, or an Adobe type
	 * value marks the name as ours.
	 */
	boolean doIsAdobeObjectName(String domain, Hashtable props)
	{
		//first check to see if the domain name is that of Adobe
		if(!ADOBE_DOMAIN_NAME.equals(domain)) return false;
		
		//next let's see if Adobe is named as an entity for some type
		Enumeration e = props.keys();
		while(e.hasMoreElements())
		{
			if(isAdobeProp((String)e.nextElement())) return true;
		}
		//check to see if the object is one of ours by an AdobeStat prop
		if(props.get(ADOBE_STAT_TYPE) != null) return true;
		
		//check to see if the object is one of ours by an AdobeService prop
		if(props.get(ADOBE_SERVICE_TYPE) != null) return true;

		//finally check to see if the object is ours by the `type` property
		if(isAdobeProp((String)props.get(TYPE_STRING))) return true;
		return false;
	}
	
	boolean isAdobeProp(String name)
	{
		if(name == null) return false;
		
		//Is the property name one of our predefined Attributes
		if(name.startsWith("Adobe")) return true;
		if(name.startsWith("adobe")) return true;
		if(ADOBE_STAT_TYPE.equals(name)) return true;
		if(ADOBE_SERVICE_TYPE.equals(name)) return true;
		if(ADOBE_STATS_PROVIDER_TYPE.equals(name)) return true;
		return false;
	}
	
	Collection doGetAdobeObjectNames()
	{
		// queryNames(null, null) returns every registered name. Non-Adobe entries are removed from
		// that returned set in place.
		Collection names = mBeanServer.queryNames(null, null);
		
		//only deal with names that are Adobe Entities
		Iterator iter = names.iterator();
		while(iter.hasNext())
		{
			ObjectName name = (ObjectName)iter.next();
			if(!isAdobeObjectName(name)) iter.remove();
		}
		return names;
	}

	
	String initTypeString()
	{
		return "j2eeType";
	}
	
	String initNameString()
	{
		return "name";
	}
	
	String initServiceType()
	{
		return "AdobeService";
	}
	
	String initStatType()
	{
		return "AdobeStat";
	}
	
	String initStatsProviderType()
	{
		return "AdobeStatisticsProvider";
	}

	String initDomainName(MBeanServer mBeanServer)
	{
		return mBeanServer.getDefaultDomain();
	}
	
	abstract MBeanServer initMBeanServer();

	/**
	 * Order matters here: logger and impl first, then mBeanServer, which ADOBE_DOMAIN_NAME needs.
	 * The init* methods run while these constants are still null, so they must not read them.
	 */
	private static final AdobeLogger logger = AdobeLogger.getAdobeLogger(JmxPortability.class);
	private static final JmxPortability impl = (JmxPortability)Peer.getSingleton(JmxPortability.class);
	public static final MBeanServer mBeanServer = impl.initMBeanServer();
	public static final String TYPE_STRING = impl.initTypeString();
	public static final String NAME_STRING = impl.initNameString();
	public static final String ADOBE_SERVICE_TYPE = impl.initServiceType();
	public static final String ADOBE_STATS_PROVIDER_TYPE = impl.initStatsProviderType();
	public static final String ADOBE_STAT_TYPE = impl.initStatType();
	public static final String ADOBE_DOMAIN_NAME = impl.initDomainName(mBeanServer);
}
