/*
 * Connection-event listener whose three callbacks do nothing, so subclasses override only the
 * events they handle.
 */
package com.talbetor.jmx;

@SuppressWarnings("WeakerAccess")
public class JmxConnectionListener {

    public enum Type {
        JMX_CONNECT_SUCCESS,
        JMX_CONNECT_FAILURE,
        JMX_CONNECTION_CLOSED
    }

    public JmxConnectionListener() {}

    public void onJmxConnectSuccess() {}

    public void onJmxConnectFailure(final String msg) {}

    public void onJmxConnectionClosed() {}
}
