/*
 * Carries the flag that makes GenericNode.getDescription return the long form instead of the short
 * form.
 */
package com.talbetor.mbeanshell.tree;

public class CommandOptions {
    private boolean longForm = false;

    public boolean isLongForm() { return this.longForm; }

    public void setLongForm(boolean longForm) {
        this.longForm = longForm;
    }
}
