/*
 * Supplies link handling for the sub-query operator field. It resolves target keys, reads the
 * operator id from a selected operator object, and narrows the operator choices by the source
 * object's data type. getFilter always allows not equal, equal, in and not in. It adds the four
 * ordering comparisons only when the data type is DOUBLE, INTEGER or DATE.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManageObjectKeyProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to get the operator list from a modelField type
 * @apiNote used by {@link DEGfxSubQueryType#INSTANCE}
 */
class OperatorTypeKeyProvider implements ManageObjectKeyProvider {

  /**
   * DEGfxSubQueryType supplies MAIN_QUERY_FIELD_DATA_TYPE here, and getFilter reads it on the
   * source object.
   */
  private final BlobField<DataType> typeField;

  OperatorTypeKeyProvider(final BlobField<DataType> typeField) {
    this.typeField = typeField;
  }

  @Override
  public Key getTargetLinkKey(final ManagedObject sourceMo, final LinkField linkField) {
    return MoLinkUtils.getTargetKey(linkField, sourceMo.get(linkField));
  }

  @Override
  public Integer getTargetKeyValue(final ManagedObject selectedMo, final LinkField linkField) {
    // No selection gives a null key value.
    if (selectedMo == null) {
      return null;
    }
    return selectedMo.get(Operator.TOperatorType.ID);
  }

  @Override
  public MoFilter getFilter(final ManagedObject sourceMo, final LinkField linkField, final MoFilter moFilter) {
    final Set<Integer> availableOperators = new HashSet<>();
    availableOperators.add(Operator.NOT_EQUAL.getId());
    availableOperators.add(Operator.EQUAL.getId());
    availableOperators.add(Operator.IN.getId());
    availableOperators.add(Operator.NOT_IN.getId());

    final DataType dataType = sourceMo.get(typeField);
    // Precondition: the data type is set. A switch on a null enum throws NullPointerException.
    switch (dataType) {
      case DOUBLE:
      case INTEGER:
      case DATE:
        availableOperators.add(Operator.LESSER_THAN.getId());
        availableOperators.add(Operator.GREATER_THAN.getId());
        availableOperators.add(Operator.STRICTLY_GREATER_THAN.getId());
        availableOperators.add(Operator.STRICTLY_LESSER_THAN.getId());
        break;
      default:
        break;
    }
    // The returned filter must pass both the caller's filter and the allowed-id set, which is
    // built afresh on each call. For example, any data type other than the three listed leaves
    // only the four equality and membership operators.
    return mo -> moFilter.accept(mo) && availableOperators.contains(mo.get(Operator.TOperatorType.ID));
  }
}
