/*
 * Base for shell objects that own child objects, lifecycle listeners, reference listeners and
 * MBeans. The constructor installs a listener that relays update and delete events to reference
 * listeners, sorted by name with array indexes compared numerically. fireConstructorCompleteEvent
 * notifies listeners and only then marks the object ready for update. fireUpdateEvent walks the
 * children depth-first before notifying this object's listeners, and fireDeleteEvent runs once,
 * deleting children before telling listeners. Flags are AtomicBooleans, maps are concurrent, and
 * every instance field is transient, so Java serialization leaves them out.
 */
package com.melrotia.dsji.shellobjects;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.dbms.util.IsPersistable;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.SupportsLogging;
import com.melrotia.dsji.shellobjects.Reference.ReferenceListener;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.dsji.util.HasObjectId;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.util.HasName;
import com.melrotia.util.LogLevel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;

import static com.google.common.collect.Iterables.filter;
import static com.melrotia.util.Utils.checkNotNull;
import static com.melrotia.util.Utils.getWildcardAsRegex;
import static com.melrotia.util.Utils.quote;
import static java.lang.String.format;

/**
 * <p>The DsjiShellObject class is intended to be subclassed by classes representing
 * DSJI objects.</p>
 */
public abstract class DsjiShellObject<T extends HasName>
        implements HasName, HasObjectId, IsPersistable, SupportsLogging, Serializable {

    private static final long serialVersionUID = -904554744189012558L;
    private static final Logger logger = Logger.getLogger(DsjiShellObject.class);

    /**
     * String.valueOf(Integer.MAX_VALUE) is "2147483647", so this is 10, the widest a non-negative
     * int prints.
     */
    private static final int MAX_INT_WIDTH = String.valueOf(Integer.MAX_VALUE).length();
    /**
     * Becomes "%s[%010d]", which rewrites "items[2]" as "items[0000000002]" and "items[10]" as
     * "items[0000000010]", so string order matches numeric order. Without the padding, "items[10]"
     * would sort before "items[2]".
     */
    private static final String ARRAY_ELEMENT_FORMAT = "%s[%0" + MAX_INT_WIDTH + "d]";
    /**
     * Marks an object that is not an array element; arrayIndex starts at this value.
     */
    private static final int NO_ARRAY_INDEX = -1;

    /**
     * Keyed by getChildKey, which combines the fully qualified class name and the child's name, so
     * children of different classes may share a name.
     */
    private final transient Map<String, DsjiShellObject> childrenMap = Maps.newConcurrentMap();
    /**
     * Keyed by listener id, so adding a listener whose id is already present replaces the earlier
     * one.
     */
    private final transient Map<Long, ShellObjectListener<T>> shellObjectListenerMap = Maps.newConcurrentMap();
    /**
     * Keyed by the reference listener's name, which is also the text the relay listener sorts on.
     */
    private final transient Map<String, ReferenceListener> referenceListenerMap = Maps.newConcurrentMap();
    private final transient List<GenericMBean> mbeanList = Lists.newArrayList();
    /**
     * Becomes true only at the end of fireConstructorCompleteEvent.
     */
    private final transient AtomicBoolean readyForUpdate = new AtomicBoolean(false);
    /**
     * Set once by fireDeleteEvent and never cleared; it is also the monitor that method locks on.
     */
    private final transient AtomicBoolean deleted = new AtomicBoolean(false);
    private final transient AtomicBoolean readonly = new AtomicBoolean(false);
    /**
     * Starts true, and setPersisted is the only way to change it.
     */
    private final transient AtomicBoolean persisted = new AtomicBoolean(true);


    private transient DsjiSessionContext sessionContext = null;

    @Hidden
    protected DsjiShellObject(final DsjiSessionContext sessionContext) {

        this.sessionContext = sessionContext;

        // Registered in every constructor call, so each instance relays update and delete events
        // to its reference listeners without subclass code. Its position among other listeners
        // follows ShellObjectListener's ordering as applied by getListeners.
        addListener(new ShellObjectListener<T>() {

            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final T value)
                    throws StatementException {

            }

            @Override
            public void onUpdate(final T value, final String attribName) throws StatementException {
                // Iterates a sorted copy, so adding or removing reference listeners during the
                // loop does not disturb it.
                for (final ReferenceListener listener : getListenerList()) {
                    listener.onUpdate(DsjiShellObject.this, attribName);
                }
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext, final T value) throws StatementException {
                for (final ReferenceListener listener : getListenerList()) {
                    listener.onDelete(DsjiShellObject.this);
                }
                // The map is emptied after every reference listener has seen the delete, so none
                // receives later events. If one listener throws, the exception propagates and this
                // clear is skipped.
                getReferenceListenerMap().clear();
            }

            private List<ReferenceListener> getListenerList() {
                final Collection<ReferenceListener> values = getReferenceListenerMap().values();
                final List<ReferenceListener> listenerList = Lists.newArrayList(values);
                // Array elements are compared with zero-padded indexes so they sort numerically
                Collections.sort(listenerList, new Comparator<ReferenceListener>() {
                    @Override
                    public int compare(final ReferenceListener listener0, final ReferenceListener listener1) {
                        final String str0 = getExpandedString(listener0.getName());
                        final String str1 = getExpandedString(listener1.getName());
                        return str0.compareTo(str1);
                    }

                    private String getExpandedString(final String str) {
                        // Names without a bracket compare as they are. Names with a bracket must
                        // hold a decimal int between the brackets, or Integer.valueOf throws
                        // NumberFormatException out of the sort.
                        if (str.contains("[")) {
                            final String name = str.substring(0, str.indexOf("["));
                            // Takes the text between the first "[" and the first "]"; anything
                            // after "]" is dropped from the comparison key.
                            final String index = str.substring(name.length() + 1, str.indexOf("]"));
                            return format(ARRAY_ELEMENT_FORMAT, name, Integer.valueOf(index));
                        }
                        else {
                            return str;
                        }
                    }
                });
                return listenerList;
            }
        });
    }

    @Hidden
    public DsjiSessionContext getSessionContext() {
        return this.sessionContext;
    }

    @Hidden
    @SuppressWarnings("unused")
    public void setSessionContext(final DsjiSessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    /**
     * <p>Whether the creation and deletion of this object are logged.
     * Subclasses may override this.</p>
     * <p>By default, this is set to false.</p>
     *
     * @return The status of whether life-cycle events for this objects will be logged.
     */
    @SuppressWarnings("SameReturnValue")
    protected boolean isLifeCycleLogged() {
        // Returning true makes fireConstructorCompleteEvent and fireDeleteEvent send "created" and
        // "deleted" messages to addLogEntry.
        return false;
    }

    @Override
    @Hidden
    public String getLifeCycleName() {
        return getName();
    }

    @Hidden
    @SuppressWarnings("unused")
    public boolean isReadonly() {
        return this.readonly.get();
    }

    @Hidden
    protected void setReadonly(final boolean readonly) {
        this.readonly.set(readonly);
    }

    @Hidden
    public void setPersisted(final boolean persisted) {
        this.persisted.set(persisted);
    }

    @JsonProperty
    @Hidden
    public boolean isPersisted() {
        return this.persisted.get();
    }

    @Override
    @Hidden
    public abstract long getObjectId();

    @SuppressWarnings("unused")
    public boolean nameMatches(final String wildcard) {
        final String regex = getWildcardAsRegex(wildcard);
        // String.matches requires the whole name to match the converted pattern, not just part of
        // it.
        return getName().matches(regex);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

    private Map<Long, ShellObjectListener<T>> getShellObjectListenerMap() {
        return this.shellObjectListenerMap;
    }

    private Map<String, ReferenceListener> getReferenceListenerMap() {
        return this.referenceListenerMap;
    }

    @Hidden
    protected boolean isReadyForUpdate() {
        return this.readyForUpdate.get();
    }

    /**
     * NO_ARRAY_INDEX (-1) means not an array element; setArrayIndex applies no range check.
     */
    private transient int arrayIndex = NO_ARRAY_INDEX;

    @Hidden
    public int getArrayIndex() {
        return this.arrayIndex;
    }

    @Hidden
    public void setArrayIndex(final int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    @Hidden
    private void setReadyForUpdate(final boolean readyForUpdate) {
        this.readyForUpdate.set(readyForUpdate);
    }

    /**
     * Does nothing here, so the lifecycle messages built in the fire methods go nowhere unless a
     * subclass overrides this.
     */
    @Override
    @Hidden
    @SuppressWarnings("EmptyMethod")
    public void addLogEntry(final Logger logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg) {

    }

    private List<GenericMBean> getMBeanList() {
        return this.mbeanList;
    }

    protected void registerMBeans() {
        // Works through the MBeans collected by addMBean in the order they were added;
        // unregisterMBeans walks the same list.
        for (final GenericMBean mbean : getMBeanList()) {
            if (mbean != null)
                mbean.register();
        }
    }

    protected void unregisterMBeans() {
        for (final GenericMBean mbean : getMBeanList()) {
            if (mbean != null)
                mbean.unregister();
        }
    }

    @Hidden
    public boolean isDeleted() {
        return this.deleted.get();
    }

    @Hidden
    protected void addMBean(final MBeanServer mbeanServer, final GenericMBean... mbeans) {
        for (final GenericMBean mbean : mbeans) {
            if (mbean != null) {
                // Each MBean is given its server before it is stored, so registerMBeans needs no
                // server argument later.
                mbean.setMBeanServerHost(mbeanServer);
                getMBeanList().add(mbean);
            }
        }
    }

    @Hidden
    public Collection<ShellObjectListener<T>> getListeners() {

        final List<ShellObjectListener<T>> retval = Lists.newArrayList(getShellObjectListenerMap().values());
        // Sorting uses ShellObjectListener's natural order, so listeners must be mutually
        // comparable. Returning a copy lets callers iterate while listeners are added or removed.
        Collections.sort(retval);
        return retval;
    }

    @Hidden
    public ShellObjectListener<T> addListener(final ShellObjectListener<T> listener) {
        checkNotNull(listener, "Listener");
        getShellObjectListenerMap().put(listener.getListenerId(), listener);
        return listener;
    }

    @Hidden
    @SuppressWarnings("unused")
    public boolean removeListener(final ShellObjectListener<T> listener) {
        // Removal is by listener id alone, so any listener stored under that id is removed; true
        // means an entry was present.
        return getShellObjectListenerMap().remove(Long.valueOf(listener.getListenerId())) != null;
    }

    /**
     * Fire constructor complete event.
     *
     * @param constructorCall boolean
     * @throws StatementException the statement exception
     */
    @Hidden
    protected void fireConstructorCompleteEvent(final boolean constructorCall) throws StatementException {

        if (isLifeCycleLogged()) {
            final String msg = format("%s %s created", this.getClass().getSimpleName(), quote(getLifeCycleName()));
            addLogEntry(logger, LogLevel.Info, true, msg);
        }

        // Listeners run in getListeners order. If any of them throws, the exception propagates and
        // readyForUpdate is never set.
        for (final ShellObjectListener<T> listener : getListeners()) {
            ((ShellObjectListener) listener).onConstructorComplete(constructorCall, getSessionContext(), this);
        }

        // Because this comes last, isReadyForUpdate stays false until every constructor-complete
        // listener has returned.
        setReadyForUpdate(true);
    }

    /**
     * Send the update event to children and subscribers.
     *
     * @param attribName String
     * @throws StatementException the statement exception
     */
    @Hidden
    public void fireUpdateEvent(final String attribName) throws StatementException {

        // Children are updated first, each recursively through its own subtree and in child-key
        // order, and only then this object's listeners. An exception anywhere stops the rest of
        // the walk.
        for (final DsjiShellObject shellObject : getAllChildren()) {
            shellObject.fireUpdateEvent(attribName);
        }

        for (final ShellObjectListener<T> listener : getListeners()) {
            ((ShellObjectListener) listener).onUpdate(this, attribName);
        }
    }

    /**
     * Fire delete event.
     */
    @Hidden
    public void fireDeleteEvent() {

        // Locking on the flag and testing it inside the lock turns concurrent or repeated calls
        // into no-ops after the first. The flag is set before the children are visited, so a child
        // that calls back into this parent's delete returns at once.
        synchronized (deleted) {

            if (!isDeleted()) {

                deleted.set(true);

                try {
                    // Iterates a copy because deleting a child may remove it from childrenMap. A
                    // read-only object deletes none of its children. Any Throwable ends this loop
                    // and is logged, and the listener phase still runs.
                    for (final DsjiShellObject child : Lists.newArrayList(getAllChildren())) {
                        if (!isReadonly())
                            child.fireDeleteEvent();
                    }
                }
                catch (final Throwable e) {
                    logger.error("In initial DsjiShellObject.fireDeleteEvent()", e);
                }

                if (isLifeCycleLogged()) {
                    final String msg = format("%s %s deleted", this.getClass().getSimpleName(), quote(getLifeCycleName()));
                    addLogEntry(logger, LogLevel.Info, true, msg);
                }

                try {
                    for (final ShellObjectListener<T> listener : Lists.newArrayList(getListeners())) {

                        // A listener is marked deleted only after onDelete returns. One whose
                        // onDelete throws a StatementException is logged and left unmarked while
                        // the loop continues; any other Throwable ends the loop.
                        if (!listener.isDeleted()) {
                            try {
                                ((ShellObjectListener) listener).onDelete(getSessionContext(), this);
                                listener.setDeleted(true);
                            }
                            catch (final StatementException e) {
                                logger.error(e);
                            }
                        }
                    }
                }
                catch (final Throwable e) {
                    logger.error("In final DsjiShellObject.fireDeleteEvent()", e);
                }
            }
        }
    }

    /**
     * Add ReferenceListener object
     *
     * @param listener ReferenceListener
     */
    @Hidden
    public void addReferenceListener(final ReferenceListener listener) {
        logger.info(format("Adding ReferenceListener %s for %s %s",
                           quote(listener.getName()),
                           this.getClass().getSimpleName(),
                           quote(this.getName())));
        // A listener with the same name replaces the earlier one.
        getReferenceListenerMap().put(listener.getName(), listener);
    }

    /**
     * Remove ReferenceListener object
     *
     * @param name String
     */
    @Hidden
    public void removeReferenceListener(final String name) {
        logger.info(format("Removing ReferenceListener %s for %s %s",
                           quote(name),
                           this.getClass().getSimpleName(),
                           quote(this.getName())));
        getReferenceListenerMap().remove(name);
    }

    /**
     * Get the list of references.
     *
     * @return String[] of names
     */
    public String[] getReferences() {
        // Names come back in the map's iteration order, not the sorted order used when events are
        // relayed.
        final Set<String> keys = getReferenceListenerMap().keySet();
        return keys.toArray(new String[keys.size()]);
    }

    private Map<String, DsjiShellObject> getChildrenMap() {
        return this.childrenMap;
    }

    private String getChildKey(final DsjiShellObject shellObject) {
        // Joins the fully qualified class name and the object name with a bar. getChildKey(Class,
        // String) builds the same string, so lookups must pass the child's exact runtime class.
        return format("%s|%s", shellObject.getClass().getName(), shellObject.getName());
    }

    private String getChildKey(final Class<?> clazz, final String name) {
        return format("%s|%s", clazz.getName(), name);
    }

    /**
     * Add child to this object
     *
     * @param shellObject DsjiShellObject
     */
    @Hidden
    public void addChild(final DsjiShellObject shellObject) {
        checkNotNull(shellObject, "ShellObject Child");
        final String key = getChildKey(shellObject);
        addChild(key, shellObject);
    }

    protected void addChild(final String key, final DsjiShellObject shellObject) {
        // The new child is kept even when the key was taken; the old one is dropped from the map
        // and the clash is only logged.
        final DsjiShellObject oldVal = getChildrenMap().put(key, shellObject);
        if (oldVal != null)
            logger.error(format("Value already assigned for %s with key %s in addChild()",
                                shellObject.getClass().getSimpleName(), key));
    }

    /**
     * Remove child from this object
     *
     * @param shellObject DsjiShellObject
     */
    @Hidden
    public void removeChild(final DsjiShellObject shellObject) {
        checkNotNull(shellObject, "ShellObject Child");
        final String key = getChildKey(shellObject);
        removeChild(key, shellObject);
    }

    protected void removeChild(final String key, final DsjiShellObject shellObject) {
        // Removal goes by key alone; shellObject only feeds the log messages.
        final DsjiShellObject oldVal = getChildrenMap().remove(key);
        if (oldVal == null) {
            logger.error(format("Unable to find %s with key %s in removeChild()",
                                shellObject.getClass().getSimpleName(), key));
        }
        else {
            logger.info(format("Removed child with key %s - %s", key, shellObject.getClass().getSimpleName()));
        }
    }

    /**
     * Get child from this object
     *
     * @param clazz Class
     * @param name  String
     * @return Object
     */
    @Hidden
    @SuppressWarnings("unused")
    public DsjiShellObject getChild(final Class<?> clazz, final String name) {
        final String key = getChildKey(clazz, name);
        final DsjiShellObject retval = getChildrenMap().get(key);
        // A miss is logged and null is returned rather than an exception thrown.
        if (retval == null) {
            logger.error(format("Unable to find %s for key %s in getChild()", clazz.getSimpleName(), key));
        }
        return retval;
    }

    /**
     * Check if object contains child
     *
     * @param clazz Class
     * @param name  String
     * @return boolean
     */
    @Hidden
    @SuppressWarnings("unused")
    public boolean hasChild(final Class<?> clazz, final String name) {
        final String key = getChildKey(clazz, name);
        return getChildrenMap().containsKey(key);
    }

    private Collection<DsjiShellObject> getAllChildren() {

        // Sorting by child key makes update and delete cascades visit children in a repeatable
        // order.
        final List<DsjiShellObject> vals = Lists.newArrayList(getChildrenMap().values());
        Collections.sort(vals,
                         new Comparator<DsjiShellObject>() {
                             @Override
                             public int compare(final DsjiShellObject obj0, final DsjiShellObject obj1) {
                                 return getChildKey(obj0).compareTo(getChildKey(obj1));
                             }
                         });
        return vals;
    }

    /**
     * Get children from this object
     *
     * @param <R>   R
     * @param clazz Class
     * @return List
     */
    @Hidden
    public <R> List<R> getChildren(final Class<?> clazz) {

        final Iterable<DsjiShellObject> children = filter(getChildrenMap().values(),
                                                          new Predicate<DsjiShellObject>() {
                                                              @Override
                                                              public boolean apply(final DsjiShellObject shellObject) {
                                                                  // Uses exact class equality, so instances of
                                                                  // subclasses of clazz are left out.
                                                                  return shellObject.getClass().equals(clazz);
                                                              }
                                                          });

        return Lists.newArrayList(Iterables.transform(children,
                                                      new Function<DsjiShellObject, R>() {
                                                          @SuppressWarnings("unchecked")
                                                          @Override
                                                          public R apply(final DsjiShellObject val) {
                                                              // The cast is unchecked, so a wrong R fails only
                                                              // when the caller reads an element. The result
                                                              // follows the map's order and is not sorted.
                                                              return (R) val;
                                                          }
                                                      }));
    }

    @Override
    public String toString() {
        return format("%s %s", this.getClass().getSimpleName(), getName());
    }
}
