/*
 * Shows an array of shell objects as a folder, turning each element whose name matches the
 * wildcard into a node through the supplied function. The function is given this folder as its
 * parent at construction. On each listing, every non-null element is stamped with its array index
 * before the lazy filter and transform run, so all indexes are set before the function sees any
 * element.
 */
package com.talbetor.mbeanshell.tree.folders;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.ShellObjectFunction;
import com.talbetor.mbeanshell.tree.files.AttributeFile;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.ShellObject;
import com.melrotia.dsji.VariableInfo;
import com.melrotia.util.Utils;

import java.util.Map;
import java.util.Set;

public class ShellObjectArrayFolder<T extends ShellObject>
    extends FolderWithSummary
{
    private static final long serialVersionUID = 4355592977191243184L;

    /**
     * Null slots are allowed: both the filter and the index stamping skip them.
     */
    private final T[] elements;
    /**
     * Transient, so a deserialised folder holds null here.
     */
    private final transient ShellObjectFunction<T, GenericNode> function;

    public ShellObjectArrayFolder(final String name,
                                  final GenericFolder parent,
                                  final VariableInfo varInfo,
                                  final T[] elements,
                                  final ShellObjectFunction<T, GenericNode> function) {
        super(name, parent, varInfo);
        this.elements = elements;
        this.function = function;
        // The function is given this folder as its parent here, before any listing uses it.
        this.getFunction().setParent(this);
    }

    private T[] getElements() {
        return this.elements;
    }

    private ShellObjectFunction<T, GenericNode> getFunction() {
        return this.function;
    }

    @Override
    public String getStatement(final Map<String, String> requestParams,
                               final AttributeFile attributeFile) {
        // Returns an empty string instead of null when no statement has been set.
        return (this.getStatement() != null) ? this.getStatement() : "";
    }

    @Override
    public Set<? extends GenericNode> getChildren(final ServerResource serverResource) {

        final String regex = Utils.getWildcardAsRegex(getWildcard());
        // The filter is a lazy view over a copy of the array, so it is only evaluated when the set
        // is built at the end, after the index loop below has run.
        final Iterable<T> matches = Iterables.filter(Lists.newArrayList(this.getElements()),
                                                     new Predicate<T>() {
                                                         @Override
                                                         public boolean apply(final T server) {
                                                             // Null elements are dropped before getName is
                                                             // called, and the whole name must match the regex.
                                                             return (server != null) && server.getName().matches(regex);
                                                         }
                                                     });
        // Record each element's position in the array before building the node list
        for (int i = 0; i < this.getElements().length; i++) {
            if (this.getElements()[i] != null) {
                this.getElements()[i].setArrayIndex(i);
            }
        }
        // Building the set here runs the filter and then the function once per matching element.
        return Sets.newHashSet(Iterables.transform(matches, this.getFunction()));
    }
}
