/*
 * A named object that also belongs to a user group, identified by its numeric id.
 */
package com.talbetor.util;

import com.melrotia.polydsl.util.HasName;

public interface HasNameForGroup
        extends HasName {

    public long getUserGroupId();
}
