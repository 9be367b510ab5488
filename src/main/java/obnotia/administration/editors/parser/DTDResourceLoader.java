/*
 * Privileged action opening the dtd.std resource next to this class; yields null if absent.
 */
package obnotia.administration.editors.parser;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

class DTDResourceLoader implements PrivilegedExceptionAction {
    
    public Object run() throws IOException {
        return getClass().getResourceAsStream("dtd.std");
    }
    
}
