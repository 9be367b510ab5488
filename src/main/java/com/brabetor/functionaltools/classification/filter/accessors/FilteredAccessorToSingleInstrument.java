/*
 * Narrows the inherited instrument accessors to the categories that apply to one instrument at a
 * time. processInstrument must run first for each instrument. It stores the date and the portfolio
 * or index entity and binds the instrument id. It then rebuilds typoDescrKeys from the instrument
 * type's integer and link fields, the typogen types reported for that instrument, and five
 * aggregated portfolio types. Accessors handed out by get check that set on every read and return
 * null for any pair it lacks, so accessors built once stay usable as processInstrument moves from
 * one instrument to the next.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepository;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * <b>This implementation is for a binding on a single instrument.</b>
 */
public class FilteredAccessorToSingleInstrument extends DynFuturFilteredAccessorInstrument {
    /**
     * Pairs registered for the current instrument. Field keys carry a null typogen id and typogen
     * keys carry a null field, so get only matches a request of the same shape.
     */
    private final Set<TypologyDescriptionKey> typoDescrKeys = new HashSet<>();
    /**
     * Set only by processInstrument, so calling getInstrId before it throws NullPointerException.
     */
    private Accessor<Integer> instrIdAccessor;
    private Date date;
    private Integer indexId;
    private Integer portfId;

    public FilteredAccessorToSingleInstrument(Integer fatherPortfId, ManagerProvider managerProvider, ServicesRepository servicesRepository, DynamicTypologyRepository dynamicTypologyRepository, TechnicalMessageHandler messageHandler, Integer configId, boolean useCache) {
        super(fatherPortfId, configId, managerProvider , servicesRepository, dynamicTypologyRepository, messageHandler, useCache);
    }

    /**
     * All state is overwritten here, and the keys of the previous instrument are cleared before
     * the set is refilled, so an instance reflects only the last instrument processed.
     */
    public void processInstrument(Integer instrId, Date date, Integer entityId, Integer entityTypeId) {
        this.date = date;

        typoDescrKeys.clear();
        setEntity(entityId, entityTypeId);
        InstrumentManager instrumentManager = managerProvider.getInstrumentManager();
        final ManagedObject instrMo = instrumentManager.get(instrId);
        // The lambda reads the ID from the loaded object on each call instead of returning instrId
        // directly.
        instrIdAccessor = () -> (Integer) instrMo.get((Field) ATTRInstrumentType.ID);

        // Key fields are excluded, so a filter bound to one of them gets null from get.
        for (Field field : ATTRInstrumentType.INSTANCE.getFieldsWithoutKeyFields()) {
            field.safeVisitField(new CreateAccessorFieldVisitor());
        }

        InstrumentTypogenManager instrumentTypogenManager = instrumentManager.getTypogenManager();
        // Typogen types are resolved for the father portfolio and the given date, using the
        // descriptor manager from the services repository and the overridden classification
        // manager.
        Set<Integer> allTypogenTypeIds = instrumentTypogenManager.getAllTypogenTypeIds(instrId, date, fatherPortfId, servicesRepository.get(TypologyDescriptorManager.class), instrMo, instrumentManager.getOverridenClassificationManager());

        for (Integer typogenTypeId : allTypogenTypeIds) {
            typoDescrKeys.add(new TypologyDescriptionKey(null, typogenTypeId));
        }

        // Added after the instrument-specific keys; the set ignores a duplicate if one of these
        // typogen types was already listed.
        registersSharedCategories();
    }

    /**
     * These five aggregated portfolio categories are registered for every instrument, whatever
     * typogen types it has.
     */
    private void registersSharedCategories() {
        typoDescrKeys.add(new TypologyDescriptionKey(null, TTypogenTypeType.AGGREGATED_PTF_1.getId()));
        typoDescrKeys.add(new TypologyDescriptionKey(null, TTypogenTypeType.AGGREGATED_PTF_2.getId()));
        typoDescrKeys.add(new TypologyDescriptionKey(null, TTypogenTypeType.AGGREGATED_PTF_3.getId()));
        typoDescrKeys.add(new TypologyDescriptionKey(null, TTypogenTypeType.AGGREGATED_PTF_4.getId()));
        typoDescrKeys.add(new TypologyDescriptionKey(null, TTypogenTypeType.AGGREGATED_PTF_5.getId()));
    }

    /**
     * entityTypeId is unboxed, so a null type throws NullPointerException. The other id is reset
     * to null, so nothing is left over from the previous entity.
     */
    private void setEntity(Integer entityId, Integer entityTypeId) {
        // entity type 1 is a portfolio, any other is an index
        if (1 == entityTypeId.intValue()) {
            indexId = null;
            portfId = entityId;
        } else {
            indexId = entityId;
            portfId = null;
        }
    }

    @Override
    public Integer getIndexId() {
        return indexId;
    }

    @Override
    public Integer getPortfolioId() {
        return portfId;
    }

    @Override
    public Integer getInstrId() {
        return instrIdAccessor.get();
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public Accessor<Integer> get(final Integer typoDescId, final Field field, final Integer typogenTypeId) {
        // The inherited accessor is built once here. Example: a request with field F and a null
        // typogen id passes once F, an integer field of the instrument type, has been visited,
        // while the same F with typogen id 3 never passes.
        final Accessor<Integer> superAccessor = super.get(typoDescId, field, typogenTypeId);
        return () -> {
            TypologyDescriptionKey key = new TypologyDescriptionKey(field, typogenTypeId);
            if (!typoDescrKeys.contains(key)) {
                return null;
            }
            return superAccessor.get();
        };
    }

    /**
     * Applied to each non-key field of the instrument type. A field of any type other than integer
     * or link leaves no key, so get returns null for it.
     */
    private class CreateAccessorFieldVisitor implements FieldVisitor {
        public void visitDate(DateField field) { }

        public void visitBoolean(BooleanField field) { }

        public void visitInteger(IntegerField field) {
            typoDescrKeys.add(new TypologyDescriptionKey(field, null));
        }

        public void visitShort(ShortField field) { }
        public void visitString(StringField field) { }

        public void visitFloat(FloatField field) { }

        public void visitDouble(DoubleField field) { }

        public void visitLink(LinkField field) {
            typoDescrKeys.add(new TypologyDescriptionKey(field, null));
        }

        public void visitLong(LongField field) { }
        public void visitLongLink(LongLinkField field) { }
    }
}
