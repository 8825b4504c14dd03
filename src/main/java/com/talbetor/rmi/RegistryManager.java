/*
 * Keeps at most one RMI registry per port in a concurrent map, creating it on demand and
 * unexporting it on removal; both operations lock on the map itself so that each check and the
 * action that follows it happen as one step.
 */
package com.talbetor.rmi;

import com.google.common.collect.Maps;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

public class RegistryManager {

    private final Map<Integer, Registry> registryMap = Maps.newConcurrentMap();

    private Map<Integer, Registry> getRegistryMap() {
        return this.registryMap;
    }

    public void createRegistry(int serverPort) throws RemoteException {
        // The lock covers both the check and the create, so two callers asking for the same port
        // cannot both try to create a registry on it.
        synchronized (this.getRegistryMap()) {
            if (!this.getRegistryMap().containsKey(serverPort)) {
                Registry registry = LocateRegistry.createRegistry(serverPort);
                this.getRegistryMap().put(serverPort, registry);
            }
        }
    }

    public void removeRegistry(int serverPort) {
        synchronized (this.getRegistryMap()) {
            if (this.getRegistryMap().containsKey(serverPort)) {
                Registry registry = this.getRegistryMap().remove(serverPort);
                try {
                    // Passing true forces the unexport even while remote calls are in progress, so
                    // the port stops serving the registry at once.
                    UnicastRemoteObject.unexportObject(registry, true);
                } catch (NoSuchObjectException e) {
                    // already unexported
                }
            }
        }
    }
}
