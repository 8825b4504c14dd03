/*
 * Callback that receives a response once the response reaches the client.
 */
package com.melrotia.dbms.shard.client;

import com.melrotia.dbms.shard.msgs.Response;

public interface ArrivalListener {
    public void onClientArrival(Response response);
}
