/*
 * Builds a one-line label for a portfolio classification override record by joining a portfolio
 * name, an instrument name and a category name with " / ". The constructor builds three
 * sub-stringifiers once, from the panel's description handler and the type registry. Each toString
 * call reuses them. The portfolio and instrument parts are rendered from the override record
 * itself, while the category part is rendered from a typology description object looked up
 * separately in the given set.
 */
package com.brabetor.client.datamgt.instrument.management.exception.stringifier;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

public class PtfClassificationOverrideStringifier implements MoStringifier {

    private final MoStringifier instrumentNameStringifier;
    private final MoLinkStringifier ptfNameStringifier;
    private final MoStringifier categoryStringifier;

    public PtfClassificationOverrideStringifier(MoPanelContext panelContext) {
        MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
        // Built from the override's instrument-id field, the instrument ID field and the
        // instrument type's naming field, so the label shows the instrument's naming value rather
        // than the raw id.
        this.instrumentNameStringifier = descriptionHandler.getStringifier(
                (Field) PtfClassificationOverrideType.INSTR_ID,
                (Field) ATTRInstrumentType.ID,
                (Field) TypeStringifiers.getNamingField(ATTRInstrumentType.INSTANCE));
        // Wraps the portfolio naming-field stringifier in a link stringifier tied to the
        // override's PORTF_ID field.
        this.ptfNameStringifier = new MoLinkStringifier(
                PtfClassificationOverrideType.PORTF_ID,
                descriptionHandler.getStringifier((Field) TypeStringifiers.getNamingField(PortfolioType.INSTANCE)));
        this.categoryStringifier = TypeStringifiers.getStringifier(TypologyDescriptionType.INSTANCE);
    }

    @Override
    public String toString(ManagedObject instrumentExceptionMo, ReadOnlyMoSet moSet) {
        // The category id is cast to Integer and used as the single key value for a
        // TypologyDescriptionType lookup.
        Integer categoryId = (Integer) instrumentExceptionMo.get((Field) PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
        // The category stringifier is handed this looked-up object, not the override record.
        ManagedObject typoDescrMo = moSet.findMo(KeyBuilder.createSingle(TypologyDescriptionType.INSTANCE, categoryId));

        String ptfName = ptfNameStringifier.toString(instrumentExceptionMo, moSet);
        String instrumentName = instrumentNameStringifier.toString(instrumentExceptionMo, moSet);
        String categoryName = categoryStringifier.toString(typoDescrMo, moSet);

        // For example, portfolio "P1", instrument "Bond A" and category "Equity" give "P1 / Bond A
        // / Equity".
        return ptfName + " / " + instrumentName + " / " + categoryName;
    }
}
