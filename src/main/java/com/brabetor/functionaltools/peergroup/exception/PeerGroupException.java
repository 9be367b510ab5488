/*
 * Parent of peer-group exceptions such as NoIndexProxyDefinedException, passing empty, message or
 * cause straight to BaseException.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class PeerGroupException extends BaseException
{
    public PeerGroupException()
    {
        super();
    }

    public PeerGroupException(String msg)
    {
        super(msg);
    }

    public PeerGroupException(Exception o)
    {
        super(o);
    }

}
