/*
 * Turns filter bindings on a share line into integer accessors. get hands out one
 * ShareTypologyLinkAccessor per typology descriptor id. Each accessor, when read, fetches its
 * bound field through the portfolio manager for the share, portfolio and date that the subclass
 * reports at that moment. The subclass supplies the three abstract getters, and they are called on
 * every read, so the same accessors follow the subclass as it moves to another share.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>This implementation is for a binding on a filtered share line.</b>
 */
public abstract class FilteredAccessorToShare implements FilteredAccessor {
    /**
     * Shared by every link accessor for its reads, and released through close.
     */
    private final PortfolioManager portfolioManager;
    /**
     * Cache keyed only by descriptor id: the field and typogen id passed on the first request for
     * an id fix that accessor, and later requests with the same id get it back unchanged.
     */
    private final Map<Integer, ShareTypologyLinkAccessor> linkAccessorByTypoDescrId = new HashMap<>();

    protected FilteredAccessorToShare(PortfolioManager portfolioManager) {
        this.portfolioManager = portfolioManager;
    }

    public abstract Integer getPortfShareId();
    public abstract Integer getPortfId();
    public abstract Date getDate();

    @Override
    public Accessor<Integer> get(Integer typoDescId, final Field field, final Integer typogenTypeId) {
        if (linkAccessorByTypoDescrId.containsKey(typoDescId)) {
            return linkAccessorByTypoDescrId.get(typoDescId);
        } else {
            // Validation runs in the constructor, so a field on another object type throws
            // InvalidDataException here and nothing is cached for that id.
            ShareTypologyLinkAccessor linkAccessor = new ShareTypologyLinkAccessor(field, typogenTypeId);
            linkAccessorByTypoDescrId.put(typoDescId, linkAccessor);
            return linkAccessor;
        }
    }

    @Override
    public Accessor<Integer> getEntityIdAccessor() {
        // A method reference, so the share id is read from the subclass on each get rather than
        // captured now.
        return this::getPortfShareId;
    }

    public void close() {
        portfolioManager.close();
    }

    private class ShareTypologyLinkAccessor implements Accessor<Integer> {
        private final Field field;
        private final Integer typogenTypeId;

        ShareTypologyLinkAccessor(Field field, Integer typogenTypeId) {
            this.field = field;
            this.typogenTypeId = typogenTypeId;

            if (!check(field)) {
                throw new InvalidDataException(Message.error("msg.noFieldForShare").set("NAME", field.getColumnName()));
            }
        }

        private boolean check(Field field) {
            // A null field marks a free category that is read through getFreeValue, so it passes;
            // returning early also keeps the error message from dereferencing a null field.
            if (field == null) { return true; }

            ObjectType objectType = field.getObjectType();
            if (objectType.equals(PortfolioShareClassType.INSTANCE)) { return true; }
            if (objectType.equals(PortfolioType.INSTANCE)) { return true; }
            // The accepted owners are the share class, the portfolio and the extended share class
            // type, which are exactly the cases getFieldValue serves.
            return objectType.equals(ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE));
        }

        @Override
        public Integer get() {
            // The cast assumes the bound field holds an Integer; any other value type fails here
            // with ClassCastException.
            return (Integer) getFieldValue(getPortfId(), getPortfShareId());
        }

        private Object getFieldValue(Integer portfId, Integer portfShareId) {
            if (field == null) { // free category
                // Free values are looked up by portfolio and typogen type at the current date, and
                // the share id is not used.
                return portfolioManager.getFreeValue(portfId, typogenTypeId, getDate());
            }

            ObjectType objectType = field.getObjectType();
            // Portfolio fields are read at the current date, while share class fields below are
            // read by share id alone, with no date.
            if (objectType.equals(PortfolioType.INSTANCE)) {
                return portfolioManager.getPortfolio(portfId, getDate()).get(field);
            }

            if (objectType.equals(PortfolioShareClassType.INSTANCE)) {
                return portfolioManager.getPortfShare(portfShareId).get(field);
            }

            if (objectType.equals(ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE))) {
                ManagedObject extPortfShareMo = portfolioManager.getExtPortfShare(portfShareId);
                // If the share has no extended object, the result is null rather than an error.
                if (extPortfShareMo != null) {
                    return extPortfShareMo.get(field);
                }
            }

            // Reached when the extended object is missing, or when the field's type matches none
            // of the branches.
            return null;
        }
    }
}
