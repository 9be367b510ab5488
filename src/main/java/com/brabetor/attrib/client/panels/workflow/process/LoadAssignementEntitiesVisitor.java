/*
 * Loads and caches the entities that a process template can be assigned to, with the entity kind
 * picked by a visitor callback on the template type. Each visit method sets the current object
 * type, its code field, a default icon and a provider for the "open entity" button. It then
 * queries that kind's entities once and stores them in a map keyed by object type, so visiting the
 * same kind again reuses the cached list. The getters and getOpenEntityAction describe whichever
 * kind was visited last, so a visit must come before them. flush drops the cache and must be the
 * last call.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.index.ViewIndexAction;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.components.classifications.PortfolioClassificationSorter;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.IndexConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.resources.IconsResource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Holds the state of the most recent visit. visitGeneric and visitUndefined change nothing, so
 * after them the getters still describe the previous visit, or null/empty state if there was none.
 */
class LoadAssignementEntitiesVisitor implements TProcessTemplateTypeType.TypeVisitor {

    private static final ImageIcon INDEX_ICON = IconsResource.getImageIcon("action.indice-caract");
    private static final ImageIcon BENCHMARK_ICON = IconsResource.getImageIcon("action.bench-caract");

    /**
     * Per-type cache of queried entities, filled lazily by the visit methods; not final because
     * flush sets it to null.
     */
    private Map<ObjectType, MoList> mosByEntityType = new HashMap<>();
    private final MoAccess moAccess;
    /**
     * Together with the three fields below, this is overwritten by every supported visit and read
     * by the public getters.
     */
    private ObjectType entityObjectType;
    private StringField codeField;
    private ImageIcon entityIcon;
    private OpenEntityActionProvider openEntityActionProvider;

    LoadAssignementEntitiesVisitor(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    public StringField getCodeField() {
        return codeField;
    }

    /**
     * Portfolios get a per-row icon that depends on the portfolio's kind, while every other entity
     * kind shares the single icon set by its visit.
     */
    public ImageIcon getEntityIcon(ManagedObject entityClassifMo, MoSet localMoSet) {
        if (PortfolioType.INSTANCE.equals(entityObjectType)) {
            return getPortfIcon(entityClassifMo, localMoSet);
        }
        return entityIcon;
    }

    public ObjectType getEntityObjectType() {
        return entityObjectType;
    }


    /**
     * Returns the cached list for the last visited type, or an immutable empty list when nothing
     * was stored for it (for example before any supported visit).
     */
    public List<ManagedObject> getMos() {
        List<ManagedObject> mos = mosByEntityType.get(entityObjectType);
        if (mos == null) {
            return Collections.emptyList();
        }
        return mos;
    }

    /**
     * Portfolios use the classification sorter, and every other kind falls back to the default
     * sorter built from the given set and description handler.
     */
    public HierarchyManagerBuilder.Sorter getSorter(MoSet moSet, MoDescriptionHandler descriptionHandler) {
        if (PortfolioType.INSTANCE.equals(entityObjectType)) {
            return new PortfolioClassificationSorter();
        }
        return DefaultSorter.init(moSet, descriptionHandler);
    }

    public void visitPortfolio() {
        entityObjectType = PortfolioType.INSTANCE;
        codeField = PortfolioType.CODE;
        entityIcon = IconRepository.STANDARD_PORTFOLIO_ICON;
        // The portfolio provider is a named nested class, while the other kinds use anonymous
        // providers.
        openEntityActionProvider = new OpenPortfolioActionProvider();
        MoList mos = mosByEntityType.get(entityObjectType);
        if (mos == null) {
            // Only runs on the first portfolio visit. The query fetches non-GIPS portfolios with
            // just name and code, and its single-query result is wrapped in an MoList for caching.
            mos = new MoList(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint()).select(PortfolioType.NAME).select(PortfolioType.CODE)}));
            mosByEntityType.put(entityObjectType, mos);
        }
    }

    public void visitGeneric() {
        // TODO unsupported for now
    }

    public void visitUndefined() {
        // TODO unsupported for now
    }

    public void visitFirm() {
        entityObjectType = GipsFirmType.INSTANCE;
        codeField = GipsFirmType.CODE;
        entityIcon = IconRepository.FIRM_ICON;
        // The firm open button is built but left disabled and unlabeled, so it shows only as an
        // inactive icon.
        openEntityActionProvider = new OpenEntityActionProvider() {
            @Override
            public MoOpenFrameAction getOpenFrameAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent, MoAccess moAccess) {
                MoOpenFrameAction openFirmCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(GipsFirmType.INSTANCE, selectionHandler, moAccess, localMoSet, parent, ActionPropertiesProvider.NULL);
                openFirmCharacAction.setEnabled(false); // TODO not enabled for now
                openFirmCharacAction.putValue(Action.NAME, ""); // hide label on action button
                return openFirmCharacAction;
            }
        };

        MoList mos = mosByEntityType.get(entityObjectType);
        if (mos == null) {
            // Selecting the firm classification link fields along with name and code loads them
            // with the rows used for classification.
            MoQuery moQuery = moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.CODE);
            for (LinkField classificationField : ClassificationComboBuilder.FIRM_CLASSIFICATION_FIELDS) {
                moQuery.select(classificationField);
            }
            mos = moQuery.execute();
            mosByEntityType.put(entityObjectType, mos);
        }
    }

    public void visitComposite() {
        entityObjectType = GipsCompositeType.INSTANCE;
        // Composites reuse the portfolio code field, because the query below ties each composite
        // to the portfolio with the same ID.
        codeField = PortfolioType.CODE;
        entityIcon = IconRepository.GIPS_COMPOSITE_ICON;
        openEntityActionProvider = new OpenEntityActionProvider() {
            @Override
            public MoOpenFrameAction getOpenFrameAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent, MoAccess moAccess) {
                MoOpenFrameAction openCompositeCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(GipsCompositeType.INSTANCE, selectionHandler, moAccess, localMoSet, parent, ActionPropertiesProvider.NULL);
                openCompositeCharacAction.setEnabled(false); // TODO not enabled for now
                openCompositeCharacAction.putValue(Action.NAME, ""); // hide label on action button
                return openCompositeCharacAction;
            }
        };

        MoList mos = mosByEntityType.get(entityObjectType);
        if (mos == null) {
            // List the valid GIPS_COMPOSITEs, then the VALID_INVALID_GIPS_COMPOSITEs
            MoQuery moQuery = moAccess.startQuery(GipsCompositeType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                            PortfolioConstraints.getAliveWithoutAllPortfolioConstraint()));
            for (LinkField classificationField : ClassificationComboBuilder.GIPS_COMPOSITE_CLASSIFICATION_FIELDS) {
                moQuery.select(classificationField);
            }
            mos = moQuery.execute();
            // The list object is cached before the second batch is appended; since the map holds
            // the same reference, the addAll below also lands in the cached entry.
            mosByEntityType.put(entityObjectType,
                    mos);


            // The appended rows are PortfolioType objects selected with name and code only, so the
            // cached composite list mixes two object types.
            mos.addAll(moAccess.startQuery(PortfolioType.INSTANCE,
                    PortfolioConstraints.getGipsCompositeConstraint(false)).select(PortfolioType.NAME).select(PortfolioType.CODE).execute());
        }
    }

    public void visitReference() {
        entityObjectType = BenchmarkType.INSTANCE;
        codeField = BenchmarkType.BENCH_CODE;
        entityIcon = BENCHMARK_ICON;
        openEntityActionProvider = new OpenEntityActionProvider() {
            @Override
            public MoOpenFrameAction getOpenFrameAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent, MoAccess moAccess) {
                return new OpenBenchmarkFrameAction(selectionHandler, localMoSet, parent, moAccess);
            }
        };

        MoList mos = mosByEntityType.get(entityObjectType);
        if (mos == null) {
            // The reference kind maps to benchmarks, filtered by the benchmark constraints, with
            // name, code and the reference classification fields selected.
            MoQuery moQuery = moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get()).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE);
            for (LinkField classificationField : ClassificationComboBuilder.REFERENCE_CLASSIFICATION_FIELDS) {
                moQuery.select(classificationField);
            }
            mos = moQuery.execute();
            mosByEntityType.put(entityObjectType, mos);
        }

    }

    public void visitIndex() {
        entityObjectType = CompositeIndexType.INSTANCE;
        codeField = CompositeIndexType.INDEX_CODE;
        entityIcon = INDEX_ICON;
        openEntityActionProvider = new OpenEntityActionProvider() {
            @Override
            public MoOpenFrameAction getOpenFrameAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent, MoAccess moAccess) {
                return new OpenIndexFrameAction(selectionHandler, localMoSet, parent, moAccess);
            }
        };

        MoList mos = mosByEntityType.get(entityObjectType);
        if (mos == null) {
            // The index kind caches composite indices filtered by the index constraints, with
            // name, code and index classification fields.
            MoQuery moQuery = moAccess.startQuery(CompositeIndexType.INSTANCE, IndexConstraints.get()).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE);
            for (LinkField classificationField : ClassificationComboBuilder.INDEX_CLASSIFICATION_FIELDS) {
                moQuery.select(classificationField);
            }
            mos = moQuery.execute();
            mosByEntityType.put(entityObjectType, mos);
        }
    }

    public void flush() {
        mosByEntityType.clear();
        // After this the map is null, so any later visit or getMos call would fail; the visitor is
        // not reusable past this point.
        mosByEntityType = null; // to let GC clean

    }

    /**
     * Resolves the portfolio behind a classification row through its ENTITY_ID in the local set.
     * Aggregated is checked before GIPS composite, and anything else gets the standard icon.
     */
    private static ImageIcon getPortfIcon(ManagedObject entityClassifMo, MoSet localMoSet) {
        ManagedObject portfMo = localMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityClassifMo.get(EntityClassificationType.ENTITY_ID)));
        if (TPortfolioTypeType.isAggregated(portfMo)) {
            return IconRepository.AGGREGATED_PORTFOLIO_ICON;
        } else if (TPortfolioTypeType.isGipsComposite(portfMo)) {
            return IconRepository.GIPS_COMPOSITE_ICON;
        } else {
            return IconRepository.STANDARD_PORTFOLIO_ICON;
        }
    }

    /**
     * Delegates to the provider chosen by the last visit and always passes the visitor's own
     * MoAccess, not one from the caller.
     */
    public MoOpenFrameAction getOpenEntityAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent) {
        return openEntityActionProvider.getOpenFrameAction(selectionHandler, localMoSet, parent, moAccess);
    }

    /**
     * Abstracts how the open button is built, so each visit method can install its own variant
     * without getOpenEntityAction knowing the kind.
     */
    private interface OpenEntityActionProvider {
        MoOpenFrameAction getOpenFrameAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent, MoAccess moAccess);
    }

    /**
     * Button that opens the portfolio frame for the classification row currently selected in the
     * selection handler.
     */
    private static class OpenPtfAction extends MoOpenFrameAction {

        private final MoSelectionHandler selectionHandler;
        private final MoSet localMoSet;

        private OpenPtfAction(final MoSelectionHandler selectionHandler, final MoSet localMoSet, MoAccess moAccess) {
            this.selectionHandler = selectionHandler;
            this.localMoSet = localMoSet;
            putValue(Action.SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
            // Access is gated by the portfolio data right, independently of the selection-driven
            // enabled state below.
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_DATA));
            // Starts disabled; the listener enables it only once a classification row carrying an
            // ENTITY_ID is selected.
            setEnabled(false);
            selectionHandler.addListener(EntityClassificationType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject entityClassifMo) {
                    // The icon is reset first so that a deselection, or a row without an entity,
                    // does not keep the previous row's portfolio-kind icon.
                    putValue(Action.SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
                    setEnabled(entityClassifMo != null && entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null);
                    if (entityClassifMo != null && entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null) {
                        putValue(Action.SMALL_ICON, getPortfIcon(entityClassifMo, localMoSet));
                    }
                }
            });
        }

        /**
         * Relies on being enabled only when the last selected row has an ENTITY_ID. The frame is
         * keyed by both the portfolio ID and its portfolio type.
         */
        public void actionPerformed() {
            ManagedObject entityClassifMo = selectionHandler.getLastSelectedMo(EntityClassificationType.INSTANCE);
            ManagedObject portfMo = localMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityClassifMo.get(EntityClassificationType.ENTITY_ID)));
            ManagedObject frameMo = PortfolioFrameEditionType.frameMo(portfMo.get(PortfolioType.ID), portfMo.get(PortfolioType.PORTFOLIO_TYPE));
            FrameManager.open(frameMo);
        }

    }

    /**
     * Reuses the generic index view action, supplying a functor that resolves the selected index
     * in the local set at the time of the click.
     */
    private static class OpenIndexFrameAction extends ViewIndexAction {

        private OpenIndexFrameAction(final MoSelectionHandler selectionHandler, final MoSet localMoSet, JComponent parent, MoAccess moAccess) {
            super(moAccess, parent, new Functor() {
                public ManagedObject getIndexMo() {
                    ManagedObject entityClassifMo = selectionHandler.getLastSelectedMo(EntityClassificationType.INSTANCE);
                    // With no selection the functor yields null instead of looking up a key.
                    if (entityClassifMo == null) {
                        return null;
                    }
                    return localMoSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityClassifMo.get(EntityClassificationType.ENTITY_ID)));
                }
            });
            // Blanks the inherited label so only the icon shows, then waits disabled for a
            // selection with an ENTITY_ID.
            putValue(Action.NAME, ""); // hide label on action button
            setEnabled(false);
            selectionHandler.addListener(EntityClassificationType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject entityClassifMo) {
                    setEnabled(entityClassifMo != null && entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null);
                }
            });
        }

    }

    /**
     * Button that opens the benchmark frame for the selected classification row, gated by the
     * benchmark data right.
     */
    private static class OpenBenchmarkFrameAction extends MoOpenFrameAction {

        private final MoSelectionHandler selectionHandler;
        private final MoSet localMoSet;
        private final JComponent parent;

        private OpenBenchmarkFrameAction(final MoSelectionHandler selectionHandler, final MoSet localMoSet, JComponent parent, MoAccess moAccess) {
            this.selectionHandler = selectionHandler;
            this.localMoSet = localMoSet;
            this.parent = parent;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.bench-caract"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
            setEnabled(false);
            selectionHandler.addListener(EntityClassificationType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject entityClassifMo) {
                    setEnabled(entityClassifMo != null && entityClassifMo.get(EntityClassificationType.ENTITY_ID) != null);
                }
            });
        }

        public void actionPerformed() {
            // The busy cursor is set on the parent for the lookup and open, and the finally block
            // restores it even if they throw.
            GUIUtils.busyOn(parent);
            try {
                ManagedObject entityClassifMo = selectionHandler.getLastSelectedMo(EntityClassificationType.INSTANCE);
                ManagedObject bmkMo = localMoSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, entityClassifMo.get(EntityClassificationType.ENTITY_ID)));
                // If the selected entity is not a benchmark in the local set, the click does
                // nothing.
                if (bmkMo != null) {
                    ManagedObject frameMo = BenchmarkFrameType.frameMo(bmkMo.get(BenchmarkType.BENCH_ID));
                    FrameManager.open(frameMo);
                }
            } finally {
                GUIUtils.busyOff(parent);
            }
        }
    }

    private static class OpenPortfolioActionProvider implements OpenEntityActionProvider {
        @Override
        public MoOpenFrameAction getOpenFrameAction(MoSelectionHandler selectionHandler, MoSet localMoSet, JComponent parent, MoAccess moAccess) {
            return new OpenPtfAction(selectionHandler, localMoSet, moAccess);
        }
    }

}
