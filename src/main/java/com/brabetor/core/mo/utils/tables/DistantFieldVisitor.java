/*
 * Extracts, through double dispatch, the field an accessor reads from: call
 * accessor.safeVisit(visitor), then getDistantField. Simple and link accessors yield their distant
 * field, joined accessors their displayed field, and dynamic accessors their model field.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.TableModels;

public class DistantFieldVisitor implements TableModels.AccessorVisitor {
    /**
     * Holds the result of the latest visit and stays null until a visit sets it.
     */
    private Field distantField;

    @Override
    public void acceptSimple(SimpleAccessor simpleAccessor) {
        distantField = simpleAccessor.getDistantField();
    }

    @Override
    public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
        distantField = simpleAccessor.getDistantField();
    }

    @Override
    public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
        distantField = simpleLinkAccessor.getDistantField();
    }

    @Override
    public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
        distantField = joinedSimpleKeyAccessor.getDisplayedField();
    }

    @Override
    public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
        distantField = multipleKeyAccessor.getDisplayedField();
    }

    /**
     * Operator and provider-based accessors leave the field untouched, so a reused visitor still
     * returns the previous accessor's field.
     */
    @Override
    public void acceptOperator(OperatorAccessor operatorAccessor) {
    }

    @Override
    public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
    }

    @Override
    public void acceptDynamic(DynamicAccessor dynamicAccessor) {
        distantField = dynamicAccessor.getModelField();
    }

    public Field getDistantField() {
        return distantField;
    }
}
