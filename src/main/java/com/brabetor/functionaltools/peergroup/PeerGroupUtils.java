package com.brabetor.functionaltools.peergroup;

/**
 * Helpers shared by peer group calculations.
 */
public class PeerGroupUtils {

    /**
     * Chain link returns.
     * 
     * @param returns
     *            the returns
     * @return the double
     */
    public static Double chainLinkReturns(final Double[] returns) {
        // Compounds the returns; for example, 0.10 and -0.05 give 1.10*0.95-1 = 0.045. An empty
        // array gives 0, and a null element throws NullPointerException.
        double res = 1;
        for (final Double aReturn : returns) {
            res *= (1 + aReturn);
        }
        res = res - 1;

        return res;
    }

}
