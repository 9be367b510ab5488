/*
 * Supplies the value editor for data extract prompts by plugging prompt-specific lookups into the
 * generic list-of-values editor provider. The constructor builds the LOV prompt list for the given
 * MoSet and passes it, together with a PromptValueFunctor, to the superclass. The functor finds
 * the prompt being edited as the last selected object of the value field's object type. From that
 * prompt it follows the list-of-values link and reads the data type, the stored value and the
 * multi-value flag. Multi-value editing is offered only for prompts flagged multi-valued whose LOV
 * is not both a parent and a child of other prompts' LOVs.
 */
package com.brabetor.client.dataextract.prompt;

import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVValueEditorProvider;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPromptUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no fields of its own; all behaviour comes from the superclass and the functor built in the
 * constructor.
 */
public class PromptValueEditor extends LOVValueEditorProvider {

    public PromptValueEditor(
            final BlobField<DataType> typeField,
            final LinkField listOfValueField,
            BooleanField isMultiValues,
            final BlobField<Object> valueField,
            final LOVHelper lovHelper,
            final MoSelectionHandler selectionHandler,
            final MoSet moSet,
            final MoDescriptionHandler descriptionHandler) {
        // The functor gets the same link and value fields as the superclass, so both resolve the
        // same prompt and LOV. The available LOV prompts and the locale are read from moSet once,
        // at construction time.
        super(listOfValueField, null, valueField,
                new PromptValueFunctor(typeField, listOfValueField, valueField, isMultiValues, lovHelper, selectionHandler),
                LovPromptUtils.initForDataExtract(moSet, listOfValueField).getLovPrompts(), lovHelper, selectionHandler, moSet.getCurrentLocale(), descriptionHandler);
    }

    /**
     * Keeps only the fields and helpers it was built with. Every lookup that has no explicit
     * provider object goes through the selection handler, so its result follows the current
     * selection.
     */
    private static class PromptValueFunctor implements LOVValueEditorProvider.Functor {

        private final BlobField<DataType> typeField;
        private final LinkField listOfValueField;
        private final BlobField<Object> valueField;
        private final BooleanField isMultiValues;
        private final LOVHelper lovHelper;
        private final MoSelectionHandler selectionHandler;

        private PromptValueFunctor(BlobField<DataType> typeField, LinkField listOfValueField, BlobField<Object> valueField, BooleanField isMultiValues, LOVHelper lovHelper, MoSelectionHandler selectionHandler) {
            this.typeField = typeField;
            this.listOfValueField = listOfValueField;
            this.valueField = valueField;
            this.isMultiValues = isMultiValues;
            this.lovHelper = lovHelper;
            this.selectionHandler = selectionHandler;
        }

        @Override
        public ManagedObject getLovMo(final ReadOnlyMoSet moSet) {
            // The edited prompt is whichever object of the value field's type was selected last;
            // its list-of-values link is then resolved within moSet.
            ManagedObject paramMo = selectionHandler.getLastSelectedMo(valueField.getObjectType());
            return MoLinkUtils.findTargetMo(paramMo, listOfValueField, moSet);
        }

        @Override
        public ManagedObject getLovMo(final ManagedObject moProvider, LinkField listOfValueField, final ReadOnlyMoSet moSet) {
            // Resolves the LOV of an explicit provider object through the link field passed in,
            // which may differ from the one this functor stores.
            return MoLinkUtils.findTargetMo(moProvider, listOfValueField, moSet);
        }

        @Override
        public int getType(final ReadOnlyMoSet moSet) {
            ManagedObject paramMo = selectionHandler.getLastSelectedMo(valueField.getObjectType());
            // Requires a selected prompt with a data type set; the bone type of that data type is
            // returned.
            final DataType dataType = paramMo.get(typeField);
            return dataType.getBoneType();
        }

        @Override
        public int getType(final ReadOnlyMoSet moSet, final ManagedObject moProvider) {
            final DataType dataType = moProvider.get(typeField);
            return dataType.getBoneType();
        }

        @Override
        public Object getInitialeValue() {
            try {
                // Any exception raised while fetching the selected prompt or its value is
                // swallowed, and null becomes the initial value.
                ManagedObject paramMo = selectionHandler.getLastSelectedMo(valueField.getObjectType());
                return paramMo.get(valueField);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        public boolean isMultiValueEditorAvailable(final ReadOnlyMoSet moSet) {
            ManagedObject paramMo = selectionHandler.getLastSelectedMo(valueField.getObjectType());
            // Boolean.TRUE.equals treats a null flag the same as false.
            boolean multiValue = Boolean.TRUE.equals(paramMo.get(isMultiValues));
            if (!multiValue) {
                return false;
            }

            // A prompt flagged multi-valued still gets the multi-value editor only if its LOV's
            // relation to other prompts' LOVs allows it.
            return isLovWithMultiValues(moSet, paramMo);
        }

        @Override
        public MoSet updateInternalMoSet(final MoSet internalMoSet) {
            ManagedObject promptMoWithLov = selectionHandler.getLastSelectedMo(valueField.getObjectType());
            // With no selected prompt, the temporary set is returned untouched.
            if (promptMoWithLov == null) {
                return internalMoSet;
            }

            Object value = promptMoWithLov.get(valueField);
            // Only a stored String[] carries earlier selections; a single value or null leaves
            // every row's selection flag as it was.
            if (!(value instanceof String[])) {
                return internalMoSet;
            }

            // A hash set gives a constant-time check per row, and duplicate stored values collapse
            // into one.
            Set<String> initialValues = new HashSet<String>(Arrays.asList((String[]) value));

            for (ManagedObject lovTmpMo : internalMoSet.getAll(LovTmpObjectType.INSTANCE)) {
                String lovTmpValue = lovTmpMo.get(LovTmpObjectType.VALUE_COLUMN);
                // Every temporary row is set explicitly to true or false, so rows whose value is
                // not stored are cleared. Example: stored {"A","C"} and rows A, B, C give the
                // flags true, false, true.
                internalMoSet.update(lovTmpMo.getKey(), LovTmpObjectType.IS_SELECTED_COLUMN, initialValues.contains(lovTmpValue));
            }
            return internalMoSet;
        }

        private boolean isLovWithMultiValues(final ReadOnlyMoSet moSet, final ManagedObject paramMo) {
            boolean isChildLov = isChildLov(paramMo, moSet);
            boolean isParentLov = isParentLov(paramMo, moSet);
            // Multi-value is refused only when the LOV is both a child and a parent. Child only,
            // parent only, or neither all return true.
            return !isChildLov || !isParentLov;
        }

        private boolean isChildLov(final ManagedObject paramMo, final ReadOnlyMoSet moSet) {
            final ManagedObject currentLovMo = MoLinkUtils.findTargetMo(paramMo, listOfValueField, moSet);
            // Other prompts are objects of the same type whose LOV link is not null and differs
            // from this prompt's link value. Prompts sharing this LOV, including this one, are
            // therefore never compared with it.
            MoList otherPrompts = moSet.getAll(
                    valueField.getObjectType(),
                    new AndFilter(new IsNotNullFilter(listOfValueField), new NotFilter(new MoFieldFilter(listOfValueField, paramMo.get(listOfValueField)))));
            for (ManagedObject promptWithLov : otherPrompts) {
                ManagedObject otherLov = MoLinkUtils.findTargetMo(promptWithLov, listOfValueField, moSet);
                // Stops at the first other prompt whose LOV is a parent of this prompt's LOV.
                if (lovHelper.isParentOf(otherLov, currentLovMo)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Mirrors isChildLov with the isParentOf arguments swapped: true when this prompt's LOV is
         * a parent of another prompt's LOV.
         */
        private boolean isParentLov(final ManagedObject paramMo, final ReadOnlyMoSet moSet) {
            final ManagedObject currentLovMo = MoLinkUtils.findTargetMo(paramMo, listOfValueField, moSet);
            MoList otherPrompts = moSet.getAll(
                    valueField.getObjectType(),
                    new AndFilter(new IsNotNullFilter(listOfValueField), new NotFilter(new MoFieldFilter(listOfValueField, paramMo.get(listOfValueField)))));

            for (ManagedObject promptWithLov : otherPrompts) {
                ManagedObject otherLov = MoLinkUtils.findTargetMo(promptWithLov, listOfValueField, moSet);
                if (lovHelper.isParentOf(currentLovMo, otherLov)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public MoList getValueMos(final ReadOnlyMoSet moSet, final Integer lovId) {
            // Looks up objects of the value field's type by their list-of-values link, using lovId
            // as the value.
            return moSet.find(
                valueField.getObjectType(),
                listOfValueField,
                lovId);
        }

        @Override
        public boolean isMultiValueEditorAvailable(final ManagedObject linkMo, final ReadOnlyMoSet moSet) {
            // Applies the same rule as the selection-based overload, but to the given object
            // instead of the last selected prompt.
            boolean multiValue = Boolean.TRUE.equals(linkMo.get(isMultiValues));
            if (!multiValue) {
                return false;
            }

            return isLovWithMultiValues(moSet, linkMo);
        }
    }
}
