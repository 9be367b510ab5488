/*
 * Defines callbacks for changes to book documents: creation of a template or external document,
 * and creation, deletion or update of pages, each reported with the owning document's key and the
 * affected page keys. NULL is a shared implementation that ignores every call.
 */
package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.core.mo.Key;

public interface DocumentChangesListener {


    void newTemplateDocumentCreated( Key documentKey );

    void newExternalDocumentCreated( Key documentKey );

    void pagesCreated( Key documentKey, Key[] pageKeys );

    void pagesDeleted( Key documentKey, Key[] pageKeys );

    void pagesUpdated( Key documentKey, Key[] pageKeys );


    /**
     * Every method here has an empty body, so code holding this instance can call any callback
     * without checking for a null listener.
     */
    DocumentChangesListener NULL = new DocumentChangesListener() {

        public void newTemplateDocumentCreated( Key documentKey ) {

            // Do nothing
        }

        public void newExternalDocumentCreated( Key documentKey ) {

            // Do Nothing
        }

        public void pagesCreated( Key documentKey, Key[] pageKeys ) {

            // Do Nothing
        }

        public void pagesDeleted( Key documentKey, Key[] pageKeys ) {

            // Do Nothing
        }

        public void pagesUpdated( Key documentKey, Key[] pageKeys ) {

            // Do Nothing
        }
    };
}
