/*
 * Abstract collector base for plain object rows, adding nothing to ResultsCollector.
 */
package com.melrotia.dbms.shard.client;

public abstract class ObjectCollector<T, R>
    extends ResultsCollector<T, R>
{
    private static final long serialVersionUID = 8854661635104312988L;
}
