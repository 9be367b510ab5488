/*
 * Maps each key to an ArrayList of values inside a private HashMap, creating the list lazily
 * through getOrCreateList. Lists keep insertion order and allow duplicates unless addIfNotExists
 * is used. A key can remain with an empty list after add(key), remove(key, value) or clear(key),
 * so key counts and value counts can differ. get and values return read-only results, while keySet
 * and entries hand out the backing map's own views.
 */
package com.brabetor.core.util.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * This class is similar to the HashMap class : a Map with multiples values
 *
 * @param <K> Key
 * @param <V> Value
 */

public class MultiValuesHashMap<K, V> implements Serializable {

    /**
     * Attributes
     */

    private final Map<K, List<V>> map = new HashMap<K, List<V>>();


    /**
     * Constructor
     */

    public MultiValuesHashMap() {
    }

    /**
     * Re-adds each value one at a time so this map builds its own lists instead of sharing the
     * source's; keys whose source list is empty are therefore not copied.
     */
    public MultiValuesHashMap(MultiValuesHashMap<K, V> multiValuesHashMap) {
        for (Iterator<Map.Entry<K, List<V>>> iterator = multiValuesHashMap.map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<K, List<V>> entry = iterator.next();
            final List<V> values = entry.getValue();
            for (V value : values) {
                add(entry.getKey(), value);
            }
        }
    }


    /**
     * Interface
     */

    public void addAll(MultiValuesHashMap<K, V> multiValuesHashMap) {
        // Appends the other map's lists onto this map's lists key by key, keeping duplicates; a
        // source key with an empty list still creates an empty list here.
        for (Iterator<Map.Entry<K, List<V>>> iterator = multiValuesHashMap.map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<K, List<V>> entry = iterator.next();
            final List<V> values = entry.getValue();
            addAll(entry.getKey(), values);
        }
    }


    /**
     * Groups values by the key the function computes; for example, grouping strings by length puts
     * "ab" and "cd" both under 2.
     */
    public void addAllFromCollection(Function<V, K> lambadKey, List<V> values) {
        for (V value : values) {
            final K key = lambadKey.apply(value);
            add(key, value);
        }
    }

    public void add(K key) {
        //ajoute une liste (mais n'ajoute pas de valeurs !)
        getOrCreateList(key);
    }

    /**
     * Drops the key together with its whole list; an absent key leaves the map unchanged.
     */
    public void remove(K key) {
        List<V> values = map.get(key);
        if (values == null) {
            return;
        }
        map.remove(key);
    }

    public void add(K key, V value) {
        List<V> list = getOrCreateList(key);
        list.add(value);
    }

    public void addAll(K key, Collection<V> values) {
        List<V> list = getOrCreateList(key);
        list.addAll(values);
    }

    /**
     * The index must lie between 0 and the current list size, or ArrayList throws
     * IndexOutOfBoundsException; a key with no list yet accepts only 0.
     */
    public void add(int index, K key, V value) {
        List<V> list = getOrCreateList(key);
        list.add(index, value);
    }

    /**
     * Removes one occurrence per entry in values, so a value given twice removes two copies; the
     * key stays even if its list ends up empty.
     */
    public void removeAll(K key, List<V> values) {
        List<V> list = map.get(key);
        if (list != null) {
            for (V value : values) {
                remove(key, value);
            }
        }
    }

    /**
     * Only the first equal element is removed, and the key remains mapped even when its list
     * becomes empty.
     */
    public void remove(K key, V value) {
        List<V> list = map.get(key);
        if (list != null) {
            list.remove(value);
        }
    }

    public Iterator<V> iterator(K key) {
        return get(key).iterator();
    }

    /**
     * Return all values associated with the key
     *
     * @param key Key
     * @return List of values
     */

    public List<V> get(K key) {
        // The unmodifiable wrapper is a view, so later writes through this map show up in a list
        // returned earlier.
        List<V> list = map.get(key);
        if (list == null) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(list);
        }
    }

    /**
     * Remove and return the top element for this key
     *
     * @param key
     * @return The element or null
     */

    V popFirstValue(K key) {
        List<V> list = map.get(key);
        if (list == null || list.isEmpty()) {
            return null;
        }

        final V removedValue = list.remove(0);
        // Unlike remove(key, value), emptying the list here also removes the key, so containsKey
        // then returns false.
        if (list.isEmpty()) {
            // Si la liste est vide, on supprime la clef !
            this.remove(key);
        }

        return removedValue;
    }

    private List<V> getOrCreateList(K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }

    /**
     * Also true for a key whose list is empty.
     */
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Ajoute uniquement si n'existe pas
     */
    public void addIfNotExists(K key, V value) {
        List<V> list = getOrCreateList(key);
        if (list.contains(value)) {
            return;
        }
        list.add(value);
    }

    /**
     * parcourt toutes les valeurs de chaque clé
     */

    public boolean containsValue(V value) {
        // Linear scan through every list using equals, in time proportional to the total number of
        // values.
        for (Iterator<Map.Entry<K, List<V>>> entries = map.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry<K, List<V>> entry = entries.next();
            final List<V> list = entry.getValue();
            if (list.contains(value)) {
                return true;
            }
        }
        return false;
    }

    public Iterator<V> valuesIterator() {
        // The returned iterator's remove throws UnsupportedOperationException.
        return new CollectionOfListIterator<V>(map.values().iterator());
    }

    public Collection<V> values() {
        // Copies into a new list, so later changes to this map do not appear in the returned
        // collection.
        Collection<V> result = new ArrayList<V>();
        Iterator<V> iterator = valuesIterator();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return Collections.unmodifiableCollection(result);
    }

    public Iterator<K> keys() {
        return map.keySet().iterator();
    }

    /**
     * This is the HashMap's own key view, so removing a key through it removes that key's list
     * from this map.
     */
    public Set<K> keySet() {
        return map.keySet();
    }

    /**
     * Return all associations (key,valeur)
     *
     * @return Collection of entries
     */
    public Collection<Map.Entry<K, List<V>>> entries() {
        // The entries expose the live lists, so changes made through them change this map.
        return map.entrySet();
    }


    /**
     * Count the total of values
     *
     * @return Int count
     */
    int getValueCount() {
        // Sums the list sizes, so size counts values rather than keys: a->[1,2] and b->[] give 2
        // here and 2 from getKeyCount, for different reasons.
        int result = 0;
        for (Iterator<List<V>> iterator = map.values().iterator(); iterator.hasNext(); ) {
            List<V> vList = iterator.next();
            result += vList.size();
        }
        return result;
    }

    /**
     * Count the total of keys
     *
     * @return Int count
     */
    public int getKeyCount() {
        return map.size();
    }

    public int size() {
        return getValueCount();
    }

    /**
     * True even when keys with empty lists remain.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    public void clear() {
        map.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiValuesHashMap)) {
            return false;
        }

        MultiValuesHashMap multiValuesHashMap = (MultiValuesHashMap) o;

        // Compares lists per key, so value order matters, and a key with an empty list makes two
        // maps unequal where one lacks that key.
        return map.equals(multiValuesHashMap.map);

    }

    @Override
    public String toString() {
        return map.toString();
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    /**
     * Suppression de toutes les valeurs
     *
     * @param key Key
     */

    public void clear(K key) {
        // Empties the list but keeps the key, unlike remove(key).
        List<V> list = map.get(key);
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Returns a new mutable instance on every call.
     */
    public static <K, V> MultiValuesHashMap<K, V> emptyMap() {
        return new MultiValuesHashMap<K, V>();
    }
}
