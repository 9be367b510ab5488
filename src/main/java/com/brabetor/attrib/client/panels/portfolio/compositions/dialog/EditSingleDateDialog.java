/*
 * Shows a modal dialog that edits one date, begin or end, for one or more selected portfolio
 * compositions, and lets the user pick a disclosure for each composition. The constructor decides
 * once whether the parent of the first selected composition is a GIPS composite. That flag picks a
 * month combo instead of a day combo and turns on disclosure checks. createDisclosurePanel fills a
 * map from each composition to its disclosure panel, and accept reads that map back. It validates
 * the date through the functor, checks the disclosures, writes each chosen disclosure id onto its
 * composition and only then hands the date to the functor.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.dialog;

import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosurePanel;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosureUtils;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyDateFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.EditionDisclosureProvider;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EditSingleDateDialog extends ATRDialog {

  private final MoAccess moAccess;

  private final MoSet mainMoSet;

  private final ApplyDateFunctor applyDateFunctor;

  private DateComponent dateCombo;

  /**
   * Filled only by createDisclosurePanel during construction, with one entry per distinct selected
   * composition. accept and checkDisclosures iterate it, so the entries decide which compositions
   * receive a disclosure id.
   */
  private final Map<ManagedObject, DisclosurePanel> disclosurePanelByCompo = new HashMap<ManagedObject, DisclosurePanel>();

  /**
   * Computed once in the constructor from the first selected composition. It drives both the
   * choice of date widget and whether disclosures are validated at all.
   */
  private final boolean gipsComposite;

  /**
   * Constructor.
   *
   * @param applyDateFunctor functor used to process and check dates and matching disclosure
   * @param dateLabel        title for date to be edited
   * @param dialogTitle      panel title
   * @param moAccess         db access
   * @param mainMoSet        db connection
   */
  public EditSingleDateDialog(ApplyDateFunctor applyDateFunctor, String dateLabel, String dialogTitle,
                              MoAccess moAccess, MoSet mainMoSet, Component parent) {
    // The final true makes the dialog modal, owned by the frame that contains the parent
    // component.
    super(JComponentUtils.getParentFrameForComponent(parent), dialogTitle, true);
    this.applyDateFunctor = applyDateFunctor;
    this.moAccess = moAccess;
    this.mainMoSet = mainMoSet;
    // Must run after applyDateFunctor is assigned, because it reads the selection from it. It must
    // also run before createLayout, which picks the date widget from this flag.
    gipsComposite = isGipsComposite();
    createLayout(dateLabel, parent);
  }

  /**
   * Set the date in the dialog.
   *
   * @param date default date
   */
  public void setDate(Date date) {
    dateCombo.setDate(date);
  }

  /**
   * Display this dialog.
   */
  public void display() {
    setVisible(true);
  }

  @Override
  protected boolean accept() {
    Date date = dateCombo.getDate();
    // The date is checked first. On failure the functor's own message is shown, accept returns
    // false and no composition is touched.
    if (!applyDateFunctor.isValid(date)) {
      MessageDialog.showMessageDialog(this, applyDateFunctor.getErrorMessage());
      return false;
    }
    if (!checkDisclosures()) {
      return false;
    }
    // Disclosures are written only after every panel has passed, and before the functor processes
    // the date. The target field is DISCLOSURE_IN when the functor edits a begin date, and
    // DISCLOSURE_OUT otherwise.
    for (ManagedObject compoMo : disclosurePanelByCompo.keySet()) {
      mainMoSet.update(compoMo.getKey(), getDisclosureField(),
          disclosurePanelByCompo.get(compoMo).getDisclosureId());
    }
    applyDateFunctor.process(date);
    return true;
  }

  private boolean checkDisclosures() {
    // Reason-in disclosures are required only for a GIPS composite whose settings make them
    // mandatory; reason-out ones are required for any GIPS composite. For a non-GIPS parent both
    // branches below are false, so every panel passes.
    boolean reasonInMandatory = gipsComposite && DisclosureUtils.isReasonInMandatory(mainMoSet);
    for (ManagedObject compoMo : disclosurePanelByCompo.keySet()) {
      DisclosurePanel disclosurePanel = disclosurePanelByCompo.get(compoMo);
      // Stops at the first panel whose disclosure fails validation against the composition's
      // parent portfolio id. The message key passed differs for the in and out directions.
      if (disclosurePanel.isReasonIn() && reasonInMandatory && !DisclosureUtils.isDisclosureValid(disclosurePanel.getDisclosureId(),
          compoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID),
          "msg.disclosures.noInDisclosure", mainMoSet, this)) {
        return false;
      } else if (disclosurePanel.isReasonOut() && gipsComposite && !DisclosureUtils.isDisclosureValid(
          disclosurePanel.getDisclosureId(),
          compoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID),
          "msg.disclosures.noOutDisclosure", mainMoSet, this)) {
        return false;
      }
    }
    return true;
  }

  private void createLayout(String dateLabel, Component parent) {
    JPanel panel = createEditionPanel(dateLabel);
    getMainContainer().add(panel, BorderLayout.CENTER);
    // The OK button is relabelled Apply and given the resource icons.
    btOk.setText(ATRResource.getString("Apply"));
    btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
    btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
    setResizable(true);
    setLocationRelativeTo(parent);
  }

  private JPanel createEditionPanel(String dateLabel) {
    // A non-GIPS parent gets a day-level date combo and a GIPS composite gets a month combo. Both
    // use the current locale.
    if (!gipsComposite) {
      Locale locale = mainMoSet.getCurrentLocale();
      dateCombo = new GUIDateComboBox(locale);
    } else {
      dateCombo = new GUIMonthComboBox(mainMoSet.getCurrentLocale());
    }
    dateCombo.setName("date");
    JPanel datePanel = GUIGridPanelBuilder.init()
        .add(new JLabel(dateLabel), new Insets(10, 10, 5, 5))
        .add(dateCombo, new Insets(10, 5, 5, 5))
        .getFilledPanel();
    datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Date")));
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(datePanel, BorderLayout.NORTH);
    panel.add(createDisclosurePanel(), BorderLayout.CENTER);
    return panel;
  }

  private boolean isGipsComposite() {
    // Only the first selected composition is read, so the selection must be non-empty. With
    // several compositions selected, the whole dialog still follows that one parent's type.
    Integer parentPtfId = (applyDateFunctor.getSelectedPtfCompoMos().get(0)).get(
        PortfolioHierarchyCompositionType.PARENT_PTF_ID);
    ManagedObject parentPtfMo = mainMoSet.findMo(
        KeyBuilder.createSingle(PortfolioType.INSTANCE, parentPtfId));
    return TPortfolioTypeType.isGipsComposite(parentPtfMo);
  }

  private ManagedObject getReasonType() {
    // A begin date maps to the reason-in type and anything else to reason-out. getDisclosureField
    // and getTabTitle follow the same split, so all three must stay consistent.
    if (applyDateFunctor.isBeginDate()) {
      return TReasonTypeType.MO_REASON_IN;
    } else {
      return TReasonTypeType.MO_REASON_OUT;
    }
  }

  private Field getDisclosureField() {
    if (applyDateFunctor.isBeginDate()) {
      return PortfolioHierarchyCompositionType.DISCLOSURE_IN;
    } else {
      return PortfolioHierarchyCompositionType.DISCLOSURE_OUT;
    }
  }

  private JComponent createDisclosurePanel() {
    List<ManagedObject> selectedPtfCompoMos = applyDateFunctor.getSelectedPtfCompoMos();
    ManagedObject reasonTypeMo = getReasonType();
    // A single composition gets its disclosure panel directly and several get one tab each. Both
    // forms are sized to 600 by 400 and register every panel in the map used by accept.
    if (selectedPtfCompoMos.size() == 1) {
      ManagedObject compoMo = selectedPtfCompoMos.get(0);
      EditionDisclosureProvider editionDisclosureProvider = new EditionDisclosureProvider(reasonTypeMo,
          compoMo, moAccess, mainMoSet);
      DisclosurePanel disclosurePanel = new DisclosurePanel(editionDisclosureProvider, reasonTypeMo,
          moAccess, mainMoSet);
      String ptfName = TypeStringifiers.getStringifier(PortfolioHierarchyCompositionType.INSTANCE)
          .toString(compoMo, mainMoSet);
      // The panel's components are named after the composition's string form.
      disclosurePanel.setComponentsName(ptfName);
      disclosurePanelByCompo.put(compoMo, disclosurePanel);
      JComponentUtils.resizeComponent(disclosurePanel, new Dimension(600, 400));
      return disclosurePanel;
    } else {
      JTabbedPane jTabbedPane = new JTabbedPane();
      for (ManagedObject compoMo : selectedPtfCompoMos) {
        String name = TypeStringifiers.getStringifier(PortfolioHierarchyCompositionType.INSTANCE)
            .toString(compoMo, mainMoSet);

        EditionDisclosureProvider editionDisclosureProvider = new EditionDisclosureProvider(reasonTypeMo,
            compoMo, moAccess, mainMoSet);
        DisclosurePanel disclosurePanel = new DisclosurePanel(editionDisclosureProvider, reasonTypeMo,
            moAccess, mainMoSet);

        disclosurePanel.setComponentsName(name);
        disclosurePanelByCompo.put(compoMo, disclosurePanel);
        jTabbedPane.add(getTabTitle(compoMo), disclosurePanel);
      }
      JComponentUtils.resizeComponent(jTabbedPane, new Dimension(600, 400));
      return jTabbedPane;
    }
  }

  private String getTabTitle(ManagedObject compoMo) {
    MoStringifier stringifier = TypeStringifiers.getStringifier(
        PortfolioHierarchyCompositionType.INSTANCE);
    String ptfName = stringifier.toString(compoMo, mainMoSet);
    String title = "";
    // Builds the in or out label, a space, the "for" text, a space, the portfolio type name, then
    // the composition string in brackets. For a begin date and a composition shown as X, that
    // gives the composition.in text + " " + the for text + " " + type name + " [X]".
    if (TReasonTypeType.MO_REASON_IN.equals(getReasonType())) {
      title += ATRResource.getString("composition.in");
    } else {
      title += ATRResource.getString("composition.out");
    }
    title += " " + ATRResource.getString("for") + " " + moAccess.getDescriptionHandler()
        .getName(PortfolioType.INSTANCE) + " [" + ptfName + "]";
    return title;
  }
}
