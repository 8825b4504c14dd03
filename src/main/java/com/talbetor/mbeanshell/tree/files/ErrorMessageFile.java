/*
 * A tree file whose element is an error message string; the constructor passes null to
 * assignWebDavValue.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;

public class ErrorMessageFile extends GenericFile<String>
{
    private static final long serialVersionUID = 6100883425332129397L;

    public ErrorMessageFile(final String name, final GenericFolder parent, final String err)
    {
        super(name, parent, err);
        assignWebDavValue(null);
    }
}
