/*
 * Message-only BaseException subclass signalling a failed peer-group calculation.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class PeerGroupCalculationException extends BaseException
{


    public PeerGroupCalculationException(String s)
    {
        super(s);
    }

}
