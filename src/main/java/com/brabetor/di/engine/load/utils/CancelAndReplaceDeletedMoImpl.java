/*
 * Records the keys of deleted managed objects so later steps can ask whether a given key was
 * canceled and replaced.
 */
package com.brabetor.di.engine.load.utils;

import com.brabetor.core.mo.Key;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;

import java.util.HashSet;
import java.util.Set;

public class CancelAndReplaceDeletedMoImpl implements CancelAndReplaceDeletedMo {

    private final Set<Key> canceledAndReplacedKeys = new HashSet<>();

    @Override
    public void managedObjectDeleted(Key key) {
        canceledAndReplacedKeys.add(key);
    }


    /**
     * Matches by Key equality; a key deleted twice is stored once.
     */
    public boolean wasCanceledAndReplaced(Key moKey) {
        return canceledAndReplacedKeys.contains(moKey);
    }
}
