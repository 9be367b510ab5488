/*
 * Drives one action whose behaviour follows the row selected in a table. Each selection reads an
 * entity type from the row and swaps in a delegate action: benchmark valuation, index composition,
 * portfolio share-class NAV, or a no-op delegate otherwise. The swap runs through a visitor whose
 * visit methods just call the setter's accept. Each accept replaces the shared currentAction and
 * entityType and copies icon and texts onto this action. Execution, access and enabled state then
 * come from that delegate, which pulls dates and ids lazily through functors that re-read the last
 * selected row and return null once its type no longer matches.
 */
package com.brabetor.client.actions.entities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.benchmark.BenchmarkValuationAction;
import com.brabetor.client.actions.index.ViewIndexCompositionAction;
import com.brabetor.client.actions.portfolio.PortfolioNavAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import java.util.Date;

/**
 * Simple action used to execute/launch a valuation action for the entity selected (TYPE + ENTITY_ID).
 * 
 * - Index
 * - Benchmark
 * - Portfolio Share Class
 */
public class OpenEntityValuationAction extends MoOpenFrameAction implements EntityTypeProvider {

    /**
     * Set searched by the benchmark provider to resolve the selected id into a benchmark object;
     * no query is sent for that lookup.
     */
    private final MoSet moSet;
    /**
     * Source of selection events and of the last selected row that every functor re-reads when
     * asked for a value.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Object type under which the listener is registered and the last selection is looked up.
     */
    private final ObjectType tableObjectType;
    /**
     * Type and id fields of the row itself, handed out when isReference is false.
     */
    private final LinkField entityTypeField;
    private final IntegerField entityIdField;
    /**
     * Reference type and id fields, handed out when isReference is true; null when built through
     * the seven-argument constructor.
     */
    private final LinkField refEntityTypeField;
    private final IntegerField refEntityIdField;
    /**
     * Given to every delegate created here and used for the share-to-portfolio queries.
     */
    private final MoAccess moAccess;
    /**
     * Supplies valuation begin and end dates from the selected row; ValuationDateProvider.NULL
     * yields no dates.
     */
    private final ValuationDateProvider provider;
    /**
     * Chooses which pair of fields getEntityTypeField and getEntityIdField return, and is passed
     * on to the index and benchmark setters.
     */
    private final boolean isReference;

    /**
     * Delegate that receives actionPerformed and whose access and enabled state this action
     * copies. The constructor sets it to the no-op delegate, so it is not null afterwards.
     */
    private MoOpenFrameAction currentAction;
    /**
     * Type value of the current delegate: -1 for the no-op one, 4 for index, 11 for share class,
     * and the row's own type value for benchmarks.
     */
    private Integer entityType;

    /**
     * Builds the action on the reference fields, so type and id are read from refEntityTypeField
     * and refEntityIdField.
     */
    public OpenEntityValuationAction(MoSet localMoSet, MoSelectionHandler selectionHandler,
                                     ObjectType tableObjectType, LinkField entityTypeField,
                                     IntegerField entityIdField, LinkField refEntityTypeField,
                                     IntegerField refEntityIdField, MoAccess moAccess,
                                     ValuationDateProvider provider) {
        this(localMoSet, selectionHandler, tableObjectType, entityTypeField, entityIdField, refEntityTypeField,
            refEntityIdField, moAccess, provider, true);
    }

    /**
     * Builds the action on the row's own type and id fields, leaving the reference fields null.
     */
    public OpenEntityValuationAction(MoSet localMoSet, MoSelectionHandler selectionHandler,
                                     ObjectType tableObjectType, LinkField entityTypeField,
                                     IntegerField entityIdField, MoAccess moAccess,
                                     ValuationDateProvider provider) {

        this(localMoSet, selectionHandler, tableObjectType, entityTypeField, entityIdField, null, null, moAccess,
            provider, false);
    }

    private OpenEntityValuationAction(MoSet moSet, MoSelectionHandler selectionHandler, ObjectType tableObjectType,
                                     LinkField entityTypeField, IntegerField entityIdField,
                                     LinkField refEntityTypeField, IntegerField refEntityIdField,
                                     MoAccess moAccess, ValuationDateProvider provider, boolean isReference) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.tableObjectType = tableObjectType;
        this.entityTypeField = entityTypeField;
        this.entityIdField = entityIdField;
        this.refEntityTypeField = refEntityTypeField;
        this.refEntityIdField = refEntityIdField;
        this.moAccess = moAccess;
        this.provider = provider;
        this.isReference = isReference;

        // Running the no-op setter before the listener is added gives currentAction, entityType
        // and the displayed values a defined state before the first selection.
        final DefaultEntityValuationVisitor visitor = new DefaultEntityValuationVisitor();
        visitor.visit(new NullValuationActionSetter());

        // Registered once; every later selection under tableObjectType re-runs the type switch and
        // replaces the delegate.
        selectionHandler.addListener(tableObjectType, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject resultMo) {
                if (resultMo != null) {
                    // The type is read through getEntityTypeField, so a reference action switches
                    // on the reference type, not the row's own type.
                    Integer entityTypeId = resultMo.get(getEntityTypeField());
                    if (entityTypeId != null) {
                        switch (entityTypeId) {
                            // Both benchmark kinds share one setter. Its constructor stores the
                            // actual type value in entityType, so its provider later checks the
                            // row against that same value.
                            case TEntityTypeType.BENCHMARK:
                            case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE:
                                visitor.visit(new BenchmarkValuationActionSetter(getEntityTypeField(),
                                    getEntityIdField(), isReference, entityTypeId));
                                break;
                            case TEntityTypeType.INDEX:
                                visitor.visit(new IndexValuationActionSetter(getEntityTypeField(),
                                    getEntityIdField(), isReference));
                                break;

                            // The share setter receives no isReference flag and always builds a
                            // PortfolioNavAction showing the delegate's own texts.
                            case TEntityTypeType.PORTF_SHARE:
                                visitor.visit(new ShareValuationActionSetter(getEntityTypeField(),
                                    getEntityIdField()));
                                break;
                            // Any other type, a null type or a null selection all fall back to the
                            // no-op delegate, which clears icon and texts.
                            default:

                                visitor.visit(new NullValuationActionSetter());
                                break;
                        }
                    } else {
                        visitor.visit(new NullValuationActionSetter());
                    }
                } else {
                    visitor.visit(new NullValuationActionSetter());
                }
                // Runs after the delegate has been replaced, so this action mirrors the access and
                // enabled state of the new delegate rather than the previous one.
                changeAccess(currentAction.getAccess());
                setEnabled(currentAction.isEnabled());
            }
        });
    }

    /**
     * Returns refEntityIdField for reference actions and entityIdField otherwise, matching
     * getEntityTypeField.
     */
    private IntegerField getEntityIdField() {
        return isReference ? refEntityIdField : entityIdField;
    }

    /**
     * Returns -1 when no supported row is selected, otherwise the value stored by the last setter
     * that ran.
     */
    @Override
    public Integer getEntityType() {
        return entityType;
    }

    @Override
    public LinkField getEntityTypeField() {
        return isReference ? refEntityTypeField : entityTypeField;
    }


    /**
     * Runs whichever delegate the last selection installed; with the no-op delegate nothing
     * happens.
     */
    @Override
    public void actionPerformed() {
        currentAction.actionPerformed();
    }

    /**
     * Returns the table's last selected row only while its type field still holds entityTypeId.
     * For example, with entityTypeId 4 and a row whose type is 11, it returns null. Functors call
     * this at run time, so once the selection has moved to another type they return null.
     */
    private ManagedObject getLastSelectedResultMo(Integer entityTypeId, LinkField entityTypeIdField) {
        final ManagedObject resultMo = selectionHandler.getLastSelectedMo(tableObjectType);
        if (resultMo == null) {
            return null;
        }
        if (!IntegerUtils.equals(entityTypeId, resultMo.get(entityTypeIdField))) {
            return null;
        }
        return resultMo;
    }

    /**
     * Double dispatch over the four setters. In DefaultEntityValuationVisitor each visit simply
     * calls the setter's accept, and no accept uses the visitor it receives.
     */
    public interface EntityValuationVisitor {

        void visit(IndexValuationActionSetter indexValuationAction);

        void visit(BenchmarkValuationActionSetter benchmarkValuationAction);

        void visit(ShareValuationActionSetter shareValuationAction);

        void visit(NullValuationActionSetter nullValuationAction);
    }

    public interface EntityValuationActionSetter {
        void accept(EntityValuationVisitor visitor);
    }

    /**
     * The only visitor used here; calling visit is how the constructor and listener run a setter.
     */
    private class DefaultEntityValuationVisitor implements EntityValuationVisitor {

        @Override
        public void visit(IndexValuationActionSetter indexValuationAction) {
            indexValuationAction.accept(this);
        }

        @Override
        public void visit(BenchmarkValuationActionSetter benchmarkValuationAction) {
            benchmarkValuationAction.accept(this);
        }

        @Override
        public void visit(ShareValuationActionSetter shareValuationAction) {
            shareValuationAction.accept(this);
        }

        @Override
        public void visit(NullValuationActionSetter nullValuationAction) {
            nullValuationAction.accept(this);
        }
    }

    /**
     * Installs a ViewIndexCompositionAction whose functor reads the index id and dates from the
     * selected row.
     */
    private class IndexValuationActionSetter implements EntityValuationActionSetter {

        private final LinkField entityTypeField;
        private final IntegerField entityIdField;
        private final boolean isReference;

        private IndexValuationActionSetter(LinkField entityTypeField, IntegerField entityIdField, boolean isReference) {
            this.entityTypeField = entityTypeField;
            this.entityIdField = entityIdField;
            this.isReference = isReference;
        }

        @Override
        public void accept(EntityValuationVisitor visitor) {
            ViewIndexCompositionAction.Functor viewIndexCompositionActionFunctor = new ViewIndexFunctor(
                entityTypeField, entityIdField);
            currentAction = ViewIndexCompositionAction.create(moAccess, viewIndexCompositionActionFunctor);
            // The same literal 4 is the type value the functor requires of the selected row.
            entityType = 4;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.indice-valo"));
            // Reference actions take reference-index texts from ATRResource; otherwise the texts
            // come from the new delegate. The icon is the same in both cases.
            if (isReference) {
                putValue(Action.NAME, ATRResource.getStringWithEllipse("view.reference.index.valuation"));
                putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.reference.index.valuation"));
                putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.reference.index.valuation"));
            } else {
                putValue(Action.NAME, currentAction.getValue(Action.NAME));
                putValue(Action.LONG_DESCRIPTION, currentAction.getValue(Action.LONG_DESCRIPTION));
                putValue(Action.SHORT_DESCRIPTION, currentAction.getValue(Action.SHORT_DESCRIPTION));
            }
        }

        /**
         * Answers the index view from the last selected row, returning null for each value once
         * that row's type differs from 4.
         */
        private class ViewIndexFunctor implements ViewIndexCompositionAction.Functor {

            private final LinkField entityTypeIdField;
            private final IntegerField entityIdField;

            private ViewIndexFunctor(LinkField entityTypeIdField, IntegerField entityIdField) {
                this.entityTypeIdField = entityTypeIdField;
                this.entityIdField = entityIdField;
            }

            @Override
            public Date getBeginDate() {
                // Each call re-fetches the last selection, so dates and id reflect the row
                // selected when the view asks, not when the action was built.
                final ManagedObject resultMo = getLastSelectedResultMo(4, entityTypeIdField);
                if (resultMo == null) {
                    return null;
                }
                return provider.getValuationBeginDate(resultMo);
            }

            @Override
            public Date getEndDate() {
                final ManagedObject resultMo = getLastSelectedResultMo(4, entityTypeIdField);
                if (resultMo == null) {
                    return null;
                }
                return provider.getValuationEndDate(resultMo);
            }

            @Override
            public Integer getIndexId() {
                final ManagedObject resultMo = getLastSelectedResultMo(4, entityTypeIdField);
                if (resultMo == null) {
                    return null;
                }
                return resultMo.get(entityIdField);
            }

            /**
             * Always null: only the index id is supplied.
             */
            @Override
            public Integer getInstrId() {
                return null;
            }
        }
    }

    /**
     * Installs a PortfolioNavAction for a share-class row, copying the delegate's icon and texts
     * unchanged.
     */
    private class ShareValuationActionSetter implements EntityValuationActionSetter {

        private final LinkField entityTypeField;
        private final IntegerField entityIdField;


        private ShareValuationActionSetter(LinkField entityTypeField, IntegerField entityIdField) {
            this.entityTypeField = entityTypeField;
            this.entityIdField = entityIdField;
        }

        @Override
        public void accept(EntityValuationVisitor visitor) {
            PortfolioNavFunctor portfolioNavFunctor = new PortfolioNavFunctor(entityTypeField, entityIdField);
            currentAction = PortfolioNavAction.create(moAccess, portfolioNavFunctor);
            // 11 is also the type value the PortfolioNavFunctor requires of the selected row.
            entityType = 11;

            putValue(Action.SMALL_ICON, currentAction.getValue(Action.SMALL_ICON));
            putValue(Action.NAME, currentAction.getValue(Action.NAME));
            putValue(Action.LONG_DESCRIPTION, currentAction.getValue(Action.LONG_DESCRIPTION));
            putValue(Action.SHORT_DESCRIPTION, currentAction.getValue(Action.SHORT_DESCRIPTION));
        }

        /**
         * Resolves share and portfolio ids from the last selected row of type 11; the dates come
         * from the outer ValuationDateProvider.
         */
        private class PortfolioNavFunctor implements PortfolioNavAction.Functor {

            private final LinkField entityTypeField;
            private final IntegerField entityIdField;

            private PortfolioNavFunctor(LinkField entityTypeField, IntegerField entityIdField) {
                this.entityTypeField = entityTypeField;
                this.entityIdField = entityIdField;
            }

            @Override
            public Date getBeginDate() {
                final ManagedObject resultMo = getLastSelectedResultMo(11, entityTypeField);
                if (resultMo == null) {
                    return null;
                }
                return provider.getValuationBeginDate(resultMo);
            }

            @Override
            public Date getEndDate() {
                final ManagedObject resultMo = getLastSelectedResultMo(11, entityTypeField);
                if (resultMo == null) {
                    return null;
                }
                return provider.getValuationEndDate(resultMo);
            }

            @Override
            public Integer getShareId() {
                final ManagedObject resultMo = getLastSelectedResultMo(11, entityTypeField);
                if (resultMo == null) {
                    return null;
                }
                return resultMo.get(entityIdField);
            }

            /**
             * Two queries: the share class with the id from getShareId gives its PORTF_ID, then
             * the portfolio table is queried for that id. Returns null if either lookup finds no
             * row.
             */
            @Override
            public Integer getPortfolioId() {
                // getShareId re-checks the selection, so the id passed to the constraint is null
                // when the last selected row is no longer of type 11.
                ManagedObject shareMo = moAccess
                    .startQuery(PortfolioShareClassType.INSTANCE,
                        Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, getShareId()))
                    .select(PortfolioShareClassType.PORTF_ID).execute().getFirstOrNull();
                if (shareMo == null) {
                    return null;
                }
                Integer portfId = shareMo.get(PortfolioShareClassType.PORTF_ID);

                // only the id of a portfolio that exists in DB is returned, null otherwise
                ManagedObject portfolioMo = moAccess
                    .startQuery(PortfolioType.INSTANCE,
                        Constraints.equal(PortfolioType.ID, portfId))
                    .select(PortfolioType.ID).execute().getFirstOrNull();
                if (portfolioMo == null) {
                    return null;
                }
                return portfolioMo.get(PortfolioType.ID);
            }
        }
    }

    /**
     * Installs a BenchmarkValuationAction, passing isReference through, and copies its icon and
     * texts.
     */
    private class BenchmarkValuationActionSetter implements EntityValuationActionSetter {

        private final LinkField entityTypeField;
        private final IntegerField entityIdField;
        private final boolean isReference;

        /**
         * Unlike the other setters, this one sets entityType in its constructor rather than in
         * accept. The listener calls visit right after construction, so the result is the same.
         */
        private BenchmarkValuationActionSetter(LinkField entityTypeField, IntegerField entityId, boolean isReference,
                                               Integer entityTypeId) {
            this.entityTypeField = entityTypeField;
            this.entityIdField = entityId;
            this.isReference = isReference;
            entityType = entityTypeId;
        }

        @Override
        public void accept(EntityValuationVisitor visitor) {
            currentAction = new BenchmarkValuationAction(
                new BenchmarkFrameParameterProvider(entityTypeField, entityIdField), moAccess, isReference);
            putValue(Action.SMALL_ICON, currentAction.getValue(Action.SMALL_ICON));
            putValue(Action.NAME, currentAction.getValue(Action.NAME));
            putValue(Action.LONG_DESCRIPTION, currentAction.getValue(Action.LONG_DESCRIPTION));
            putValue(Action.SHORT_DESCRIPTION, currentAction.getValue(Action.SHORT_DESCRIPTION));
        }

        /**
         * Reads entityType from the outer action at each call, so the row check uses whatever type
         * is current then, e.g. BENCHMARK_IN_PORTF_SHARE if the last setter was built with it.
         */
        private class BenchmarkFrameParameterProvider implements BenchmarkValuationAction.BenchmarkFrameParameterProvider {

            private final LinkField entityTypeIdField;
            private final IntegerField entityIdField;

            private BenchmarkFrameParameterProvider(LinkField entityTypeIdField, IntegerField entityIdField) {
                this.entityTypeIdField = entityTypeIdField;
                this.entityIdField = entityIdField;
            }

            @Override
            public ManagedObject getBenchmarkMo() {
                final ManagedObject lastSelectedResultMo = getLastSelectedResultMo(entityType, entityTypeIdField);
                if (lastSelectedResultMo == null) {
                    return null;
                }
                // Looks the benchmark up in the local moSet by a single-field key built from the
                // row's id, rather than through a query.
                return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE,
                    lastSelectedResultMo.get(entityIdField)));
            }

            @Override
            public Date getValuationBeginDate() {
                final ManagedObject lastSelectedResultMo = getLastSelectedResultMo(entityType, entityTypeIdField);
                if (lastSelectedResultMo == null) {
                    return null;
                }
                return provider.getValuationBeginDate(lastSelectedResultMo);
            }

            @Override
            public Date getValuationEndDate() {
                final ManagedObject lastSelectedResultMo = getLastSelectedResultMo(entityType, entityTypeIdField);
                if (lastSelectedResultMo == null) {
                    return null;
                }
                return provider.getValuationEndDate(lastSelectedResultMo);
            }
        }
    }

    /**
     * Installs a delegate whose actionPerformed does nothing, sets entityType to -1 and blanks
     * icon and texts.
     */
    private class NullValuationActionSetter implements EntityValuationActionSetter {

        @Override
        public void accept(EntityValuationVisitor visitor) {
            // The listener then copies access and enabled from this anonymous delegate, so they
            // take MoOpenFrameAction's own defaults.
            currentAction = new MoOpenFrameAction() {
                @Override
                public void actionPerformed() {
                }
            };
            entityType = -1;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("blank.icon"));
            putValue(Action.NAME, "");
            putValue(Action.LONG_DESCRIPTION, "");
            putValue(Action.SHORT_DESCRIPTION, "");
        }
    }

    /**
     * Supplies the valuation period for a selected table row; the functors call it only after
     * getLastSelectedResultMo has confirmed the row's type.
     */
    public interface ValuationDateProvider {
        Date getValuationBeginDate(ManagedObject tableMo);

        Date getValuationEndDate(ManagedObject tableMo);

        /**
         * Shared instance returning null for both dates, for callers with no period to supply.
         */
        ValuationDateProvider NULL = new ValuationDateProvider() {
            @Override
            public Date getValuationBeginDate(ManagedObject tableMo) {
                return null;
            }

            @Override
            public Date getValuationEndDate(ManagedObject tableMo) {
                return null;
            }
        };
    }
}
