/*
 * Message-only BaseException subclass for an index that is not a peer group.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class NotPeerGroupIndexException extends BaseException
{
    public NotPeerGroupIndexException(String s)
    {
        super(s);
    }

}
