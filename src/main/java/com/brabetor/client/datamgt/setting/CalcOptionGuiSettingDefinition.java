/*
 * Provides a GUI setting group for calculation settings. It loads every CalcSettingType object,
 * then builds one NodeObjectType row per loaded setting under the given father id. The hierarchy
 * hangs those nodes off the father and links each node to its setting type. getLoadQueries
 * supplies the rows that createHierarchyData later reads from moSet. NodeObjectType is built once,
 * in its static initializer, and is shared by createHierarchyData and declareHierarchy.
 */
package com.brabetor.client.datamgt.setting;

import com.brabetor.client.settings.GuiSettingDefinition;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.typology.internaltypology.TCalcSettingTypeType;

public class CalcOptionGuiSettingDefinition implements GuiSettingDefinition {
    @Override
    public MoQuery[] getLoadQueries(MoAccess moAccess) {
        // The only query is unconstrained, so every stored calculation setting is loaded.
        return new MoQuery[] { moAccess.startQuery(CalcSettingType.INSTANCE).selectAll() };
    }

    @Override
    public boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, MoSetBuilder
            moSetBuilder, MoDescriptionHandler descriptionHandler) {
        // The typology rows go into the builder before the loop, so the set that is passed to the
        // stringifier below already holds them.
        moSetBuilder.addAll(TCalcSettingTypeType.INSTANCE.getInitialMos());
        // Add additional nodes and settings
        MoStringifier settingTypeStringifier = descriptionHandler.getStringifier(CalcSettingType.SETTING_TYPE);
        MoList settingMos = moSet.getAll(CalcSettingType.INSTANCE);
        // Each node is keyed by father id plus setting type. Its NAME is the stringified setting
        // type, read against the builder's current set.
        for (ManagedObject settingMo : settingMos) {
            final ManagedObject nodeMo = ManagedObjectBuilder.init(NodeObjectType.INSTANCE)
                    .set(NodeObjectType.FATHER_ID, fatherId)
                    .set(NodeObjectType.SETTING_TYPE, settingMo.get(CalcSettingType.SETTING_TYPE))
                    .set(NodeObjectType.NAME, settingTypeStringifier.toString(settingMo, moSetBuilder.getMoSet()))
                    .getMo();
            moSetBuilder.add(nodeMo);
        }

        // Returns true only when at least one setting was loaded. The typology rows are added even
        // when it returns false.
        return settingMos.isNotEmpty();
    }

    @Override
    public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field
            fatherField, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
        // Links the father's field to each node's FATHER_ID, so every node created above appears
        // under that father.
        hierarchyManagerBuilder.declare(fatherField, NodeObjectType.FATHER_ID);
        // Links a node's SETTING_TYPE to the CalcSettingType with the same setting type. Nodes are
        // ordered by the CalcSettingType stringifier, evaluated on moSet.
        hierarchyManagerBuilder.declare(NodeObjectType.SETTING_TYPE, CalcSettingType.SETTING_TYPE)
                .registerSorter(NodeObjectType.INSTANCE, StringifierSorter.init(moSet, descriptionHandler
                        .getStringifier(CalcSettingType.INSTANCE)));
    }

    @Override
    public ObjectType[] getObjectTypes() {
        // Only CalcSettingType is listed here; NodeObjectType and the typology rows exist only in
        // hierarchy data.
        return new ObjectType[] { CalcSettingType.INSTANCE };
    }

    /**
     * Holds the node type used by this setting group, with its fields fixed at class
     * initialisation.
     */
    static class NodeObjectType {
        static final ObjectTypeBuilder builder;
        static final ObjectType INSTANCE;
        static final IntegerField FATHER_ID;
        static final StringField NAME;
        static final LinkField SETTING_TYPE;

        static {
            builder = new ObjectTypeBuilder("NodeObject");
            INSTANCE = builder.getObjectType();
            // The father id is stored under the field name "id" and may not be null.
            FATHER_ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
            NAME = FieldFactory.init(builder, "name", "NAME").asString();
            // A soft link into the calculation setting typology, filled from the loaded setting's
            // SETTING_TYPE.
            SETTING_TYPE = FieldFactory.init(builder, "settingType", "SETTING_TYPE")
                    .asSoftLink(TCalcSettingTypeType.INSTANCE);

            // The key is composite: father id, then setting type.
            builder.addKey(FATHER_ID);
            builder.addKey(SETTING_TYPE);
            // NAME is the naming field, so the text set in createHierarchyData is what the type's
            // stringifier shows for a node.
            TypeStringifiers.setNamingField(builder, NAME);
        }
    }
}
