/*
 * Lets the user pick a data-check treatment definition and then the entity it applies to. The
 * treatment combo's callback works out the treatment's entity type and stores it. It then flips a
 * card layout to the selector for that entity's object type, or to a blank card when the treatment
 * has none. Every selector is made by one editor factory given the shared selection handler, and
 * the getters read the last selected treatment and entity back from that handler.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefMoStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * The DataEntityDetail getters answer from the selection handler and the stored entity type,
 * whichever card is showing.
 */
class DataCheckPanel extends JPanel implements DataEntityDetail {

    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final JMoEditorFactory editorFactory;
    private CardLayout cardLayout;
    /**
     * Set by the treatment callback on each non-null choice, and null when the chosen treatment
     * has no entity type.
     */
    private Integer entityTypeId;
    private JPanel entitiesPanel;

    DataCheckPanel(final MoSet moSet, final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Receives the same selection handler that the getters query, and every combo in this
        // panel is made by this factory.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        createLayout();
    }

    private void createLayout() {
        cardLayout = new CardLayout();
        entitiesPanel = new JPanel(cardLayout);

        // Key of the empty card, shown when the chosen treatment resolves to no entity type.
        final String noEntity = "NO_EMPTY";
        entitiesPanel.add(noEntity, new JPanel());
        // Cards are keyed by object type name so the callback can show one straight from the
        // resolved type's name; a name with no card leaves the current card showing.
        entitiesPanel.add(PortfolioType.INSTANCE.getName(), createPortfolioPanel());
        // Segments get their own portfolio panel because a Swing component can sit in only one
        // container, and reusing the first would pull it out of the portfolio card.
        entitiesPanel.add(UdSegmentType.INSTANCE.getName(), createPortfolioPanel());
        // Each argument is an entity type id that createEntityPanel turns into an object type, and
        // the card key must be that same type's name for show to reach it.
        entitiesPanel.add(CompositeIndexType.INSTANCE.getName(), createEntityPanel(4));
        entitiesPanel.add(GipsFirmType.INSTANCE.getName(), createEntityPanel(58));
        entitiesPanel.add(BenchmarkType.INSTANCE.getName(), createEntityPanel(2));
        entitiesPanel.add(GipsCompositeType.INSTANCE.getName(), createEntityPanel(60));
        entitiesPanel.add(TCurrencyType.INSTANCE.getName(), createEntityPanel(19));
        // Keeps the GIPS control treatment definitions out of the treatment list.
        final MoFilter noCompositeCheck = new NotInMoFilter(TreatmentDefinitionType.ID,
                TreatmentDefinitionType.getGipsControlsTreatmentDefIds());
        final JMoComboBox checkComboBox = editorFactory.getSelectionComboBox(TreatmentDefinitionType.NAME, noCompositeCheck, false,
                treatmentDefMo -> {
                    // When the choice is cleared, only the treatment selection is reset, and the
                    // shown card and entityTypeId stay as they were.
                    if (treatmentDefMo == null) {
                        selectionHandler.clearSelection(TreatmentDefinitionType.INSTANCE);
                        return;
                    }

                    // For example, a treatment whose entity type resolves to the currency object
                    // type brings up the card keyed by that type's name, while a null id leaves
                    // the blank key in place.
                    entityTypeId = TreatmentsUtils.getEntityTypeId(treatmentDefMo.get(TreatmentDefinitionType.ID),
                            BrabetorTreatmentsTypeRepository.get());
                    String entityObjectTypeName = noEntity;
                    if (entityTypeId != null) {
                        final ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
                        entityObjectTypeName = entityObjectType.getName();
                    }
                    cardLayout.show(entitiesPanel, entityObjectTypeName);
                    // The treatment is recorded in the handler after the card switch, and
                    // getEntityId and getTreatmentDefId read it back from there.
                    selectionHandler.forceSelect(treatmentDefMo);
                }, new TreatmentDefMoStringifier(BrabetorTreatmentsTypeRepository.get()));
        checkComboBox.setName("checkComboBox");
        final JPanel checksPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("controls"), checkComboBox).getFilledPanel();

        setLayout(new GridBagLayout());
        // Row 0 holds the treatment chooser and row 1 the card area, which spans the remaining
        // width; both stretch only horizontally.
        add(checksPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        add(entitiesPanel, new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        JComponentUtils.resizeComponent(checkComboBox, new Dimension(350, 20));
    }

    private JPanel createPortfolioPanel() {
        // The filter drops portfolios whose type is GIPS composite, so the portfolio and segment
        // cards never offer composites.
        final PortfolioComboBoxBuilder portfolioComboBoxBuilder = PortfolioComboBoxBuilder.init(editorFactory)
                .withMoFilter(new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE)));
        return GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioComboBoxBuilder.get(moAccess, selectionHandler), 3)
                .getFilledPanel();
    }

    private JPanel createEntityPanel(final Integer entityTypeId) {
        final ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        final MoStringifier stringifier = TypeStringifiers.getStringifier(entityObjectType);
        JMoFilterableCombo entityComboBox;

        // GIPS composites get a combo keyed on the composite id with a composite stringification
        // switch, while other types use their own id field and the stringifier looked up for the
        // type.
        if (GipsCompositeType.INSTANCE.equals(entityObjectType)) {
            entityComboBox = editorFactory.getFilterableComboBox(
                    JMoFilterableComboBuilder.initWith(GipsCompositeType.ID, false).withStringificationSwitch(EntityStringificationSwitchListener.forComposite()));
        } else {
            entityComboBox = editorFactory
                    .getFilterableComboBox(JMoFilterableComboBuilder.initWith(entityObjectType.getIdField()).withStringifier(stringifier));
        }
        entityComboBox.setName("entityComboBox");
        return GUIGridPanelBuilder.init().add(descriptionHandler.getName(entityObjectType), entityComboBox).getFilledPanel();
    }

    @Override
    public Integer getEntityId() {
        // Returns null unless both a treatment and an entity of the resolved type are selected,
        // and reads the id from that type's own id field.
        final ManagedObject treatmentDefMo = selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);

        if (treatmentDefMo == null) {
            return null;
        }

        final ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        final ManagedObject entityMo = selectionHandler.getLastSelectedMo(entityObjectType);

        if (entityMo == null) {
            return null;
        }

        return (Integer) entityMo.get(entityObjectType.getIdField());
    }

    @Override
    public Integer getEntityTypeId() {
        return entityTypeId;
    }

    @Override
    public JPanel getPanel() {
        return this;
    }

    @Override
    public Integer getTreatmentDefId() {
        // Null until a treatment is chosen, otherwise the id of the last one selected.
        final ManagedObject treatmentDefMo = selectionHandler.getLastSelectedMo(TreatmentDefinitionType.INSTANCE);

        if (treatmentDefMo == null) {
            return null;
        }

        return treatmentDefMo.get(TreatmentDefinitionType.ID);
    }

    @Override
    public void setEntity(final Integer entityId) {
        // nothing to do.
    }

}
