/*
 * Maps an integer entity type code to a launch scope through an if/else chain.
 */
package com.brabetor.treatments.repository.gips;

public enum LaunchOption {

    PTF,
    PORTFOLIO_GROUP,
    COMPOSITE,
    COMPOSITE_GROUP,
    FIRM;

    /**
     * Only 1, 13, 60 and 73 are matched; every other value, including 0 or negatives, falls
     * through to FIRM.
     */
    public static LaunchOption getFromEntityType (int entityType){
         if (entityType == 1) {
                return PTF;
            } else if (entityType == 13) {
                return LaunchOption.PORTFOLIO_GROUP;
            } else if (entityType == 60) {
                return LaunchOption.COMPOSITE;
            } else if (entityType == 73) {
                return LaunchOption.COMPOSITE_GROUP;
            } else  {
                return LaunchOption.FIRM;
            }
    }
}
