package com.brabetor.client.risk.utils;

/**
 * Shared constants for the risk client code.
 */
public class RiskConstant {
    /**
     * Constante utilisée pour indiquer qu'une ID n'existe pas dans la MO
     */
    public static final int NO_ID = 0;
}
