package com.adobe.service;

import java.rmi.Remote;

/**
 * The remote form of a service's ConnectionFactory.
 */
public interface ConnectionFactoryRemote extends ConnectionFactory, Remote {
}
