/*
 * Lets a value supply its own WebDAV display text, which Variables.getWebDavValue uses instead of
 * the getValueAsString fallback.
 */
package com.melrotia.dsji;

public interface WebDavValue {

    /**
     * Variables.getWebDavValue passes the implementing object itself as val.
     */
    public String getWebDavValue(final Object val);

}
