package com.brabetor.functionaltools.instrument;

import com.brabetor.core.services.StatelessService;

/**
 * Permet de savoir si un indicateur sur cet instrument a été calculé (quelque soit la valeur, y compris null) sur la période en cours ou non.
 */
public interface SecurityIndicatorsService extends StatelessService<SecurityIndicatorsService> {

    /**
     * Records that the instrument has no value for the indicator, so later lookups can skip it.
     */
    void securityHasNoIndicator(Integer indicator, Integer instrId);

    /**
     * True only after securityHasNoIndicator was called for the same indicator and instrument.
     */
    boolean isSecurityKO(Integer indicator, Integer instrId);
}
