package com.brabetor.core.util.optimization;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Container allowing to retrieve objects associated with 2 keys.
 * 
 * @param <K1>
 *            The type of the first key
 * @param <K2>
 *            The type of the second key
 * @param <V>
 *            The type of the value of the container
 * 
 */
public class OptimizedDoubleKeyContainer<K1, K2, V> implements DoubleKeyContainer<K1, K2, V> {

	/** The index of each first key */
	private final Map<K1, Integer> indexByKey1 = new HashMap<K1, Integer>();
	/** The index of each second key */
	private final Map<K2, Integer> indexByKey2 = new HashMap<K2, Integer>();

	/** All the values */
	private V[][] values;

	/** All the different available values. Use when {@code withCachedValues = true} */
	private final Set<V> cachedValues = new HashSet<V>();

	/** The maximum number of key2 */
	private int currentMaxKey2 = 0;

	/** The maximum number of key1 */
	private int currentMaxKey1 = 0;

	/** Number of different values for the first key */
	private int numberOfKey1;

	/** Number of different values for the second key */
	private final int numberOfKey2;

	/** option to set whether with or without cached key **/
	private final boolean withCachedValues;

	/**
	 * if key1 size has to be enlarged, then this parameter allows to let the container automatically creates a new table for the key1, by enlarging it
	 * from {@link #enlargeKey1Size}. Pay attention that field is not managed thread safe and shouldn't be modified when threads are already running with
	 * this container.
	 */
	private final Integer enlargeKey1Size;

	/** Whether value should be filtered on key1, if it's is different from the key1Filter, the map return null **/
	private final K1 key1Filter;

	/**
	 * Create a {@link OptimizedDoubleKeyContainer} with given length for each key
	 * 
	 * @param numberOfKey1
	 * @param numberOfKey2
	 * @param withCachedValues
	 *            if value should be cached
	 * @param enlargeKey1Size
	 *            if key1 size has to be enlarged, then this parameter allows to let the container automatically creates a new table for the key1, by
	 *            enlarging it from this value.
	 * @param key1Filter
	 *            Whether value should be filtered on key1, if it's is different from the key1Filter, then the map return null
	 */
	@SuppressWarnings("unchecked")
	public OptimizedDoubleKeyContainer(int numberOfKey1, int numberOfKey2, boolean withCachedValues, Integer enlargeKey1Size, K1 key1Filter) {
		this.numberOfKey1 = numberOfKey1;
		this.numberOfKey2 = numberOfKey2;
		this.withCachedValues = withCachedValues;
		this.enlargeKey1Size = enlargeKey1Size;
		this.key1Filter = key1Filter;
		// The first dimension can grow only when enlargeKey1Size is non-null, while the second
		// dimension is fixed at numberOfKey2.
		values = (V[][]) new Object[numberOfKey1][numberOfKey2];
	}

	/**
	 * Put double key value to container
	 * 
	 * @param key1
	 * @param key2
	 * @param value
	 */
	public void put(K1 key1, K2 key2, V value) {
		Integer indexKey1 = indexByKey1.get(key1);
		if (indexKey1 == null) {
			// Indexes are handed out in insertion order and are never reused, because remove does
			// not decrement the counter.
			indexKey1 = currentMaxKey1;
			if (indexKey1 >= numberOfKey1) {
				if (enlargeKey1Size == null) {
					// With no growth step, a new key1 beyond capacity is silently dropped and the
					// value is not stored.
					return;
				} else {
					// Growth happens before the index is recorded, so indexKey1 (the old count) is
					// a valid row in the enlarged array.
					enlargeFirstDimension();
				}
			}
			indexByKey1.put(key1, indexKey1);
			currentMaxKey1++;
		}

		Integer indexKey2 = indexByKey2.get(key2);
		if (indexKey2 == null) {
			indexKey2 = currentMaxKey2;
			if (indexKey2 >= numberOfKey2) {
				// A new key2 beyond numberOfKey2 is silently dropped. A key1 registered just above
				// stays mapped even though no value is stored.
				return;
			}
			indexByKey2.put(key2, indexKey2);
			currentMaxKey2++;
		}

		if (!withCachedValues) {
			values[indexKey1][indexKey2] = value;
		} else {
			// Linear scan so that equal values share one instance. Cost grows with the number of
			// distinct values, and a null value throws NullPointerException here.
			for (V c : cachedValues) {
				if (value.equals(c)) {
					// cached value has been found must return it as generated value
					values[indexKey1][indexKey2] = c;
					return;
				}
			}
			// add new different value in cache
			values[indexKey1][indexKey2] = value;
			cachedValues.add(value);
		}
	}

	/**
	 * Retrieve value from double key
	 * 
	 * @param key1
	 *            outer key
	 * @param key2
	 *            inner key
	 * @param applyFilterOnKey1
	 *            whether to apply filter on key1
	 * @return the corresponding double key container value
	 */
	public V get(K1 key1, K2 key2, boolean applyFilterOnKey1) {
		if (applyFilterOnKey1) {
			// When a filter is set, only the exact filter key1 gets through. With a null filter,
			// nothing is filtered.
			if (isToBeFiltered(key1)) {
				return null;
			}
		}
		// no filter on user, look for value
		Integer indexKey1 = indexByKey1.get(key1);
		Integer indexKey2 = indexByKey2.get(key2);
		if (indexKey1 == null || indexKey2 == null) {
			return null;
		}
		return values[indexKey1][indexKey2];
	}

	/**
	 * Remove the value attached to both keys from container
	 * 
	 * @param key1
	 *            outer key of the value to remove
	 * @param key2
	 *            inner key of the value to remove
	 */
	public void remove(K1 key1, K2 key2) {
		// Only the value slot is cleared. The key mappings stay, as other pairs may share them, and
		// their indexes are reused on a later put.
		Integer indexKey1 = indexByKey1.get(key1);
		Integer indexKey2 = indexByKey2.get(key2);
		if (indexKey1 != null && indexKey2 != null) {
			values[indexKey1][indexKey2] = null;
		}
		// TODO remove values (currentMax)
	}

	/**
	 * Return the different underlying values of the map. If map is initialized with {@code withCachedValues=false}, then collection returned is empty
	 * 
	 * @return different underlying values of the map
	 */
	public Set<V> getCachedValues() {
		return cachedValues;
	}

	/**
	 * Rebuilds mapValues by adding {@link #enlargeKey1Size} lines on the first dimension
	 */
	@SuppressWarnings("unchecked")
	private void enlargeFirstDimension() {
		// For example, 10 rows with a step of 5 gives a 15-row array, with rows 0 to 9 copied
		// across.
		int newMaxKey1 = numberOfKey1 + enlargeKey1Size;
		V[][] tmp = (V[][]) new Object[newMaxKey1][numberOfKey2];
		for (int i = 0; i < numberOfKey1; i++) {
			System.arraycopy(values[i], 0, tmp[i], 0, values[i].length);
		}
		numberOfKey1 = newMaxKey1;
		values = tmp;
	}

	/**
	 * Computes whether a key1 object has to be filtered or not from {@link #key1Filter}
	 * 
	 * @param key1
	 *            current key1 object
	 * @return True if it has to be filtered, False if from it or no filter was set
	 */
	private boolean isToBeFiltered(K1 key1) {
		return (key1Filter != null && !key1Filter.equals(key1));
	}
}
