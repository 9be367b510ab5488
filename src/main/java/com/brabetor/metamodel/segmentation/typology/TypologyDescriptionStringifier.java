/*
 * Turns a typology description record into a readable label for the current locale. toString reads
 * the description id and passes it to getName. getName finds the matching Segmentable in a
 * ClassificationDefinition and lets a private visitor build the label. Each visit method takes its
 * text from one source: a dynamic translation, the stringified typogen type record, an
 * extended-model description, or the translated label of the segmented field or object type.
 * Several branches fall back to the translated field label when their first source gives an empty
 * string.
 */
package com.brabetor.metamodel.segmentation.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.repository.DrimDynamicTranslation;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.definition.ExtendedInstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedPortfSegmentable;
import com.brabetor.metamodel.segmentation.definition.ExtendedShareSegmentable;
import com.brabetor.metamodel.segmentation.definition.FreeSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrFreeSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrSimpleSharedSegmentable;
import com.brabetor.metamodel.segmentation.definition.InstrUdSegmentable;
import com.brabetor.metamodel.segmentation.definition.PtfSegmentable;
import com.brabetor.metamodel.segmentation.definition.Segmentable;
import com.brabetor.metamodel.segmentation.definition.ShareSegmentable;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class TypologyDescriptionStringifier implements MoStringifier {

    @Override
    public String toString(ManagedObject typoDescrMo, ReadOnlyMoSet moSet) {
        // A null record gives an empty label rather than an exception.
        if (typoDescrMo == null) {
            return "";
        }

        // A new ClassificationDefinition is built from the set on every call. Callers that label
        // many descriptions can call getName directly with one shared definition.
        return getName(typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID), moSet, ClassificationDefinition.create(moSet));

    }

    /**
     * Returns "" when the id matches no segmentable in the given definition. Otherwise it returns
     * what the visitor stored, which stays null if no visit method below is called.
     */
    public static String getName(Integer typoDescrId, ReadOnlyMoSet moSet, ClassificationDefinition classificationDefinition) {
        Segmentable segmentable = classificationDefinition.findSegmentable(typoDescrId);
        if (segmentable == null) {
            return "";
        }
        // A fresh visitor per lookup keeps one label from leaking into the next, because each
        // visit method overwrites the single stringifiedValue field.
        CategoryStringifierSegmentableVisitor visitor = new CategoryStringifierSegmentableVisitor(moSet);
        segmentable.visitSegmentable(visitor);
        return visitor.getStringifiedValue();
    }

    /**
     * Collects the label in stringifiedValue while the segmentable calls back the visit method for
     * its kind. getStringifiedValue is meaningful only after visitSegmentable returns.
     */
    private static class CategoryStringifierSegmentableVisitor implements Segmentable.SegmentableVisitor {
        private final MoStringifier typeStringifier;
        private final ReadOnlyMoSet moSet;
        private String stringifiedValue;

        CategoryStringifierSegmentableVisitor(ReadOnlyMoSet moSet) {
            // Stringifier registered for typogen type records. The user-defined, free-shared and
            // free-typo branches use it to name the record found by its id.
            this.typeStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);

            this.moSet = moSet;
        }

        public String getStringifiedValue() {
            return stringifiedValue;
        }

        @Override
        public void visitInstrument(InstrSegmentable instrSegmentable) {

            // An instrument field with a dynamic translation is named from that translation,
            // evaluated over the whole set. A null stringifier means the field has none, and the
            // translated field label is used instead.
            DrimDynamicTranslation.NameStringifier drimStringifier
                    = DrimDynamicTranslation.getNameStringifier(instrSegmentable.getInstrumentField());
            if (drimStringifier != null) {
                // An empty translation still falls back to the instrument field's label through
                // setStringifiedValue.
                setStringifiedValue(drimStringifier.toString(moSet), instrSegmentable.getInstrumentField());
                return;
            }

            processDefault(instrSegmentable.getInstrumentField());
        }

        @Override
        public void visitInstrUserDefined(InstrUdSegmentable instrUdSegmentable) {
            // Builds a one-column key on the typogen type from the segmentable's id and looks it
            // up in the set. loadedMo is null when the set lacks the record, and it is passed to
            // typeStringifier as is.
            Key typeKey = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, instrUdSegmentable.getTypogenTypeId());
            ManagedObject loadedMo = moSet.findMo(typeKey);
            setStringifiedValue(typeStringifier.toString(loadedMo, moSet), instrUdSegmentable.getInstrumentField());
        }

        @Override
        public void visitFreeSharedSegmentable(InstrFreeSharedSegmentable instrSharedSegmentable) {
            Key typeKey = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, instrSharedSegmentable.getTypogenTypeId());
            ManagedObject loadedMo = moSet.findMo(typeKey);
            // Same lookup as for user-defined instruments, but an empty name falls back to the
            // label of the shared portfolio field.
            setStringifiedValue(typeStringifier.toString(loadedMo, moSet), instrSharedSegmentable.getPtfSharedField());
        }

        @Override
        public void visitSimpleSharedSegmentable(InstrSimpleSharedSegmentable instrSimpleSharedSegmentable) {
            processDefault(instrSimpleSharedSegmentable.getPtfSharedField());
        }

        @Override
        public void visitPortfolio(PtfSegmentable ptfSegmentable) {
            processDefault(ptfSegmentable.getPortfolioField());
        }

        @Override
        public void visitShare(ShareSegmentable shareSegmentable) {
            processShare(shareSegmentable.getShareField());
        }

        @Override
        public void visitFreeTypo(FreeSegmentable freeSegmentable) {
            Key typeKey = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, freeSegmentable.getTypogenTypeId());
            ManagedObject loadedMo = moSet.findMo(typeKey);
            // Writes the field directly instead of calling setStringifiedValue, because a free
            // typology has no segmented field to fall back to.
            stringifiedValue = typeStringifier.toString(loadedMo, moSet);
            if (StringUtils.isEmptyString(stringifiedValue)) {

                // The fallback is the translated type name followed by the id in brackets; for
                // example, id 42 gives "<type name> [42]".
                stringifiedValue = ModelDescResource.getResource(moSet.getCurrentLocale())
                        .translate(TTypogenTypeType.INSTANCE) + " ["
                        + freeSegmentable.getTypogenTypeId() + "]";

            }
        }

        @Override
        public void visitExtInstrument(ExtendedInstrSegmentable extendedInstrSegmentable) {
            setStringifiedValueForExtendedModel(extendedInstrSegmentable);
        }

        @Override
        public void visitExtPortfolio(ExtendedPortfSegmentable extendedPortfSegmentable) {
            setStringifiedValueForExtendedModel(extendedPortfSegmentable);
        }

        @Override
        public void visitExtShare(ExtendedShareSegmentable extendedShareSegmentable) {
            setStringifiedValueForExtendedModel(extendedShareSegmentable);
        }

        /**
         * Used by the three extended visits. The label comes from the segmentable's value type
         * rather than from a field.
         */
        private void setStringifiedValueForExtendedModel(Segmentable extPortfSegmentable) {

            ObjectType typoObjectType = extPortfSegmentable.getValueType();

            if (ExtendedModel.isExtendedType(typoObjectType)) {
                // Extended types carry their own description, looked up by the language part of
                // the current locale only.
                String name = ExtendedDescription.getName(typoObjectType, moSet.getCurrentLocale().getLanguage());

                if (StringUtils.isNotEmpty(name)) {
                    stringifiedValue = name;
                } else {
                    // With no description in that language, the technical type name is shown
                    // untranslated.
                    stringifiedValue = typoObjectType.getName();
                }
            } else {
                // Types of the regular model are translated through the model description
                // resource.
                stringifiedValue = ModelDescResource.getResource(moSet.getCurrentLocale()).translate(typoObjectType);
            }
        }

        /**
         * Keeps a non-empty value. Otherwise it replaces the value with the translated label of
         * the given field, so each caller passes the field its segmentation is based on.
         */
        private void setStringifiedValue(String value, Field segmentedFieldForDefaultValue) {
            if (!StringUtils.isEmptyString(value)) {
                stringifiedValue = value;
                return;
            }
            processDefault(segmentedFieldForDefaultValue);
        }

        private void processDefault(Field segmentedField) {
            stringifiedValue = ModelDescResource.getResource(moSet.getCurrentLocale()).translate(segmentedField);
        }

        private void processShare(Field segmentedField) {
            String fieldName = ModelDescResource.getResource(moSet.getCurrentLocale()).translate(segmentedField);
            String objectTypeName = ModelDescResource.getResource(moSet.getCurrentLocale()).translate(segmentedField.getObjectType());
            // Share segmentations show the field and its owning object type as "<field label>
            // (<type label>)".
            stringifiedValue = fieldName + " (" + objectTypeName + ")";
        }
    }
}
