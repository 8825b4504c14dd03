/*
 * Carries one attribute value back to the server. object stays null when the read failed and also
 * when the attribute's value is null, so check the remote exception to tell the two apart.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.msgs.common.ResponseFromClient;

import java.io.Serializable;

public final class GetAttributeResponse 
  extends ResponseFromClient
{
  private static final long serialVersionUID = -5454182491238652844L;

  private Serializable object = null;
  
  public GetAttributeResponse(final GetAttributeRequest request)
  {
    super(request);
  }
  
  public Serializable getObject()
  {
    return object;
  }
  
  public void setObject(final Serializable object)
  {
    this.object = object;
  }
}
