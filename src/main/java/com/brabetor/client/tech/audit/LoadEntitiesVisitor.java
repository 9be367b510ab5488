/*
 * Loads the managed objects behind one kind of audited entity and then hands them to a shared
 * MoSet. Each visit method either runs one or more queries through MoAccess or reads MoAccess's
 * cache. It stores three things: the loaded objects, the object types they cover, and the type
 * that stands for the entity itself. reset only makes sense after a visit method has run, because
 * it passes those stored values to MoSet.reset. getEntityObjectType reports the entity type chosen
 * by the last visit.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.audit.TAuditEntityTypeType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.util.Arrays;
import java.util.List;

/**
 * The three result fields are overwritten by every visit method, so an instance only ever reflects
 * the most recent visit.
 */
class LoadEntitiesVisitor implements TAuditEntityTypeType.Visitor {
    /**
     * Source of every query and cache read made by the visit methods.
     */
    private final MoAccess moAccess;
    /**
     * Receives the loaded objects, but only when reset is called; no visit method touches it.
     */
    private final MoSet moSet;
    /**
     * Types that reset passes to the MoSet. The field is null until a visit method runs, and
     * visitInstrument sets it to an empty array.
     */
    private ObjectType[] objectTypes;
    /**
     * Type representing the audited entity. In multi-type visits it is the first listed type, not
     * the language or companion type.
     */
    private ObjectType entityObjectType;
    /**
     * Combined results of all queries of one visit, in query order. It is null until a visit
     * assigns it, and visitInstrument leaves it unchanged.
     */
    private List<ManagedObject> entityMos;

    LoadEntitiesVisitor(MoAccess moAccess, MoSet moSet) {
        this.moAccess = moAccess;
        this.moSet = moSet;
    }

    @Override
    public void visitPortfolio() {
        // Only non-composite portfolios are loaded here, with their name, code and type columns.
        // Composite portfolios are loaded instead by visitComposite.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllNonCompositePortfolios())
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
                .select(PortfolioType.PORTFOLIO_TYPE)
        });
        objectTypes = new ObjectType[]{PortfolioType.INSTANCE};
        entityObjectType = PortfolioType.INSTANCE;
    }

    @Override
    public void visitPortfolioGroup() {
        // Portfolio groups are loaded with their name column only.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioLotType.INSTANCE)
                .select(PortfolioLotType.NAME)
        });
        objectTypes = new ObjectType[]{PortfolioLotType.INSTANCE};
        entityObjectType = PortfolioLotType.INSTANCE;
    }

    @Override
    public void visitBenchmark() {
        // BenchmarkConstraints.get() decides which benchmarks are included; only code and name are
        // selected.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
                .select(BenchmarkType.BENCH_CODE)
                .select(BenchmarkType.BENCH_NAME)
        });
        objectTypes = new ObjectType[]{BenchmarkType.INSTANCE};
        entityObjectType = BenchmarkType.INSTANCE;

    }

    @Override
    public void visitBenchmarkGroup() {
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(BenchmarkLotType.INSTANCE)
                .select(BenchmarkLotType.NAME)
        });
        objectTypes = new ObjectType[]{BenchmarkLotType.INSTANCE};
        entityObjectType = BenchmarkLotType.INSTANCE;
    }

    @Override
    public void visitDisclosuresFootnotes() {
        // Only comments of the disclosure and footnote categories are loaded
        List<Integer> commentCategoryIds = Arrays.asList(
                TCommentCategoryTypeType.MO_DISCLOSURE.getId(),
                TCommentCategoryTypeType.MO_FOOTNOTE.getId());
        // Two queries feed one result list: comment headers with their external code, and all
        // columns of their language rows. The language query repeats the category join and links
        // CommentLgType.ID to CommentType.ID. Because of this, only translations of the same
        // disclosure and footnote comments are loaded, not those of other categories.
        entityMos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(CommentType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                            Constraints.in(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, commentCategoryIds)))
                    .select(CommentType.EXT_CODE),
            moAccess.startQuery(CommentLgType.INSTANCE,
                    Constraints.and(new Constraint[]{
                        Constraints.equal(CommentLgType.ID, CommentType.ID),
                        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.in(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, commentCategoryIds)}))
                    .selectAll()
        });
        // Both types are listed so that reset hands the MoSet headers and translations together.
        // The header type identifies the entity.
        objectTypes = new ObjectType[]{CommentType.INSTANCE, CommentLgType.INSTANCE};
        entityObjectType = CommentType.INSTANCE;
    }

    @Override
    public void visitManagementComment() {
        // Same two-query shape as visitDisclosuresFootnotes, but each query matches the single
        // management comment category with equal instead of in.
        entityMos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(CommentType.INSTANCE,
                    // Only comments of the management comment category
                    Constraints.and(
                        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId())))
                    .select(CommentType.EXT_CODE),
            moAccess.startQuery(CommentLgType.INSTANCE,
                    // Only comments of the management comment category
                    Constraints.and(new Constraint[]{
                        Constraints.equal(CommentLgType.ID, CommentType.ID),
                        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_COMMENT.getId())}))
                    .selectAll()
        });
        objectTypes = new ObjectType[]{CommentType.INSTANCE, CommentLgType.INSTANCE};
        entityObjectType = CommentType.INSTANCE;
    }

    @Override
    public void visitInstrument() {
        // No entities are loaded to MoSet
        objectTypes = new ObjectType[0];
        // objectTypes is empty here, so reset passes no object types. entityMos is not assigned
        // and keeps whatever an earlier visit stored, or null.
        entityObjectType = InstrumentType.INSTANCE;
    }

    @Override
    public void visitIndex() {
        // Filters on CompositeIndexType.ID with a strict comparison against the value -1, and
        // selects only the index name.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(CompositeIndexType.INSTANCE,
                Constraints.strictlyGreaterThan(new ValueOperand(Integer.valueOf(-1), CompositeIndexType.ID))
        )
                .select(CompositeIndexType.INDEX_NAME)
        });
        objectTypes = new ObjectType[]{CompositeIndexType.INSTANCE};
        entityObjectType = CompositeIndexType.INSTANCE;
    }

    @Override
    public void visitIndexGroup() {
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(IndexLotType.INSTANCE)
                .select(IndexLotType.NAME)
        });
        objectTypes = new ObjectType[]{IndexLotType.INSTANCE};
        entityObjectType = IndexLotType.INSTANCE;
    }

    @Override
    public void visitTCurrency() {
        // Currency data comes from the MoAccess cache rather than from queries. The same three
        // types are read and then listed for reset: valuation points, currencies and currency
        // language rows.
        entityMos = moAccess.getFromCache(new ObjectType[]{TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE});
        objectTypes = new ObjectType[]{TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE};
        entityObjectType = TCurrencyType.INSTANCE;
    }

    @Override
    public void visitPortfShare() {
        // Share classes are loaded with their name and code.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioShareClassType.INSTANCE)
                .select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PSH_CODE)
        });
        objectTypes = new ObjectType[]{PortfolioShareClassType.INSTANCE};
        entityObjectType = PortfolioShareClassType.INSTANCE;
    }

    @Override
    public void visitClassification() {
        // Both queries use a strict comparison against UdSegmentType.DEFAULT_CLASSIF_ID. The
        // language query applies it to UD_SEGMENT_ID so that its rows belong to the same segments
        // the first query returns.
        entityMos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(UdSegmentType.INSTANCE,
                        Constraints.strictlyGreaterThan(new ValueOperand(UdSegmentType.DEFAULT_CLASSIF_ID, UdSegmentType.ID)))
                        .select(UdSegmentType.EXT_NAME),
            moAccess.startQuery(UdSegmentLgType.INSTANCE,
                        Constraints.strictlyGreaterThan(new ValueOperand(UdSegmentType.DEFAULT_CLASSIF_ID, UdSegmentLgType.UD_SEGMENT_ID)))
                        .select(UdSegmentLgType.NAME)
        });
        // Segments and their language rows are reset together; the segment type represents the
        // entity.
        objectTypes = new ObjectType[]{UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE};
        entityObjectType = UdSegmentType.INSTANCE;
    }

    @Override
    public void visitYieldCurve() {
        // Curves are filtered by a strict comparison of ID against YieldCurveType.ALL_CURVES_ID,
        // and only the name is selected.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(YieldCurveType.INSTANCE,
                Constraints.strictlyGreaterThan(new ValueOperand(YieldCurveType.ALL_CURVES_ID, YieldCurveType.ID)))
                        .select(YieldCurveType.NAME)
        });
        objectTypes = new ObjectType[]{YieldCurveType.INSTANCE};
        entityObjectType = YieldCurveType.INSTANCE;
    }

    @Override
    public void visitYieldCurveGroup() {
        // Yield curve groups are loaded with their name column only.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(YieldCurveLotType.INSTANCE)
                .select(YieldCurveLotType.NAME)
        });
        objectTypes = new ObjectType[]{YieldCurveLotType.INSTANCE};
        entityObjectType = YieldCurveLotType.INSTANCE;
    }

    @Override
    public void visitFirm() {
        // Firms are filtered by a strict comparison of ID against GipsFirmType.ALL_FIRMS, and only
        // the name is selected.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(GipsFirmType.INSTANCE,
                Constraints.strictlyGreaterThan(new ValueOperand(GipsFirmType.ALL_FIRMS, GipsFirmType.ID)))
                        .select(GipsFirmType.NAME)
        });
        objectTypes = new ObjectType[]{GipsFirmType.INSTANCE};
        entityObjectType = GipsFirmType.INSTANCE;
    }

    @Override
    public void visitComposite() {
        // Composites load every column. The composite portfolios, which are the complement of the
        // filter used in visitPortfolio, are loaded alongside with name and code.
        entityMos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(GipsCompositeType.INSTANCE)
                        .selectAll(),
            moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllCompositePortfolios())
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
        });
        // Both the composite and portfolio types go to reset, and the composite type is reported
        // as the entity type.
        objectTypes = new ObjectType[]{GipsCompositeType.INSTANCE, PortfolioType.INSTANCE};
        entityObjectType = GipsCompositeType.INSTANCE;
    }

    @Override
    public void visitCompositeGroup() {
        // Composite groups are loaded with their name column only.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(CompositeLotType.INSTANCE)
                .select(CompositeLotType.NAME)
        });
        objectTypes = new ObjectType[]{CompositeLotType.INSTANCE};
        entityObjectType = CompositeLotType.INSTANCE;
    }

    @Override
    public void visitDisclosure() {
        // Same two-query shape as visitManagementComment, but restricted to the GIPS disclosure
        // category.
        entityMos = moAccess.runQueries(new MoQuery[]{
            moAccess.startQuery(CommentType.INSTANCE,
                    // Only comments of the GIPS disclosure category
                    Constraints.and(
                        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId())))
                    .select(CommentType.EXT_CODE),
            moAccess.startQuery(CommentLgType.INSTANCE,
                    // Only comments of the GIPS disclosure category
                    Constraints.and(new Constraint[]{
                        Constraints.equal(CommentLgType.ID, CommentType.ID),
                        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId())}))
                    .selectAll()
        });
        objectTypes = new ObjectType[]{CommentType.INSTANCE, CommentLgType.INSTANCE};
        entityObjectType = CommentType.INSTANCE;
    }

    @Override
    public void visitFee() {
        // Fees are loaded with their code column only.
        entityMos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(FeeType.INSTANCE)
                .select(FeeType.CODE)
        });
        objectTypes = new ObjectType[]{FeeType.INSTANCE};
        entityObjectType = FeeType.INSTANCE;
    }

    @Override
    public void visitPortfolioManager() {
        // Portfolio managers use the generic loader, which selects all columns with no constraint;
        // the other rule and template visits below work the same way.
        loadEntities(PortfolioManagerType.INSTANCE);
    }

    @Override
    public void visitInstrumentCheckRule() {
        loadEntities(InstrumentCheckRuleType.INSTANCE);
    }

    @Override
    public void visitInstrumentCheckTemplate() {
        loadEntities(InstrumentCheckTemplateType.INSTANCE);
    }

    @Override
    public void visitCompositeStrategyRule() {
        loadEntities(CompositeStrategyRuleType.INSTANCE);
    }

    /**
     * Shared path for types that need no filter. It runs one unconstrained query selecting every
     * column and makes the given type both the only reset type and the entity type.
     */
    private void loadEntities(ObjectType objectType) {
        entityMos = moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(objectType)
                        .selectAll()
        });
        objectTypes = new ObjectType[]{objectType};
        entityObjectType = objectType;
    }

    public void reset() {
        // A visit method must run first; otherwise objectTypes and entityMos are still null when
        // passed on. Calling it twice hands the same results to the MoSet again.
        moSet.reset(objectTypes, entityMos);
    }

    ObjectType getEntityObjectType() {
        // Returns null before any visit. After visitInstrument it returns InstrumentType even
        // though no objects were loaded for it.
        return entityObjectType;
    }
}
