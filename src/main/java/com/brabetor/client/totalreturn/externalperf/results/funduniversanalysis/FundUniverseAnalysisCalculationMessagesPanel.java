/*
 * Shows fund universe analysis calculation messages through the shared message panel superclass. A
 * single static MessageType adapter tells the superclass which object type, fields and status
 * codes to read, and the constructor hands it the messages and MoAccess. loadData then replaces
 * the inherited moSet with typology objects taken from the MoAccess cache under its locale.
 */
package com.brabetor.client.totalreturn.externalperf.results.funduniversanalysis;

import com.brabetor.client.panels.AbstractMessagePanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.util.List;

public class FundUniverseAnalysisCalculationMessagesPanel
        extends
        AbstractMessagePanel {
    /**
     * One adapter instance is shared by every panel of this class. Each getter only returns the
     * matching constant of FundUniverseAnalysisCalculationMessageType, so renaming a field or
     * changing a code there changes what this panel reads without any edit here.
     */
    private static final MessageType MESSAGE_TYPE = new MessageType() {

        @Override
        public ObjectType getObjectType() {
            return FundUniverseAnalysisCalculationMessageType.INSTANCE;
        }

        @Override
        public IntegerField getResultIdField() {
            return FundUniverseAnalysisCalculationMessageType.ID;
        }

        @Override
        public StringField getResultValueField() {
            return FundUniverseAnalysisCalculationMessageType.RESULT_VALUE;
        }

        @Override
        public IntegerField getStatusIdField() {
            return FundUniverseAnalysisCalculationMessageType.STATUS_ID;
        }

        // The four status getters map -1 to undefined, 0 to error, 1 to warning and 2 to info,
        // exactly as the message type declares them.
        @Override
        public int getStatusUndefined() {
            return FundUniverseAnalysisCalculationMessageType.STATUS_UNDIFINED;
        }

        @Override
        public int getStatusError() {
            return FundUniverseAnalysisCalculationMessageType.STATUS_ERROR;
        }

        @Override
        public int getStatusWarning() {
            return FundUniverseAnalysisCalculationMessageType.STATUS_WARNING;
        }

        @Override
        public int getStatusInfo() {
            return FundUniverseAnalysisCalculationMessageType.STATUS_INFO;
        }

        // Returns a fixed key string rather than an icon object; the simulation panel returns the
        // same string.
        @Override
        public String getIconWarning() {
            return "icon.warning";
        }

    };

    /**
     * No copy of the message list is kept here; the list and MoAccess go straight to the
     * superclass together with the shared adapter.
     */
    public FundUniverseAnalysisCalculationMessagesPanel(
            List<Message> messages, MoAccess moAccess) {
        super(MESSAGE_TYPE, messages, moAccess);
    }

    /**
     * Reads only from the cache and issues no query. It loads seventeen typology types, each
     * paired with its Lg counterpart except TValuationPointType, which has none. The builder is
     * initialised with the MoAccess locale, and the result overwrites any previous moSet on each
     * call.
     */
    @Override
    protected void loadData() {
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(
                        moAccess.getFromCache(new ObjectType[] {
                                TValuationPointType.INSTANCE,
                                TCurrencyType.INSTANCE,
                                TCurrencyLgType.INSTANCE,
                                TFrequencyType.INSTANCE,
                                TFrequencyLgType.INSTANCE,
                                TIndicatorType.INSTANCE,
                                TIndicatorLgType.INSTANCE,
                                TEntityTypeType.INSTANCE,
                                TEntityTypeLgType.INSTANCE,
                                TSourceHoldingType.INSTANCE,
                                TSourceHoldingLgType.INSTANCE,
                                TNavPriceAssocType.INSTANCE,
                                TNavPriceAssocLgType.INSTANCE,
                                TNavTypeType.INSTANCE,
                                TNavTypeLgType.INSTANCE,
                                TPortfConfigType.INSTANCE,
                                TPortfConfigLgType.INSTANCE

                        })).getMoSet();
    }

}
