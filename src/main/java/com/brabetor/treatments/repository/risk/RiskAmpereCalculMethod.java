/*
 * Maps a calculation-method code to one of three enum values.
 */
package com.brabetor.treatments.repository.risk;

public enum RiskAmpereCalculMethod {
    ALL, EX_ANTE, EX_POST;

    /**
     * Matching is exact and case-sensitive; null or any other text returns ALL.
     */
    public static RiskAmpereCalculMethod getCalculMethod(String calcMethod) {
        if ("EXANTE".equals(calcMethod)) {
            return EX_ANTE;
        } else if ("EXPOST".equals(calcMethod)) {
            return EX_POST;
        }
        return ALL;
    }
}
