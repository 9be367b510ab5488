/*
 * Message-only exception for a missing index proxy, built on PeerGroupException.
 */
package com.brabetor.functionaltools.peergroup.exception;

public class NoIndexProxyDefinedException extends PeerGroupException
{
    public NoIndexProxyDefinedException(String s)
    {
        super(s);
    }
}
