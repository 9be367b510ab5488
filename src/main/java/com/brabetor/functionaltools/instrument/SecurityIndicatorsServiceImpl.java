/*
 * Keeps an in-memory set of instrument and indicator pairs whose search found nothing.
 * isSecurityKO reports whether a pair was recorded.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.util.KeyPair;

import java.util.HashSet;
import java.util.Set;

public class SecurityIndicatorsServiceImpl implements SecurityIndicatorsService {

    private final Set<KeyPair<Integer, Integer>> alreadySearchedWithoutSuccess = new HashSet<KeyPair<Integer, Integer>>();

    @Override
    public void securityHasNoIndicator(Integer indicator, Integer instrId) {
        // Both methods build the key as instrument first, then indicator, so that lookups match.
        alreadySearchedWithoutSuccess.add(new KeyPair(instrId, indicator));
    }

    @Override
    public boolean isSecurityKO(Integer indicator, Integer instrId) {
        return alreadySearchedWithoutSuccess.contains(new KeyPair(instrId, indicator));
    }

}
