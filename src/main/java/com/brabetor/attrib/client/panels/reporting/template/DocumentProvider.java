/*
 * Lists template documents for a template type and fetches full details of one document by name.
 */
package com.brabetor.attrib.client.panels.reporting.template;

import com.brabetor.interfaces.reporting.types.TemplateFullInformation;

import java.util.List;

public interface DocumentProvider {

    List getDocuments(Integer templateTypeId) throws Exception;

    TemplateFullInformation getDetails(Integer templateTypeId, String documentName) throws Exception;
}
