/*
 * Builds the display text for a filter constraint that compares a field across data sources, with
 * optional source labels and a floor threshold. The constructor asks the SourceProvider for the
 * first and second source objects once and caches their stringified labels, plus the first source
 * id. display then joins the field name, the first label, the operation text with its operands,
 * the second label and the threshold, in that order. equals also compares the first source id.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class AcrossOneCriteriaFilterConstraintFactory extends ConstraintFactory {

   /**
    * The same MoSet is used to stringify both source objects and, through stringifyOperand, the
    * operands.
    */
   private final MoSet moSet;
   private Integer firstSourceId;
   private String firstSourceLabel;
   private String secondSourceLabel;

   public AcrossOneCriteriaFilterConstraintFactory(Field field, FilterOperation operation, FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, MoSet moSet,
                                                   SourceProvider sourceProvider, Object[] operands) {
      super(field, operation, nameProvider, isBenchmarkFromPtfCharac, operands);
      this.moSet = moSet;

      // The id and label are recorded only when a first source object exists. Otherwise both stay
      // null, so display leaves out the label and equals compares null ids.
      ManagedObject firstSourceMo = sourceProvider.getFirstSourceMo();
      if (firstSourceMo != null) {
         this.firstSourceId = sourceProvider.getFirstSourceId();
         this.firstSourceLabel = stringifySource(firstSourceMo);
      }
      // The second source is looked up per field. Only its label is kept, not its id, so it plays
      // no part in equals.
      ManagedObject secondSourceMo = sourceProvider.getSecondSourceMo(field);
      if (secondSourceMo != null) {
         this.secondSourceLabel = stringifySource(secondSourceMo);
      }
   }

   @Override
   public String display() {
      String fieldName = nameProvider.getLocalizedName(field, false);
      if (firstSourceLabel != null) {
         fieldName += firstSourceLabel;
      }
      fieldName += operation.displayOperationAndOperands(stringifyOperand(moSet));
      if (secondSourceLabel != null) {
         fieldName += secondSourceLabel;
      }
      String threshold = "";
      // operands must have at least two entries, and index 1 must be a String or null, or the cast
      // fails. For "12.5" this appends " <floor label>=12.5". Null, "" and the literal text "null"
      // append nothing.
      String thresholdValue = (String) operands[1];
      if (StringUtils.isNotEmpty(thresholdValue) && !"null".equals(thresholdValue)) {
         threshold = " " + ATRResource.getString("stringifier.floor") + "=" + thresholdValue;
      }
      fieldName += threshold;

      return fieldName;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      AcrossOneCriteriaFilterConstraintFactory that = (AcrossOneCriteriaFilterConstraintFactory) o;
      if (!field.equals(that.field)) return false;
      // Objects.equals treats two null first source ids as equal. The field check has already
      // passed by the time this runs.
      if (field.equals(that.field) && !Objects.equals(firstSourceId, that.getFirstSourceId())) return false;
      if (!operation.equals(that.operation)) return false;
      return Arrays.equals(operands, that.getOperands());
   }

   @NotNull
   private String stringifySource(ManagedObject sourceMo) {
      // The stringifier output for the source's object type is wrapped by surroundWithParentheses
      // and given a leading space, so it can be appended straight after the field name.
      return " " + StringUtils.surroundWithParentheses(nameProvider.getStringifier(sourceMo.getObjectType(), null).toString(sourceMo, this.moSet));
   }

   public Integer getFirstSourceId() {
      return firstSourceId;
   }

}
