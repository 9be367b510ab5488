/*
 * Loads every template and every template variable once, in the constructor, with two full-table
 * queries. After that, lookups are in-memory reads and do not see later database changes.
 * Templates are indexed by their id, and variables are grouped under the template id they belong
 * to.
 */
package com.brabetor.functionaltools.reporting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.util.HashMap;
import java.util.Map;

public class ReportingTemplateManagerImpl implements ReportingTemplateManager {

    private final Map<Integer, ManagedObject> templateMoById;
    /**
     * Despite its name, this map is keyed by the owning template's id, not the variable's id, and
     * holds every variable of that template.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> variableById;

    public ReportingTemplateManagerImpl(Db db) {
        MoList moList;
        this.templateMoById = new HashMap<>();
        this.variableById = new MultiValuesHashMap<>();

        moList = db.getQueryBuilder(RepTemplateType.INSTANCE)
                   .selectAll()
                   .getQuery()
                   .executeAsMoList();
        for (ManagedObject templateMo : moList) {
            templateMoById.put(templateMo.get(RepTemplateType.ID), templateMo);
        }

        moList = db.getQueryBuilder(RepTemplateVariableType.INSTANCE)
                   .selectAll()
                   .getQuery()
                   .executeAsMoList();
        for (ManagedObject variableMo : moList) {
            variableById.add(variableMo.get(RepTemplateVariableType.TEMPLATE_ID), variableMo);
        }
    }

    @Override
    public ManagedObject getTemplateMo(int templateId) {
        // An unknown template id gives null.
        return templateMoById.get(templateId);
    }

    @Override
    public MoList getTemplateVariableMos(int templateId) {
        // A new MoList wraps the template's variables on each call.
        return new MoList(variableById.get(templateId));
    }
}
