/*
 * Service contract that returns a reporting template record and the list of its variable records,
 * both looked up by template id.
 */
package com.brabetor.functionaltools.reporting;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

public interface ReportingTemplateManager extends StatelessService<ReportingTemplateManager> {
    ManagedObject getTemplateMo(int templateId);

    MoList getTemplateVariableMos(int templateId);
}
