/*
 * Abstract companion that holds a back reference to its StatisticsProvider; the factory comes from
 * Peer.getFactory, and each provider creates one peer when its fields are initialized.
 */
package com.adobe.jmx.statistics;

import com.adobe.util.Peer;

/**
 * Needs to stay in-sync with StatisticsProviderPeerImpl (e.g.,
 * docs/javadoc).
 */
abstract class StatisticsProviderPeer {
    StatisticsProvider provider;

    StatisticsProviderPeer(StatisticsProvider provider) {
        this.provider = provider;
    }

    interface Factory {
        StatisticsProviderPeer create(StatisticsProvider provider);
    }
    final static Factory factory = (Factory)Peer.getFactory(StatisticsProviderPeer.class);
}
