package com.brabetor.core.util.optimization;

public interface DoubleKeyContainer<K1, K2, V> {

    // Put value to container
    public void put(K1 key1, K2 key2, V value);

    // Retrieve value from container
    public V get(K1 key1, K2 key2, boolean applyFilterOnKey1);

}
