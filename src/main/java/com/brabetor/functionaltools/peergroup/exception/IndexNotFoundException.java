/*
 * Message-only BaseException subclass for an index that cannot be found.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class IndexNotFoundException extends BaseException
{
    public IndexNotFoundException(String s)
    {
        super(s);
    }
}
