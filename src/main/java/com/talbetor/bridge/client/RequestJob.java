/*
 * Pairs one client request with its eventual outcome so that a requesting thread can block until
 * another thread delivers it. The delivering side calls setResponse or setObjectBridgeException.
 * The waiter calls awaitForResponse and then reads both getters, since only one of the two fields
 * may be set.
 */
package com.talbetor.bridge.client;

import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.abob.msgs.GenericResponse;

import java.util.concurrent.CountDownLatch;

public class RequestJob {
    private final ClientConnector connector;
    private final RequestFromClient request;
    private GenericResponse response = null;
    private ObjectBridgeException objectBridgeException = null;
    /**
     * Count of one: the first of setResponse or setObjectBridgeException releases waiters, and a
     * later call only overwrites the field.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    public RequestJob(final ClientConnector connector,
                      final RequestFromClient request) {
        this.connector = connector;
        this.request = request;
    }

    private CountDownLatch getLatch() {
        return this.latch;
    }

    public ClientConnector getConnector() {
        return this.connector;
    }

    public RequestFromClient getRequest() {
        return this.request;
    }

    /**
     * Returns the field at once without waiting; it stays null until setResponse runs. Call
     * awaitForResponse first.
     */
    public GenericResponse getResponse()
            throws InterruptedException {
        return this.response;
    }

    public void setResponse(final GenericResponse response) {
        // The field is written before countDown, so a thread released from await sees the value,
        // because countDown happens-before the return from await.
        this.response = response;
        this.getLatch().countDown();
    }

    public void setObjectBridgeException(final ObjectBridgeException objectBridgeException) {
        this.objectBridgeException = objectBridgeException;
        this.getLatch().countDown();
    }

    public ObjectBridgeException getObjectBridgeException() {
        return this.objectBridgeException;
    }

    public void awaitForResponse()
            throws InterruptedException {
        // Blocks with no timeout until either setter runs; once the latch is at zero, later calls
        // return immediately.
        this.getLatch().await();
    }
}
