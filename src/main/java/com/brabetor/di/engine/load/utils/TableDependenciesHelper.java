/*
 * Works out which object types a set of stream fields writes to and orders them for processing.
 * Each field operation is visited by a DependantTablesVisitor, which appends to a shared list
 * without duplicates. It adds the targeted field's type, plus the external type for distant-table
 * transcos. The list is then split into typologies and other types, and each half is sorted by
 * ObjectTypeOrderComparator, with typologies placed first.
 */
package com.brabetor.di.engine.load.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.ObjectTypeOrderComparator;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;

import java.util.ArrayList;
import java.util.List;

public class TableDependenciesHelper {

    /**
     * Empty input yields an empty list. A type reached from several fields appears only once, in
     * whichever half it belongs to.
     */
    public static List<ObjectType> getImpactedTablesOrderedByDependencies(Dictionary.StreamField[] impactedStreamFields) {
        List<ObjectType> impactedDrimObjectTypes = new ArrayList<>();
        for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
            FieldOperation[] operations = impactedStreamField.getOperations();
            for (FieldOperation operation : operations) {
                // A new visitor is built per operation because it reads the targeted field from
                // the operation it was constructed with, not from the argument passed to its
                // accept methods.
                operation.visit(new DependantTablesVisitor(operation, impactedDrimObjectTypes));
            }
        }

        List<ObjectType> typologies = new ArrayList<>();
        List<ObjectType> others = new ArrayList<>();
        // Partitioning keeps typologies ahead of every other type, whatever the comparator would
        // say across the two groups.
        for (ObjectType objectType : impactedDrimObjectTypes) {
            if (objectType.isTypology()) {
                typologies.add(objectType);
            } else {
                others.add(objectType);
            }
        }
        typologies.sort(new ObjectTypeOrderComparator());
        others.sort(new ObjectTypeOrderComparator());
        // Reuses the typologies list as the result: for collected [A, T, B] where only T is a
        // typology, the result is T followed by A and B in comparator order.
        typologies.addAll(others);
        return typologies;
    }

    /**
     * Records the types touched by one operation into the caller's list, which every visitor of
     * one call shares.
     */
    private static class DependantTablesVisitor implements FieldOperation.Visitor {
        private final FieldOperation operation;
        private final List<ObjectType> impactedDrimObjectTypes;

        private DependantTablesVisitor(FieldOperation operation, List<ObjectType> impactedDrimObjectTypes) {
            this.operation = operation;
            this.impactedDrimObjectTypes = impactedDrimObjectTypes;
        }

        @Override
        public void acceptNoTransco(DirectAssignementOperation noTransco) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptDistantTableTransco(DistantTableTranscoOperation impliciteTransco) {
            add(operation.getTargetedField().getObjectType());
            add(impliciteTransco.getExternalDrimField().getObjectType());
        }

        @Override
        public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptExternalRule(RuleBasedTranscoOperation ruleBasedTranscoOperation) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptDirectConstant(DirectConstantValue directConstantValue) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptDirectParameter(DirectParameterValue directParameterValue) {
            add(operation.getTargetedField().getObjectType());
        }

        @Override
        public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
            // mapping field operations add no table
        }

        @Override
        public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {
            add(operation.getTargetedField().getObjectType());
        }

        /**
         * The linear contains check keeps first-seen order and prevents duplicates, at a cost that
         * grows with the number of types.
         */
        private void add(ObjectType objectType) {
            if (!impactedDrimObjectTypes.contains(objectType)) {
                impactedDrimObjectTypes.add(objectType);
            }
        }
    }
}
