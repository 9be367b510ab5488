/*
 * Builds the standard filter form for a share list and acts as a MoFilter that combines the form's
 * filters. Each factory method creates a ComponentFilter, adds it to the shared filters list and
 * returns its Swing control, so building the form also registers every filter. accept,
 * clearFilters, isFilterEnabled and refresh then loop over that list. Changes to a control, and
 * the clear button, call the shared RefreshFunctor so the caller can filter again.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.ComponentFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.ShareCurrencyFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.ShareIsDefaultFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.ShareTypeFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.TextFieldFilter;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

class StandardFilterPanel extends JPanel implements MoFilter {

  /**
   * Taken from moAccess once and passed to each combo filter so it can show descriptions of the
   * managed objects.
   */
  private final MoDescriptionHandler descriptionHandler;
  private final MoSet moSet;
  private final RefreshFunctor refreshFunctor;
  /**
   * Initialised at its declaration, so the list already exists when the constructor body runs the
   * factory methods that add to it.
   */
  private final List<ComponentFilter> filters = new ArrayList<ComponentFilter>();

  public StandardFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor refreshFunctor) {
    super(new BorderLayout());
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.moSet = moSet;
    this.refreshFunctor = refreshFunctor;

    // The fields above must be set before this call, because the factory methods read
    // descriptionHandler, moSet and refreshFunctor when they create the filters.
    add(createStandardFilterPanel(), BorderLayout.NORTH);
    add(GUIGridPanelBuilder.initAnchorRight().add(createClearButton()).getFilledPanel(), BorderLayout.CENTER);
    setName("standardFilterPanel");
  }

  /**
   * Logical AND over all registered filters, stopping at the first rejection. A share passes only
   * if every filter accepts it, and with an empty list every share passes.
   */
  @Override
  public boolean accept(final ManagedObject shareMo) {
    for (ComponentFilter filter : filters) {
      if (!filter.acceptMo(shareMo)) {
        return false;
      }
    }
    return true;
  }

  public void clearFilters() {
    for (ComponentFilter filter : filters) {
      filter.clear();
    }
  }

  /**
   * True as soon as one filter reports itself enabled, and false only when none does.
   */
  public boolean isFilterEnabled() {
    for (ComponentFilter filter : filters) {
      if (filter.isFilterEnabled()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Passes the refresh on to each filter in registration order, with no call to the refresh
   * functor.
   */
  public void refresh() {
    for (ComponentFilter filter : filters) {
      filter.refresh();
    }
  }

  private JButton createClearButton() {
    final JButton clearButton = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
    clearButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // Filters are cleared before the functor runs, so the refresh it starts sees no active
        // criteria.
        clearFilters();
        refreshFunctor.refresh();
      }
    });
    clearButton.setName("clearButton");
    return clearButton;
  }

  /**
   * The combos are held in locals because they must be resized after the grid is built, while the
   * text fields only need to be placed.
   */
  private JPanel createStandardFilterPanel() {
    final JMoComboBox portfolioCurrencyCombo = createPortfolioCurrencyCombo();
    final JMoComboBox shareCurrencyCombo = createShareCurrencyCombo();
    final JMoComboBox shareTypeCombo = createShareTypeCombo();
    final JComboBox onlyDefaultShareCombo = createOnlyDefaultShareCombo();

    // Three rows in the order of the builder calls: portfolio code, name and currency, then share
    // code, name and currency, then share type and the default-share choice.
    JPanel filterPanel = GUIGridPanelBuilder.init()
        // ligne 1
        .add(ATRResource.getString("portfolio.code"), createPortfolioTextField(PortfolioType.CODE))
        .add(ATRResource.getString("portfolio.Name"), createPortfolioTextField(PortfolioType.NAME))
        .add(ATRResource.getString("portfolio.currency"), portfolioCurrencyCombo).newRow()
        // ligne 2
        .add(ATRResource.getString("PtfShare.code"), createShareTextField(PortfolioShareClassType.PSH_CODE))
        .add(ATRResource.getString("PtfShare.name"), createShareTextField(PortfolioShareClassType.NAME))
        .add(ATRResource.getString("PtfShare.currency"), shareCurrencyCombo).newRow()
        // ligne 3
        .add(ATRResource.getString("PtfShare.pShareType"), shareTypeCombo)
        .add(ATRResource.getString("PtfShare.isDefault"), onlyDefaultShareCombo).getFilledPanel();

    // Each combo is resized against the same moSet the filters read.
    JComboUtils.resize(portfolioCurrencyCombo, moSet);
    JComboUtils.resize(shareCurrencyCombo, moSet);
    JComboUtils.resize(shareTypeCombo, moSet);
    JComboUtils.resize(onlyDefaultShareCombo, moSet);

    return filterPanel;
  }

  /**
   * Filtre des portfolios sur le champ texte donne
   */
  private JTextField createPortfolioTextField(StringField stringField) {
    // The filter is registered before its text field is returned, so accept checks it as soon as
    // the field is on screen.
    ComponentFilter<JTextField> filter = new TextFieldFilter.Portfolio(stringField, moSet, refreshFunctor);
    filters.add(filter);
    return filter.getComponent();
  }

  /**
   * Filtre des parts sur le champ texte donne
   */
  private JTextField createShareTextField(StringField stringField) {
    ComponentFilter<JTextField> filter = new TextFieldFilter.Share(stringField, moSet, refreshFunctor);
    filters.add(filter);
    return filter.getComponent();
  }

  /**
   * Filtre de la devise du portefeuille
   */
  private JMoComboBox createPortfolioCurrencyCombo() {
    // Portfolio variant of the currency filter, built from the same moSet, description handler and
    // functor as the share variant below.
    ComponentFilter<JMoComboBox> filter = new ShareCurrencyFilter.Portfolio(moSet, descriptionHandler, refreshFunctor);
    filters.add(filter);
    return filter.getComponent();
  }

  private JMoComboBox createShareCurrencyCombo() {
    ComponentFilter<JMoComboBox> filter = new ShareCurrencyFilter.Share(moSet, descriptionHandler, refreshFunctor);
    filters.add(filter);
    return filter.getComponent();
  }

  /**
   * Filtre du type de part
   */
  private JMoComboBox createShareTypeCombo() {
    ComponentFilter<JMoComboBox> filter = new ShareTypeFilter(moSet, descriptionHandler, refreshFunctor);
    filters.add(filter);
    return filter.getComponent();
  }

  private JComboBox createOnlyDefaultShareCombo() {
    // The only filter built without moSet or the description handler; it gets just the refresh
    // functor.
    ComponentFilter<JComboBox> filter = new ShareIsDefaultFilter(refreshFunctor);
    filters.add(filter);
    return filter.getComponent();
  }

}
