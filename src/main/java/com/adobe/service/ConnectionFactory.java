package com.adobe.service;

import java.rmi.RemoteException;

/**
 * The factory that a service binds in JNDI; Utilities.serviceLookup finds it.
 */
public interface ConnectionFactory {
	Object getConnection() throws RemoteException;
}
