/*
 * BaseException subclass with empty, message and cause constructors; ProxyAdjustment wraps it in
 * ProxyAdjustmentException.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class IndexReturnException extends BaseException
{
    public IndexReturnException()
    {
        super();
    }

    public IndexReturnException(String msg)
    {
        super(msg);
    }

    public IndexReturnException(Exception o)
    {
        super(o);
    }

}
