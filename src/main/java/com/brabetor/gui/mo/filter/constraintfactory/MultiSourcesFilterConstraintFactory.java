/*
 * Renders a filter constraint over several data sources as a single HTML string. display reads
 * data provider ids from operands[0] and an optional floor threshold from operands[1]. It looks up
 * each id in the shared MoSet and stringifies it, then joins the field name, the parenthesized
 * source list and the threshold with spaces inside html tags.
 */
package com.brabetor.gui.mo.filter.constraintfactory;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MultiSourcesFilterConstraintFactory extends ConstraintFactory {

   private final MoSet moSet;

   public MultiSourcesFilterConstraintFactory(Field field, FilterOperation operation, FieldNameProvider nameProvider, boolean isBenchmarkFromPtfCharac, MoSet moSet, Object[] operands) {
      super(field, operation, nameProvider, isBenchmarkFromPtfCharac, operands);
      this.moSet = moSet;
   }

   @Override
   public String display() {
      String fieldName = nameProvider.getLocalizedName(field, false);
      // This is an unchecked cast: operands[0] must be a List whose elements are all Integer ids,
      // or the cast on the next line throws.
      List<Object> values = (List<Object>) operands[0];
      String sourceValues = values.stream().map(Integer.class::cast).map(i -> {
         ManagedObject sourceMo = moSet.findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, i));
         return nameProvider.getStringifier(TDataProviderType.INSTANCE, null).toString(sourceMo, this.moSet);
      }).collect(Collectors.joining(", ", "(", ")"));

      // The threshold stays null when there is no usable value, so the nonNull filter drops it and
      // no trailing space is added.
      String threshold = null;
      String thresholdValue = (String ) operands[1];
      if (StringUtils.isNotEmpty(thresholdValue) && !"null".equals(thresholdValue)) {
         threshold = ATRResource.getString("stringifier.floor") + "=" + thresholdValue;
      }

      // For example, "Price", "(A, B)" and a threshold of "5" give "<html>Price (A, B) <floor
      // label>=5</html>".
      return Stream.of(fieldName, sourceValues, threshold)
                   .filter(Objects::nonNull)
                   .collect(Collectors.joining(" ", "<html>", "</html>"));
   }
}
