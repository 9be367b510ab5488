/*
 * Builds the flat list of tree-table lines for composites and firms, each line holding the
 * entity's name, id, type and copies of its date fields. Line ids are handed out in creation order
 * from the builder map's size: composites first, then an optional no-firm root line, then firms.
 * Once all lines exist, each line except the root line gets a parent. A composite hangs under its
 * parent composite's line or its firm's line, a firm hangs under its parent firm's line, and any
 * line left over hangs under the root line.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CompositeLockingDateLinesBuilder extends AbstractLinesBuilder {

    public static CompositeLockingDateLinesBuilder init(MoDescriptionHandler descriptionHandler, DateField... entityDateFields) {
        return new CompositeLockingDateLinesBuilder(descriptionHandler, entityDateFields);
    }

    private CompositeLockingDateLinesBuilder(MoDescriptionHandler descriptionHandler, DateField... entityDateFields) {
        super(descriptionHandler, entityDateFields);
    }

    @Override
    public MoList createLines(MoSet localMoSet, RootLine root) {
        // Any root other than a FirmRootLine is treated as having no root firm, which makes
        // createLinesForFirm add the no-firm line.
        ManagedObject firmRootMo = null;
        if (root instanceof FirmRootLine) {
            firmRootMo = ((FirmRootLine)root).getFirmRootMo();
        }

        return createLinesForFirm(localMoSet, firmRootMo);
    }

    private MoList createLinesForFirm(MoSet localMoSet, ManagedObject rootFirmMo) {
        Map<Integer, ManagedObjectBuilder> buildersById = new HashMap<Integer, ManagedObjectBuilder>();
        createCompositeLines(buildersById, localMoSet);
        Integer rootLineId = createFirmAndRootLines(buildersById, rootFirmMo, localMoSet);

        // This list is built before any parent is set and serves only to look lines up by entity
        // type and entity id.
        MoList datesWithoutParentsLinkMos = getBuilderMos(buildersById);

        List<ManagedObjectBuilder> builders = new ArrayList<ManagedObjectBuilder>(buildersById.values());
        for (ManagedObjectBuilder builder : builders) {
            // The root line is the top of the tree and keeps no parent.
            if (IntegerUtils.equals(builder.getMo().get(idField), rootLineId)) {
                continue;
            }

            Integer entityTypeId = builder.getMo().get(entityTypeIdField);
            Integer entityId = builder.getMo().get(entityIdField);
            ManagedObject parentNodeMo = null;
            // Composite lines and firm lines carry the entity type set when the lines were created.
            if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
                // parent may be a composite or a firm if this composite is the first in
                // the firm (top of tree, it doesn't have parent)
                parentNodeMo = getCompositeParentNode(entityId, localMoSet, datesWithoutParentsLinkMos, rootFirmMo);
            } else if (IntegerUtils.equals(TEntityTypeType.FIRM, entityTypeId)) {
                // parent may be a firm
                parentNodeMo = getFirmParentNode(entityId, localMoSet, datesWithoutParentsLinkMos);
            }

            if (parentNodeMo != null) {
                builder.set(parentField, parentNodeMo.get(idField));
            } else {
                builder.set(parentField, rootLineId);
            }
        }

        return getBuilderMos(buildersById);
    }

    private void createCompositeLines(Map<Integer, ManagedObjectBuilder> buildersById, MoSet localMoSet) {
        MoList entityMos = localMoSet.getAll(GipsCompositeType.INSTANCE);
        MoStringifier entityStringifier = descriptionHandler.getStringifier(GipsCompositeType.INSTANCE);

        for (ManagedObject entityMo : entityMos) {
            // The id equals the number of lines already in the map, so ids run 0, 1, 2 in the
            // order getAll returns the composites. Composite lines are editable and selectable,
            // unlike firm lines.
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
                             .set(idField, buildersById.keySet().size())
                             .set(nameField, entityStringifier.toString(entityMo, localMoSet))
                             .set(entityIdField, entityMo.get(GipsCompositeType.ID))
                             .set(entityTypeIdField, TEntityTypeType.COMPOSITE)
                             .set(aggregationField, false)
                             .set(editableField, true)
                             .set(selectableField, true);

            for (String dateFieldName : entityDateFieldNames) {
                // Each date is read from the entity's own field of the same name and written to
                // the line's matching date field.
                builder.set(getDateField(dateFieldName), (Date) entityMo.get(entityMo.getObjectType().getField(dateFieldName)));
            }

            buildersById.put(builder.getMo().get(idField), builder);
        }
    }

    private Integer createFirmAndRootLines(Map<Integer, ManagedObjectBuilder> buildersById, ManagedObject rootFirmMo, MoSet localMoSet) {
        // Starts at the next free id. When a root firm is given and found among the firms in
        // localMoSet, it is replaced below by that firm's line id; otherwise it is the id of the
        // no-firm line added here.
        Integer rootLineId = buildersById.keySet().size();
        if (rootFirmMo == null) {
            // The no-firm line has no entity id and is typed as a firm; the parent pass skips it
            // by its id, not by its type.
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
                    .set(idField, rootLineId)
                    .set(nameField, ATRResource.getString("gips.hierarchy.noFirm"))
                    .set(entityTypeIdField, TEntityTypeType.FIRM);
            buildersById.put(rootLineId, builder);
        }

        List<ManagedObject> firmMos = localMoSet.getAll(GipsFirmType.INSTANCE);
        MoStringifier firmStringifier = descriptionHandler.getStringifier(GipsFirmType.INSTANCE);

        for (ManagedObject firmMo : firmMos) {
            // Firm lines take ids after the composite lines and the optional no-firm line, and
            // they are neither editable nor selectable.
            int lineId = buildersById.keySet().size();
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType)
                                .set(idField, lineId)
                                .set(nameField, firmStringifier.toString(firmMo, localMoSet))
                                .set(entityIdField, firmMo.get(GipsFirmType.ID))
                                .set(entityTypeIdField, TEntityTypeType.FIRM)
                                .set(aggregationField, false)
                                .set(editableField, false)
                                .set(selectableField, false);

            for (String dateFieldName: entityDateFieldNames) {
                builder.set(getDateField(dateFieldName), (Date) firmMo.get(firmMo.getObjectType().getField(dateFieldName)));
            }

            buildersById.put(lineId, builder);

            // Objects.equals lets a null root firm match no firm.
            if (Objects.equals(firmMo, rootFirmMo)) {
                rootLineId = lineId;
            }
        }

        return rootLineId;
    }

    /**
     * Reads the firm's parent id and returns the firm line carrying that id. It returns null when
     * the firm or its parent line is missing, and the caller then attaches the line to the root
     * line.
     */
    private ManagedObject getFirmParentNode(Integer entityId, MoSet localMoSet, MoList datesMos) {
        ManagedObject firmMo = localMoSet.find(GipsFirmType.INSTANCE, GipsFirmType.ID, entityId)
                                         .getFirstOrNull();
        if (firmMo != null) {
            Integer parentFirmId = firmMo.get(GipsFirmType.PARENT_ID);
            return datesMos.filter(new AndFilter(new MoFieldFilter(entityTypeIdField, TEntityTypeType.FIRM),
                                                 new MoFieldFilter(entityIdField, parentFirmId)))
                    .getFirstOrNull();
        }

        return null;
    }

    /**
     * Prefers the parent composite's line and falls back to the line of the composite's own firm;
     * returns null when neither exists.
     */
    private ManagedObject getCompositeParentNode(Integer entityId, MoSet localMoSet, MoList datesMos, ManagedObject rootFirmMo) {
        ManagedObject compositeMo = localMoSet.find(GipsCompositeType.INSTANCE, GipsCompositeType.ID, entityId)
                                              .getFirstOrNull();
        Integer parentCompositeId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
        ManagedObject parentCompositeMo = localMoSet.find(GipsCompositeType.INSTANCE, GipsCompositeType.ID, parentCompositeId)
                                                    .getFirstOrNull();
        // With a root firm set, a parent composite that belongs to a different firm than the
        // composite stops the build with InvalidCodeException.
        if (parentCompositeMo != null && rootFirmMo != null && IntegerUtils.notEquals(parentCompositeMo.get(GipsCompositeType.FIRM_ID),
                                                                                      compositeMo.get(GipsCompositeType.FIRM_ID))) {
            throw new InvalidCodeException("toto");
        }

        ManagedObject parentNodeMo = null;
        // A null parent id skips the composite search and goes straight to the firm fallback.
        if (parentCompositeId != null) {
            parentNodeMo = datesMos.filter(new AndFilter(new MoFieldFilter(entityTypeIdField, TEntityTypeType.COMPOSITE),
                                                          new MoFieldFilter(entityIdField, parentCompositeId)))    
                                    .getFirstOrNull();
        }

        if (parentNodeMo == null) {
            ManagedObject parentFirmMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, localMoSet);
            if (parentFirmMo != null) {
                parentNodeMo = datesMos.filter(new AndFilter(new MoFieldFilter(entityTypeIdField, TEntityTypeType.FIRM),
                                                                 new MoFieldFilter(entityIdField, parentFirmMo.get(GipsFirmType.ID)))) 
                                                        .getFirstOrNull();
            }
        }

        return parentNodeMo;
    }

    /**
     * The order follows HashMap iteration over the line ids, not creation order.
     */
    private MoList getBuilderMos(Map<Integer, ManagedObjectBuilder> buildersById) {
        MoList mos = new MoList();

        for (ManagedObjectBuilder builder : buildersById.values()) {
            mos.add(builder.getMo());
        }

        return mos;
    }

    /**
     * Carries the firm chosen as tree root. createLines reads it, and a null firm gives the same
     * result as a root that is not a FirmRootLine.
     */
    public static class FirmRootLine implements RootLine {
        private final ManagedObject firmRootMo;

        public FirmRootLine(ManagedObject firmRootMo) {
            this.firmRootMo = firmRootMo;
        }

        public ManagedObject getFirmRootMo() {
            return firmRootMo;
        }
    }
}
