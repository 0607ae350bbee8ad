/*
 * Stores keys and values in a hash map where item handles match by item id rather than by object
 * identity. Put and get pass both through ItemWrapper.wrap, so handles are stored wrapped and
 * other objects unchanged, and they unwrap what comes back. Iteration walks the backing entry set
 * and hands out Entry views that unwrap on access.
 */
package com.ibm.team.filesystem.cli.core.util.datastructures;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemMap<K, V> implements Iterable<ItemMap.Entry<K, V>>{

    private final HashMap<Object, Object> map = new HashMap<Object, Object>();


    @SuppressWarnings("unchecked")
    public V put(K key, V value){
        // Returns the prior value unwrapped, or null if absent; a repeated id keeps the first
        // stored key handle.
        return (V) ItemWrapper.unwrap(map.put(ItemWrapper.wrap(key), ItemWrapper.wrap(value)));
    }

    @SuppressWarnings("unchecked")
    public V get(K key){
        // Wrapping the key lets a different handle with the same item id find the entry.
        return (V) ItemWrapper.unwrap(map.get(ItemWrapper.wrap(key)));
    }

    public static class Entry<K, V> {

        final java.util.Map.Entry<K, V> entry;

        public Entry(java.util.Map.Entry<K, V> entry) {
            this.entry = entry;
        }

        public K getKey(){
            return (K) ItemWrapper.unwrap(entry.getKey());
        }

        public V getValue(){
            return (V) ItemWrapper.unwrap(entry.getValue());
        }

    }

    private class ItemMapIterator<E extends Entry<K, V>> implements Iterator<Entry<K, V>>{
        private final Iterator<java.util.Map.Entry<Object, Object>> iterator;

        public ItemMapIterator(Iterator<java.util.Map.Entry<Object, Object>> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Entry<K, V> next() {
            // The underlying map holds wrapped objects; Entry unwraps them on access
            return new Entry(iterator.next());
        }

        @Override
        public void remove() {
            // Deletes the last returned entry from the backing map itself.
            iterator.remove();
        }

    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        return new ItemMapIterator<Entry<K, V>>(map.entrySet().iterator());
    }


}
