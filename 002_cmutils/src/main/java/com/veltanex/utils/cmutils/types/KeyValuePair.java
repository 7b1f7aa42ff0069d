/*
 * Holds one key and one value, both fixed at construction since the class has no setters.
 */
package com.veltanex.utils.cmutils.types;

/**
 * A key with its value.
 *
 */
public class KeyValuePair<K, V> {

	private final K key;

	private final V val;

	public KeyValuePair(K key, V val) {
		this.key = key;
		this.val = val;
	}

	public K getKey() {
		return key;
	}

	public V getVal() {
		return val;
	}

}
