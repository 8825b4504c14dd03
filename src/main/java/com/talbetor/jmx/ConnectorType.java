/*
 * Lists the connector kinds a link may use, plus Invalid.
 */
package com.talbetor.jmx;

public enum ConnectorType {
    ServerLinkByName,
    ServerLinkByUrl,
    ServerLinkByPid,
    ServerLinkByRegex,
    ClientProxy,
    Invalid
}
