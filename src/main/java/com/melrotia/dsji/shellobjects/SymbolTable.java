/*
 * Keeps the named References of a session in a concurrent map and tracks what must be written to
 * storage. Assigning an existing name reuses the stored Reference: its listeners are removed, the
 * new definition is copied in and listeners are added again. Removing a name drops it and, if it
 * had ever been stored, queues it on the deleted list. getInserts, getUpdates and getDeletes give
 * the pending work, and updateCounter closes a round by bumping the counter, clearing every
 * updated flag and emptying the delete list.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.doclets.Hidden;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class SymbolTable {
    private final ConcurrentMap<String, Reference> variableMap = Maps.newConcurrentMap();
    /**
     * A plain list that getDeletes hands out directly rather than as a copy; updateCounter clears
     * it.
     */
    private final List<Reference> deletedElements = Lists.newArrayList();
    private final AtomicLong counter = new AtomicLong(0L);

    @Hidden
    public SymbolTable() {}

    /**
     * Builds the per-element listener key shared with Reference; ("xs", 2) gives "xs[2]".
     */
    @Hidden
    public static String getIndexRef(final String name, final int index) {
        return String.format("%s[%d]", name, index);
    }

    private Map<String, Reference> getVariableMap() {
        return this.variableMap;
    }

    private List<Reference> getDeletedElements() {
        return this.deletedElements;
    }

    @Hidden
    public Reference assignVariable(final Reference newReference) throws StatementException {
        final String name = newReference.getName();
        final Reference currReference;

        if (this.isDefined(name)) {
            currReference = this.getReference(name);
            currReference.removeReferenceListener();
            currReference.copyReference(newReference);
        }
        else {
            currReference = newReference;
            this.getVariableMap().put(name, newReference);
        }

        // Both branches end here, so the value now bound to the name always gets its listeners.
        currReference.addReferenceListener();

        return currReference;
    }

    @Hidden
    public Reference getReference(final String name) {
        return this.getVariableMap().get(name);
    }

    @Hidden
    public List<Reference> getReferences(final Predicate<Reference> pred) {
        if (pred == null)
            return this.getReferences();
        else
            return Lists.newArrayList(Iterables.filter(this.getReferences(), pred));
    }

    @Hidden
    public List<String> getVariableNames(final Collection<Reference> references) {
        final List<String> nameList = Lists.newArrayList(Iterables.transform(references,
                                                                             new Function<Reference, String>() {
                                                                                 @Override
                                                                                 public String apply(final Reference ref) {
                                                                                     return ref.getName();
                                                                                 }
                                                                             }));
        Collections.sort(nameList);
        return nameList;
    }

    @Hidden
    public List<Reference> getReferences() {return Lists.newArrayList(this.getVariableMap().values());}

    @Hidden
    public List<Reference> getDeletes() {return this.getDeletedElements();}

    @Hidden
    public List<Reference> getInserts() {
        return Lists.newArrayList(Iterables.filter(this.getVariableMap().values(),
                                                   new Predicate<Reference>() {
                                                       public boolean apply(final Reference reference) {
                                                           reference.isInsertableElement();
                                                           reference.isPersistable();
                                                           reference.isPersisted();
                                                           return reference.isInsertableElement() && !reference.isReadOnly() && reference.isPersistable() && reference.isPersisted();
                                                       }
                                                   }));
    }

    @Hidden
    public List<Reference> getUpdates() {
        return Lists.newArrayList(Iterables.filter(this.getVariableMap().values(),
                                                   new Predicate<Reference>() {
                                                       public boolean apply(final Reference reference) {
                                                           return reference.isUpdated() && !reference.isInsertableElement() && reference.isUpdatableElement() && !reference.isReadOnly() && reference.isPersistable() && reference.isPersisted();
                                                       }
                                                   }));
    }

    public boolean isDefined(final String name) {
        return this.getVariableMap().containsKey(name);
    }

    @Hidden
    public void addToDeleteList(final Reference reference) {this.getDeletedElements().add(reference);}

    /**
     * Returns false for an unknown name. A reference that was never stored is dropped without
     * being queued, since it has no row to delete.
     */
    public boolean remove(final String name) throws StatementException {
        final Reference reference = this.getVariableMap().remove(name);

        if (reference != null) {
            reference.removeReferenceListener();
            if (!reference.isInsertableElement())
                this.addToDeleteList(reference);
            return true;
        }
        else {
            return false;
        }
    }

    @Hidden
    public void updateCounter() {
        this.getCounter().incrementAndGet();

        // Set all updated to false
        this.setAllReferencesUpdated(false);

        // Clear deletes
        this.getDeletedElements().clear();
    }

    @Hidden
    private AtomicLong getCounter() {
        return this.counter;
    }

    @Hidden
    public void reset() throws StatementException {
        for (final Reference reference : this.getReferences())
            reference.removeReferenceListener();

        this.getVariableMap().clear();
    }

    public void setAllReferencesUpdated(final boolean val) {
        for (final Reference reference : this.getReferences())
            reference.setUpdated(val);
    }

    @Override
    @Hidden
    public String toString() {
        return this.getVariableMap().size() + " symbols.";
    }
}
