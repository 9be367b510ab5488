/*
 * Compares the extra constraints declared in the model with those found in the database and
 * records drop and create diffs per table. checkConstraints loops over model types that pass the
 * table filter and whose table exists in the database, then matches each database constraint
 * against the model list through isNotFind, which consumes a matched model constraint so it can
 * pair only once. Two constraints match when checkConstraint can pair all their field pairs one to
 * one, comparing column and table names on both ends.
 */
package com.brabetor.core.sql.diff;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.sql.diff.types.RepositoryDiff;
import com.brabetor.core.sql.diff.types.RepositoryDiffFactory;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes constraints diff.
 */
class ConstraintChecker {

    private final ObjectTypesRepository modelObjectTypesRepository;
    private final ObjectTypesRepository dbObjectTypesRepository;
    private final RepositoryDiffFactory patchFactory;
    private final TableFilter tableFilter;

    ConstraintChecker(ObjectTypesRepository modelObjectTypesRepository, ObjectTypesRepository dbObjectTypesRepository, TableFilter tableFilter, RepositoryDiffFactory patchFactory) {
        this.modelObjectTypesRepository = modelObjectTypesRepository;
        this.dbObjectTypesRepository = dbObjectTypesRepository;
        this.tableFilter = tableFilter;
        this.patchFactory = patchFactory;
    }

    /**
     * Diffs are appended to the caller's map under the table name; for model constraints A, B and
     * database constraints A', C with A' matching A, C gets a delete entry and B a create entry,
     * while A produces nothing.
     */
    public void checkConstraints(MultiValuesHashMap<String, RepositoryDiff> diffsByTableName) {
        for (ObjectType modelObjectType : modelObjectTypesRepository) {
            String tableName = modelObjectType.getTableName();
            if (!tableFilter.accept(tableName)) {
                continue;
            }
            Map<String, ObjectType.Constraint> toAdditionnalConstraint = modelObjectType.getAdditionnalConstraint();
            ObjectType dbObjectType;

            // A table the database repository rejects with InvalidDataException is skipped without
            // producing any diff.
            try {
                dbObjectType = dbObjectTypesRepository.getObjectTypeFromTable(tableName);
            } catch (InvalidDataException e) {
                continue;
            }

            if (dbObjectType == null) {
                continue;//on ne fait pas le diff pour les nouvelles  tables
            }

            // Working copy of the model constraints; matches are removed from it, so whatever
            // remains afterwards exists only in the model.
            List<ObjectType.Constraint> toFks = new ArrayList<>(toAdditionnalConstraint.values());
            Map<String, ObjectType.Constraint> fromAdditionnalConstraint = dbObjectType.getAdditionnalConstraint();
            for (ObjectType.Constraint fromConstraint : fromAdditionnalConstraint.values()) {
                if (isNotFind(fromConstraint, toFks)) {
                    diffsByTableName.add(tableName, patchFactory.deleteConstraint(fromConstraint, dbObjectType));
                }
            }

            // Create diffs receive both the database and model types, while the delete diffs above
            // receive only the database type.
            for (ObjectType.Constraint o : toFks) {
                diffsByTableName.add(tableName, patchFactory.createConstraint(o, dbObjectType, modelObjectType));
            }
        }
    }

    private boolean isNotFind(ObjectType.Constraint fromConstraint, List toConstraints) {
        for (Iterator iterator = toConstraints.iterator(); iterator.hasNext(); ) {
            ObjectType.Constraint constraints = (ObjectType.Constraint) iterator.next();
            if (checkConstraint(fromConstraint, constraints)) {
                iterator.remove();
                return false;
            }
        }
        return true;
    }

    private boolean checkConstraint(ObjectType.Constraint fromConstraint, ObjectType.Constraint toConstraint) {
        // Different pair counts can never pair up one to one, so this avoids the nested search.
        if (fromConstraint.getFieldsPair().size() != toConstraint.getFieldsPair().size()) {
            return false;
        }
        List<ObjectType.FieldPairConstraint> dbFieldsPairs = new ArrayList<>(fromConstraint.getFieldsPair());
        List<ObjectType.FieldPairConstraint> modelFieldsPairs = new ArrayList<>(toConstraint.getFieldsPair());
        // Greedy one-to-one pairing on copies of both lists: each database pair removes the first
        // equal model pair, so order is irrelevant, e.g. (a→x, b→y) matches (b→y, a→x).
        for (Iterator<ObjectType.FieldPairConstraint> it1 = dbFieldsPairs.iterator(); it1.hasNext(); ) {
            ObjectType.FieldPairConstraint currentPairConstraint = it1.next();
            for (Iterator<ObjectType.FieldPairConstraint> it2 = modelFieldsPairs.iterator(); it2.hasNext(); ) {
                ObjectType.FieldPairConstraint pairConstraint = it2.next();
                if (checkEqual(currentPairConstraint, pairConstraint)) {
                    it2.remove();
                    it1.remove();
                    break;
                }
            }
        }
        // Both lists empty means every pair found a partner; any leftover on either side means the
        // constraints differ.
        return modelFieldsPairs.isEmpty() && dbFieldsPairs.isEmpty();
    }

    private boolean checkEqual(ObjectType.FieldPairConstraint fromConstraint, ObjectType.FieldPairConstraint toConstraint) {
        return checkEqual(fromConstraint.getFromField(), toConstraint.getFromField()) && checkEqual(fromConstraint.getToField(), toConstraint.getToField());
    }

    /**
     * Fields are equal when their column names match and their owning object types map to the same
     * table name, so Field instances from the model and database repositories can compare equal.
     */
    private boolean checkEqual(Field field1, Field field2) {
        return field1.getColumnName().equals(field2.getColumnName()) && field1.getObjectType().getTableName().equals(field2.getObjectType().getTableName());
    }
}
