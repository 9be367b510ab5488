/*
 * Builds a Swing panel that shows and edits the main characteristics of one instrument held in a
 * shared MoSet, and turns field edits into instrument event records on commit. The constructor
 * clones the incoming context with its own MoSelectionHandler, lays out the toolbar, general,
 * type-specific, external-code and other sections, then registers a refresh functor and a
 * selection listener that both lead to displayInstrument. displayInstrument selects the ATTR
 * instrument and its matching Instrument and ATTRInstrRef objects in that local handler, which
 * OpenSecurityCodeAction later reads. commit compares each ATTRInstrumentType field with the
 * MoSet's initial value and writes one event per changed field.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.management.characteristics.events.EventSummaryPanelDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.SecurityCodesFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.FieldInstrumentAssocDefinition;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.ExternalCodeHeaderStringifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang.ObjectUtils;

class InstrumentMainCharacPanel extends AbstractJMoPanel {

  /**
   * Width used for combo boxes and text boxes here, and also as the grid width of
   * SPECIFIC_PANEL_CONSTRAINT; package-private so other panels in this package can share it.
   */
  static final int COMPONENT_SIZE = 220;
  /**
   * Minimum text box size of 220 by 20 pixels given to the external-code and other sections.
   */
  static final Dimension SIZE_FOR_TEXT_BOX = new Dimension(COMPONENT_SIZE, 20);
  private static final int SMALL_COMPONENT_SIZE = 110;
  private static final int NAME_AND_CODE_TEXT_BOX_SIZE = 600;

  private final MoPanelContext panelContext;
  private final JMoEditorFactory editorFactory;
  /**
   * The handler created in the constructor for this panel's own context, not the caller's;
   * displayInstrument writes into it and commit and the security-code action read from it.
   */
  private final MoSelectionHandler localSelectionHandler;
  private final JTextField instrumentIdTextField = JMoEditorFactory.getJTextFieldReadOnly("instrumentIdTextField");
  private final JPanel instrumentTypeSpecificPanel = GUIGridPanelBuilder.init().getFilledPanel();
  /**
   * Assigned by createOtherPanel during createLayout, so it exists only after the constructor has
   * built the layout; displayInstrument depends on that.
   */
  private LinkedInstrumentPanelManager headStockLinkedPanel;
  /**
   * Places the type-specific panel at the grid origin spanning COMPONENT_SIZE columns, anchored
   * north-west and stretched in both directions with full weight.
   */
  private static final GridBagConstraints SPECIFIC_PANEL_CONSTRAINT = new GridBagConstraints(0, 0, COMPONENT_SIZE, 1, 1.0, 1.0,
          GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, GUIGridPanelBuilder.NULL_INSETS, 0, 0);
  private final RefreshFunctor refreshFunctor;

  InstrumentMainCharacPanel(MoPanelContext moPanelContext, RefreshFunctor.RefreshFunctorList refreshFunctorList) {
    // Clones the caller's context but swaps in a fresh MoSelectionHandler, so selections made by
    // this panel land in a handler it owns.
    this.panelContext = moPanelContext.cloneBuilder().withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
    this.localSelectionHandler = panelContext.getSelectionHandler();
    this.editorFactory = new JMoEditorFactory(panelContext);
    this.refreshFunctor = refreshFunctorList;
    // On refresh, re-displays the first ATTR instrument in the MoSet; with none, getFirstOrNull
    // yields null and displayInstrument returns without changing anything, then updateUI repaints.
    refreshFunctorList.addRefreshFunctor(() -> {
      displayInstrument(panelContext.getMoSet().getAll(ATTRInstrumentType.INSTANCE).getFirstOrNull());
      updateUI();
    });

    // Must run before any display call, because createLayout is where headStockLinkedPanel is
    // created.
    createLayout();

    // When an instrument type is selected, the last selected ATTR instrument is displayed again so
    // the type-specific section is rebuilt for it; displayInstrument itself selects only ATTR
    // instrument, Instrument and ATTRInstrRef objects, so it does not fire this listener again.
    localSelectionHandler.addListener(TInstrumentTypeType.INSTANCE,
            (MoSingleSelectionListener) mo -> displayInstrument(localSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE)));
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean commit() {
    // Returns true only when the MoSet holds changes, after their events are written; otherwise
    // nothing is written and false is returned.
    MoSet moSet = panelContext.getMoSet();
    if (moSet.containsChanges() /* FIXME restraint changes !!*/) {
      updateInstrumentEventMos(moSet);

      return true;
    }

    return false;
  }

  private void updateInstrumentEventMos(MoSet moSet) {
    // Every event written in this commit gets one date, derived from the MO_INSTR_INTEG_DATE
    // parameter read from the MoSet.
    Date firstIntegrationDate = ATTRParamType.getDefaultFirstIntegrationDate(
            AttrParamUtils.getValue(ATTRParamType.MO_INSTR_INTEG_DATE.getParamName(), moSet));

    // The instrument is identified through the local selection handler, then looked up again in
    // the MoSet by ID; when no matching object is found the commit writes no events.
    Integer instrumentId = localSelectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
    ManagedObject attrInstrumentMo = moSet.getAll(ATTRInstrumentType.INSTANCE, new MoFieldFilter(ATTRInstrumentType.ID, instrumentId)).getFirstOrNull();
    if (attrInstrumentMo == null) {
      return;
    }

    // FIXME !!! use delta to identify which field has changed
    for (Field field : ATTRInstrumentType.INSTANCE.getFields()) {
      // ObjectUtils.equals treats two nulls as equal and null against a value as different, so a
      // field cleared from "A" to null counts as changed while one that stays null does not; for
      // example NAME going from "A" to "B" leads to one updateEvent call.
      Object oldValue = moSet.getInitialValue(attrInstrumentMo.getKey(), field);
      Object newValue = attrInstrumentMo.get(field);

      if (!ObjectUtils.equals(oldValue, newValue)) {
        updateEvent(moSet, field, newValue, firstIntegrationDate, instrumentId, attrInstrumentMo);
      }
    }
  }

  private void updateEvent(MoSet moSet, Field attrInstrField, Object newValue, Date firstIntegrationDate, Integer instrumentId, ManagedObject attrInstrumentMo) {
    // Maps the ATTR field to an instrument field that depends on the instrument's underlying type;
    // when there is no mapping, the field produces no event.
    Field instrField = FieldInstrumentAssocDefinition.getInstrumentField(attrInstrField, attrInstrumentMo.get(ATTRInstrumentType.UNDER_TYPE));
    if (instrField == null) {
      return;
    }

    // Runs before the new event key is built, so for the underlying-instrument field the old
    // events are gone before the new one is written.
    deleteOldUnderInstrEventField(moSet, attrInstrField, instrumentId);

    // The event key combines the instrument ID, the integration date and the field's FIELD_KEY id,
    // with -1 for source and extended column and the UNDEFINED typogen type.
    Key eventKey = KeyBuilder.init(InstrumentEventType.INSTANCE).set(InstrumentEventType.INSTR_ID, instrumentId).set(InstrumentEventType.SOURCE_ID, -1)
            .set(InstrumentEventType.EVENT_DATE, firstIntegrationDate)
            .set(InstrumentEventType.FIELD_ID, TInstrumentFieldTypeType.FIELD_KEY.getAdditionalData(instrField).getId())
            .set(InstrumentEventType.EXTENDED_COL_ID, -1).set(InstrumentEventType.TYPOGEN_TYPE_ID, TTypogenTypeType.UNDEFINED.getId()).getKey();
    InstrumentMoSetUtils.updateEvent(attrInstrField, newValue, moSet, eventKey);

    // A change of instrument type also writes an event for the type's category, read from the
    // chosen TInstrumentTypeType object; the recursive call carries INSTR_CATEGORY_TYPE_ID, so it
    // does not come back to this branch.
    if (ATTRInstrumentType.INSTR_TYPE_ID.equals(attrInstrField)) {
      ManagedObject mo = moSet.find(TInstrumentTypeType.INSTANCE, TInstrumentTypeType.ID, (Integer) newValue).getFirstOrNull();
      Integer categoryId = mo.get(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID);
      updateEvent(moSet, ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID, categoryId, firstIntegrationDate, instrumentId, attrInstrumentMo);
    }
  }

  private void deleteOldUnderInstrEventField(MoSet moSet, Field attrInstrField, Integer instrumentId) {
    // Acts only for UNDER_INSTR: every event of this instrument whose field id is the underlying
    // basket, index or instrument id is deleted, so a switch between these kinds does not leave an
    // event of the previous kind behind.
    if (ATTRInstrumentType.UNDER_INSTR.equals(attrInstrField)) {
      MoList existingUnderInstrEventMos = moSet.getAll(InstrumentEventType.INSTANCE).filter(new AndFilter(new MoFilter[] {
              new MoFieldFilter(InstrumentEventType.INSTR_ID, instrumentId),
              new InMoFilter(InstrumentEventType.FIELD_ID, Arrays.asList(TInstrumentFieldTypeType.MO_UNDERL_BASKET_ID.getId(), TInstrumentFieldTypeType.MO_UNDERL_INDEX_ID.getId(), TInstrumentFieldTypeType.MO_UNDERL_INSTR_ID.getId()))
      }));
      for (ManagedObject eventMo : existingUnderInstrEventMos) {
        moSet.delete(eventMo.getKey());
      }
    }
  }

  protected void createLayout() {
    setLayout(new BorderLayout());
    instrumentTypeSpecificPanel.setName("instrumentSpecificPanel");

    // The toolbar, general and type-specific sections each span two columns on their own rows, and
    // the last row puts the external codes and the other section side by side.
    JPanel mainCharacteristicsPanel = GUIGridPanelBuilder.init()
            .add(createButtonToolbar(), 2).newRow()
            .add(createGeneralPanel(), 2).newRow()
            .add(instrumentTypeSpecificPanel, 2).newRow()
            .add(createAdditionalCodesPanel())
            .add(createOtherPanel())
            .getFilledPanel();
    add(mainCharacteristicsPanel);
  }

  private JComponent createButtonToolbar() {
    JToolBar toolBar = new JToolBar();
    // Icon-only action that opens the event summary dialog with this panel's context and refresh
    // functor, so the dialog can trigger the same refresh.
    AbstractAction eventSummaryAction = new AbstractAction("", IconsResource.getImageIcon("button-edit")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        new EventSummaryPanelDialog(panelContext, refreshFunctor).open();
      }
    };
    eventSummaryAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Instrument.eventSummaryAction.tooltip"));
    toolBar.add(eventSummaryAction);
    InstrumentManagementToolShortcuts.addInstrumentShortcutToToolBar(toolBar, panelContext);
    return toolBar;
  }

  private JPanel createAdditionalCodesPanel() {
    // The label starts with the field's description name, but its text is then replaced by the
    // header that ExternalCodeHeaderStringifier builds from the MoSet for code index 1; the same
    // holds for codes 2 and 3 below.
    JLabel externalCode1Label = new JLabel(panelContext.getDescriptionHandler().getName(ATTRInstrRefType.EXTERNAL_CODE_1));
    externalCode1Label.setName("externalCode1Label");
    externalCode1Label.setText(new ExternalCodeHeaderStringifier(ATTRInstrRefType.EXTERNAL_CODE_1,
            1).toString(panelContext.getMoSet()));
    JLabel externalCode2Label = new JLabel(panelContext.getDescriptionHandler().getName(ATTRInstrRefType.EXTERNAL_CODE_2));
    externalCode2Label.setName("externalCode2Label");
    externalCode2Label.setText(new ExternalCodeHeaderStringifier(ATTRInstrRefType.EXTERNAL_CODE_2,
            2).toString(panelContext.getMoSet()));
    JLabel externalCode3Label = new JLabel(panelContext.getDescriptionHandler().getName(ATTRInstrRefType.EXTERNAL_CODE_3));
    externalCode3Label.setName("externalCode3Label");
    externalCode3Label.setText(new ExternalCodeHeaderStringifier(ATTRInstrRefType.EXTERNAL_CODE_3,
            3).toString(panelContext.getMoSet()));
    // Three rows each pair an external-code header label with the editor for that code field from
    // this panel's editor factory.
    JPanel filledPanel = new GUIGridPanelBuilder().setMinSizeForTextBox(SIZE_FOR_TEXT_BOX)
            .add(externalCode1Label).add(editorFactory.getEditor(ATTRInstrRefType.EXTERNAL_CODE_1, false, true)).newRow()
            .add(externalCode2Label).add(editorFactory.getEditor(ATTRInstrRefType.EXTERNAL_CODE_2, false, true)).newRow()
            .add(externalCode3Label).add(editorFactory.getEditor(ATTRInstrRefType.EXTERNAL_CODE_3, false, true))
            .getFilledPanel();
    // The border carries the security-codes button in its title, so that button is the only way to
    // open the security codes frame from this section.
    filledPanel.setBorder(createSecurityCodeTitledBorder(filledPanel));
    return filledPanel;
  }

  private ComponentTitledBorder createSecurityCodeTitledBorder(JPanel filledPanel) {
    // A titled border wrapped inside another titled border, whose title is the localized external
    // codes rubric; ComponentTitledBorder then combines it with the button.
    TitledBorder titleBorder = BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("        " + ATRResource.getString("rubric.ExternalCodes")));
    JButton codeSecurityButton = createAdditionalCodeButton();
    JComponentUtils.resizeButton(codeSecurityButton);
    codeSecurityButton.setMargin(new Insets(0, 0, 0, 0));
    return new ComponentTitledBorder(codeSecurityButton, filledPanel, titleBorder);
  }

  private JPanel createOtherPanel() {
    // Sets the field read later by displayInstrument; this is the only place it is assigned.
    headStockLinkedPanel = createHeadStockLinkedPanel();
    // The fixed-income category, vintage year and excluded-security-check editors each span three
    // columns, while the head-stock row uses two columns for label and text field plus one for its
    // shortcut button.
    return GUIGridPanelBuilder.init().setMinSizeForTextBox(SIZE_FOR_TEXT_BOX)
            .add(editorFactory, ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID, false, 3).newRow()
            .add(editorFactory, ATTRInstrumentType.VINTAGE_YEAR, true, 3).newRow()
            .add(headStockLinkedPanel.getLabelString(), headStockLinkedPanel.getTextField(), 2).add(headStockLinkedPanel.getShortCutButton(), 1).newRow()
            .add(editorFactory, ATTRInstrumentType.EXCLUDED_SECURITY_CHECK, true, 3).resizeAllComboBox(COMPONENT_SIZE)
            .insertGlue().getFilledPanel(ATRResource.getString("other"));
  }

  private LinkedInstrumentPanelManager createHeadStockLinkedPanel() {
    return LinkedInstrumentPanelManager.init(panelContext).create(ATTRInstrumentType.HEAD_STOCK_ID, "headStockTextField",
            "InstrumentsHeadStock.title", "SelectedHeadStock",
            "InstrumentsHeadStock", false);
  }

  private JPanel createGeneralPanel() {
    instrumentIdTextField.setHorizontalAlignment(SwingConstants.RIGHT);
    // Name, code and FactSet code get a 600-pixel minimum and the instrument ID and currency 110,
    // each reset after use; the currency combo is added between excludeOfAutoResize(true) and
    // excludeOfAutoResize(false), set apart from the final resizeAllComboBox(COMPONENT_SIZE), and
    // the third party uses a filterable combo named "thirdParty".
    return GUIGridPanelBuilder.init().setMinSizeForTextBox(new Dimension(NAME_AND_CODE_TEXT_BOX_SIZE, 20))
            .add(editorFactory, ATTRInstrumentType.NAME, false, 4).resetDefaultMinSizeForTextBox()
            .setMinSizeForTextBox(new Dimension(SMALL_COMPONENT_SIZE, 20))
            .add(panelContext.getDescriptionHandler().getName(ATTRInstrumentType.ID), instrumentIdTextField).resetDefaultMinSizeForTextBox()
            .newRow()
            .setMinSizeForTextBox(new Dimension(NAME_AND_CODE_TEXT_BOX_SIZE, 20))
            .add(editorFactory, ATTRInstrumentType.CODE, false, 4).resetDefaultMinSizeForTextBox()
            .excludeOfAutoResize(true).setMinSizeForComboBox(SMALL_COMPONENT_SIZE)
            .add(editorFactory, ATTRInstrumentType.CURRENCY_ID, false).resetMinSizeForCombo()
            .excludeOfAutoResize(false).newRow()
            .setMinSizeForTextBox(new Dimension(NAME_AND_CODE_TEXT_BOX_SIZE, 20))
            .add(editorFactory, ATTRInstrumentType.FACTSET_CODE, true, true, 4).resetDefaultMinSizeForTextBox().newRow()
            .add(editorFactory, ATTRInstrumentType.INSTR_TYPE_ID, false).insertBlank()
            .add(editorFactory, ATTRInstrumentType.QUOTE_TYPE_ID, false).newRow()
            .add(editorFactory, ATTRInstrumentType.MARKET_ID, false).insertBlank()
            .add(editorFactory.getLabel(ATTRInstrumentType.THIRD_PARTY_ID))
            .add(editorFactory.getFilterableComboBox(
                    JMoFilterableComboBuilder.initWith(ATTRInstrumentType.THIRD_PARTY_ID).withName("thirdParty"))).newRow()
            .add(editorFactory, ATTRInstrumentType.COUNTRY_ID, false).resizeAllComboBox(COMPONENT_SIZE)
            .getFilledPanel(ATRResource.getString("general.label"));
  }

  /**
   * A null instrument is ignored, so the previous display stays; otherwise the selections, ID
   * field, head-stock link and type-specific section are all updated for this instrument.
   */
  void displayInstrument(ManagedObject attrInstrumentMo) {
    if (attrInstrumentMo == null) {
      return;
    }

    // The ATTR instrument is selected first so listeners and getLastSelectedMo see it before the
    // related Instrument and ATTRInstrRef objects are looked up.
    localSelectionHandler.select(attrInstrumentMo);
    // refresh general part
    Integer instrumentId = attrInstrumentMo.get(ATTRInstrumentType.ID);
    instrumentIdTextField.setText(instrumentId.toString());

    // Either lookup may return null; those nulls are passed on to the specific panel manager
    // unchanged.
    ManagedObject instrumentMo = selectInstrument(instrumentId);
    ManagedObject instrumentRefMo = selectInstrumentRef(instrumentId);

    headStockLinkedPanel.setLinkedInstrument(attrInstrumentMo);

    // The manager chooses a type-specific panel from the three objects and may return none.
    Optional<JPanel> comp = InstrumentSpecificCharacPanelManager.init(panelContext, refreshFunctor).get(attrInstrumentMo,
            instrumentMo, instrumentRefMo);

    // Clearing first keeps at most one specific panel in the container; an empty Optional leaves
    // the area blank.
    instrumentTypeSpecificPanel.removeAll();
    comp.ifPresent(panel -> instrumentTypeSpecificPanel.add(panel, SPECIFIC_PANEL_CONSTRAINT));
  }

  /**
   * Looks the Instrument up by a single-field key built from the ID and selects it only when
   * found; when absent, the handler is not touched.
   */
  private ManagedObject selectInstrument(Integer instrumentId) {
    ManagedObject instrumentMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrumentId));
    if (instrumentMo == null) {
      return null;
    }

    localSelectionHandler.select(instrumentMo);
    return instrumentMo;
  }

  /**
   * Same pattern as selectInstrument for the ATTRInstrRef object with the same ID.
   */
  private ManagedObject selectInstrumentRef(Integer instrumentId) {
    ManagedObject instrumentRefMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrumentId));
    if (instrumentRefMo == null) {
      return null;
    }

    localSelectionHandler.select(instrumentRefMo);
    return instrumentRefMo;
  }

  private JButton createAdditionalCodeButton() {
    // One action per button; its enabled state comes from the user's access right, checked on each
    // click before it runs.
    final OpenSecurityCodeAction openSecurityCodeAction = new OpenSecurityCodeAction(panelContext.getMoAccess(), localSelectionHandler);
    JButton codeSecurityButton = new JButton(IconsResource.getImageIcon("securityCodes14"));
    JComponentUtils.resizeButton(codeSecurityButton);
    codeSecurityButton.setToolTipText("AdditionalCodeButton");
    codeSecurityButton.setMargin(new Insets(0, 0, 0, 0));
    // Uses a mouse listener because the button sits inside a border title rather than in a normal
    // container, and runs the action only when it is enabled.
    codeSecurityButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        if (openSecurityCodeAction.isEnabled()) {
          openSecurityCodeAction.actionPerformed();
        }
      }
    });
    return codeSecurityButton;
  }

  /**
   * Opens the security codes frame for the instrument currently selected in the given handler,
   * guarded by the INSTRUMENT_CODES access right.
   */
  private static class OpenSecurityCodeAction extends MoOpenFrameAction {

    private final MoSelectionHandler selectionHandler;

    private OpenSecurityCodeAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
      this.selectionHandler = selectionHandler;
      putValue("LongDescription", ATRResource.getString("SecurityCodes.frameTitle") + "...");
      putValue("SmallIcon", IconsResource.getImageIcon("securityCodes14"));
      // Enables or disables the action according to whether the INSTRUMENT_CODES right is
      // accessible for this MoAccess and its locale.
      changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_CODES));
    }

    @Override
    public void actionPerformed() {
      ManagedObject attrInstrumentMo = selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
      ManagedObject instrumentMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
      // Opens nothing unless both objects are selected and the Instrument key matches the ATTR
      // instrument's ID; for ATTR ID 42 the Instrument key must equal createSingle(InstrumentType,
      // 42), so an Instrument left selected from an earlier display cannot open the wrong frame.
      if (attrInstrumentMo == null || instrumentMo == null || !instrumentMo.getKey().equals(
              KeyBuilder.createSingle(InstrumentType.INSTANCE, attrInstrumentMo.get(ATTRInstrumentType.ID)))) {
        return;
      }
      // The frame object is built from the Instrument key and handed to FrameManager to open.
      ManagedObject frameMo = SecurityCodesFrameType.frameMo(instrumentMo.getKey());
      FrameManager.open(frameMo);
    }
  }
}
