/*
 * Registry of TypeProxy objects, indexed by simple class name and by class, plus the serializers
 * those proxies carry, indexed by serializer name. Types are registered through addTypes, either
 * from an enum whose constants supply proxies or from explicit proxies. Each registration updates
 * all three maps and marks the cached, sorted Type array stale. Lookups by name, class, serializer
 * name or runtime object read those maps, and getAllTypes rebuilds the cached array lazily under a
 * lock the next time it is asked for.
 */
package com.melrotia.dsji.type;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.melrotia.dsji.shellobjects.Type;
import com.melrotia.polydsl.grammar.ConstructorUnavailableException;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.polydsl.grammar.UnsupportedTypeException;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TypeManager {

    private final ConcurrentMap<String, TypeProxy>  simpleClassNameToTypeProxyMap = Maps.newConcurrentMap();
    /**
     * Also gains entries for subclasses resolved by getTypeProxyForObject, so it can hold more
     * keys than there are registered types.
     */
    private final ConcurrentMap<Class, TypeProxy>   classToTypeProxyMap           = Maps.newConcurrentMap();
    private final ConcurrentMap<String, Serializer> nameToSerializerMap           = Maps.newConcurrentMap();
    /**
     * True whenever allTypes must be rebuilt; starts true so the first getAllTypes call builds the
     * array.
     */
    private final AtomicBoolean                     calcAllTypes                  = new AtomicBoolean(true);
    /**
     * Cached result of getAllTypes, read and written only while holding the calcAllTypes lock.
     */
    private       Type[]                            allTypes                      = null;


    private Map<String, Serializer> getNameToSerializerMap() {
        return this.nameToSerializerMap;
    }

    private Map<String, TypeProxy> getSimpleClassNameToTypeProxyMap() {
        return this.simpleClassNameToTypeProxyMap;
    }

    private Map<Class, TypeProxy> getClassToTypeProxyMap() {
        return this.classToTypeProxyMap;
    }


    public TypeProxy getTypeProxy(Class<?> clazz) throws UnsupportedTypeException {
        TypeProxy typeProxy = this.getClassToTypeProxyMap().get(clazz);
        if (typeProxy == null)
            throw new UnsupportedTypeException(clazz.getName());

        return typeProxy;
    }

    /**
     * True only for classes with an exact entry in the class map, which includes subclasses
     * already cached by getTypeProxyForObject.
     */
    public boolean isPersistent(Class<?> clazz) {
        try {
            this.getTypeProxy(clazz);
            return true;
        } catch (UnsupportedTypeException e) {
            return false;
        }
    }

    public boolean hasSerializer(String name) {
        return name != null && this.getNameToSerializerMap().containsKey(name);
    }

    public Serializer getSerializer(String name)
            throws StatementException {
        if (name == null)
            return null;
        return this.getNameToSerializerMap().get(name);
    }

    /**
     * Rejects a class that is not an enum with IllegalArgumentException; each constant's proxy is
     * registered in declaration order.
     */
    public TypeManager addTypes(final Class<? extends EnumHasTypeProxy> types) {
        if (!types.isEnum())
            throw new IllegalArgumentException();

        for (final EnumHasTypeProxy val : types.getEnumConstants())
            this.internalAddType(val.getTypeProxy());

        return this;
    }

    public TypeManager addTypes(TypeProxy... typeProxies)
            throws StatementException {
        for (TypeProxy typeProxy : typeProxies)
            this.internalAddType(typeProxy);

        return this;
    }

    private void addSerializer(Serializer serializer) {
        if (serializer != null) {
            // Serializer names must be unique: a second serializer with the same name throws
            // InternalError, while a null serializer is skipped.
            if (this.hasSerializer(serializer.getSerializerName()))
                throw new InternalError(String.format("Serializer name %s already used", serializer.getSerializerName()));

            this.getNameToSerializerMap().put(serializer.getSerializerName(), serializer);
        }
    }

    private TypeManager internalAddType(TypeProxy typeProxy) {
        // A proxy with the same abbreviation or class as an earlier one replaces it in these maps,
        // but its serializer still goes through the duplicate-name check.
        this.getSimpleClassNameToTypeProxyMap().put(typeProxy.getClassAbbreviation(), typeProxy);
        this.getClassToTypeProxyMap().put(typeProxy.getProxyClass(), typeProxy);

        final Serializer serializer = typeProxy.getSerializer();
        this.addSerializer(serializer);
        this.getCalcAllTypes().set(true);
        return this;
    }

    public TypeProxy getTypeProxyForSerializerName(String name)
            throws UnsupportedTypeException {
        // A null or empty name fails before the scan; otherwise every class map entry is checked,
        // so cached subclass entries add to the cost.
        if (Strings.isNullOrEmpty(name))
            throw new UnsupportedTypeException("Empty serializer name");

        for (TypeProxy typeProxy : this.getClassToTypeProxyMap().values()) {
            final Serializer serializer = typeProxy.getSerializer();
            if (serializer != null && serializer.getSerializerName().equals(name))
                return typeProxy;
        }

        throw new UnsupportedTypeException("No serializer defined for type " + name);
    }

    public TypeProxy getTypeProxyForObject(Object obj)
            throws UnsupportedTypeException {
        if (obj == null)
            return NullProxy.NULL_PROXY;

        // For arrays the element type decides the proxy, so a String[] resolves the same way as a
        // String.
        final Class<?> rhsClass = (obj.getClass().isArray())
                ? obj.getClass().getComponentType()
                : obj.getClass();

        if (this.getClassToTypeProxyMap().containsKey(rhsClass))
            return this.getTypeProxy(rhsClass);

        // With no exact match, the first registered class the runtime class is assignable to wins,
        // and it is cached under the runtime class so later lookups hit the map directly. When
        // several supertypes are registered, the map's iteration order decides which one wins.
        for (Class<?> lhsClass : this.getClassToTypeProxyMap().keySet()) {
            if (lhsClass.isAssignableFrom(rhsClass)) {
                final TypeProxy match = this.getTypeProxy(lhsClass);
                this.getClassToTypeProxyMap().put(rhsClass, match);
                return match;
            }
        }

        // Reports the object's own class, which for arrays is the array class rather than its
        // element type.
        throw new UnsupportedTypeException(obj.getClass().getName());
    }

    private AtomicBoolean getCalcAllTypes() {
        return this.calcAllTypes;
    }

    public Type[] getAllTypes() {
        // Locking the flag object keeps two callers from rebuilding the array at the same time.
        synchronized (this.getCalcAllTypes()) {
            if (this.getCalcAllTypes().get()) {
                List<Type> typeList = Lists.newArrayList();
                for (TypeProxy typeProxy : this.getAllTypeProxies())
                    typeList.add(new Type(typeProxy));

                // Order alphabetically
                Collections.sort(typeList, new Comparator<Type>() {
                    @Override
                    public int compare(Type t0, Type t1) {
                        // Case-insensitive, so a name starting with a lower-case letter sorts
                        // among the upper-case names instead of after all of them.
                        return t0.getClassName().compareToIgnoreCase(t1.getClassName());
                    }
                });

                this.allTypes = typeList.toArray(new Type[typeList.size()]);
                this.getCalcAllTypes().set(false);
            }
            // Returns the shared cached array itself; callers get the same instance until a new
            // registration marks it stale.
            return this.allTypes;
        }
    }

    public TypeProxy getTypeProxyForSimpleClassName(String name)
            throws UnsupportedTypeException {
        if (!this.isSimpleClassNameDefined(name))
            throw new UnsupportedTypeException(name);

        return this.getSimpleClassNameToTypeProxyMap().get(name);
    }

    public TypeProxy getTypeProxyForSimpleNameWithConstructorCheck(String name)
            throws UnsupportedTypeException, ConstructorUnavailableException {
        final TypeProxy typeProxy = this.getTypeProxyForSimpleClassName(name);
        // Only proxies built with constructorAvailable true pass; the rest throw
        // ConstructorUnavailableException.
        if (!typeProxy.isConstructorAvailable())
            throw new ConstructorUnavailableException(name);

        return typeProxy;
    }

    /**
     * Drawn from the simple-name map, so proxies replaced by a later one with the same
     * abbreviation, and subclass cache entries, are not listed.
     */
    private Collection<TypeProxy> getAllTypeProxies() {
        return this.getSimpleClassNameToTypeProxyMap().values();
    }

    public boolean isSimpleClassNameDefined(String name) {
        return this.getSimpleClassNameToTypeProxyMap().containsKey(name);
    }

    public interface EnumHasTypeProxy {
        TypeProxy getTypeProxy();
    }
}
