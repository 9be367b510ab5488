package com.brabetor.core.util;

/**
 * Classe pratique pour la comparaison du temps mis par des algorithmes.
 */
public class Chronometer {


    /**
     * Both times are wall-clock milliseconds, so a system clock change distorts the durations.
     */
    private long start;
    private long lastSnapShot;

    public static Chronometer init() {
        return new Chronometer();
    }

    private Chronometer() {
        reset();
    }


    public void reset() {
        start = System.currentTimeMillis();
        lastSnapShot = start;
    }

    /**
     * durée depuis la création en milliseconde
     *
     * @return la durée
     */
    public long getDuration() {
        return System.currentTimeMillis() - start;
    }

    /**
     * @return la durée depuis la création en secondes
     */
    public double getDurationInSecond() {
        return convertInSecond(getDuration());
    }

    /**
     * @return la durée depuis le dernier relevé, en secondes
     */
    public double getDeltaInSecond() {
        return convertInSecond(getDeltaLong());
    }

    /**
     * @return la durée depuis la création, formatée en secondes
     */
    public String getDeltaFromStart() {
        return stringifySeconds(getDurationInSecond());
    }


    /**
     * affiche le temps écoulé depuis la création de la chronométre
     */
    public void printDelta(String message) {
        if (!message.endsWith(" ")) {
            message = message + " ";
        }
        // For example, "step" gives "step \t1.5\tsec".
        System.out.println(message + "\t" + getDurationInSecond() + "\tsec");
    }

    /**
     * @return la durée dupuis le dernier appel à la methode, formatée en secondes
     */
    public String getDelta() {
        return stringifySeconds(convertInSecond(getDeltaLong()));
    }

    /**
     * @return la durée depuis le dernier appel à la methode
     */
    public long getDeltaLong() {
        // Reading the delta also resets the snapshot, so two calls in a row measure separate
        // intervals.
        long delta = System.currentTimeMillis() - lastSnapShot;
        lastSnapShot = System.currentTimeMillis();
        return delta;
    }

    private String stringifySeconds(Double durationInSecond) {
        return durationInSecond + " sec.";
    }

    private double convertInSecond(long duration) {
        return duration / 1000.0;
    }
}
