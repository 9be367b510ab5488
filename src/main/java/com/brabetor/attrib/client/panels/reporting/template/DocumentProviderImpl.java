/*
 * Implements DocumentProvider by running operation contexts through MoAccess and reading their
 * results afterwards. Errors are passed to a dialog callback owned by the parent component.
 */
package com.brabetor.attrib.client.panels.reporting.template;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.reporting.operations.TemplateFullInformationContext;
import com.brabetor.interfaces.reporting.operations.TemplateListOperationContext;
import com.brabetor.interfaces.reporting.types.TemplateFullInformation;
import com.brabetor.interfaces.reporting.types.TemplateInformation;
import com.brabetor.interfaces.reporting.types.TemplateList;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class DocumentProviderImpl implements DocumentProvider {

    private final MoAccess moAccess;
    private final Component parentComponent;

    public DocumentProviderImpl(MoAccess moAccess, Component parentComponent) {
        this.moAccess = moAccess;
        this.parentComponent = parentComponent;
    }

    @Override
    public List getDocuments(Integer templateTypeId) throws Exception {
        TemplateListOperationContext context = new TemplateListOperationContext(
            templateTypeId,
            new MoOperationErrorCallbackDialog(parentComponent)
        );
        // The results are read only after runOperation, so the context must run before getResults
        // is called.
        moAccess.runOperation(context);
        TemplateList templateList = context.getResults();
        List<TemplateInformation> results = new ArrayList<>();
        // A null template list gives an empty result instead of null. Otherwise the entries are
        // copied by index, from 0 to getCount minus 1.
        if (templateList != null) {
            for (int i = 0; i < templateList.getCount(); i++) {
                TemplateInformation templateBasicInformation = templateList.get(i);
                results.add(templateBasicInformation);
            }
        }
        return results;
    }

    @Override
    public TemplateFullInformation getDetails(Integer templateTypeId, String documentName) throws Exception {
        TemplateFullInformationContext context = new TemplateFullInformationContext(
            templateTypeId,
            documentName,
            new MoOperationErrorCallbackDialog(parentComponent)
        );
        moAccess.runOperation(context);
        return context.getResults();
    }
}
