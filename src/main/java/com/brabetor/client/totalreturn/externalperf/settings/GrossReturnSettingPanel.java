/*
 * Builds a two-pane settings editor that links gross-return indicators to fee types, keeping every
 * edit in one in-memory MoSet until commit applies it through MoAccess. The left pane lists
 * indicators of category type id 9, with a toolbar and a hidden per-language table. The right pane
 * lists fee types with a containment column that creates or deletes IndicatorFeesTypeAssocType
 * rows for the indicator last selected. The shared MoSelectionHandler carries that selection from
 * left to right. MoSet listeners refresh the indicator table whenever an association appears or
 * disappears, because its filter, style and order all depend on associations.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.param.IndicatorFeesTypeAssocType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TFeesGroupTypeLgType;
import com.brabetor.metamodel.typology.TFeesGroupTypeType;
import com.brabetor.metamodel.typology.TFeesTypeLgType;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * The read-only flag is passed to every table builder and toolbar action, and the data is loaded
 * once, in the constructor.
 */
public class GrossReturnSettingPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean isRightReadOnly;

    /**
     * Working copy shared by both tables, the language panel, the actions and the listeners;
     * isModified inspects it and commit writes it.
     */
    private MoSet moSet;

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Assigned in createIndicatorsPanel; the MoSet listeners registered in initListeners
     * dereference it, which is why they are registered only after createLayout.
     */
    private JMoTable indicatorsTable;
    /**
     * Language table for the selected indicator; it is created hidden and toggled by
     * EditOtherLanguagesAction.
     */
    private JPanel lgPanel;

    /**
     * Order matters: loadData fills moSet, which createLayout hands to every table and action, and
     * initListeners both registers on moSet and refreshes indicatorsTable, which exists only after
     * createLayout has run.
     */
    public GrossReturnSettingPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        loadData();
        createLayout();
        initListeners();
    }

    /**
     * Keeps the indicator table and the current-language name in step with edits made in the
     * working set.
     */
    private void initListeners() {
        // The callback does not check updatedField, so the name copy below runs whichever
        // indicator field changed.
        moSet.addUpdateChangeListener(TIndicatorType.INSTANCE, new MoUpdateListener() {
            public void moUpdated(ManagedObject indicatorMo, Field updatedField, Object exPropValue) {
                indicatorsTable.refresh();
                // The language row is keyed by indicator id plus the ISO language code of the
                // client locale; for example, indicator 12 under a French locale looks up (12,
                // "fr").
                String currentLg = moAccess.getLocale().getLanguage();
                Key indicatorLgKey = KeyBuilder.init(TIndicatorLgType.INSTANCE)
                        .set(TIndicatorLgType.ID, indicatorMo.get(TIndicatorType.ID))
                        .set(TIndicatorLgType.LANGUAGE_ISO_CODE, currentLg)
                        .getKey();
                ManagedObject indicatorLgMo = moSet.findMo(indicatorLgKey);
                // No row for this language means there is no translation to keep in sync, so no
                // row is created.
                if (indicatorLgMo == null) {
                    return;
                }

                // Copies the external name into the current-language row so the language table
                // shows the same text as the indicator column.
                moSet.update(indicatorLgKey, TIndicatorLgType.NAME, indicatorMo.get(TIndicatorType.EXT_NAME));
            }
        });
        // Adding or deleting an association can change whether an indicator passes the filter, its
        // grey italic style and its place in the order, hence a full refresh on both events.
        moSet.addCreationChangeListener(IndicatorFeesTypeAssocType.INSTANCE, new MoCreationListener() {
            public void moCreated(ManagedObject mo) {
                indicatorsTable.refresh();
            }
        });
        moSet.addPostDeletionChangeListener(IndicatorFeesTypeAssocType.INSTANCE, new MoDeletionListener() {
            public void moDeleted(Key moKey) {
                indicatorsTable.refresh();
            }
        });
    }

    /**
     * Places indicators on the left and fee types on the right, with the divider at 180; both
     * builders read moSet, so loadData must already have run.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());
        add(GUISplitPanelBuilder.initHorizontal()
                .setLeft(createIndicatorsPanel())
                .setRight(createFeesAssocPanel())
                .setDividerLocation(180)
                .getSplitPane(), BorderLayout.CENTER);
    }

    /**
     * Fee types, fee groups, languages and module languages come from the client cache, while
     * associations and indicators are queried. Both indicator queries restrict to category type id
     * 9. The language query does this through a join on the indicator id, so only translations of
     * those indicators are loaded.
     */
    protected void loadData() {
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TFeesTypeType.INSTANCE,
                        TFeesTypeLgType.INSTANCE,
                        TFeesGroupTypeType.INSTANCE,
                        TFeesGroupTypeLgType.INSTANCE,
                        TLanguageType.INSTANCE,
                        TLanguageLgType.INSTANCE,
                        TechModuleLangType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(IndicatorFeesTypeAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(TIndicatorType.INSTANCE,
                                        Constraints.equal(TIndicatorType.CATEGORY_TYPE_ID, 9))
                                .selectAll(),
                        moAccess.startQuery(TIndicatorLgType.INSTANCE,
                                        Constraints.and(Constraints.equal(TIndicatorLgType.ID, TIndicatorType.ID),
                                                Constraints.equal(TIndicatorType.CATEGORY_TYPE_ID, 9)))
                                .selectAll()}))
                .getMoSet();
    }

    /**
     * True while the working set holds changes not yet applied by commit.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Applies all pending changes of the working set in a single applyChanges call with the
     * default audit comment and returns its result flag.
     */
    public boolean commit() {
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * Builds the fee-type table, whose first column shows and toggles membership in the selected
     * indicator's associations.
     */
    private JComponent createFeesAssocPanel() {
        final JMoTable feesAssocTable =
                JMoTableBuilder.init(TFeesTypeType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                        .addContainmentColumn("", new FeesAssocMoContainer())
                        .addColumn(descriptionHandler.getName(TFeesTypeType.EXT_NAME),
                                descriptionHandler.getStringifier(TFeesTypeType.INSTANCE)).sortOnNextColumn()
                        .addColumn(TFeesTypeType.FEES_GROUP_ID).setFilter(new MoFilter() {
                            // Hides the default fee type, and hides every row until an indicator
                            // has been selected, so the containment column never appears without
                            // an indicator to link to.
                            public boolean accept(ManagedObject feesTypeMo) {
                                if (feesTypeMo == null || Utils.equals(feesTypeMo.get(TFeesTypeType.ID), TFeesTypeType.DEFAULT_TYPE_ID)) {
                                    return false;
                                }
                                return selectionHandler.getLastSelectedMo(TIndicatorType.INSTANCE) != null;
                            }
                        })
                        .getTable();
        feesAssocTable.setName("feesAssoc");
        // Both the filter and the containment state depend on the selected indicator, so each new
        // selection must re-run them.
        selectionHandler.addListener(TIndicatorType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject indicatorLgMo) {
                feesAssocTable.refresh();
            }
        });

        // Column 0 is the containment column added first above.
        TableUtils.resizeIconColumn(feesAssocTable, 0);
        final JScrollPane scrollPane = new JScrollPane(feesAssocTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("grossReturn.feesType")));
        return scrollPane;
    }

    /**
     * Composite key of an association, made of the fee type id and the indicator id. For example,
     * fee type 3 and indicator 12 give the key (3, 12). Containment checks, creation and deletion
     * all build the key here, so they always address the same row.
     */
    private Key createAssocKey(ManagedObject feesTypeMo, ManagedObject indicatorMo) {
        return KeyBuilder.init(IndicatorFeesTypeAssocType.INSTANCE)
                .set(IndicatorFeesTypeAssocType.FEES_TYPE_ID, feesTypeMo.get(TFeesTypeType.ID))
                .set(IndicatorFeesTypeAssocType.INDICATOR_ID, indicatorMo.get(TIndicatorType.ID))
                .getKey();
    }

    /**
     * Builds the indicator list with its toolbar and the hidden language table beneath it.
     */
    private JComponent createIndicatorsPanel() {
        // The manager must exist before the table is built, because the filter below calls it.
        final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager = getNewlyCreatedIndicatorsManager();

        indicatorsTable =
                JMoTableBuilder.init(TIndicatorType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                        .addEditableColumn(TIndicatorType.EXT_NAME, new IndicatorTableRendererParameters(moSet)).setFilter(new MoFilter() {
                            @Override
                            public boolean accept(ManagedObject indicatorMo) {
                                // An indicator is listed if any association row in the working set
                                // points to it or if the manager holds its id. Since the manager
                                // is seeded with the ids that had associations at load, those
                                // indicators stay listed even after all their associations are
                                // removed.
                                List<ManagedObject> indicatorFeesTypeAssocMos =
                                        moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE, new MoFieldFilter(IndicatorFeesTypeAssocType.INDICATOR_ID,
                                                indicatorMo.get(TIndicatorType.ID)));
                                return !indicatorFeesTypeAssocMos.isEmpty() || newlyCreatedIndicatorsManager.isNewlyCreated(indicatorMo);
                            }
                        }).setCurrentColumnComparableProvider(new IndicatorMoComparableProvider()).disableSort().getTable();
        indicatorsTable.setName("indicator");
        // The toolbar actions change the manager's ids, which the filter reads, so each change
        // must re-run the filter.
        newlyCreatedIndicatorsManager.addListener(new Listener() {
            @Override
            public void indicatorCreated() {
                indicatorsTable.refresh();
            }

            @Override
            public void indicatorRemoved() {
                indicatorsTable.refresh();
            }
        });

        final JPanel indicatorsPanel = new JPanel(new BorderLayout());

        JToolBar toolBar = new JToolBar();
        // Both toolbar actions receive the same manager instance that the indicator filter
        // consults.
        toolBar.add(createAddGrossReturnButton(newlyCreatedIndicatorsManager));
        toolBar.add(createRemoveGrossReturnButton(newlyCreatedIndicatorsManager));
        toolBar.add(createEditTranslationsButton());

        indicatorsPanel.add(toolBar, BorderLayout.NORTH);
        indicatorsPanel.add(new JScrollPane(indicatorsTable), BorderLayout.CENTER);
        indicatorsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("grossReturns")));
        lgPanel = LgTableBuilder.init(TIndicatorType.INSTANCE, moSet, selectionHandler, descriptionHandler, isRightReadOnly).getTablePanel(this);
        lgPanel.setName("lgPanel");
        // Starts hidden; the translations toggle button flips its visibility.
        lgPanel.setVisible(false);
        indicatorsPanel.add(lgPanel, BorderLayout.SOUTH);
        return indicatorsPanel;
    }

    private JButton createAddGrossReturnButton(final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager) {
        JButton addGrossReturnActionButton = new JButton(
                new AddGrossReturnAction(newlyCreatedIndicatorsManager, moSet, this, selectionHandler, isRightReadOnly));
        addGrossReturnActionButton.setName("addSettingButton");
        return addGrossReturnActionButton;
    }

    private JButton createRemoveGrossReturnButton(final NewlyCreatedIndicatorsManager newlyCreatedIndicatorsManager) {
        JButton removeGrossReturnButton =
                new JButton(new RemoveGrossReturnAction(newlyCreatedIndicatorsManager, selectionHandler, moSet, isRightReadOnly));
        removeGrossReturnButton.setName("removeSettingButton");
        return removeGrossReturnButton;
    }

    /**
     * A toggle button keeps a pressed state that matches the panel's visibility, since the action
     * only flips it.
     */
    private JToggleButton createEditTranslationsButton() {
        JToggleButton translateButton = new JToggleButton(new EditOtherLanguagesAction());
        translateButton.setName("showTranslationsToggleButton");
        return translateButton;
    }

    /**
     * Collects the distinct indicator ids referenced by association rows at load time and seeds
     * the manager with them; for example, rows for indicators 12, 12 and 15 give {12, 15}.
     */
    private NewlyCreatedIndicatorsManager getNewlyCreatedIndicatorsManager() {
        List<ManagedObject> indicatorFeesTypeAssocMos = moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE);
        Set<Integer> indicatorIdsWithAssocs = new HashSet<>(MoUtils.getValues(indicatorFeesTypeAssocMos, IndicatorFeesTypeAssocType.INDICATOR_ID));
        return new NewlyCreatedIndicatorsManagerImpl(indicatorIdsWithAssocs);
    }

    /**
     * Backs the containment column. A fee-type row counts as contained when an association with
     * the last selected indicator exists in the working set, and toggling the row creates or
     * deletes that association, which the MoSet listeners turn into an indicator-table refresh.
     */
    private class FeesAssocMoContainer implements MoContainer {
        public boolean isDisplayed(ManagedObject mo) {
            // The column is hidden entirely when access is read-only.
            return !isRightReadOnly;
        }

        public boolean contains(ManagedObject feesTypeMo) {
            ManagedObject indicatorMo = selectionHandler.getLastSelectedMo(TIndicatorType.INSTANCE);
            // With no selected indicator there is no association to test.
            if (indicatorMo == null || feesTypeMo == null) {
                return false;
            }

            ManagedObject indicFeesTypeAssocTypeMo = moSet.findMo(createAssocKey(feesTypeMo, indicatorMo));
            return indicFeesTypeAssocTypeMo != null;
        }

        public void add(ManagedObject feesTypeMo) {
            ManagedObject indicatorMo = selectionHandler.getLastSelectedMo(TIndicatorType.INSTANCE);
            // Without a selected indicator there is nothing to link, so the call is ignored.
            if (indicatorMo == null || feesTypeMo == null) {
                return;
            }

            // Creates the association only in the working set; nothing is stored until commit.
            moSet.create(createAssocKey(feesTypeMo, indicatorMo));
        }

        public void remove(ManagedObject feesTypeMo) {
            ManagedObject indicatorMo = selectionHandler.getLastSelectedMo(TIndicatorType.INSTANCE);
            // Without a selected indicator there is nothing to unlink, so the call is ignored.
            if (indicatorMo == null || feesTypeMo == null) {
                return;
            }

            moSet.delete(createAssocKey(feesTypeMo, indicatorMo));
        }

        @Override
        public List<ManagedObject> getMos() {
            return null;
        }

        /**
         * Every displayed row may be toggled; read-only access is handled by isDisplayed instead.
         */
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }
    }

    /**
     * Toolbar action that shows or hides the language table and changes no data.
     */
    private class EditOtherLanguagesAction extends CustomAbstractAction {
        private EditOtherLanguagesAction() {
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("languages"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("grossReturn.editLanguages"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("grossReturn.editLanguages"));
            setEnabled(true);
        }

        public void actionPerformed() {
            // Guards against a call made before createIndicatorsPanel has assigned lgPanel.
            if (lgPanel == null) {
                return;
            }
            lgPanel.setVisible(!lgPanel.isVisible());
        }
    }

    /**
     * Greys out and italicises indicators that have no association in the working set.
     */
    private static class IndicatorTableRendererParameters implements RendererParameters {
        private final MoSet moSet;

        private IndicatorTableRendererParameters(MoSet moSet) {
            this.moSet = moSet;
        }

        public Style getStyle(final ManagedObject indicatorMo) {
            // The association list is read once, when the style is requested, so both colour and
            // font reflect the set at that moment.
            List<ManagedObject> indicatorFeesTypeAssocMos =
                    moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE, new MoFieldFilter(IndicatorFeesTypeAssocType.INDICATOR_ID,
                            indicatorMo.get(TIndicatorType.ID)));
            return new Style() {
                public Color getForegroundColor(boolean selected) {
                    if (indicatorFeesTypeAssocMos.isEmpty()) {
                        return Color.GRAY;
                    }
                    return null;
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    if (indicatorFeesTypeAssocMos.isEmpty()) {
                        return Font.ITALIC;
                    }
                    return Font.PLAIN;
                }

                public Color getSelectedBackgroundColor() {
                    return null;
                }

                public Border getCellSelectionBorder() {
                    return null;
                }

                public boolean isFullyFilled() {
                    return true;
                }
            };
        }
    }

    /**
     * Orders indicators that have at least one association before those that have none, and within
     * each group by the stringified external name. For example, a linked "Beta" sorts before an
     * unlinked "Alpha".
     */
    private static class IndicatorMoComparableProvider implements MoComparableProvider {

        @Override
        public Comparable get(ManagedObject indicatorMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            final MoStringifier moStringifier = handler.getStringifier(TIndicatorType.EXT_NAME);
            return new MoComparable(indicatorMo, new Comparator<ManagedObject>() {
                @Override
                public int compare(ManagedObject indicatorMo1, ManagedObject indicatorMo2) {
                    final boolean indicatorMo1HasAssocs = hasAssocs(indicatorMo1, moSet);
                    final boolean indicatorMo2HasAssocs = hasAssocs(indicatorMo2, moSet);

                    // Both indicators are in the same group, so name order decides.
                    if (indicatorMo1HasAssocs == indicatorMo2HasAssocs) {
                        return StringUtils.compare(moStringifier.toString(indicatorMo1, moSet), moStringifier.toString(indicatorMo2, moSet));
                    }

                    // The groups differ, so the indicator with associations comes first.
                    if (indicatorMo1HasAssocs) {
                        return -1;
                    }
                    return 1;
                }
            });

        }

        /**
         * True when any association row in the given set refers to this indicator's id.
         */
        private boolean hasAssocs(final ManagedObject indicatorMo, ReadOnlyMoSet moSet) {
            List<ManagedObject> indicatorFeesTypeAssocMos =
                    moSet.getAll(IndicatorFeesTypeAssocType.INSTANCE, new MoFieldFilter(IndicatorFeesTypeAssocType.INDICATOR_ID,
                            indicatorMo.get(TIndicatorType.ID)));
            return !indicatorFeesTypeAssocMos.isEmpty();
        }
    }
}
