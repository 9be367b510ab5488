/*
 * Shows total return simulation messages through the shared message panel superclass, set up the
 * same way as the fund universe panel. A static MessageType adapter points the superclass at the
 * fields and status codes of TotalReturnSimulationMessageType, and the constructor passes the
 * messages and MoAccess up. Its loadData differs by also querying portfolios, share classes,
 * composite indices, benchmarks and portfolio-to-benchmark links, and it merges those results with
 * the cached typology objects into the inherited moSet.
 */
package com.brabetor.client.totalreturn.externalperf.results.simulation;

import com.brabetor.client.panels.AbstractMessagePanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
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
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.List;

public class TotalReturnSimulationMessagesPanel
        extends
        AbstractMessagePanel {
    /**
     * A single static adapter shared by all instances. Each getter only forwards a constant of
     * TotalReturnSimulationMessageType, so this panel and its message type must change together.
     */
    private static final MessageType MESSAGE_TYPE = new MessageType() {

        @Override
        public ObjectType getObjectType() {
            return TotalReturnSimulationMessageType.INSTANCE;
        }

        // The key field the superclass receives is the same ID that the message type registers
        // with addKey.
        @Override
        public IntegerField getResultIdField() {
            return TotalReturnSimulationMessageType.ID;
        }

        @Override
        public StringField getResultValueField() {
            return TotalReturnSimulationMessageType.RESULT_VALUE;
        }

        @Override
        public IntegerField getStatusIdField() {
            return TotalReturnSimulationMessageType.STATUS_ID;
        }

        // Status codes run -1 for undefined, 0 for error, 1 for warning and 2 for info, taken
        // directly from the message type constants.
        @Override
        public int getStatusUndefined() {
            return TotalReturnSimulationMessageType.STATUS_UNDIFINED;
        }

        @Override
        public int getStatusError() {
            return TotalReturnSimulationMessageType.STATUS_ERROR;
        }

        @Override
        public int getStatusWarning() {
            return TotalReturnSimulationMessageType.STATUS_WARNING;
        }

        @Override
        public int getStatusInfo() {
            return TotalReturnSimulationMessageType.STATUS_INFO;
        }

        // Same fixed key string as the fund universe panel.
        @Override
        public String getIconWarning() {
            return "icon.warning";
        }

    };

    /**
     * The messages and MoAccess are not stored here; both go to the superclass along with the
     * shared adapter.
     */
    public TotalReturnSimulationMessagesPanel(
            List<Message> messages, MoAccess moAccess) {
        super(MESSAGE_TYPE, messages, moAccess);
    }

    /**
     * Builds the panel's data in one chained pass. A builder initialised with the MoAccess locale
     * first receives every cached object for the same seventeen typology types as the fund
     * universe panel. It then receives the combined results of five queries submitted together as
     * one MoQuery array. The finished set replaces the inherited moSet on each call, so earlier
     * contents are discarded rather than merged. A new lookup type has to be added either to the
     * cache array or as a further query in this chain.
     */
    @Override
    protected void loadData() {
        // The link query takes ATPTF_ID and PORTF_CONFIG_ID from ATTRLinkAttrPtfBenchType with no
        // constraint. The portfolio query keeps the NAME and CODE of portfolios that pass
        // getWithoutGipsConstraint and whose ID equals a share class PORTF_ID with IS_ALIVE true.
        // The share class query applies the same three conditions from the other side and selects
        // PORTF_ID, PSH_CODE and NAME. Composite indices need an ID strictly above -1, so an ID of
        // -1 is dropped while 0 is kept. Benchmarks use BenchmarkConstraints.get() and select
        // BENCH_NAME and BENCH_CODE.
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

                        }))
                .addAll(
                        moAccess.runQueries(new MoQuery[] {
                                moAccess.startQuery(
                                        ATTRLinkAttrPtfBenchType.INSTANCE)
                                        .select(
                                                ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                        .select(
                                                ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID),
                                moAccess
                                        .startQuery(
                                                PortfolioType.INSTANCE,
                                                Constraints.and(new Constraint[] {
                                                        PortfolioConstraints
                                                                .getWithoutGipsConstraint(),
                                                        Constraints.equal(
                                                                PortfolioType.ID,
                                                                PortfolioShareClassType.PORTF_ID),
                                                        Constraints.equal(
                                                                PortfolioShareClassType.IS_ALIVE,
                                                        Boolean.TRUE) }))
                                        .select(PortfolioType.NAME)
                                        .select(PortfolioType.CODE),
                                moAccess
                                        .startQuery(
                                                PortfolioShareClassType.INSTANCE,
                                                Constraints.and(new Constraint[] {
                                                        Constraints.equal(
                                                                PortfolioShareClassType.IS_ALIVE,
                                                        Boolean.TRUE),
                                                        Constraints.equal(
                                                                PortfolioShareClassType.PORTF_ID,
                                                                PortfolioType.ID),
                                                        PortfolioConstraints
                                                                .getWithoutGipsConstraint() }))
                                        .select(PortfolioShareClassType.PORTF_ID)
                                        .select(PortfolioShareClassType.PSH_CODE)
                                        .select(PortfolioShareClassType.NAME),
                                moAccess
                                        .startQuery(
                                                CompositeIndexType.INSTANCE,
                                                Constraints.strictlyGreaterThan(new ValueOperand(
                                                        Integer.valueOf(-1),
                                                        CompositeIndexType.ID)))
                                        .select(CompositeIndexType.INDEX_NAME)
                                        .select(CompositeIndexType.INDEX_CODE),
                                moAccess
                                        .startQuery(BenchmarkType.INSTANCE,
                                                BenchmarkConstraints.get())
                                        .select(BenchmarkType.BENCH_NAME)
                                        .select(BenchmarkType.BENCH_CODE), }))
                .getMoSet();
    }

}
