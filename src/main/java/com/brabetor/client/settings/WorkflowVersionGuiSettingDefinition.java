/*
 * Provides the workflow-version settings: it loads all workflow processes, groups them under one
 * virtual node per active process template, and makes processes the selectable setting type.
 * createHierarchyData adds the template nodes under the given father id. declareHierarchy then
 * links the father's id field to each node and each node to the processes that share its template
 * id, so every process sits beneath the node of the template it references.
 */
package com.brabetor.client.settings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;

import java.util.Set;

public class WorkflowVersionGuiSettingDefinition implements GuiSettingDefinition {

    @Override
    public MoQuery[] getLoadQueries(MoAccess moAccess) {
        //Just load all WFVersion
        return new MoQuery[]{moAccess.startQuery(WFProcessType.INSTANCE).selectAll()};
    }

    @Override
    public boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, MoSetBuilder moSetBuilder, MoDescriptionHandler descriptionHandler) {
        // Only active templates get a node, one per distinct template id.
        Set<Integer> templatesId = moSet.getAll(WFProcessTemplateType.INSTANCE, new MoFieldFilter(WFProcessTemplateType.IS_ACTIVE, true)).getUniqueValues(WFProcessTemplateType.ID);
        var stringifier = descriptionHandler.getStringifier(WFProcessTemplateType.INSTANCE);
        // Each node is named with the template type's stringifier, applied to the template MO
        // found through a single-field key.
        for (Integer templateId : templatesId) {
            var nodeMo = ManagedObjectBuilder.init(NodeObjectType.INSTANCE)
                    .set(NodeObjectType.FATHER_ID, fatherId)
                    .set(NodeObjectType.TEMPLATE_ID, templateId)
                    .set(NodeObjectType.NAME, stringifier.toString(moSet.getMo(KeyBuilder.createSingle(WFProcessTemplateType.INSTANCE, templateId)), moSetBuilder.getMoSet()))
                    .getMo();
            moSetBuilder.add(nodeMo);
        }
        // Returns false when no template is active, which makes the caller leave out this
        // definition's root node.
        return !templatesId.isEmpty();
    }

    @Override
    public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field fatherField, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
        // The father's id field matches the node's FATHER_ID, and the node's TEMPLATE_ID matches
        // the process TEMPLATE_ID. Children of each node are sorted by process NAME.
        hierarchyManagerBuilder.declare(fatherField, NodeObjectType.FATHER_ID)
                .declare(NodeObjectType.TEMPLATE_ID, WFProcessType.TEMPLATE_ID)
                .registerSorter(NodeObjectType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(WFProcessType.NAME));
    }

    @Override
    public ObjectType[] getObjectTypes() {
        // Processes are the leaf settings: they get the setting renderer and the export selection
        // listener.
        return new ObjectType[]{WFProcessType.INSTANCE};
    }

    /**
     * This {@link ObjectType} is a virtual one, it contains enough information to tell who is the father
     * and who is displayed.
     */
    static class NodeObjectType {
        /**
         * Marked as not in the database, since its rows exist only in the MoSet built by
         * createHierarchyData.
         */
        final static ObjectTypeBuilder builder = new ObjectTypeBuilder("NodeObject").setNotInDatabase();
        final static ObjectType INSTANCE = builder.getObjectType();

        /**
         * Stored under the column name "id", this holds the setting root node's id and may not be
         * null.
         */
        final static IntegerField FATHER_ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
        final static StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();
        final static LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").asLink(WFProcessTemplateType.INSTANCE);

        static {
            //father - template - naming
            builder.addKey(FATHER_ID);
            // With FATHER_ID, the key becomes father plus template, so nodes under the same father
            // differ by template.
            builder.addKey(TEMPLATE_ID);
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }
}
