package com.adobe.jmx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameTreeNode
{
	public static ObjectNameTreeNode[] createNameTree(Collection objectNames)
	{
		//Make a mapping of ObjectNames to nodes
		HashMap namesMap = new HashMap();
		Iterator iter = objectNames.iterator();
		while(iter.hasNext())
		{
			ObjectNameTreeNode node = new ObjectNameTreeNode((ObjectName)iter.next());
			//Strip some hints about what entity this object name represents
			//that are not useful to the user from the property list
			Hashtable h = new Hashtable();
			h.putAll(node.name.getKeyPropertyList());
			String type = (String)h.remove(JmxPortability.TYPE_STRING);
			String name = (String)h.remove(JmxPortability.NAME_STRING);
			// Parent j2eeType=Server,name=s1 is keyed as Server=s1. A child
			// j2eeType=Queue,name=q1,Server=s1 without its type/name strips to that same key.
			if(type != null && name != null)
			{
				h.put(type, name);
			}
			//try to generate an ObjectName that matches the canonical form
			//of the stripped object name to be used as a lookup in the mapping.
			//If we fail just use the original name
			ObjectName lookupName;
			try
			{
				lookupName = new ObjectName(node.name.getDomain(), h);
			}
			catch(MalformedObjectNameException e)
			{
				lookupName = node.name;
			}
			namesMap.put(lookupName.getCanonicalName(), node);
		}
		//Organize the names by traversing the list of all objects
		//and stripping the type/name entries. If the resulting
		//ObjectName is in the map, add it as a child to that parent.
		//Without type/name, ask the MBeanServer for the
		//hierarchical relation (Parent)
		iter = namesMap.values().iterator();
		while(iter.hasNext())
		{
			ObjectNameTreeNode node = (ObjectNameTreeNode)iter.next();
			ObjectName parentName;
			//Strip some hints about what entity this object name represents
			//that are not useful to the user from the property list
			Hashtable h = new Hashtable();
			h.putAll(node.name.getKeyPropertyList());
			String type = (String)h.remove(JmxPortability.TYPE_STRING);
			String name = (String)h.remove(JmxPortability.NAME_STRING);
			try
			{
				if(type != null && name != null)
				{
					parentName = new ObjectName(node.name.getDomain(), h);
				}
				else
				{
					// Without both type and name, the parent comes from the bean's "Parent"
					// attribute. Any failure leaves the node as a root.
					parentName = (ObjectName)JmxPortability.mBeanServer
						.getAttribute(node.name, "Parent");
				}
			}
			//Some objects have no usable hierarchy; they stay roots
			catch(Exception e)
			{
				//try the next object
				continue;
			}
			//A bean without a parent (Parent is null) stays a root
			if(parentName == null)
			{
				continue;
			}
			ObjectNameTreeNode parent = (ObjectNameTreeNode)
				namesMap.get(parentName.getCanonicalName());
			if(parent != null)
			{
				// Children show only their own pair, e.g. "Queue=q1", or, when found through
				// Parent, their key properties. Roots keep the full canonical name.
				node.relativeDisplayName = (type != null && name != null) ?
					new StringBuffer().append(type).append('=').append(name).toString()
					: node.name.getCanonicalKeyPropertyListString();
				node.parent = parent;
				parent.childList.add(node);
			}
		}
		//traverse the map to build the child arrays and collect
		//the nodes without a parent as roots
		Collection res = new ArrayList();
		iter = namesMap.values().iterator();
		while(iter.hasNext())
		{
			ObjectNameTreeNode node = (ObjectNameTreeNode)iter.next();
			// Every node gets a non-null child array, empty for leaves. childList is released
			// afterwards.
			node.children =
				(ObjectNameTreeNode[])node.childList.toArray(emptyObjectNameTreeNode);
			node.childList = null;
			if(node.parent == null)
			{
				res.add(node);
			}
		}
		// Only parentless nodes are returned. Their order follows HashMap iteration, so it is
		// unspecified.
		return (ObjectNameTreeNode[])res.toArray(emptyObjectNameTreeNode);
	}
	
	ObjectNameTreeNode(ObjectName name)
	{
		this.name = name;
		this.relativeDisplayName = name.getCanonicalName();
	}
	
	public ObjectName getObjectName()
	{
		return this.name;
	}
	
	public String getRelativeDisplayName()
	{
		return this.relativeDisplayName;
	}
	
	public ObjectNameTreeNode getParent()
	{
		return this.parent;
	}
	
	public ObjectNameTreeNode[] getChildArray()
	{
		return this.children;
	}
	
	final ObjectName name;
	ObjectNameTreeNode parent = null;
	Collection childList = new ArrayList();
	ObjectNameTreeNode[] children;
	String relativeDisplayName;
	private static final ObjectNameTreeNode[] emptyObjectNameTreeNode = new ObjectNameTreeNode[0];
}
