package com.adobe.jmx;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanFeatureInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

/**

   This class implements the DynamicMBean interface by using Java
   Reflection on one or more objects to implement the mbean.

    <p>The DynamicImpl class uses the following naming conventions
    on the methods of a management interface:</p>

    <ol>

    <li>Methods without parameters named <code>get<i>Foo</i></code> or
    <code>is<i>Foo</i></code>, and methods with one parameter named
    <code>set<i>Foo</i></code>, describe an attribute <i>Foo</i> that can
    be read and written by calling an instance of this class through the
    MBean server.</p>

    <li>All other methods become operations that can be called through
    the JMX MBean server like any other mbean method.</p>
    </ol>

    <p>Attributes and operations can also be added explicitly with
    {@link #addAttr addAttr} and {@link #addOperation addOperation}.
    Descriptions in the MBeanInfo are looked up in localization resource
    bundles (see {@link #getDescription getDescription}).</p>

*/

public class DynamicImpl extends NotificationBroadcasterSupport implements DynamicMBean
{

    /**
       Create a DynamicImpl Object.  The management interface is deduced
       by reflection from this object's class.
     */
    protected DynamicImpl() {
	metadataObject = this;
	addReflectionTarget( this );
	
	// This must run after metadataObject is set, since the bundle name and class loader are taken
	// from it.
	initLocalizationResources();
    }


    /**
       Create a DynamicImpl Object, specifying a class to use to define
	   the MBean.
       <p>
       @see addReflectionTarget
     */
    protected DynamicImpl( Class mgmtInterface ) {
	metadataObject = this;
	// A null interface leaves the MBean with no reflected attributes or operations.
	if( mgmtInterface != null ) {
	    addReflectionTarget( this, mgmtInterface );
	}
	
	initLocalizationResources();
    }


    /**
      Creates a DynamicImpl object using other's methods.
      @param other  The object that implements an MBean or wraps an MBean object
      <p>
      The object uses other as the base object to model as an mbean.
    */
    public DynamicImpl( Object other ) {
	// The metadata object decides the MBeanInfo class name, the description keys and the bundle
	// name. It falls back to this when other is null, in which case no methods are reflected.
	if( other != null ) {
	    addReflectionTarget( other );
	    metadataObject = other;
	}
	else {
	    metadataObject = this;
	}
	
	initLocalizationResources();
    }


    /**
      Creates a DynamicImpl object using mgmtInterface to create an MBeanInfo
      structure for other's methods.
      @param other  The object that implements an MBean or wraps an MBean object
      @param mgmtInterface  The object definiting an MBean.
       <p>
       The object uses other as the base object of an MBean, and
       uses mgmtInterface's Methods to model the mbean.
    */
    public DynamicImpl( Object other, Class mgmtInterface ) {
	// Unlike the one-argument form, a null mgmtInterface here adds no methods, and no interface is
	// deduced.
	if( other != null ) {
	    metadataObject = other;
	    if( mgmtInterface != null ) {
		addReflectionTarget( other, mgmtInterface );
	    }
	}
	else {
	    metadataObject = this;
	}
	
	initLocalizationResources();
    }


    /**
       Add methods from an object and interface to the MBean implemented
       by this object.  The object must be an instance of mgmtInterface,
       or an exception is thrown.
       */
    public void addReflectionTarget( Object target, Class mgmtInterface ) {
	// Reflective calls through methods of a non-public interface would fail with
	// IllegalAccessException from this package.
	if( ( mgmtInterface.getModifiers() & Modifier.PUBLIC ) == 0 ) {
	    throw new IllegalArgumentException( "management interface must be public: " + mgmtInterface.getName() );
	}
	
	if( !mgmtInterface.isInstance( target ) ) {
	    throw new IllegalArgumentException( "target " + target.getClass().getName() + " must implement management interface " + mgmtInterface.getName() );
	}
	
	Method[] methods = mgmtInterface.getMethods();
	for( int i = 0; i < methods.length; ++i ) {
	    addReflectionMethod( target, methods[i] );
	}
    }


    /**
       Add methods from an object to the MBean implemented by this
       object.  The object must implement the mgmt ifc
       <class_name>MBean or <class_name>Mgmt.
       */
    public void addReflectionTarget( Object target ) {
	Class mgmtIf = deduceManagementInterface( target );
	
	if( mgmtIf == null ) {
	    throw new IllegalArgumentException( "Object does not implement management interface " + target.getClass().getName() + "MBean" );
	}

	addReflectionTarget( target, mgmtIf );
    }
    

    /**
       Deduce an MBean management interface once an MBean implementation
       class is known.  Normally, this will be OBJCLASSMBean matching
       OBJCLASS, but it is allowed to be OBJCLASSMgmt.
       */
    protected static Class deduceManagementInterface( Object target ) {
	String className = target.getClass().getName();

	ClassLoader loader = target.getClass().getClassLoader();
	try {
	    // The MBean name is tried first. If that class exists but target does not implement it,
	    // the Mgmt name is tried next. Only target's exact class name is used, so for com.x.Foo
	    // the names tried are com.x.FooMBean and then com.x.FooMgmt.
	    Class mgmtIf = loader.loadClass( className + "MBean" );
	    if( mgmtIf.isInstance( target ) ) {
		return mgmtIf;
	    }
	}
	catch( ClassNotFoundException e ) {
	}
	try {
	    Class mgmtIf = loader.loadClass( className + "Mgmt" );
	    if( !mgmtIf.isInstance( target ) ) {
		return null;
	    }
	    return mgmtIf;
	}
	catch( ClassNotFoundException e ) {
	    return null;
	}
    }


    /**
       Represents an attribute in the returned MBeanInfo.  Either get/set
       convention methods on the base MBean or the <i>addAttr</i> method
       must be used to map into this class.
     */
    public interface Attr {
	/**
	  Gets the value of the attribute.
          @exception javax.management.AttributeNotFoundException
		 thrown if the attribute is inaccessible
          @exception javax.management.MBeanException
		 thrown if the attribute getter could not be called
          @exception javax.management.ReflectionException
                 thrown if the attribute getter threw an exception
         */
	Object getAttrValue() throws AttributeNotFoundException, MBeanException, ReflectionException;
	
	/**
	  Sets the value of the attribute.
          @exception javax.management.AttributeNotFoundException
		 thrown if the attribute is inaccessible
          @exception javax.management.InvalidAttributeValueException
		 thrown if the value passed to the setter is invalid
          @exception javax.management.MBeanException
		 thrown if the attribute setter could not be called
          @exception javax.management.ReflectionException
                 thrown if the attribute setter threw an exception
         */
	void setAttrValue(Object newValue) throws AttributeNotFoundException, MBeanException, InvalidAttributeValueException, ReflectionException;
	
	/**
	  Gets the MBeanAttributeInfo for this attribute.
         */
	MBeanAttributeInfo getMBeanAttributeInfo();
    }

    /**
       Add a attribute to the bean.
     */
    public synchronized void addAttr(String attrName, Attr attribute) {
	attributes.put(attrName, attribute);
	
	// clear the bean info cache
	mbeanInfo = null;
    }
    private final Map		attributes = Collections.synchronizedMap(new HashMap());
    
    private class ReflectionAttr implements Attr {
	ReflectionAttr(Object newTarget, String newName) {
	    name = newName;
	    target = newTarget;
	}
	public Object getAttrValue() throws AttributeNotFoundException, MBeanException, ReflectionException {
	    if (getter == null) {
		throw new AttributeNotFoundException(name + " not readable");
	    }
	    try {
		return getter.invoke(target, noArgs);
	    } catch (InvocationTargetException e) {
		// An exception thrown by the getter itself becomes ReflectionException. Failures of the
		// call, such as access or argument errors, become MBeanException.
		throw new ReflectionException(e, "getting " + name);
	    } catch (Exception e) {
		throw new MBeanException(e, "getting " + name);
	    }
	}
	
	public void setAttrValue(Object newValue) throws AttributeNotFoundException, MBeanException, ReflectionException {
	    if (setter == null) {
		throw new AttributeNotFoundException(name + " not writable");
	    }
	    try {
		// Only InvocationTargetException and IllegalAccessException are wrapped. An
		// IllegalArgumentException from a value of the wrong type passes out to setAttribute,
		// which reports it as InvalidAttributeValueException.
		setter.invoke(target, newValue);
	    } catch (InvocationTargetException e) {
		throw new ReflectionException(e, "setting " + name);
	    } catch (IllegalAccessException e) {
		throw new MBeanException(e, "setting " + name);
	    }
	}
	public MBeanAttributeInfo getMBeanAttributeInfo(){
	    try {
	        String description = getAttributeDescription(name, getter, setter);
		// The attribute type and its readable/writable flags come from the getter and setter.
		// IntrospectionException, raised when they do not fit together, surfaces as a
		// RuntimeException from getMBeanInfo.
		return new MBeanAttributeInfo(
		    name,
		    description,
		    getter,
		    setter);
	    }
	    catch (IntrospectionException e) {
		throw new RuntimeException("Bad methods " + getter + " " +
		    setter, e);
	    }
	}
	String	name;
	Method	getter;
	Method	setter;
	Object	target;
    }
    private synchronized void addReflectionAttr(Object target, String attrName,
				    Method getter, Method setter) {
	// An existing entry is extended only if it is a ReflectionAttr on the same target. Otherwise
	// it is replaced, so an accessor recorded earlier for another target, or an Attr added with
	// addAttr, is lost. For example, getFoo on A followed by setFoo on B leaves Foo with only B's
	// setter.
	Attr tmp = (Attr)attributes.get(attrName);
	ReflectionAttr attr = null;
	if (tmp instanceof ReflectionAttr) {
	    attr = (ReflectionAttr) tmp;
	    if (attr.target != target) {
		attr = null;
	    }
	}
	if (attr == null) {
	    attr = new ReflectionAttr(target, attrName);
	    attributes.put(attrName, attr);
	}
	// A getter and a setter reach here in separate calls, and each call fills in only its own
	// side. This lets getFoo and setFoo merge into one attribute in either order.
	if (getter != null) {
	    attr.getter = getter;
	}
	if (setter != null) {
	    attr.setter = setter;
	}
    }

    /**
       Get the value of an attribute of this component.  If no attribute
       matches and the name starts with a lower case letter, the name
       with its first letter upper-cased is tried.
        @param attributeName The name of the attribute accessed.
        @exception javax.management.AttributeNotFoundException
                 This occurs when the attributeName does not match
                 that of a get/setAttribute bean property or
                 an attribute added with addAttr.
        @exception javax.management.MBeanException
                 This occurs if the getter method could not be called.
        @exception javax.management.ReflectionException
                 This exception occurs if the getter threw an exception.
     */
    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException {
	Attr attr = (Attr)attributes.get(attrName);
	// Attribute names keep the case of the accessor name after its prefix, so getCount gives
	// "Count". This fallback lets a request for "count" find it. setAttribute has no such
	// fallback.
	if( attr == null && attrName.length() > 0 && Character.isLowerCase(attrName.charAt(0))) {
	    String name2 = Character.toUpperCase(attrName.charAt(0)) +
			    attrName.substring(1);
	    attr = (Attr)attributes.get(name2);
	}
	if( attr == null ) {
	    throw new AttributeNotFoundException(attrName + " not readable");
	}
	return attr.getAttrValue();
    }


    /**
       Sets this mgmt object's attribute to the given value.
       Attribute name matching is case sensitive.
       <p>
       @param attr The attribute consisting of the name and new value.
       @exception javax.management.AttributeNotFoundException Thrown if the
                 bean does not have a variable with the specified name.
       @exception javax.management.InvalidAttributeValueException
		 thrown if the new value of the attribute is not valid.
       @exception javax.management.MBeanException
		 thrown if the attribute setter could not be called
       @exception javax.management.ReflectionException
                 thrown if the attribute setter threw an exception
     */
    public void setAttribute(javax.management.Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
	String attrName = attr.getName();
	Object value = attr.getValue();
	Attr attr2;
	
	attr2 = (Attr)attributes.get(attrName);
	if( attr2 == null ) {
	    throw new AttributeNotFoundException(attrName + " not writable");
	}
	
	try {
	    attr2.setAttrValue(value);
	} catch (IllegalArgumentException e) {
	    throw new InvalidAttributeValueException(attrName + ": " + e.getMessage());
	}
    }


    /**
      Gets attribute values corresponding to the mgmt interface method readable
      attributes.
      @param attributeNames Names of the attributes to get.
      @return An AttributeList of the corresponding attribute values.
     */
    public AttributeList getAttributes(String[] attributeNames) {
	// An attribute that fails to read is silently left out, so the result can be shorter than
	// attributeNames and give no sign of which names failed.
	AttributeList attrs = new AttributeList();
	for (int i = 0; i < attributeNames.length; i++) {
	    try {
		Attribute attr = new Attribute(
			attributeNames[i],
     			getAttribute(attributeNames[i]));
		attrs.add(attr);
	    } catch (Exception e) {
		// skip attribute
	    }
	}
	return attrs;
    }
    
    /**
       Sets the values of one or more attributes of this object based on
       an AttributeList.
       <p>
       @param attributes A list of attribute names and values.
       @return An AttributeList of the successfully set attributes.
     */
    public synchronized AttributeList setAttributes(AttributeList attributes) {
	// Here attributes names the parameter, which shadows the field. setAttribute still uses the
	// field. Entries that fail are dropped from the returned list.
	AttributeList ret = new AttributeList();
	Iterator iter = attributes.iterator();
	while (iter.hasNext()) {
	    Attribute attr = (Attribute) iter.next();
	    try {
	        setAttribute(attr);
		ret.add(attr);
	    } catch (Exception e) {
		// skip this one
	    }
	}
	return ret;
    }

    /** An operation of the MBean that can be invoked. */
    interface Operation {
        Object invoke(Object[] params) throws MBeanException;
        MBeanOperationInfo getMBeanOperationInfo();
    }

    /**
       Invokes a method of this MBean.  Operations are looked up by name and
       signature; otherwise get/is/set names are mapped to attributes.
       @return the result returned from the operation or attribute getter
       @param methodName The name of the method to call.
       @param params The parameters to the method
       @param signature The class names of the parameter types.  The number
              of signature strings must match the number of parameters, or
              IllegalArgumentException will occur.
       @exception javax.management.ReflectionException
		thrown if an attribute getter or setter threw an exception
       @exception javax.management.MBeanException
		thrown if the method could not be found or failed
    */
    public Object invoke(String methodName, Object[] params, String[] signature )
				throws MBeanException, ReflectionException {
	// Both arrays must be non-null, and their lengths must match before the lookup key is built.
	if (params.length != signature.length) {
	    throw new IllegalArgumentException("args length != types length");
	}
	StringBuffer buf = new StringBuffer(methodName);
	buf.append('(');
	for (int i = 0; i < signature.length; i++) {
	    if (i != 0) {
		buf.append(',');
	    }
	    buf.append(signature[i]);
	}
	buf.append(')');
	String fullMethodName = buf.toString();

        // lookup explicit operation
        Operation op = (Operation) operations.get(fullMethodName);
        if( op != null) {
            return op.invoke(params);
        }
    
	try {
	    if (params.length == 0) {
		if (methodName.startsWith("get")) {
		    // A zero-argument "getCount" or "isCount" reads attribute "Count", and a one-argument
		    // "setCount" writes it. No case fallback applies to setAttribute.
		    return getAttribute(methodName.substring(3));
		} else if (methodName.startsWith("is")) {
		    return getAttribute(methodName.substring(2));
		}
	    }
	    if (params.length == 1 && methodName.startsWith("set")) {
		javax.management.Attribute a = new javax.management.Attribute(
			methodName.substring(3), params[0]);
		setAttribute(a);
		return null;
	    }
	} catch (AttributeNotFoundException e) {
	    // thought it was get/setAttribute, but wasn't
	} catch (InvalidAttributeValueException e) {
	    // MBeanException needs an Exception, so a cause that is not an Exception, or is missing,
	    // is replaced by the InvalidAttributeValueException itself.
	    Throwable cause = e.getCause();
	    if (!(cause instanceof Exception)) {
		cause = e;
	    }
	    throw new MBeanException((Exception)cause, "bad attribute value: " + fullMethodName);
	}
	throw new MBeanException(null, "no method: " + fullMethodName); 
    }


    /**
       Add a method operation.
     */
    public synchronized void addOperation(String name, Operation op) {
        // invoke finds the operation only if name has the form method(types) as built by
        // signatureStr.
        operations.put(name, op);
    }
    
    private final Map operations = Collections.synchronizedMap(new HashMap());
    
    
    private class ReflectionOperation implements Operation {
        ReflectionOperation(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        public MBeanOperationInfo getMBeanOperationInfo() {            
            MBeanOperationInfo info = new MBeanOperationInfo(getMethodDescription(method), method);
            return new MBeanOperationInfo(info.getName(), info.getDescription(),
                info.getSignature(), info.getReturnType(), getMethodImpact(method));
        }

        public Object invoke(Object[] params) throws MBeanException {
            try {
                return method.invoke(target, params);
            } catch (Exception e) {
                // An exception thrown by the method itself also ends up here, as the
                // InvocationTargetException cause.
                throw new MBeanException(e, "invoking" + method.getName());
            }
        }
        
        final Method method;
	final Object target;
    }
    
    /** Add the method to roughly mimic a Java bean's reflection rules. */
    public void addReflectionMethod(Object target, Method method) {
	String methodName = method.getName();
	// Method.invoke on target later needs target to be an instance of the declaring class, so a
	// mismatch is rejected here.
	if (!method.getDeclaringClass().isInstance(target)) {
	    throw new IllegalArgumentException("target " + target.getClass().getName() + " must implement method " + method);
	}
	
	int nParams = method.getParameterTypes().length;
	// The prefix test is a plain startsWith and ignores return types. Any zero-argument method
	// starting with "get" or "is", or any one-argument method starting with "set", becomes an
	// attribute named by the remaining text.
	if (nParams == 0 && methodName.startsWith("get")) {
	    addReflectionAttr(target, methodName.substring(3), method, null);
	} else if (nParams == 0 && methodName.startsWith("is")) {
	    addReflectionAttr(target, methodName.substring(2), method, null);
	} else if (nParams == 1 && methodName.startsWith("set")) {
	    addReflectionAttr(target, methodName.substring(3), null, method);
	} else {
	    addReflectionOperation(target, method);
	}
    }

    private void addReflectionOperation(Object target, Method method) {
        addOperation(
            method.getName() + signatureStr(method.getParameterTypes()),
            new ReflectionOperation(target, method));
    }
    /**
       Adds a notifier object.
       <p>
       @param type The notification class and type sent.
		This information is used to build a MBeanNotificationInfo
		object.
     */
    synchronized void addNotifier( NotifierType type ) {
	// clear out the cache
	mbeanInfo = null;
	
	notifiers.add( type );
    }
    

    /**
       Test for notifiers, and return true if this MBean has one.
     */
    public synchronized boolean hasNotifiers() {
	return !notifiers.isEmpty();
    }
    

    /** Get the MBeanInfo describing the MBean. */
    public synchronized MBeanInfo getMBeanInfo() {
	// construct the MBeanInfo if it hasn't been done yet
	if( mbeanInfo == null )
	    mbeanInfo = new MBeanInfo( getMBeanClassName(),
					getMBeanDescription(),
					getAttributeInfo(),
					getConstructorInfo(),
					getOperationInfo(),
					getNotificationInfo() );
	return mbeanInfo;
    }

    //==================================================================
    // Description builders
    //==================================================================

    /** Build an array with the MBean's attribute information. */
    protected MBeanAttributeInfo[] getAttributeInfo() {
	// HashMap iteration order is not defined, so the result is sorted by name to give a stable
	// order.
	Set attrs = new HashSet();
	Iterator iter = attributes.entrySet().iterator();
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    Attr attr = (Attr) entry.getValue();
	    attrs.add(attr.getMBeanAttributeInfo());
	}
	
	MBeanAttributeInfo[] res = (MBeanAttributeInfo[])
	    attrs.toArray(emptyMBeanAttributeInfoArray);
	
	// sort attributes by name
	Arrays.sort(res, mbeanFeatureInfoComparator);
	return res;
    }
    private static final MBeanAttributeInfo[] emptyMBeanAttributeInfoArray =
	new MBeanAttributeInfo[0];


    /** Build an array with the MBean's constructor information. */
    protected MBeanConstructorInfo[] getConstructorInfo() {
	// Constructors come from this wrapper's own class, not from metadataObject.
	Constructor[] ctors = getClass().getConstructors();
	List cons = new ArrayList();
	for (int i = 0; i < ctors.length; i++) {
	    if ((ctors[i].getModifiers() & Modifier.PUBLIC) != 0) {
		cons.add(new MBeanConstructorInfo(
		    getConstructorDescription(ctors[i]),
		    ctors[i]));
	    }
	}

	// sort constructors by name
	MBeanConstructorInfo[] res = (MBeanConstructorInfo[])
	    cons.toArray(emptyMBeanConstructorInfoArray);
	Arrays.sort(res, mbeanFeatureInfoComparator);
	
	return res;
    }
    private static final MBeanConstructorInfo[] emptyMBeanConstructorInfoArray =
	new MBeanConstructorInfo[0];

    
    /** Build an array with the MBean's operation information. */
    protected MBeanOperationInfo[] getOperationInfo() {
	// Create a set of operations
	Set ops = new HashSet();
	Iterator iter = operations.entrySet().iterator();
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    Operation op = (Operation) entry.getValue();
	    ops.add(op.getMBeanOperationInfo());
	}
	
	MBeanOperationInfo[] res = (MBeanOperationInfo[])
	    ops.toArray(emptyMBeanOperationInfoArray);

	// sort operations by name
	Arrays.sort(res, mbeanFeatureInfoComparator);
	return res;
    }
    private static final MBeanOperationInfo[] emptyMBeanOperationInfoArray =
	new MBeanOperationInfo[0];

    
    /** Build an array with the MBean's notification information. */
    public MBeanNotificationInfo[] getNotificationInfo() {
	// build a map of notification class to list of notification types
	Map notifiersByClass = new HashMap();
	
	// Types are grouped by notification class, giving one MBeanNotificationInfo per class that
	// lists its types in the order added, with duplicates kept.
	Iterator notifierIter = notifiers.iterator();
	while (notifierIter.hasNext()) {
	    NotifierType notifier = (NotifierType) notifierIter.next();
	    
	    ArrayList types = (ArrayList)
		notifiersByClass.get(notifier.getNotificationClass());
	    if (types == null) {
		types = new ArrayList();
		notifiersByClass.put(notifier.getNotificationClass(), types);
	    }
	    types.add(notifier.getNotificationType());
	}
	
	Set notifications = new HashSet();
	
	Iterator classIter = notifiersByClass.entrySet().iterator();
	while (classIter.hasNext()) {
	    Map.Entry entry = (Map.Entry) classIter.next();
	    Class cls = (Class) entry.getKey();
	    String name = cls.getName();
	    ArrayList types = (ArrayList) entry.getValue();
	    String notifyDesc = getNotificationDescription(cls);
	    MBeanNotificationInfo info = new MBeanNotificationInfo(
		    (String[]) types.toArray(emptyStringArray),
		    name,
		    notifyDesc);
	    notifications.add(info);
	}
	
	MBeanNotificationInfo[] res =
	    (MBeanNotificationInfo[])
	    notifications.toArray(emptyMBeanNotificationInfoArray);

	// sort by name
	Arrays.sort(res, mbeanFeatureInfoComparator);
	return res;
    }
    private static final MBeanNotificationInfo [] emptyMBeanNotificationInfoArray =
	new MBeanNotificationInfo[0];
    private static final String [] emptyStringArray = new String[0];


    /** Get the description of the MBean Class structure. */
    protected String getMBeanClassName() {
	return metadataObject.getClass().getName();
    }
    protected String getMBeanDescription()
    {
	return getDescription(metadataObject.getClass(), null);
    }


    /** Get the descriptor for an attribute given its getter and setter. */
    private String getAttributeDescription(String attrName, Method getter, Method setter) {
	Class declaringClass = null;
	if (getter != null) {
	    declaringClass = getter.getDeclaringClass();
	} else if (setter != null) {
	    declaringClass = setter.getDeclaringClass();
	}

	return getAttributeDescription(attrName, declaringClass);
    }
    /** Get the descriptor for an attribute given its set/get base object. */
    protected String getAttributeDescription(String attrName, Class defnClass) {
	return getDescription(defnClass, attrName);
    }

    /** Get the descriptor for a attribute given at DynamicImpl creation. */
    public String getAttributeDescription( String attrName ) {
	return getDescription(null, attrName);
    }


    /**
       Get the descriptor for a method, returning an empty
       if it cannot be found.
     */
    protected String getMethodDescription(Method method) {
	// first, try to find one that matches exactly
	String desc = getDescription(
	    method.getDeclaringClass(),
	    method.getName() + signatureStr( method.getParameterTypes()));
	
	// getDescription returns "" when nothing is found, and an empty value in a bundle also
	// triggers this fallback. For example, "reset(int)" falls back to "reset(...)".
	if (desc == null || desc.length() == 0) {
	    // just get the first one if we can't find by signature
	    desc = getDescription(method.getDeclaringClass(),
	        method.getName() + "(...)");
	}
	
	return desc;
    }


    /**
       Get the descriptor for a method's impact, returning "unknown"
       if it cannot be found.
     */
    protected int getMethodImpact(Method method) {
	// first, try to find one that matches exactly
	String impact = getDescription(
	    method.getDeclaringClass(),
	    method.getName() + signatureStr( method.getParameterTypes())
		     + ".impact");
	
	if (impact == null || impact.length() == 0) {
	    // just get the first one if we can't find by signature
	    impact = getDescription(method.getDeclaringClass(),
	        method.getName() + "(...)" + ".impact");
	}
	
	// Values are matched ignoring case. A missing or unrecognised value gives UNKNOWN.
	if( "action".equalsIgnoreCase(impact) ) {
	    return MBeanOperationInfo.ACTION;
	}
	else if( "action_info".equalsIgnoreCase(impact) ) {
	    return MBeanOperationInfo.ACTION_INFO;
	}
	else if( "info".equalsIgnoreCase(impact) ) {
	    return MBeanOperationInfo.INFO;
	}
	else {
	    return MBeanOperationInfo.UNKNOWN;
	}
    }


    /**
       Get the descriptor for a constructor, returning an empty
       if it cannot be found.
     */
    protected String getConstructorDescription(Constructor ctor) {
	// A constructor's name is the fully qualified class name, so the package is stripped. For
	// example, com.x.Foo(int) looks up "Foo(int)".
	String name = ctor.getName();
	int dot = name.lastIndexOf('.');
	name = name.substring(dot+1);
	String desc = getDescription(
	    ctor.getDeclaringClass(),
	    name + signatureStr( ctor.getParameterTypes()));
	
	if (desc == null || desc.length() == 0) {
	    // just get the first one if we can't find by signature
	    desc = getDescription(
		ctor.getDeclaringClass(),
		name + "(...)");
	}
	
	return desc;
    }
    
    
    /** Get the descriptor for a notification by class or notifiable object. */
    protected String getNotificationDescription( Class notificationClass ) {
	// The class name plus "!" becomes the name part of the key, so com.x.Note looks up keys such
	// as "Foo.com.x.Note!".
	return getDescription( notificationClass, notificationClass.getName() + "!" );
    }


    /**
       A default description builder.  The MBean's metadata class and
       <i>defnClass</i> determine the keys to search for descriptions.
       <p>
       Given the metadata class Foo.bar.myclass, the defining class
       Foo.bar.defn and the name <i>name</i>, the following keys are tried
       in order:
       <li>myclass.<i>name</i> in the MBean's localization resources</li>
       <li>Foo.bar.myclass.<i>name</i> in the shared localization resources</li>
       <li>defn.<i>name</i> in the MBean's localization resources</li>
       <li>Foo.bar.defn.<i>name</i> in the shared localization resources</li>
       <p>
       The last two are only tried if defnClass is non-null and differs from
       the metadata class.  An empty string is returned if nothing is found.
     */
    protected String getDescription( Class defnClass, String name ) {
	// Given metadata class com.x.Foo, defining class com.x.FooMBean and name "Count", the keys
	// tried in order are "Foo.Count" and "com.x.Foo.Count", then "FooMBean.Count" and
	// "com.x.FooMBean.Count". With a null name the keys are the bare class names.
	Class mgmtClass = metadataObject.getClass();
	
	String fullMgmtClassName = mgmtClass.getName();
	String mgmtClassName =
	    fullMgmtClassName.substring(fullMgmtClassName.lastIndexOf('.') + 1);
	
	if (name != null) {
	    name = "." + name;
	} else {
	    name = "";
	}
	
	/* check for context-specific localization strings */
	try {
	    // localizationResources stays null when no bundle was found. Catching Throwable covers the
	    // NullPointerException from that as well as MissingResourceException, so a failed lookup
	    // just falls through to the next key.
	    return localizationResources.getString(mgmtClassName + name);
	}
	catch( Throwable t ) {
	}
	try {
	    return sharedLocalizationResources.getString(fullMgmtClassName + name);
	}
	catch( Throwable t ) {
	}
    	
	/* check for defining context-specific localization strings */
	if (defnClass == null || mgmtClass == defnClass) {
	    return "";
	}
	String fullDefnClassName = defnClass.getName();
	String defnClassName =
	    fullDefnClassName.substring(fullDefnClassName.lastIndexOf('.') + 1);

	try {
	    return localizationResources.getString(defnClassName + name);
	}
	catch( Throwable t ) {
	}
	try {
	    return sharedLocalizationResources.getString(fullDefnClassName + name);
	}
	catch( Throwable t ) {
	}
	
	return "";
    }


    /**
       Set the localization resources for an MBean, used by MBeanInfo generators to obtain (and localize) descriptions
       of the MBeans metadata (see {@link #getDescription getDescription}).  See {@link #printLocalizationTemplates printLocalizationTemplates}
       for generating templates.

       @param res  The resource bundle used when generating the MBeanInfo object descriptions.
     */
    public synchronized void setLocalizationResources( ResourceBundle res ) {
	localizationResources = res;
    }


    /**
       Set the shared localization resources, which are resources that MBeans ask for descriptions from, but which don't have
       separate resource bundles.
     */
    public static synchronized void setSharedLocalizationResources( ResourceBundle res ) {
	sharedLocalizationResources = res;
    }


    /**
       Initialize the localization resources based our naming standards.
     */
    private void initLocalizationResources() {
	
	String name = metadataObject.getClass().getName();
	// The fully qualified name is tried first, then the simple name. For com.x.Foo, that is bundle
	// "com.x.Foo" and then "Foo". If both are missing, localizationResources stays null.
	try {
	    localizationResources =
		ResourceBundle.getBundle( name, Locale.getDefault(), metadataObject.getClass().getClassLoader() );
	} catch (MissingResourceException e) {
	    try {
		name = name.substring(name.lastIndexOf('.') + 1);
		localizationResources =
		    ResourceBundle.getBundle( name, Locale.getDefault(),
					      metadataObject.getClass().getClassLoader() );
	    } catch (MissingResourceException f) { /* ignore */ }
	}

    }


    /**
       Print props file localization templates for the MBean.
       @param out  The stream to print the templates to.
     */
    public synchronized void printLocalizationTemplates( final PrintStream out ) {
	final String full = metadataObject.getClass().getName();
	final String fullPath = full.replace('.', '/');
	
	final ResourceBundle old = localizationResources;
	final ResourceBundle oldShared = sharedLocalizationResources;
	// With a null stream this bundle never prints and always reports missing. It silences
	// whichever bundle is not being templated in a pass.
	final ResourceBundle nullBundle = new LocalizationTemplateBundle( null, null, "", true );
	
	out.println();
	out.println("##########");
	out.println("# Localization template for \"" + getClass().getName() + "\" MBean.");
	out.println("#   Save in MBean-specific localization resource " + fullPath + ".properties");
	out.println();
	out.println("# By MBean implementation:");
	
	try {
	    String pref = full.substring( full.lastIndexOf('.') + 1 );
	    localizationResources = new LocalizationTemplateBundle( out, old, pref, true );
	    // The shared lookups are routed to a bundle with no stream, so this pass prints only the
	    // MBean-specific keys.
	    sharedLocalizationResources = nullBundle;
	    // The cache is dropped so that getMBeanInfo rebuilds and runs every description lookup again
	    // through the swapped bundles. A cached MBeanInfo would print nothing.
	    mbeanInfo = null;
	    getMBeanInfo();
	
	    out.println();
	    out.println("# By MBean interface definition:");
	    localizationResources = new LocalizationTemplateBundle( out, old, pref, false );
	    mbeanInfo = null;
	    getMBeanInfo();
	
	
	    out.println();
	    out.println("##########");
	    out.println("# Localization template for \"" + getClass().getName() + "\" MBean.");
	    out.println("#   Add to common MBean localization resource MBeanLocalization.properties");
	    out.println();
	    out.println("# By MBean implementation:");

	    localizationResources = nullBundle;
	    sharedLocalizationResources = new LocalizationTemplateBundle( out, oldShared, full, true );
	    mbeanInfo = null;
	    getMBeanInfo();
	
	    out.println();
	    out.println("# By MBean interface definition:");
	    sharedLocalizationResources = new LocalizationTemplateBundle( out, oldShared, full, false );
	    mbeanInfo = null;
	    getMBeanInfo();
	} finally {
	    // The saved bundles are put back and the cache is dropped, so the next MBeanInfo is built from
	    // the real bundles and not from the template ones.
	    sharedLocalizationResources = oldShared;
	    localizationResources = old;
	    mbeanInfo = null;
	}
    }

    /**
       Bundle that prints each looked-up key (with its value from the
       redirect bundle, if any) and then reports it as missing.
     */
    private static class LocalizationTemplateBundle extends ResourceBundle {

	LocalizationTemplateBundle( PrintStream o, ResourceBundle redirect, String pref, boolean pYes ) {
	    out = o;
	    redir = redirect;
	    prefix = pref;
	    prefYes = pYes;
	}

	protected Object handleGetObject( String propName ) {
	    // Because && binds looser than ^, this prints only when out is non-null and either prefYes
	    // is set and the key is prefix or starts with prefix and a dot, or prefYes is clear and the
	    // key is not. So for prefix "Foo" the key "FooMBean.Count" belongs to the interface.
	    boolean own = propName.equals(prefix) || propName.startsWith(prefix + ".");
	    if( out != null && own ^ !prefYes ) {
		String val = "";
		try {
		    if (redir != null) {
			val = redir.getString( propName );
		    }
		}
		catch( Exception ignore ) {
		}
		
		out.println( propName + ": " + val );
	    }
	    // Every lookup is always reported as missing, so getDescription moves on to its next key.
	    // That way one getMBeanInfo pass prints every key it tries rather than stopping at the
	    // first hit.
	    throw new MissingResourceException( "", "", "" );
	}

	public Enumeration getKeys() {
	    return null;
	}

	final ResourceBundle redir;
	final PrintStream out;
	final String prefix;
	final boolean prefYes;
    };

    /**
     * This builds "(int,java.lang.String)" for two parameters and "()" for none. Arrays use their
     * Class.getName form, such as "[I". It matches the key that invoke builds from client
     * signatures.
     */
    static String signatureStr(Class[] parms) {
	StringBuffer buf = new StringBuffer("(");
	for (int i = 0; i < parms.length; i++) {
	    if (i != 0) {
		buf.append(',');
	    }
	    buf.append(parms[i].getName());
	}
	buf.append(')');
	return buf.toString();
    }
    
    static class MBeanFeatureInfoComparator implements Comparator {
	public int compare(Object o1, Object o2) 
	{
	    MBeanFeatureInfo f1 = (MBeanFeatureInfo) o1;
	    MBeanFeatureInfo f2 = (MBeanFeatureInfo) o2;
	    return f1.getName().compareTo(f2.getName());
	}
    }
    static final MBeanFeatureInfoComparator	mbeanFeatureInfoComparator = new MBeanFeatureInfoComparator();
    
    //==================================================================
    // Class fields and methods
    //==================================================================
    
    final synchronized long getNextEventSeqNumber() {
	// Post-increment means the first number is 0. Synchronizing keeps numbers unique across
	// threads.
	return seq++;
    }
    private ArrayList	notifiers = new ArrayList();
    private long	seq = 0;

    private final Object metadataObject;
    
    /** Description of the MBean object */
    private MBeanInfo mbeanInfo = null;
    
        /** Locator of resource object containing the descriptions of methods/attributes */
    private ResourceBundle localizationResources;
    private static ResourceBundle sharedLocalizationResources;

    private static final Object[] noArgs = new Object[0];
    private static final Class[] noArgTypes = new Class[0];

    static {
	try {
	    // If this bundle is missing, the shared resources stay null and the catch blocks in
	    // getDescription skip them.
	    sharedLocalizationResources = ResourceBundle.getBundle( "MBeanLocalization" );
	}
	catch( MissingResourceException missing ) {
	}

    }

}
