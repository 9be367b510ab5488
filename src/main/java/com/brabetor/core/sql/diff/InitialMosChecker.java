/*
 * Compares the initial managed objects each object type declares in the metamodel with the rows
 * stored in the database, collecting XML-like report lines grouped by table name. checkInitialMos
 * walks the repository, and processObjectType indexes a type's initial objects by key, loads its
 * database objects and diffs them field by field. Matching removes entries from that key index, so
 * whatever remains afterwards is reported as missing from the database. Database objects with no
 * match are reported only when fullDiff is set.
 */
package com.brabetor.core.sql.diff;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.saxstack.utils.XmlUtils;

public class InitialMosChecker {
    private final ObjectTypesRepository modelObjectTypesRepository;

    public InitialMosChecker(ObjectTypesRepository modelObjectTypesRepository) {
        this.modelObjectTypesRepository = modelObjectTypesRepository;
    }

    /**
     * A new report map is built on each call, so calls share no state beyond the repository;
     * fullDiff only adds entries for database objects absent from the metamodel.
     */
    public MultiValuesHashMap<String, String> checkInitialMos(Db db, boolean fullDiff) {
        MultiValuesHashMap<String, String> reports = new MultiValuesHashMap<>();
        for (ObjectType objectType : modelObjectTypesRepository) {
            List<Field> keyFields = objectType.getKeyFields();
            MoList initialMos = objectType.getInitialMos();
            // Without key fields nothing can be matched, and without initial objects there is
            // nothing to compare, so such types add no report lines.
            if (keyFields.isEmpty() || initialMos.isEmpty()) {
                continue;
            }

            processObjectType(db, fullDiff, reports, objectType, keyFields, initialMos);

        }
        return reports;
    }

    private void processObjectType(Db db,
                                   boolean fullDiff,
                                   MultiValuesHashMap<String, String> reports,
                                   ObjectType objectType,
                                   List<Field> keyFields, MoList initialMos) {
        // If two initial objects share a key, only the later one is kept. This map is consumed by
        // reportDiffOnInitialMo and read afterwards by reportInitialMoNotInDb.
        Map<Key, ManagedObject> initialMoById = new HashMap<>();
        for (ManagedObject initialMo : initialMos) {
            initialMoById.put(initialMo.getKey(), initialMo);
        }

        Constraint constraint = Constraint.NULL_CONSTRAINT;
        Field idField = keyFields.get(0);
        // For integer or link ids, only rows with an id below 1000000 are loaded; other key types
        // load every row. For example, a row with id 1000000 is never fetched, so it is neither
        // compared nor reported.
        if ((idField instanceof IntegerField) || (idField instanceof LinkField)) {
            constraint = Constraints.lesserThan(idField, Integer.valueOf(1000000));
        }

        MoList dbMos = db.getQueryBuilder(objectType, constraint).selectAll().getQuery().executeAsMoList();

        MoList notFoundInMetamodelMos = reportDiffOnInitialMo(reports, objectType, initialMoById, dbMos);

        // Must run after reportDiffOnInitialMo, because only the initial objects it left unmatched
        // are still in the map.
        reportInitialMoNotInDb(reports, objectType, initialMoById);

        if (fullDiff) {
            reportInitialMoNotInMetamodel(reports, objectType, notFoundInMetamodelMos);
        }
    }

    private void reportInitialMoNotInMetamodel(MultiValuesHashMap<String, String> reports,
                                               ObjectType objectType, MoList notFoundInMetamodel) {
        for (ManagedObject onlyDbMo : notFoundInMetamodel) {
            reports.add(objectType.getTableName(),
                    "<initialMoNotFoundInMetamodel moKey='" + onlyDbMo.getKey() + "'" + getCode(objectType, onlyDbMo) +
                            getName(objectType, onlyDbMo) + "/>");
        }
    }

    private void reportInitialMoNotInDb(MultiValuesHashMap<String, String> reports,
                                        ObjectType objectType,
                                        Map<Key, ManagedObject> initialMoById) {
        for (ManagedObject mo : initialMoById.values()) {
            reports.add(objectType.getTableName(),
                    "<initialMoNotFoundInDb moKey='" + mo.getKey() + "'" + getCode(objectType, mo) +
                            getName(objectType, mo) + "/>");
        }
    }

    private MoList reportDiffOnInitialMo(MultiValuesHashMap<String, String> reports,
                                         ObjectType objectType,
                                         Map<Key, ManagedObject> initialMoById, MoList dbMos) {
        MoList notFoundInMetamodelMos = new MoList();
        for (ManagedObject dbMo : dbMos) {
            Object moKey = dbMo.getKey();
            // Removing rather than reading marks the initial object as matched; a second database
            // row with the same key then finds nothing and counts as not in the metamodel.
            ManagedObject initialMo = initialMoById.remove(moKey);
            if (initialMo == null) {
                notFoundInMetamodelMos.add(dbMo);
                continue;
            }

            for (Field field : objectType.getFields()) {
                Object initialMoValue = initialMo.get(field);
                // Fields whose difference counts as technical are skipped before any string
                // comparison.
                if (avoidTechnicalDiff(dbMo, field, initialMoValue)) {
                    continue;
                }
                String dbStringValue = getMoStringValue(dbMo, field);
                String initialStringValue = getMoStringValue(initialMo, field);
                // Both sides are compared as strings with null mapped to "", so a null on one side
                // equals an empty string on the other.
                if (!Objects.equals(initialStringValue, dbStringValue)) {
                    reports.add(objectType.getTableName(),
                            "<diffOnInitialMo moKey='" + moKey + "' columnName='" + field.getColumnName()
                                    + "' dbValue='" + XmlUtils.convertEntities(dbStringValue)
                                    + "' metadataValue='" + XmlUtils.convertEntities(initialStringValue) + "'/>");
                }
            }
        }
        return notFoundInMetamodelMos;
    }

    /**
     * True means the field is not reported. With a null initial value, the field is skipped when
     * the database holds the field default, or when it is a creation or modification date. With a
     * non-null date, the result depends only on whether both dates format the same. For example,
     * an initial null with default 0 and a database value of 0 is skipped.
     */
    private boolean avoidTechnicalDiff(ManagedObject dbMo, Field field, Object initialMoValue) {
        if (initialMoValue == null) {
            if (Objects.equals(field.getDefaultValue(), dbMo.get(field))) {
                return true;
            }
            if (field instanceof DateField dateField) {
                return dateField.isCreationDate() || dateField.isModificationDate();
            }
        } else if (field instanceof DateField dateField) {
            // Compare the formatted dates so precision beyond the format is ignored
            return Objects.equals(DateUtils.format((Date) initialMoValue), DateUtils.format(dbMo.get(dateField)));
        }
        // Any other field, such as a null initial value on a non-date field whose database value
        // differs from the default, goes on to the string comparison.
        return false;
    }

    private String getMoStringValue(ManagedObject dbMo, Field field) {
        Object value = dbMo.get(field);
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    /**
     * The attribute is added only when the type has a naming field. The value passes through
     * XmlUtils.convertEntities before being placed inside single quotes.
     */
    private String getName(ObjectType objectType, ManagedObject mo) {
        return objectType.getNamingField() != null ? " name='" + XmlUtils.convertEntities(mo.getName()) + "'" : "";
    }

    /**
     * Same pattern as getName, but driven by the code field and the object's code.
     */
    private String getCode(ObjectType objectType, ManagedObject mo) {
        return objectType.getCodeField() != null ? " code='" + XmlUtils.convertEntities(mo.getCode()) + "'" : "";
    }
}
