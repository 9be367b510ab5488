package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;

/**
 *  Interface to specify whether the filter system containing this panel is complete.
 *  A filter system is complete when it provides a key.
 *  Basically, a filter system choose locally the key of the current node (first MO of the MoSet).
 *
 */
public interface KeyProvider {

    /**
     * Typed key under which a KeyProvider can be stored and looked up in generic key-info maps.
     */
    KeyInfo<KeyProvider> KEY_PROVIDER = TypeKeyInfoGenerator.createKey();

    /**
     * Returns a key built from an operand.
     * @return a key built from an operand.
     */
    Key getKeyFromOperand(Integer fatherId);
}
