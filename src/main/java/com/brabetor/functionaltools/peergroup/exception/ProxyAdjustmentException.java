/*
 * Raised by ProxyAdjustment.adjustProxyValue; the cause constructor wraps the IndexReturnException
 * coming from the return calculator.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class ProxyAdjustmentException extends BaseException
{
    public ProxyAdjustmentException()
    {
        super();
    }

    public ProxyAdjustmentException(String msg)
    {
        super(msg);
    }

    public ProxyAdjustmentException(Exception o)
    {
        super(o);
    }

}
