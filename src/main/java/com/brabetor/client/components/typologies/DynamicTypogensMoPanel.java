/*
 * Builds a grid of titled panels for one entity type, one panel per typogen class, each listing
 * that class's typogen types as a label plus a combo of their values. Picking a value is handed to
 * the subclass through createOrUpdateTypogenMo. The constructor groups all typogen values by type
 * once, then hands panel building to a LazyPanelBuilder, which builds in a background worker when
 * there are more than 1000 values and shows a progress panel meanwhile. Combos are stored by
 * typogen type id as they are built, and forEachComboBox defers work on them until building has
 * finished. Classes and types follow their ORDER fields, with two class panels per grid row.
 */
package com.brabetor.client.components.typologies;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class DynamicTypogensMoPanel extends AbstractJMoPanel {

    /**
     * Number of class panels placed side by side before addTypogenClassPanels starts a new grid
     * row.
     */
    private static final int MAX_PANEL_BY_ROW = 2;
    protected final MoSelectionHandler selectionHandler;
    protected final MoAccess moAccess;
    protected final MoDescriptionHandler descriptionHandler;
    protected boolean isRightReadOnly;
    private final LabelHyperLinkFunctor hyperLinkFunctor;

    private final int entityTypeId;
    protected MoSet moSet;
    protected final JMoEditorFactory editorFactory;
    /**
     * Filled while panels are built, keyed by typogen type id. Types without any value also get an
     * entry here even though their combo is not shown.
     */
    private final Map<Integer, JMoComboBox> typoValueComboByTypogenTypedIs = new HashMap<>();
    protected JPanel typogensPanel;
    /**
     * Keeps only typogen classes of this panel's entity type that also pass the caller's extra
     * filter.
     */
    private final MoFilter typogenClassFilter;
    /**
     * Values grouped by typogen type id, built once from the constructor's moSet; each group ends
     * with a null entry for the empty choice.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> typogenValuesByType;
    private final LazyPanelBuilder lazyPanelBuilder;


    protected DynamicTypogensMoPanel(final MoAccess moAccess,
            final MoSet moSet,
            final MoSelectionHandler selectionHandler,
            final int entityTypeId, boolean rightReadOnly,
            final ReadOnlyFunctor readOnlyFunctor,
            final LabelHyperLinkFunctor hyperLinkFunctor,
            final MoFilter additionalTypogenClassFilter) {

        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.entityTypeId = entityTypeId;
        this.hyperLinkFunctor = hyperLinkFunctor;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = rightReadOnly;
        this.moAccess = moAccess;

        typogenClassFilter = new AndFilter(new MoFieldFilter(TTypogenClassType.ENTITY_TYPE_ID, entityTypeId),
                additionalTypogenClassFilter);

        // Must exist before the lazy builder is asked for its panel below, since createPanel,
        // possibly run right away, uses it to build the combos.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, this.descriptionHandler, isRightReadOnly);

        editorFactory.setReadOnlyFunctor(readOnlyFunctor);
        editorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);

        MoList typogenValueMos = moSet.getAll(TTypogenValueType.INSTANCE);
        // Also needed before getPanel below, because building the combos reads this cache.
        typogenValuesByType = createCache(typogenValueMos);
        this.lazyPanelBuilder = LazyPanelBuilder.init(new LazyPanelBuilder.Configuration() {

            @Override
            public boolean shouldLazyLoad() {
                // More than 1000 values switches to background building; with 1000 or fewer, the
                // whole grid is built synchronously inside this constructor.
                return typogenValueMos.size() > 1000;
            }


            @Override
            public JPanel createPanel() {
                // build the typogen panel when createPanel is invoked
                return create().getPanel();
            }


            @Override
            public String getWaitingMessage() {
                return ATRResource.getMessage("typogen.build.gui.waiting.message", Integer.valueOf(
                        typogenValueMos.size()));
            }
        });
        // Holds either the finished grid or a placeholder that the worker fills in later.
        typogensPanel = lazyPanelBuilder.getPanel();
    }


    /**
     * Runs the action on each stored (typogen type id, combo) pair right away if the lazy build
     * has finished; otherwise it is queued and run once the worker has inserted the panel.
     */
    protected void forEachComboBox(BiConsumer<Integer, JMoComboBox> postInitAction) {
        lazyPanelBuilder.executeAfterCreation(() -> typoValueComboByTypogenTypedIs.forEach(postInitAction));
    }


    /**
     * Receives the value chosen in a combo and the typogen type that combo was built for. Each
     * value list includes a null entry, the empty choice.
     */
    protected abstract void createOrUpdateTypogenMo(ManagedObject newTypogenValue, ManagedObject oldTypogenTypeMo);


    /**
     * @see com.brabetor.gui.mo.panel.AbstractJMoPanel#loadData()
     */
    @Override
    protected void loadData() {
        // Rebuilds moSet in the access locale from cached entity types, typogen types, values,
        // classes, their localized rows and data providers.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        moSetBuilder.addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE,
                TTypogenTypeType.INSTANCE,
                TTypogenTypeLgType.INSTANCE,
                TTypogenValueType.INSTANCE,
                TTypogenValueLgType.INSTANCE,
                TTypogenClassType.INSTANCE,
                TDataProviderType.INSTANCE));

        moSet = moSetBuilder.getMoSet();
    }


    /**
     * Create Layout.
     */
    protected void createLayout() {
        // The typogen grid is pinned top-left at its preferred size, while the glue in the next
        // row spanning three columns absorbs all extra space.
        add(createTypogenPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Glue component.
        add(Box.createGlue(), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }


    /**
     * Builds the grid synchronously, without the lazy builder, and stores it in typogensPanel.
     */
    private JPanel createTypogenPanel() {
        GUIGridPanelBuilder guiGridPanelBuilder = create();
        typogensPanel = guiGridPanelBuilder.getPanel();
        return typogensPanel;
    }


    @NotNull
    private GUIGridPanelBuilder create() {
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        addTypogenClassPanels(guiGridPanelBuilder);
        return guiGridPanelBuilder;
    }


    /**
     * Walks classes in ORDER and adds a class panel only when it shows at least one type with
     * values. Example: with three such classes, the first two fill row one and the counter reaches
     * 2, so the third triggers newRow and starts row two alone.
     */
    private void addTypogenClassPanels(final GUIGridPanelBuilder guiGridPanelBuilder) {
        final SortedMap<ManagedObject, GUIGridPanelBuilder> typoClassPanelBuilderByTypoClassMo =
                createTypoClassPanelBuilders();
        int nbPanelByRow = 0;
        for (ManagedObject typoClassMo : typoClassPanelBuilderByTypoClassMo.keySet()) {
            // Skips classes with no matching typogen type before any combo is built for them.
            if (hasTypogen(typoClassMo)) {
                GUIGridPanelBuilder typoClassPanelBuilder = typoClassPanelBuilderByTypoClassMo.get(typoClassMo);
                boolean hasTypogenComponent = createTypoComponents(typoClassPanelBuilder, typoClassMo);

                if (hasTypogenComponent) {
                    if (nbPanelByRow == MAX_PANEL_BY_ROW) {
                        guiGridPanelBuilder.newRow();
                        nbPanelByRow = 0;
                    }
                    guiGridPanelBuilder.add(typoClassPanelBuilder.getFilledPanel());
                    nbPanelByRow++;
                }
            }
        }
    }


    /**
     * True when at least one typogen type passes getTypogenTypeMoFilter for this class.
     */
    private boolean hasTypogen(ManagedObject typoClassMo) {
        return !moSet.getAll(TTypogenTypeType.INSTANCE, getTypogenTypeMoFilter(typoClassMo)).isEmpty();
    }


    /**
     * Adds one label-and-combo row per type that has values, in type ORDER. Types without values
     * still get a combo created and stored, but nothing is added to the panel for them. Returns
     * whether any row was added, then finishes the panel with a trailing glue row spanning three
     * cells and resizes its combos.
     */
    private boolean createTypoComponents(final GUIGridPanelBuilder typoClassPanelBuilder,
            final ManagedObject typoClassMo) {
        MoStringifier stringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
        List<ManagedObject> typogenTypeMos = getTypogenTypeMos(typoClassMo);

        boolean hasTypogenComponent = false;

        for (ManagedObject typogenTypeMo : typogenTypeMos) {
            boolean isDynamic = isDynamic(typogenTypeMo);

            JMoComboBox typoValueCombo = createTypoValueCombo(typogenTypeMo);
            Integer typogenTypeId = typogenTypeMo.get(TTypogenTypeType.ID);
            boolean hasTypogenValue = hasTypogenValue(typogenTypeId);
            // Stored even when the type has no values, so forEachComboBox reaches these combos as
            // well.
            typoValueComboByTypogenTypedIs.put(typogenTypeId, typoValueCombo);

            if (hasTypogenValue) {
                hasTypogenComponent = true;

                // A plain label is used when the caller passed the NULL functor. Otherwise the
                // label is a link whose clicks are forwarded together with this type id.
                if (((Object)LabelHyperLinkFunctor.NULL).equals(hyperLinkFunctor)) {
                    JLabel jLabel = new JLabel(stringifier.toString(typogenTypeMo, moSet));
                    setIcon(typogenTypeMo, jLabel);
                    typoClassPanelBuilder.add(jLabel).add(typoValueCombo).newRow();
                } else {
                    JHyperLinkLabel jHyperLinkLabel
                        = new JHyperLinkLabel(PortfolioTypogenType.TYPOGEN_VALUE_ID,
                                stringifier.toString(typogenTypeMo, moSet),
                                new TypoGenLabelHyperLinkFunctor(typogenTypeId,
                                    hyperLinkFunctor,
                                    moSet
                                ));

                    // Dynamic types get a null foreground, so Swing uses the inherited colour;
                    // other types are forced to black.
                    jHyperLinkLabel.setForeground(isDynamic ? null : Color.BLACK);
                    typoClassPanelBuilder.add(jHyperLinkLabel).add(typoValueCombo).newRow();
                }
            }
        }
        typoClassPanelBuilder.newRow(5).add((JComponent)Box.createGlue(), 3);
        typoClassPanelBuilder.resizeAllComboBox();

        return hasTypogenComponent;
    }


    /**
     * True when any value in moSet references this type id; it queries moSet rather than the
     * grouped cache.
     */
    private boolean hasTypogenValue(Integer typogenTypeId) {
        return moSet.getAll(TTypogenValueType.INSTANCE, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID,
                typogenTypeId)).isNotEmpty();
    }


    private void setIcon(ManagedObject typogenTypeMo, JLabel jLabel) {
        if (isDynamic(typogenTypeMo)) {
            jLabel.setToolTipText(ATRResource.getString("dynamicTypo"));
            jLabel.setIcon(ClassificationIcons.FREE_INDICATOR_ICON);
        }
    }


    /**
     * A type counts as dynamic when it carries an indicator type id; a null MO counts as not
     * dynamic.
     */
    private boolean isDynamic(ManagedObject typogenTypeMo) {
        return typogenTypeMo != null && typogenTypeMo.get(TTypogenTypeType.INDICATOR_TYPE_ID) != null;
    }


    /**
     * Creates one named grid builder with a titled border per class that passes
     * typogenClassFilter. The map's comparator uses ORDER, so iterating its keys follows class
     * order.
     */
    private SortedMap<ManagedObject, GUIGridPanelBuilder> createTypoClassPanelBuilders() {
        MoList typoClassMos = moSet.getAll(TTypogenClassType.INSTANCE, typogenClassFilter);

        Comparator<ManagedObject> comparator =
                Comparator.comparing(typoClassMo -> typoClassMo.get(TTypogenClassType.ORDER));

        typoClassMos.sort(comparator);
        SortedMap<ManagedObject, GUIGridPanelBuilder> typoClassPanelBuilderByTypoClassMo =
                new TreeMap<>(comparator);

        for (ManagedObject typoClassMo : typoClassMos) {
            GUIGridPanelBuilder typoClassPanelBuilder = GUIGridPanelBuilder.init();
            typoClassPanelBuilder.getPanel().setName(
                    "classPanel" + typoClassMo.get(TTypogenClassType.CODE));
            String title = TypeStringifiers.getStringifier(TTypogenClassType.INSTANCE).toString(typoClassMo, moSet);
            typoClassPanelBuilder.getPanel().setBorder(BorderFactory.createTitledBorder(title));
            typoClassPanelBuilderByTypoClassMo.put(typoClassMo, typoClassPanelBuilder);
        }

        return typoClassPanelBuilderByTypoClassMo;
    }


    /**
     * Wraps this type's cached values in a combo whose selection calls createOrUpdateTypogenMo
     * with this type. The combo starts disabled, and enabling it is left to later code such as
     * forEachComboBox actions.
     */
    private JMoComboBox createTypoValueCombo(final ManagedObject typogenTypeMo) {
        SelectionChange selectionFunctor = typoValueMo -> createOrUpdateTypogenMo(typoValueMo, typogenTypeMo);

        List<ManagedObject> typogenValues =
                typogenValuesByType.get(typogenTypeMo.get(TTypogenTypeType.ID));
        AbstractMoComboModel model = new StaticTypogenValueComboModel(typogenValues, moSet,
                selectionFunctor, descriptionHandler);

        JMoComboBox typoValueCombo = editorFactory.getJMoComboBox(TTypogenValueType.EXT_NAME,
                model, moSet, null);
        // The combo is named after the type's EXT_CODE.
        typoValueCombo.setName("valueComboFor" + typogenTypeMo.get(TTypogenTypeType.EXT_CODE));
        typoValueCombo.setEnabled(false);
        return typoValueCombo;
    }


    private List<ManagedObject> getTypogenTypeMos(ManagedObject typoClassMo) {
        List<ManagedObject> typogenTypeMos =
                moSet.getAll(TTypogenTypeType.INSTANCE, getTypogenTypeMoFilter(typoClassMo));

        Comparator<ManagedObject> comparator = Comparator
                .comparing(typogenTypeMo -> typogenTypeMo.get(TTypogenTypeType.ORDER));

        typogenTypeMos.sort(comparator);
        return typogenTypeMos;
    }


    /**
     * Accepts types whose id is greater than the id of INSTR_UD_CLASSIF_14 and that belong to both
     * the given class and this panel's entity type.
     */
    private MoFilter getTypogenTypeMoFilter(ManagedObject typoClassMo) {
        return typogenTypeMo ->
        typogenTypeMo.get(TTypogenTypeType.ID) > TTypogenTypeType.INSTR_UD_CLASSIF_14.getId().intValue() &&
        typogenTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID).equals(
                typoClassMo.get(TTypogenClassType.ID)) &&
        typogenTypeMo.get(TTypogenTypeType.ENTITY_TYPE_ID).equals(entityTypeId);
    }


    /**
     * Groups values by TYPOGEN_TYPE_ID and then appends one null to each group. Example: values A
     * and B of type 7 give 7 -> [A, B, null]. A type with no values gets no key.
     */
    private static MultiValuesHashMap<Integer, ManagedObject> createCache(MoList typogenValueMos) {
        MultiValuesHashMap<Integer, ManagedObject> typogenValuesByType = new MultiValuesHashMap<>();
        for (ManagedObject typoValueMo : typogenValueMos) {
            typogenValuesByType.add(typoValueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID), typoValueMo);
        }
        // each type also offers an empty (null) value
        for (Integer typeId : typogenValuesByType.keySet()) {
            typogenValuesByType.add(typeId, null);
        }
        return typogenValuesByType;
    }



    /**
     * Specific Hyperlink click method for typogen elements
     */
    private static class TypoGenLabelHyperLinkFunctor implements LabelHyperLinkFunctor {

        /**
         * Type id whose label this functor serves; it is passed on with every click.
         */
        private final Integer typogenTypeId;
        /**
         * Caller's functor, to which most calls are delegated.
         */
        private final LabelHyperLinkFunctor hyperLinkFunctor;
        private final MoSet moSet;


        private TypoGenLabelHyperLinkFunctor(Integer typogenTypeId,
                LabelHyperLinkFunctor hyperLinkFunctor,
                MoSet moSet) {

            this.typogenTypeId = typogenTypeId;
            this.hyperLinkFunctor = hyperLinkFunctor;
            this.moSet = moSet;
        }


        @Override
        public boolean requiredHyperLink(Field field) {
            return hyperLinkFunctor.requiredHyperLink(field);
        }


        @Override
        public boolean isEnabled() {
            return hyperLinkFunctor.isEnabled();
        }


        /**
         * Returns HISTORY_COLOR when moSet holds a GIPS historic characteristic with charac id
         * MO_ILLIMITED for this type, otherwise VERSION_COLOR.
         */
        public Color getForegroundColor(Field field) {
            List<ManagedObject> gipsHistoricalCharacMos =
                    moSet.getAll(GipsHistoricCharacType.INSTANCE, new AndFilter(
                            new MoFieldFilter(GipsHistoricCharacType.CHARAC_ID,
                                    TGipsHistoricCharacTypeType.MO_ILLIMITED.getId()),
                            new MoFieldFilter(GipsHistoricCharacType.TYPOGEN_TYPE_ID, typogenTypeId)));

            if (!gipsHistoricalCharacMos.isEmpty()) {
                return HISTORY_COLOR;
            }
            return VERSION_COLOR;
        }


        @Override
        public String getTooltip(Field field) {
            return hyperLinkFunctor.getTooltip(field);
        }


        /**
         * Turns a plain link press into the wrapped functor's free-typo call, adding this label's
         * type id so the receiver knows which type was clicked.
         */
        public void processLinkPressed(final Field ptfTypoGenValueField) {
            hyperLinkFunctor.processFreeTypoLinkPressed(ptfTypoGenValueField, typogenTypeId);
        }


        @Override
        public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
            // not used
        }
    }
}
