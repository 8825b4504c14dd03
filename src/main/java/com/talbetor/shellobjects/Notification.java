/*
 * Wraps a JMX notification so scripts can read its message, type, sequence number, timestamp,
 * source and user data, each read through to the wrapped object. It also offers an exact type test
 * and a regular-expression type test.
 */
package com.talbetor.shellobjects;

import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;

@IncludeInDocs
public class Notification {
    private final javax.management.Notification jmxNotification;

    @Hidden
    public Notification(final javax.management.Notification jmxNotification) {
        this.jmxNotification = jmxNotification;
    }

    private javax.management.Notification getJmxNotification() {
        return this.jmxNotification;
    }

    public String getMessage() {
        return this.getJmxNotification().getMessage();
    }

    public long getSequenceNumber() {
        return this.getJmxNotification().getSequenceNumber();
    }

    public boolean isType(final String type) {
        // Exact comparison; a null type gives false rather than an exception.
        return type != null && this.getType().equals(type);
    }

    public boolean matchesType(final String type) {
        // Uses String.matches, so the pattern must match the whole type: "jmx\\.attribute\\..*"
        // matches "jmx.attribute.change", but "attribute" alone does not.
        return type != null && this.getType().matches(type);
    }

    public String getType() {
        return this.getJmxNotification().getType();
    }

    public long getTimeStamp() {
        return this.getJmxNotification().getTimeStamp();
    }

    public Object getUserData() {
        return this.getJmxNotification().getUserData();
    }

    public Object getSource() {
        return this.getJmxNotification().getSource();
    }

    @Override
    public String toString() {
        return String.format("%s[source=%s][type=%s][message=%s][userdata=%s]",
                             this.getClass().getSimpleName(),
                             this.getSource().toString(),
                             this.getType(),
                             this.getMessage(),
                             this.getUserData());
    }
}
