/*
 * Message-only BaseException subclass for an index quote that cannot be found.
 */
package com.brabetor.functionaltools.peergroup.exception;

import com.brabetor.core.exception.BaseException;

public class IndexQuoteNotFoundException extends BaseException
{
    public IndexQuoteNotFoundException( String message )
    {
        super(message);
    }
}
