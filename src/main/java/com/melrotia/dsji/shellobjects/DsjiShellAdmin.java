/*
 * Keeps a registry of shell objects of one type, keyed by name, and a second registry of any
 * object that carries an object id, keyed by id plus simple class name. Both registries are
 * concurrent maps, so several threads can read and insert without outside locking. On a miss, name
 * lookups either throw a StatementException or return null, while the id-map methods log an error
 * and carry on. Searches by numeric id scan the name map's values one by one and do not consult
 * the id map.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.collect.Maps;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import static com.melrotia.util.Utils.checkNotNullOrEmpty;
import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

public abstract class DsjiShellAdmin<T extends DsjiShellObject> {

    private static final Logger logger = Logger.getLogger(DsjiShellAdmin.class);

    /**
     * Keyed by each object's getName() when it is added. Removal computes obj.getName() again, so
     * the name must be unchanged since addToNameMap for the entry to be found.
     */
    private final Map<String, T> nameMap = Maps.newConcurrentMap();
    /**
     * Keys come from getKeyForObjectId, so objects of different classes can share a numeric id
     * without clashing.
     */
    private final Map<String, HasObjectId> objectIdMap = Maps.newConcurrentMap();


    private Map<String, T> getNameMap() {
        return this.nameMap;
    }

    private Map<String, HasObjectId> getObjectIdMap() { return this.objectIdMap; }

    @Hidden
    public T getFromNameMap(final String name) throws StatementException {
        checkNotNullOrEmpty(name, "Name");
        final T object = getNameMap().get(name);
        // A miss becomes a StatementException here, whereas getFromNameMapNoError returns null
        // instead.
        if (object == null)
            throw new StatementException("%s not found.", quote(name));
        return object;
    }

    @Hidden
    public int getCount() {
        return this.getNameMapSize();
    }

    @Hidden
    @SuppressWarnings("unused")
    public T getFromNameMapNoError(final String name) {
        checkNotNullOrEmpty(name, "Name");
        return getNameMap().get(name);
    }

    @Hidden
    public void addToNameMap(final T obj) {
        // A second object with the same name silently replaces the first; unlike addToObjectIdMap,
        // nothing is logged.
        getNameMap().put(obj.getName(), obj);
    }

    @Hidden
    @SuppressWarnings("unused")
    public T removeFromNameMap(final T obj) {
        return getNameMap().remove(obj.getName());
    }

    @Hidden
    @SuppressWarnings("unused")
    public boolean containsName(final String name) {
        checkNotNullOrEmpty(name, "Name");
        return getNameMap().containsKey(name);
    }

    @Hidden
    public Collection<T> getNameMapValues() {
        // Returns the map's live values view rather than a copy, so later adds and removes show
        // through to callers that hold it.
        return getNameMap().values();
    }

    @Hidden
    public int getNameMapSize() {
        return getNameMap().size();
    }

    @Hidden
    protected String getRetrieveError(final DsjiShellObject shellObj, final Exception e) {
        return format("In %s error retrieving %s [%s]",
                      this.getClass().getSimpleName(),
                      shellObj.getName(),
                      e.getMessage());
    }

    private String getKeyForObjectId(final HasObjectId obj) {
        return getKeyForObjectId(obj.getObjectId(), obj.getClass());
    }

    private String getKeyForObjectId(final long id, final Class<?> clazz) {
        // Joins the id and the simple class name with a bar, e.g. id 42 on class Pump gives
        // "42|Pump". Lookups must pass the object's runtime class, not a supertype, to rebuild the
        // same key.
        return String.format("%d|%s", id, clazz.getSimpleName());
    }

    @Hidden
    public void addToObjectIdMap(final HasObjectId obj) {
        final String key = getKeyForObjectId(obj);
        // The new value is kept even when the key was already taken; the duplicate is only logged.
        final HasObjectId oldVal = getObjectIdMap().put(key, obj);
        if (oldVal != null)
            logger.error(String.format("Value already assigned for %s with key %s in addToObjectIdMap()",
                                       obj.getClass().getSimpleName(), key));
    }

    @Hidden
    @SuppressWarnings("unused")
    public void removeFromObjectIdMap(final HasObjectId obj) {
        final String key = getKeyForObjectId(obj);
        final HasObjectId oldVal = getObjectIdMap().remove(key);
        if (oldVal == null)
            logger.error(String.format("Unable to find %s for key %s in removeFromObjectIdMap()",
                                       obj.getClass().getSimpleName(), key));
    }

    @Hidden
    @SuppressWarnings("unchecked")
    public <V> V getFromObjectIdMap(final Class<V> clazz, final long id) {
        final String key = getKeyForObjectId(id, clazz);
        final HasObjectId retval = getObjectIdMap().get(key);
        if (retval == null)
            logger.error(String.format("Unable to find %s for key %s in getFromObjectIdMap()",
                                       clazz.getSimpleName(), key));
        // The cast is unchecked, so a stored object of another type fails only where the caller
        // uses the result. A miss logs an error and returns null.
        return (V)retval;
    }

    @Hidden
    @SuppressWarnings("unused")
    public boolean hasObjectId(final HasObjectId obj) {
        final String key = getKeyForObjectId(obj);
        return getObjectIdMap().containsKey(key);
    }

    @Hidden
    @SuppressWarnings("unused")
    public T getObjectById(final long id) throws StatementException {
        // Linear scan over every named object, in which the first object with a matching id wins.
        // If none matches, a StatementException is raised.
        for (final T object : getNameMapValues()) {
            if (object.getObjectId() == id)
                return object;
        }
        throw new StatementException("Unable to find %s object with ObjectId %d", this.getClass().getSimpleName(), id);
    }

    @Hidden
    public Object getChildObjectById(final long id) throws StatementException {
        for (final T object : getNameMapValues()) {
            if (object.getObjectId() == id)
                return object;
        }
        throw new StatementException("Unable to find %s child with ObjectId %d", this.getClass().getSimpleName(), id);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
