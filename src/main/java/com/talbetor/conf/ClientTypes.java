/*
 * Supplies the client's type proxies: each constant builds one TypeProxy when the enum loads, and
 * getTypeProxy hands it out as the TypeManager.EnumHasTypeProxy contract requires.
 */
package com.talbetor.conf;

import com.talbetor.util.TypeSerializer;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;

public enum ClientTypes implements TypeManager.EnumHasTypeProxy {

  System(new PojoProxy<>(com.melrotia.dsji.shellobjects.System.class, false)),
  Type(new PojoProxy<>(new TypeSerializer())),
  ClientDetails(new PojoProxy<>(com.talbetor.jmx.ClientDetails.class, false));

  private final transient TypeProxy typeProxy;

  ClientTypes(final TypeProxy typeProxy) {
    this.typeProxy = typeProxy;
  }

  public TypeProxy getTypeProxy() {
    return this.typeProxy;
  }
}
