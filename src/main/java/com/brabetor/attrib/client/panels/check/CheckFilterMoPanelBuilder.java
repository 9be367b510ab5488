/*
 * Builds a titled Swing "selection criteria" panel that lets the user pick an entity, and dates to
 * filter checks by. The entity part is a single combo, or a radio group that switches between the
 * entity, its lot (group) and, for GIPS portfolio checks, a firm; the isLot and isFirm flags
 * record which option is active. createFilterPanel has to run first, because it stores the object
 * types and view callback and creates the widgets that the getters and initialiseSelection later
 * use. The radio callbacks, the View button and initialiseSelection all go through the shared
 * selection handler, and the last two pass the chosen object to the view functor.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.benchmark.BenchmarkGroupComboBoxBuilder;
import com.brabetor.client.components.currencies.CurrencyGroupComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Keeps every widget it creates in fields so that later calls can read or preset them, and a
 * second createFilterPanel call replaces them.
 */
class CheckFilterMoPanelBuilder {

    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler selectionHandler;

    private final MoSet moSet;

    private final MoAccess moAccess;

    /**
     * Fixed at construction, it picks the entity combo through TEntityTypeType.visit and is tested
     * in initialiseSelection; it is separate from the type derived from entityIdField in
     * createFilterPanel.
     */
    private final Integer entityTypeId;

    private DateComponent fromDateCombo;

    private DateComponent toDateCombo;

    /**
     * Each writer of isLot and isFirm assigns both flags, leaving at most one of them true after
     * it runs.
     */
    private boolean isLot;

    private boolean isFirm;

    private JMoFilterableCombo entityCombo;

    private JMoFilterableCombo entityGroupCombo;

    private JMoFilterableCombo firmCombo;

    /**
     * Set from entityIdField in createFilterPanel, it is used to label the entity row and to look
     * up entities by key.
     */
    private ObjectType objectType;

    /**
     * Stays null when createFilterPanel gets no lot field, and createEntityPanel then uses the
     * single-combo layout.
     */
    private ObjectType lotObjectType;

    private JRadioButton entityRadioButton;

    private JRadioButton entityGroupRadioButton;

    private JRadioButton firmRadioButton;

    /**
     * May be null; createFilterPanel then shows a From/To range instead of an end date with a View
     * button.
     */
    private EntityViewFunctor viewFunctor;

    private final JMoEditorFactory editorFactory;

    private final LinkField entityField;

    CheckFilterMoPanelBuilder(MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, MoSet moSet,
            MoAccess moAccess, Integer entityTypeId, LinkField entityField) {
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.entityTypeId = entityTypeId;
        this.entityField = entityField;
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
    }

    JPanel createFilterPanel(Field entityIdField, Field entityLotIdField, EntityViewFunctor viewFunctor,
            ControlPhase phase) {
        this.viewFunctor = viewFunctor;
        this.objectType = entityIdField.getObjectType();
        // This must be set before createEntityPanel runs below, because only a non-null
        // lotObjectType produces the radio layout.
        if (entityLotIdField != null) {
            this.lotObjectType = entityLotIdField.getObjectType();
        }
        // This type only names the date components and View button, so it can differ from the
        // constructor's entityTypeId.
        Integer localEntityTypeId = TEntityTypeType.getEntityTypeFromObjectType(entityIdField.getObjectType());
        // The date combos must exist before either branch below adds them to the grid.
        createDateComponents(localEntityTypeId, phase);
        GUIGridPanelBuilder filterPanelBuilder =
                GUIGridPanelBuilder.init().add(createEntityPanel(phase), 5).newRow().insertBlank();
        // With no view callback, both dates are shown; with one, only the end date plus a View
        // button.
        if (viewFunctor == null) {

            filterPanelBuilder.add(ATRResource.getString("From"), fromDateCombo).
                    add(ATRResource.getString("To"), toDateCombo);
        } else {
            filterPanelBuilder.add(ATRResource.getString("To"), toDateCombo);
            JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource
                    .getImageIcon("preview.icon"));
            viewButton.setName("view" + localEntityTypeId);
            // The flags are read at click time, so the button follows the latest radio choice, and
            // whatever the handler returns, null included, goes to the functor.
            viewButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ManagedObject mo;
                    if (isFirm) {
                        mo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                    } else if (isLot && entityLotIdField != null) {
                        mo = selectionHandler.getLastSelectedMo(entityLotIdField.getObjectType());
                    } else {
                        mo = selectionHandler.getLastSelectedMo(entityIdField.getObjectType());
                    }
                    viewFunctor.process(mo);
                }
            });
            filterPanelBuilder.add(viewButton);
        }
        JPanel filterPanel = filterPanelBuilder.resizeAllComboBox().getFilledPanel();
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
        return filterPanel;
    }

    /**
     * GIPS_CHECK gets month-level combos and every other phase gets day-level date combos; for
     * example, type 7 names them "beginDate7" and "endDate7".
     */
    private void createDateComponents(Integer entityTypeId, ControlPhase phase) {
        if (ControlPhase.GIPS_CHECK == phase) {
            this.fromDateCombo = new GUIMonthComboBox(moSet.getCurrentLocale());
            this.toDateCombo = new GUIMonthComboBox(moSet.getCurrentLocale());
        } else {
            Locale fromLocale = moSet.getCurrentLocale();
            this.fromDateCombo = new GUIDateComboBox(fromLocale);
            Locale toLocale = moSet.getCurrentLocale();
            this.toDateCombo = new GUIDateComboBox(toLocale);
        }
        this.fromDateCombo.setName("beginDate" + entityTypeId);
        this.toDateCombo.setName("endDate" + entityTypeId);
    }

    /**
     * The visitor builds the combo for the constructor's entityTypeId. When a lot type exists, the
     * rows are added as entity, lot and optional firm, so getRadioButton indices 0, 1 and 2 match
     * that order.
     */
    private JPanel createEntityPanel(ControlPhase phase) {
        EntityComboVisitor entityComboVisitor = new EntityComboVisitor(this.entityField, editorFactory, descriptionHandler,
                moAccess, selectionHandler, moSet);
        TEntityTypeType.visit(entityTypeId, entityComboVisitor);
        entityCombo = entityComboVisitor.getEntityCombo();
        JPanel entityComboPanel = entityComboVisitor.getEntityPanel();
        if (lotObjectType != null) {
            AbstractEntityPanel entityGroupPanel = createEntityGroupPanel();
            // This runs after the group panel is created, because resizeCombos reads both
            // entityCombo and entityGroupCombo.
            resizeCombos();
            GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(
                    editorFactory).addRadioButton(descriptionHandler.getName(objectType), entityComboPanel,
                    new EntityRadioSelection(entityComboPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                        @Override
                        public void select(boolean isSelected) {
                            // Selecting the entity option clears isLot, and deselecting it sets
                            // isLot; if an entity was selected before, forceSelect re-selects it
                            // so the handler reflects the switch.
                            isLot = !isSelected;
                            isFirm = false;
                            ManagedObject mo = selectionHandler.getLastSelectedMo(objectType);
                            if (mo != null) {
                                selectionHandler.forceSelect(mo);
                            }

                        }
                    })).newRow().addRadioButton(descriptionHandler.getName(lotObjectType), entityGroupPanel,
                    new EntityRadioSelection(entityGroupPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                        @Override
                        public void select(boolean isSelected) {
                            // The lot option mirrors the entity one, re-selecting the last
                            // selected lot of lotObjectType if there is one.
                            isLot = isSelected;
                            isFirm = false;
                            ManagedObject mo = selectionHandler.getLastSelectedMo(lotObjectType);
                            if (mo != null) {
                                selectionHandler.forceSelect(mo);
                            }
                        }
                    }));

            // A firm row is offered only when the GIPS phase is combined with portfolio entities.
            if (phase == ControlPhase.GIPS_CHECK && PortfolioType.INSTANCE.equals(objectType)) {
                AbstractEntityPanel firmPanel = GipsFirmComboBoxBuilder.init(this.editorFactory).get(this.moAccess,
                        this.moSet, this.selectionHandler);
                this.firmCombo = firmPanel.getCombo();
                guiGridRadioButtonPanelBuilder.newRow().addRadioButton(
                        this.descriptionHandler.getName(GipsFirmType.INSTANCE), firmPanel, new EntityRadioSelection(
                                firmPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                                    @Override
                                    public void select(boolean isSelected) {
                                        // Choosing the firm option clears isLot, so the View
                                        // button and callers read the firm selection.
                                        isFirm = isSelected;
                                        isLot = false;
                                        ManagedObject mo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                                        if (mo != null) {
                                            selectionHandler.forceSelect(mo);
                                        }
                                    }
                                }));
                // Index 2 is used because the firm row is the third one added.
                firmRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(2);
            }
            this.entityRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(0);
            this.entityGroupRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(1);
            return guiGridRadioButtonPanelBuilder.getPanel();
        } else {
            return GUIGridPanelBuilder.init().add(this.descriptionHandler.getName(objectType), entityComboPanel)
                    .getFilledPanel();
        }
    }

    /**
     * Maps lotObjectType to its group combo builder and stores the combo in entityGroupCombo for
     * resizing and initialiseSelection; the firm builder also needs moSet.
     */
    private AbstractEntityPanel createEntityGroupPanel() {
        AbstractEntityPanel entityGroupPanel = null;
        if (PortfolioLotType.INSTANCE.equals(lotObjectType)) {
            entityGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
            entityGroupCombo = entityGroupPanel.getCombo();
        }
        if (IndexLotType.INSTANCE.equals(lotObjectType)) {
            entityGroupPanel = IndexGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
            entityGroupCombo = entityGroupPanel.getCombo();
        }
        if (BenchmarkLotType.INSTANCE.equals(lotObjectType)) {
            entityGroupPanel = BenchmarkGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
            entityGroupCombo = entityGroupPanel.getCombo();
        }
        if (CurrencyLotType.INSTANCE.equals(lotObjectType)) {
            entityGroupPanel = CurrencyGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
            entityGroupCombo = entityGroupPanel.getCombo();
        }
        if (GipsFirmType.INSTANCE.equals(lotObjectType)) {
            entityGroupPanel = GipsFirmComboBoxBuilder.init(editorFactory).get(moAccess, moSet, selectionHandler);
            entityGroupCombo = entityGroupPanel.getCombo();
        }
        return entityGroupPanel;
    }

    /**
     * Both combos get the wider natural width, capped at 300, and the entity combo's height. For
     * example, widths 180 and 350 give 300, while 120 and 200 give 200.
     */
    private void resizeCombos() {
        Dimension entityComboSize = entityCombo.adjustSize();
        Dimension entityGroupComboSize = entityGroupCombo.adjustSize();
        double width = Math.min(Math.max(entityComboSize.getWidth(), entityGroupComboSize.getWidth()), 300);
        Dimension preferredSize = new Dimension((int) width, (int) entityComboSize.getHeight());
        entityCombo.setPreferredSize(preferredSize);
        entityGroupCombo.setPreferredSize(preferredSize);
    }

    /**
     * Reads the end date currently shown in the to-date combo.
     */
    public Date getToDate() {
        return toDateCombo.getDate();
    }

    public boolean isFirm() {
        return isFirm;
    }

    public boolean isLot() {
        return isLot;
    }

    /**
     * Presets the dates and the entity choice from stored values, so it must follow
     * createFilterPanel. The firm branch also needs this builder's own entityTypeId to be 1. For
     * example, a passed type of 58 with a constructor type of 2 and isCompositeLot false falls
     * through to the entity branch and looks entityId up under objectType.
     */
    public void initialiseSelection(Integer entityId, Integer entityTypeId, Date beginDate, Date endDate,
            boolean isCompositeLot) {
        fromDateCombo.setDate(beginDate);
        toDateCombo.setDate(endDate);
        // The firm case is tested first, so a composite lot with these two types is still treated
        // as a firm.
        if (58 == entityTypeId.intValue() && 1 == this.entityTypeId.intValue()) {
            ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, entityId));
            isFirm = true;
            isLot = false;
            // The flags are set even when no object with that id is found, while the widgets,
            // handler and functor are updated only for a found object.
            if (mo != null) {
                firmRadioButton.setSelected(true);
                firmCombo.setSelectedItem(mo);
                selectionHandler.forceSelect(mo);
                viewFunctor.process(mo);
            }
        } else if (13 == entityTypeId.intValue() || 52 == entityTypeId.intValue() ||
                isCompositeLot || 15 == entityTypeId.intValue()) {
            ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(lotObjectType, entityId));
            isFirm = false;
            isLot = true;
            if (mo != null) {
                entityGroupRadioButton.setSelected(true);
                entityGroupCombo.setSelectedItem(mo);
                selectionHandler.forceSelect(mo);
                viewFunctor.process(mo);
            }
        } else {
            ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType, entityId));
            isFirm = false;
            isLot = false;
            // The entity radio button exists only in the radio layout, which is built when
            // lotObjectType is non-null.
            if (lotObjectType != null) {
                entityRadioButton.setSelected(true);
            }
            if (mo != null) {
                entityCombo.setSelectedItem(mo);
                selectionHandler.forceSelect(mo);
                viewFunctor.process(mo);
            }
        }
    }
}
