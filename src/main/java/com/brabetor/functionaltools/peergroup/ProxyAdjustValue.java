package com.brabetor.functionaltools.peergroup;

/**
 * The Class ProxyAdjustValue. A wrapper of the three values used to compute the Proxy adjusted for Peer Group Calculation.
 */
public class ProxyAdjustValue {

    /**
     * The coeff.
     */
    private final double coeff;

    /**
     * The peer group return.
     */
    private final double peerGroupReturn;

    /**
     * The return from peer group.
     */
    private final boolean returnFromPeerGroup;

    /**
     * Instantiates a new proxy adjust value.
     * 
     * @param aCoeff
     *            the a coeff
     * @param aReturnFromPeerGroup
     *            the a return from peer group
     * @param aPeerGroupReturn
     *            the a peer group return
     */
    public ProxyAdjustValue(final double aCoeff, final boolean aReturnFromPeerGroup, final double aPeerGroupReturn) {
        // The coefficient is 1 with flag false and return 0 for proxy-filled gaps, and the
        // computed ratio with flag true and the median return for peer group periods.
        this.coeff = aCoeff;
        this.returnFromPeerGroup = aReturnFromPeerGroup;
        this.peerGroupReturn = aPeerGroupReturn;
    }

    /**
     * Gets the coeff.
     * 
     * @return the coeff
     */
    public double getCoeff() {
        return this.coeff;
    }

    /**
     * Gets the peer group return.
     * 
     * @return the peer group return
     */
    public double getPeerGroupReturn() {
        return this.peerGroupReturn;
    }

    /**
     * Checks if is return from peer group.
     * 
     * @return true, if is return from peer group
     */
    public boolean isReturnFromPeerGroup() {
        return this.returnFromPeerGroup;
    }
}
