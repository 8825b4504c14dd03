/*
 * Marker interface with no methods; AttributeFile and OperationFile implement it.
 */
package com.talbetor.mbeanshell.tree.files;

public interface DetailFile
{
}
