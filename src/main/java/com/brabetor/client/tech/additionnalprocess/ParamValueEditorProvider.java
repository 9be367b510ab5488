/*
 * Supplies the list-of-values value editor for treatment parameters by configuring the generic LOV
 * editor with the parameter's LOV link and the definition-parameter link's value fields. A nested
 * functor answers the editor's questions by following links inside the given read-only set: from a
 * definition-parameter link to its parameter, then from the parameter to its list of values.
 * Methods without a link argument start from the last selected definition-parameter link or
 * treatment definition in the shared selection handler. Those that read the result directly need
 * such a selection, while the overloads taking a link or value object do not use the selection at
 * all.
 */
package com.brabetor.client.tech.additionnalprocess;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVValueEditorProvider;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.metamodel.functions.treatment.TreatmentDefParamLinkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.misc.JavaDataTypeType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;

import java.util.HashSet;
import java.util.List;

/**
 * Value editor for treatment parameters: parameters carry the list of values link, and
 * definition-parameter links store the value and its serialized form.
 */
class ParamValueEditorProvider extends LOVValueEditorProvider {

    /**
     * The locale and description handler come from moAccess, while lovHelper and selectionHandler
     * go both to the base editor and to the functor.
     */
    ParamValueEditorProvider(HashSet<LovPrompt> lovPrompts, LOVHelper lovHelper,
                                   MoAccess moAccess, MoSelectionHandler selectionHandler) {
        // The functor receives the same selection handler as the base editor, so both read the
        // same current selection.
        super(TreatmentParameterType.LOV_ID,
                TreatmentDefParamLinkType.SERIALIZED_VALUE,
                TreatmentDefParamLinkType.VALUE,
                new TreatmentParamFunctor(lovHelper, selectionHandler),
                lovPrompts, lovHelper, selectionHandler, moAccess.getLocale(), moAccess.getDescriptionHandler());
    }

    /**
     * Holds only its two collaborators and keeps no per-call state; every answer is recomputed
     * from the set and selection passed in.
     */
    private static class TreatmentParamFunctor implements LOVValueEditorProvider.Functor {

        private final LOVHelper lovHelper;
        private final MoSelectionHandler selectionHandler;

        private TreatmentParamFunctor(LOVHelper lovHelper, MoSelectionHandler selectionHandler) {
            super();
            this.lovHelper = lovHelper;
            this.selectionHandler = selectionHandler;
        }

        @Override
        public ManagedObject getLovMo(ReadOnlyMoSet moSet) {
            // Two hops: selected link to parameter, then the parameter's LOV_ID link to the list
            // of values.
            final ManagedObject paramMo = getParamMo(moSet);
            return MoLinkUtils.findTargetMo(paramMo, TreatmentParameterType.LOV_ID, moSet);
        }

        @Override
        public ManagedObject getLovMo(ManagedObject valueMo, LinkField listOfValueField, ReadOnlyMoSet moSet) {
            // When the value's parameter is not in the set, null is returned before any attempt to
            // follow listOfValueField.
            ManagedObject paramMo = MoLinkUtils.findTargetMo(valueMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, moSet);
            if (paramMo == null) {
                return null;
            }
            // The list-of-values field is followed on the parameter, not on the value object
            // itself.
            return MoLinkUtils.findTargetMo(paramMo, listOfValueField, moSet);
        }

        /**
         * Resolves the parameter behind the last selected definition-parameter link.
         */
        private ManagedObject getParamMo(ReadOnlyMoSet moSet) {
            final ManagedObject paramLinkMo = selectionHandler.getLastSelectedMo(TreatmentDefParamLinkType.INSTANCE);
            return MoLinkUtils.findTargetMo(paramLinkMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, moSet);
        }

        @Override
        public int getType(ReadOnlyMoSet moSet) {
            final ManagedObject paramMo = getParamMo(moSet);
            // The parameter's stored Java type is mapped to its numeric type id; paramMo must be
            // non-null here.
            return JavaDataTypeType.getJavaDataTypeId(paramMo.get(TreatmentParameterType.JAVA_TYPE));
        }

        @Override
        public int getType(ReadOnlyMoSet moSet, ManagedObject valueMo) {
            final ManagedObject paramMo = MoLinkUtils.findTargetMo(valueMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, moSet);
            return JavaDataTypeType.getJavaDataTypeId(paramMo.get(TreatmentParameterType.JAVA_TYPE));
        }

        @Override
        public Object getInitialeValue() {
            final ManagedObject paramLinkMo = selectionHandler.getLastSelectedMo(TreatmentDefParamLinkType.INSTANCE);
            // The initial value is the VALUE currently held on the selected link, not its
            // serialized form.
            return paramLinkMo.get(TreatmentDefParamLinkType.VALUE);
        }

        @Override
        public boolean isMultiValueEditorAvailable(ReadOnlyMoSet moSet) {
            final ManagedObject paramMo = getParamMo(moSet);
            final ManagedObject treatmentDefMo = selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
            final boolean isBatch = isBatch(treatmentDefMo);
            final ManagedObject lovMo = getLovMo(moSet);
            // The null check comes before the cast because unboxing a null flag would throw, so a
            // missing IS_MULTI_VALUE counts as false. Example: flag true, batch definition and a
            // LOV that is not a parent gives true; a null flag gives false whatever the rest.
            return (paramMo.get(TreatmentParameterType.IS_MULTI_VALUE) != null
                    && (boolean) paramMo.get(TreatmentParameterType.IS_MULTI_VALUE)) && isBatch && !lovHelper.isParent(lovMo);
        }

        @Override
        public MoList getValueMos(ReadOnlyMoSet moSet, Integer lovId) {
            final ManagedObject treatmentDefMo = selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);
            // Example: if parameters 3 and 7 both use lovId and the selected definition has id 12,
            // the result is the links with definition 12 and parameter 3 or 7. When no parameter
            // uses lovId, null is returned instead of an empty list.
            final MoList paramMos = moSet.find(TreatmentParameterType.INSTANCE,
                    TreatmentParameterType.LOV_ID, lovId);
            if (paramMos.isEmpty()) {
                return null;
            }
            final List<Integer> paramIds = MoUtils.getValues(paramMos, TreatmentParameterType.ID);
            final Integer treatmentDefId = treatmentDefMo.get(TreatmentDefinitionType.ID);
            return moSet.getAll(TreatmentDefParamLinkType.INSTANCE, new AndFilter(new MoFilter[]{
                    new MoFieldFilter(TreatmentDefParamLinkType.TREATMENT_DEF_ID, treatmentDefId),
                    new InMoFilter(TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, paramIds)}));
        }

        /**
         * Same rule as the selection-based variant, but the parameter and definition are taken
         * from the given link.
         */
        public boolean isMultiValueEditorAvailable(ManagedObject paramLinkMo, ReadOnlyMoSet moSet) {
            final ManagedObject paramMo = MoLinkUtils.findTargetMo(paramLinkMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, moSet);
            // Here the definition comes from the link itself rather than from the selection.
            final ManagedObject treatmentMo = MoLinkUtils.findTargetMo(paramLinkMo, TreatmentDefParamLinkType.TREATMENT_DEF_ID, moSet);
            final boolean isBatch = isBatch(treatmentMo);

            final ManagedObject lovMo = getLovMo(paramLinkMo, TreatmentParameterType.LOV_ID, moSet);
            return (paramMo.get(TreatmentParameterType.IS_MULTI_VALUE) != null
                    && (boolean) paramMo.get(TreatmentParameterType.IS_MULTI_VALUE)) && isBatch && !lovHelper.isParent(lovMo);
        }

        @Override
        public MoSet updateInternalMoSet(MoSet internalMoSet) {
            // The set is returned unchanged, as the same instance.
            return internalMoSet;
        }

        /**
         * True only for a non-null definition whose TYPE is the batch-based process type.
         */
        boolean isBatch(ManagedObject treatmentDefMo) {
            // Calling equals on the constant means a null TYPE yields false instead of throwing.
            return treatmentDefMo != null
                    && TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID.equals(
                    treatmentDefMo.get(TreatmentDefinitionType.TYPE));
        }
    }
}
