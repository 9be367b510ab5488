/*
 * Four series kinds, each with a fixed integer position: MAIN is 1, WEIGHT 2, RETURN 3 and CONTRIB
 * 4.
 */
package com.brabetor.client.risk.ampere.restitution.viewSeries;

/**
 * Description: Type de série
 *
 */
enum SerieType {

    MAIN(Integer.valueOf(1)),
    WEIGHT(Integer.valueOf(2)),
    RETURN(Integer.valueOf(3)),
    CONTRIB(Integer.valueOf(4));

    private final Integer position;

    SerieType(final Integer position) {
        this.position = position;
    }

    public Integer getPosition() {
        return position;
    }
}
