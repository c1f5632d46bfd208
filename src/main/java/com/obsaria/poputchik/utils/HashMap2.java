/*
 * Keeps a map together with a reverse map from each value back to a key, so lookups work in both
 * directions. Every Map query and view reads only the forward map. get2 is the only reader of the
 * reverse map, which put, remove and clear update alongside the forward map.
 */
package com.obsaria.poputchik.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HashMap2<K, V> implements Map<K, V> {

	/**
	 * Forward map, the source for size, lookups and iteration.
	 */
	final private Map<K, V> mapKV = new HashMap<K, V>();

	final private Map<V, K> mapVK = new HashMap<V, K>();

	@Override
	public void clear() {
		mapKV.clear();
		mapVK.clear();
    }

	@Override
	public boolean containsKey(Object key) {
		return mapKV.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return mapKV.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return mapKV.entrySet();
	}

	@Override
	public V get(Object key) {
		return mapKV.get(key);
	}

	/**
	 * Returns the key that put most recently stored with this value, or null when the reverse map
	 * has no entry for it.
	 */
	public K get2(Object value) {
		return mapVK.get(value);
	}

	@Override
	public boolean isEmpty() {
		return mapKV.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return mapKV.keySet();
	}

	/**
	 * Putting a value that another key already holds points the reverse entry at the newer key.
	 * The key's old value loses its reverse entry while that entry still points at the key.
	 */
	@Override
	public V put(K key, V value) {
		V old = mapKV.put(key, value);
		K oldKey = mapVK.get(old);
		// Checking identity first lets a null key match a null old key without calling equals on
		// null.
		if (oldKey == key || (oldKey != null && oldKey.equals(key))) {
			mapVK.remove(old);
		}
		mapVK.put(value, key);
		return old;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for(Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public V remove(Object key) {
		V value = mapKV.remove(key);
		mapVK.remove(value);
		return value;
	}

	@Override
	public int size() {
		return mapKV.size();
	}

	@Override
	public Collection<V> values() {
		return mapKV.values();
	}
	
	@Override
	public String toString() {
		return "> :" + mapKV.toString() + "\n" + "< :" + mapVK.toString();
	}
}
