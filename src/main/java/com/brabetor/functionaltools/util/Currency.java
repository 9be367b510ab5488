/*
 * Represents a currency id together with its source: an entity field, a calculation currency, the
 * main currency, or nothing. Its main use is building the error message for an undefined currency,
 * which names that source. For entity currencies, a resolver fetches the entity's key and name
 * only when that message is built. Equality and hashing depend only on the currency id.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TCurrencyType;

public class Currency {
    /**
     * Shared placeholder with no id; isUndefined is true for it, and asking it for an error
     * message throws.
     */
    public static final Currency NULL = new Currency(Type.NULL, null, null, null, EntityResolverForErrors.NULL);

    private enum Type {
        NULL,
        ENTITY,
        CALCUL,
        MAIN
    }

    /**
     * The id is read from the entity at once, while the resolver keeps the entity and reads its
     * key and naming field only when an error message is built.
     */
    public static Currency create(ManagedObject currencyEntityMo, LinkField currencyIdField) {
        Integer currencyId = currencyEntityMo.get(currencyIdField);

        return new Currency(
            Type.ENTITY,
            currencyId,
            currencyIdField,
            currencyIdField.getObjectType(),
            new EntityResolverForErrors() {
                @Override
                public Key getKey() {
                    return currencyEntityMo.getKey();
                }

                @Override
                public String getName() {
                    ObjectType objectTypeFromTable = currencyEntityMo.getObjectType();
                    StringField namingField = TypeStringifiers.getNamingField(objectTypeFromTable);
                    String ccyEntityName = null;
                    // Types without a naming field give a null name, so the message falls back to
                    // the entity key.
                    if (namingField != null) {
                        ccyEntityName = currencyEntityMo.get(namingField);
                    }

                    return ccyEntityName;
                }
            }
        );
    }

    public static Currency create(Integer currencyId, LinkField currencyField, ObjectType currencyObjectType, EntityResolverForErrors entityResolverForErrors) {
        return new Currency(Type.ENTITY, currencyId, currencyField, currencyObjectType, entityResolverForErrors);
    }

    /**
     * getName always returns null here, so error messages for such currencies show the key in
     * parentheses.
     */
    public static Currency create(Integer currencyId, LinkField currencyField, ObjectType currencyObjectType, Key currencyEntityKey) {
        return new Currency(Type.ENTITY, currencyId, currencyField, currencyObjectType, new EntityResolverForErrors() {

            @Override
            public Key getKey() {
                return currencyEntityKey;
            }

            @Override
            public String getName() {
                return null;
            }
        });
    }

    public static Currency createForCalcul(Integer currencyId) {
        return new Currency(Type.CALCUL, currencyId, null, null, EntityResolverForErrors.NULL);
    }

    public static Currency createForMain(Integer currencyId) {
        return new Currency(Type.MAIN, currencyId, null, null, EntityResolverForErrors.NULL);
    }

    private final Type type;
    private final Integer currencyId;
    private final LinkField currencyField;
    private final ObjectType currencyObjectType;
    private final EntityResolverForErrors entityResolverForErrors;

    private Currency(Type type, Integer currencyId, LinkField currencyField, ObjectType currencyObjectType, EntityResolverForErrors entityResolverForErrors) {
        this.type = type;
        this.currencyId = currencyId;
        this.currencyField = currencyField;
        this.currencyObjectType = currencyObjectType;
        this.entityResolverForErrors = entityResolverForErrors;
    }

    public Integer getCurrencyId() {
        return currencyId;
    }

    /**
     * True for a null id as well as for the id TCurrencyType.UNDEFINED_CURRENCY.
     */
    public boolean isUndefined() {
        return currencyId == null || TCurrencyType.UNDEFINED_CURRENCY.equals(currencyId);
    }

    public Message getUndefinedCurrencyErrorMessage() {
        switch (type) {
            case NULL:
                throw new UnsupportedOperationException("NULL currency not supported");
            case CALCUL:
                return Message.error("msg.currencyManager.undefinedCurrencyForCalcul");
            case MAIN:
                return Message.error("msg.currencyManager.undefinedMainCurrency");
            default:
                // A known name is shown in single quotes, for example 'X'; otherwise the key is
                // shown in parentheses.
                String detail = entityResolverForErrors.getName() != null ? "'" + entityResolverForErrors.getName() + "'" : "(" + StringUtils.toString(entityResolverForErrors.getKey()) + ")";
                return Message.error("msg.currencyManager.undefinedCurrencyForEntity")
                        .set("CURRENCY_FIELD", currencyField)
                        .set("CURRENCY_ENTITY", currencyObjectType)
                        .set("CURRENCY_ENTITY_DETAILS", detail);
        }
    }

    /**
     * The copy is always of ENTITY type with the same field, object type and resolver, and only
     * the id changes. A CALCUL or MAIN currency therefore clones into an ENTITY one with a null
     * field and object type.
     */
    public Currency clone(Integer newCurrencyId) {
        return new Currency(Type.ENTITY, newCurrencyId, currencyField, currencyObjectType, entityResolverForErrors);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Currency that = (Currency) o;

        // Type, field and resolver are ignored, so createForCalcul(5) equals createForMain(5).
        return currencyId != null ? currencyId.equals(that.currencyId) : that.currencyId == null;
    }

    @Override
    public int hashCode() {
        return currencyId != null ? currencyId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "currencyId=" + currencyId +
                '}';
    }

    /**
     * Supplies the entity key and display name used only in undefined-currency messages; NULL
     * returns null for both.
     */
    public interface EntityResolverForErrors {
        EntityResolverForErrors NULL = new EntityResolverForErrors() {
            @Override
            public Key getKey() {
                return null;
            }

            @Override
            public String getName() {
                return null;
            }
        };

        Key getKey();
        String getName();
    }
}
