/*
 * Visits a field operation and collects into a set the fields it writes. Only the three transco
 * operations add fields: each adds its targeted field, and when distant creation is enabled, also
 * its external field. The distant-table variant then adds every key field of that external field's
 * object type as well. All other operation kinds add nothing.
 */
package com.brabetor.di.engine.load.utils;

import com.brabetor.core.metamodel.Field;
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

import java.util.HashSet;
import java.util.Set;

class DetectTargetedFields implements FieldOperation.Visitor {

        /**
         * Accumulates across every operation visited with this instance, and duplicates collapse.
         */
        private final Set<Field> set = new HashSet<>();

        /**
         * Returns the live set, not a copy, so callers can add to it.
         */
        public Set<Field> getSet() {
            return set;
        }

        /**
         * Direct assignments add no field here, although TableDependenciesHelper does count their
         * targeted table.
         */
        @Override
        public void acceptNoTransco(DirectAssignementOperation noTransco) {
        }

        @Override
        public void acceptDistantTableTransco(DistantTableTranscoOperation transco) {
            if (transco.isCreateDistantEnable()) {
                set.add(transco.getExternalDrimField());
                // Unlike the self-table and rule-based cases, this also pulls in all key fields of
                // the external field's object type.
                set.addAll(transco.getExternalDrimField().getObjectType().getKeyFields());
            }
            // The targeted field is added whether or not distant creation is enabled.
            set.add(transco.getTargetedField());
        }

        @Override
        public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
            if (transco.isCreateDistantEnable()) {
                set.add(transco.getExternalDrimField());
            }
            set.add(transco.getTargetedField());
        }

        @Override
        public void acceptExternalRule(RuleBasedTranscoOperation transco) {
            if (transco.isCreateDistantEnable()) {
                set.add(transco.getExternalDrimField());
            }
            set.add(transco.getTargetedField());
        }

        /**
         * Copy, constant, parameter, mapping and rule-provided operations contribute no fields.
         */
        @Override
        public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
        }

        @Override
        public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
        }

        @Override
        public void acceptDirectConstant(DirectConstantValue directConstantValue) {
        }

        @Override
        public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
        }

        @Override
        public void acceptDirectParameter(DirectParameterValue directParameterValue) {
        }

        @Override
        public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
        }

        @Override
        public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {

        }
    }
