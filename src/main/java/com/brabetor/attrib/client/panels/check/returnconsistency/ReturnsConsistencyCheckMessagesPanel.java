/*
 * Supplies AbstractMessagePanel with a message type backed by ReturnsConsistencyCheckMessageType,
 * and prefetches the objects the panel needs to show returns consistency check messages. The
 * anonymous MESSAGE_TYPE maps each generic accessor to a field or status constant of that type, so
 * the base panel reads result id, value and status through it. The constructor hands that mapping,
 * the messages and the MoAccess to the superclass, and loadData fills the inherited moSet from the
 * cache and from three queries.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.client.panels.AbstractMessagePanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.List;

/**
 * Messages panel to display Returns consisteny Check Rersults with prefetched data for display.
 */
public class ReturnsConsistencyCheckMessagesPanel extends AbstractMessagePanel {

    /** Message type handling infos in upper table */
    private final static MessageType MESSAGE_TYPE = new MessageType() {

        // Every getter in this anonymous class returns a static member, so one shared instance
        // holds no state and can serve every panel.
        @Override
        public ObjectType getObjectType() {
            return ReturnsConsistencyCheckMessageType.INSTANCE;
        }

        // The result id field is the key of the message type and is declared non-null, while the
        // status field below allows null.
        @Override
        public IntegerField getResultIdField() {
            return ReturnsConsistencyCheckMessageType.ID;
        }

        @Override
        public StringField getResultValueField() {
            return ReturnsConsistencyCheckMessageType.RESULT_VALUE;
        }

        @Override
        public IntegerField getStatusIdField() {
            return ReturnsConsistencyCheckMessageType.STATUS_ID;
        }

        // The status getters forward the codes -1 undefined, 0 error, 1 warning and 2 info from
        // the message type, so changing a code there changes it here too.
        @Override
        public int getStatusUndefined() {
            return ReturnsConsistencyCheckMessageType.STATUS_UNDIFINED;
        }

        @Override
        public int getStatusError() {
            return ReturnsConsistencyCheckMessageType.STATUS_ERROR;
        }

        @Override
        public int getStatusWarning() {
            return ReturnsConsistencyCheckMessageType.STATUS_WARNING;
        }

        @Override
        public int getStatusInfo() {
            return ReturnsConsistencyCheckMessageType.STATUS_INFO;
        }

        // Returns a fixed string key instead of an icon object; it is the only member here not
        // taken from the message type.
        @Override
        public String getIconWarning() {
            return "icon.warning";
        }
    };

    /**
     * moAccess goes straight to the superclass and is read back by loadData through the inherited
     * field.
     */
    public ReturnsConsistencyCheckMessagesPanel(final List<Message> messages, final MoAccess moAccess) {
        super(MESSAGE_TYPE, messages, moAccess);
    }

    /**
     * Replaces the inherited moSet in one step, built with the access locale: cached typology
     * objects, their language variants and tech users come first, then the results of three
     * queries run together in one runQueries call.
     */
    @Override
    protected void loadData() {
        // Portfolios are limited by the constraint without GIPS and benchmarks by the one without
        // the EQA blank benchmark; the portfolio query selects ID, name and code, while the
        // benchmark and index queries select only name and code.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                // Add cached objects
                .addAll(moAccess.getFromCache(new ObjectType[] { TNavPriceAssocType.INSTANCE, TNavPriceAssocLgType.INSTANCE,
                        TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, TNavTypeType.INSTANCE,
                        TNavTypeLgType.INSTANCE, TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
                        TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE,
                        TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TechUserType.INSTANCE }))
                // Portfolios, benchmarks and composite indexes
                .addAll(
                        moAccess.runQueries(new MoQuery[] { moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                .select(PortfolioType.ID).select(PortfolioType.NAME).select(PortfolioType.CODE), moAccess
                                .startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
                                .select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE), moAccess
                                .startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME)
                                .select(CompositeIndexType.INDEX_CODE) })).getMoSet();
    }
}
