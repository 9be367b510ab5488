package com.brabetor.di.sources.factories.rimes;

import org.xml.sax.Attributes;

/**
 * Handler that only collects the error element; used to read the server's error stream.
 */
class ErrorHandler extends AbstractHandler {


    void process(String qName, Attributes attributes) {
        // this class is useful as Error handler but if you need to handle new Tag just add a process for those tags
    }
}
