/*
 * Builds a Swing panel where the user picks an entity kind from a mode combo and then picks one
 * entity of that kind from a per-mode filterable combo. At construction, every mode in the
 * supplied model gets its own sub-panel, built by a visitor and stacked in one vertical box; only
 * the panel of the current mode is made visible. Selecting a mode starts a background load through
 * EntitiesLoader, whose PanelLoadListener disables that mode's combo during loading and then
 * re-enables and refreshes it. Each entity combo is kept in a map keyed by object type, which
 * selection, refresh, enabling, clearing and focus all go through. EntityChoiceSelectionManager
 * lets callers drive the mode and entity selection from code.
 */
package com.brabetor.client.components.entities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.settings.ViewSettingGroupAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkGroupComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkGroupPanel;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupPanel;
import com.brabetor.client.components.composite.CompositePanel;
import com.brabetor.client.components.entitiesloader.EntitiesLoader;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupPanel;
import com.brabetor.client.components.index.IndexPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.components.share.PortfolioShareComboPanel;
import com.brabetor.client.components.share.PortfolioShareComboPanelBuilder;
import com.brabetor.client.components.thirdparty.ThirdPartyComboBuilder;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.Disposable;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.icon.BlinkingIcon;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EntitiesChoicePanel extends JPanel implements Disposable {

    /**
     * Panels with this name or PORTFOLIO_GROUP_SELECTION_PANEL are shown or hidden as a whole by
     * setVisible(boolean, JPanel), so the components inside them keep their own visibility.
     */
    private static final String ROTATING_ICON_PANEL = "rotatingIconPanel";
    private static final String PORTFOLIO_GROUP_SELECTION_PANEL = "portfolioGroupSelectionPanel";
    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final Component parent;

    private final MoSet moSet;
    private final boolean withShorcuts;
    private final boolean displayPortfolioGroupAtDate;
    private final boolean endOfMonth;
    /**
     * Never null after construction: a null constructor argument becomes 400.
     */
    private final Integer comboMaximumWidth;
    /**
     * Entity combo per object type, filled by the create*Panel methods during construction; a
     * second registration under the same object type replaces the first.
     */
    private final Map<ObjectType, JMoFilterableCombo> filteredComboByObjectType = new HashMap<ObjectType, JMoFilterableCombo>();
    private final EntitiesLoader entitiesLoader;
    /**
     * Selection handler of the portfolio-with-share combo, kept apart from selectionHandler so the
     * portfolio pick in SHARE mode does not count as the selected entity.
     */
    private final MoSelectionHandler portfWithShareSelectionHandler = new MoSelectionHandler();

    private final MoFilter benchFilter;
    private final MoFilter portfFilter;
    private final MoStringifier portfCodeStringifier;
    private final MoStringifier portfNameStringifier;
    private final MoFilter indexFilter;
    private final MoComparableProvider portfComparableProvider;
    private final MoComparableProvider compositeComparableProvider;
    private final MoFilter shareFilter;

    private final JPanel entitySelectionPanel;
    private final JComboBox entitySelectionComboBox;
    /**
     * Holds the sub-panel added for each mode; showEntityPanel walks it to show one and hide the
     * rest.
     */
    private final Map<EntitySelectionMode, JPanel> entityPanelByEntityMode = new HashMap<EntitySelectionMode, JPanel>();

    /**
     * Set only by the public constructor; createSelectedEntity passes it on as it is.
     */
    private EntitySelectionModeRetriever entitySelectionModeRetriever;
    /**
     * Only assigned when a SHARE panel is built, which is why the methods that use it check it for
     * null.
     */
    private JMoFilterableCombo portfolioWithShareComboBox;
    /**
     * Only assigned when a PORTFOLIO_LOT panel is built; getPortfolioGroupAtDateComboBox throws
     * while it is null.
     */
    private DateComponent dateComboBox;

    /**
     * Stores the collaborators, builds one sub-panel per mode in the model and starts loading
     * entities for the initially selected mode. The panel is not laid out here; createWholePanel
     * must be called afterwards to add the combo and the sub-panels to this component.
     */
    EntitiesChoicePanel(final DefaultComboBoxModel entitySelectionComboModel, final MoSet moSet, final MoAccess moAccess,
                        final JMoEditorFactory editorFactory,
                        final EntitiesLoader.QueriesProvider queriesProvider, final MoSelectionHandler selectionHandler,
                        final MoFilter portfFilter, final MoStringifier portfCodeStringifier, final MoStringifier portfNameStringifier,
                        final MoComparableProvider portfComparableProvider, final MoComparableProvider compositeComparableProvider, final MoFilter shareFilter,
                        final MoFilter benchFilter, final MoFilter indexFilter, final Component parent,
                        final boolean withShorcuts, final boolean displayPortfolioGroupAtDate, final boolean endOfMonth,
                        final String entitySelectionComboName, final Integer comboMaximumWidth) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.editorFactory = editorFactory;
        this.selectionHandler = selectionHandler;
        this.portfFilter = portfFilter;
        this.portfCodeStringifier = portfCodeStringifier;
        this.portfNameStringifier = portfNameStringifier;
        this.portfComparableProvider = portfComparableProvider;
        this.compositeComparableProvider = compositeComparableProvider;
        this.shareFilter = shareFilter;
        this.benchFilter = benchFilter;
        this.indexFilter = indexFilter;
        this.parent = parent;
        this.withShorcuts = withShorcuts;
        this.displayPortfolioGroupAtDate = displayPortfolioGroupAtDate;
        this.endOfMonth = endOfMonth;
        this.comboMaximumWidth = comboMaximumWidth == null ? 400 : comboMaximumWidth;

        entitySelectionComboBox = new JComboBox(entitySelectionComboModel);
        entitySelectionComboBox.setName(entitySelectionComboName);
        entitiesLoader = new EntitiesLoader(queriesProvider, moSet);
        entitySelectionPanel = new JPanel();
        entitySelectionPanel.setLayout(new BoxLayout(entitySelectionPanel, BoxLayout.Y_AXIS));

        // Each mode of the model goes through the visitor, whose methods build that mode's
        // sub-panel and register its combo and loading icon, so every mode has a panel before any
        // is shown.
        for(int i = 0; i < entitySelectionComboBox.getModel().getSize(); i++) {
            final EntitySelectionMode item = (EntitySelectionMode) entitySelectionComboBox.getItemAt(i);
            EntitySelectionModeUtils.safeVisit(item, new EntityPanelBuilderVisitor());
        }

        final EntitySelectionMode firstSelectedItem = (EntitySelectionMode) entitySelectionComboBox.getSelectedItem();
        // The initial mode never fires the combo's action listener, so its load is started here
        // explicitly.
        entitiesLoader.loadEntitiesIntoMoSetWithThread(new PanelLoadListener(firstSelectedItem.getObjectType()), firstSelectedItem);

        entitySelectionComboBox.addActionListener(new ActionListener() {
            // Starts at the mode already being loaded, so the first action event for that same
            // mode does not start a second load.
            EntitySelectionMode previouslySelectedItem = firstSelectedItem;

            public void actionPerformed(final ActionEvent e) {
                final EntitySelectionMode selectedItem = (EntitySelectionMode) entitySelectionComboBox.getSelectedItem();

                // JComboBox fires an action event on every setSelectedItem, even when the item
                // does not change, so a load is started only when the mode really changed; the
                // panel is re-shown either way.
                if (previouslySelectedItem != selectedItem) {
                    entitiesLoader.loadEntitiesIntoMoSetWithThread(new PanelLoadListener(selectedItem.getObjectType()),
                            selectedItem);

                    previouslySelectedItem = selectedItem;
                }
                showEntityPanel(selectedItem);
            }
        });
    }

    /**
     * Same as the package-private constructor, and also stores the retriever that
     * createSelectedEntity needs.
     */
    public EntitiesChoicePanel(final DefaultComboBoxModel comboBoxModel, final MoSet moSet, final MoAccess moAccess,
                               final JMoEditorFactory editorFactory,
                               final EntitiesLoader.QueriesProvider queriesProvider,
                               final MoSelectionHandler selectionHandler, final MoFilter portfFilter,
                               final MoStringifier codeStringifier, final MoStringifier nameStringifier, final MoComparableProvider portfolioComparableProvider,
                               final MoComparableProvider compositeComparableProvider, final MoFilter shareFilter,
                               final MoFilter benchFilter, final MoFilter indexFilter, final Component parent,
                               final boolean withShorcuts, final boolean displayPortfolioLotAtDate,
                               final boolean endOfMonth, final String entitySelectionComboName, final Integer comboMaximumWidth,
                               final EntitySelectionModeRetriever entitySelectionModeRetriever) {
        this(comboBoxModel, moSet, moAccess, editorFactory, queriesProvider, selectionHandler, portfFilter, codeStringifier, nameStringifier,
                portfolioComparableProvider, compositeComparableProvider, shareFilter, benchFilter, indexFilter, parent,
                withShorcuts, displayPortfolioLotAtDate, endOfMonth, entitySelectionComboName, comboMaximumWidth);
        this.entitySelectionModeRetriever = entitySelectionModeRetriever;
    }

    /**
     * Throws unless a PORTFOLIO_LOT panel was built and its builder supplied a date component.
     */
    public DateComponent getPortfolioGroupAtDateComboBox() {
        if(dateComboBox == null) {
            throw new RuntimeException("This method is only available for portfolioLot usage.");
        }
        return dateComboBox;
    }

    /**
     * Item listeners receive a DESELECTED event for the old mode and a SELECTED event for the new
     * one; only the SELECTED event is forwarded, so the listener runs once per mode change with
     * the newly chosen mode.
     */
    void addListenerOnEntitySelection(final EntitySelectionModeChangeListener entitySelectionModeChangeListener) {
        entitySelectionComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent itemEvent) {
                final EntitySelectionMode entitySelectionMode = (EntitySelectionMode) itemEvent.getItem();
                final boolean selected = ItemEvent.SELECTED == itemEvent.getStateChange();
                if (selected) {
                    entitySelectionModeChangeListener.entitySelectionModeChanged(entitySelectionMode);
                }
            }
        });
    }

    /**
     * Lays out the mode combo and the stack of sub-panels, either side by side on one row or under
     * a "type" label with the sub-panels on the next row spanning two columns. Afterwards it shows
     * the panel of the model's first item.
     */
    void createWholePanel(final boolean displayOnOneLine) {
        final JPanel entitiesChoicePanel;

        if (displayOnOneLine) {
            entitiesChoicePanel = GUIGridPanelBuilder.init()
                    .add(entitySelectionComboBox, new Insets(0, 0, 5, 10))
                    .add(entitySelectionPanel, 2, new Insets(0, 0, 0, 0))
                    .getFilledPanel();
        } else {
            entitiesChoicePanel = GUIGridPanelBuilder.init()
                    .add(createLabel(ATRResource.getString("type")))
                    .add(entitySelectionComboBox)
                    .newRow()
                    .add(entitySelectionPanel, 2, new Insets(0, 0, 0, 0))
                    .getFilledPanel();
        }

        add(entitiesChoicePanel);
        showEntityPanel((EntitySelectionMode) entitySelectionComboBox.getItemAt(0));
    }

    public EntityChoiceSelectionManager getEntityChoiceSelectionManager() {
        // A new manager is returned on each call; they all act on this panel's combos and loader.
        return new EntityChoiceSelectionManager() {
            public void select(final EntitySelectionMode entitySelectionMode, final Key moKey, final ReadOnlyMoSet moSet, final boolean waitForLoad) {
                // This fires the mode combo's action listener, which starts loading the new mode
                // if it changed and shows that mode's sub-panel.
                entitySelectionComboBox.setSelectedItem(entitySelectionMode);

                // EMPTY has no entity combo, so there is nothing more to select.
                if (entitySelectionMode == EntitySelectionMode.EMPTY) return;

                final ObjectType entityObjectType = entitySelectionMode.getObjectType();

                // With waitForLoad set, the call blocks until the loader reports the mode as
                // loaded, so the entity is looked up in a filled combo.
                if (waitForLoad) {
                    waitForLoad(entitySelectionMode);
                }

                final JMoFilterableCombo filteredCombo = filteredComboByObjectType.get(entityObjectType);
                // A mode whose object type has no registered combo cannot take an entity
                // selection.
                if (filteredCombo == null) {
                    throw new InvalidCodeException("Attempt to select an unhandled entity !");
                }

                // A null key means no entity: the mode stays selected and its combo is cleared.
                if (moKey == null) {
                    filteredCombo.clearSelection();
                    return;
                }

                // The key is resolved in the caller's moSet parameter, which shadows the field; an
                // unknown key leaves the combo as it was.
                final ManagedObject entityMo = moSet.findMo(moKey);
                if (entityMo == null) return;

                filteredCombo.setSelectedItem(entityMo);

                // For a share class the owning portfolio is selected too: its PORTF_ID is turned
                // into a portfolio key and resolved in this panel's own moSet, hence the qualified
                // EntitiesChoicePanel.this.moSet.
                if (entityObjectType.equals(PortfolioShareClassType.INSTANCE)) {
                    final Integer portfolioId = entityMo.get(PortfolioShareClassType.PORTF_ID);
                    portfolioWithShareComboBox.setSelectedItem(EntitiesChoicePanel.this.moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId)));
                }
            }

            public void waitForLoad(final EntitySelectionMode entitySelectionMode) {
                entitiesLoader.waitForLoad(entitySelectionMode);
            }
        };
    }

    public MoSelectionHandler getPortfWithShareSelectionHandler() {
        return portfWithShareSelectionHandler;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        for (final JMoFilterableCombo filteredCombo : filteredComboByObjectType.values()) {
            filteredCombo.setEnabled(enabled);
        }
        if (entitySelectionComboBox != null) {
            entitySelectionComboBox.setEnabled(enabled);
        }
        if (portfolioWithShareComboBox != null) {
            portfolioWithShareComboBox.setEnabled(enabled);
        }
    }

    /**
     * Reloads and resizes the combo of the given object type from the selection handler;
     * unregistered types are ignored. For share classes the portfolio-with-share combo is
     * refreshed as well, with its own handler.
     */
    public void refreshComboBox(final ObjectType objectType) {
        final JMoFilterableCombo filteredCombo = filteredComboByObjectType.get(objectType);
        if (filteredCombo == null) return;

        JMoComboUtils.refreshAndResizeFilteredCombo(objectType, filteredCombo, selectionHandler);
        if (PortfolioShareClassType.INSTANCE.equals(objectType)) {
            JMoComboUtils.refreshAndResizeFilteredCombo(PortfolioType.INSTANCE, portfolioWithShareComboBox, portfWithShareSelectionHandler);
        }
    }

    /**
     * Clears the selection of every entity combo, including the portfolio-with-share combo when it
     * exists, but leaves the mode combo unchanged.
     */
    public void clearComboBoxes() {
        if (portfolioWithShareComboBox != null) {
            portfolioWithShareComboBox.clearSelection();
        }

        for (final JMoFilterableCombo filteredCombo : filteredComboByObjectType.values()) {
            filteredCombo.clearSelection();
        }
    }

    public void setFocusOnEntityCombo() {
        final EntitySelectionMode selectedItem = (EntitySelectionMode) entitySelectionComboBox.getSelectedItem();
        // XPERF has no combo, so there is nothing to focus. EMPTY and ALL_PORTFOLIOS have none
        // either, so the lookup below finds nothing for them.
        if (selectedItem == EntitySelectionMode.XPERF) return;
        final JMoFilterableCombo filteredCombo = filteredComboByObjectType.get(selectedItem.getObjectType());
        if (filteredCombo == null) return;
        filteredCombo.requestFocus();
    }

    public JComboBox getEntitySelectionComboBox() {
        return entitySelectionComboBox;
    }

    /**
     * Visibility is synced to the current mode first, so the caller gets the panel showing the
     * right sub-panel.
     */
    JPanel getEntitySelectionPanel() {
        showEntityPanel((EntitySelectionMode) entitySelectionComboBox.getSelectedItem());
        return entitySelectionPanel;
    }

    /**
     * Identity comparison is enough because the keys are enum constants; only the panel whose key
     * equals the selected mode ends up visible.
     */
    private void showEntityPanel(final EntitySelectionMode selectedItem) {
        for (final Map.Entry<EntitySelectionMode, JPanel> entry : entityPanelByEntityMode.entrySet()) {
            setVisible(selectedItem == entry.getKey(), entry.getValue());
        }
    }

    /**
     * Overload of Component.setVisible that sets the given flag on the panel and recursively on
     * its children. Non-panel children and the two named panels take the flag directly; other
     * nested panels are descended into. Not descending into the rotating icon panel keeps the
     * loading icon hidden when a mode is shown, unless the loader has made it visible.
     */
    private void setVisible(final boolean visible, final JPanel panel) {
        panel.setVisible(visible);

        for (final Component component : panel.getComponents()) {
            if (!(component instanceof JPanel) ||
                    ROTATING_ICON_PANEL.equals(component.getName()) ||
                    PORTFOLIO_GROUP_SELECTION_PANEL.equals(component.getName())) {
                component.setVisible(visible);
            } else {
                setVisible(visible, (JPanel) component);
            }
        }
    }

    /**
     * Every sub-panel starts hidden; which one is visible is decided later by showEntityPanel.
     */
    private void addPanel(final EntitySelectionMode entity, final JPanel insidePanel) {
        entitySelectionPanel.add(insidePanel);
        entityPanelByEntityMode.put(entity, insidePanel);
        setVisible(false, insidePanel);
    }

    /**
     * Wraps a mode's selection panel with a loading icon to its right. The icon starts hidden and
     * is registered with the loader under the mode's object type for use while that type loads.
     */
    private void addInCardLayout(final EntitySelectionMode entity, final JPanel panel) {
        final BlinkingIcon rotatingIcon = createRotatingIcon(entity.getObjectType());
        rotatingIcon.setVisible(false);

        entitiesLoader.registerRotatingIcon(entity.getObjectType(), rotatingIcon);

        final JPanel rotatingIconPanel = new JPanel(new BorderLayout());

        // The mode with entity type id 11 gets the icon directly at the west edge; every other
        // mode gets it inside a north-aligned panel with a 5-pixel top border.
        if (11 == entity.getEntityTypeId()) {
            rotatingIconPanel.add(rotatingIcon, BorderLayout.WEST);
        } else {
            final JPanel northPanel = new JPanel(new BorderLayout());
            northPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            northPanel.add(rotatingIcon, BorderLayout.NORTH);
            rotatingIconPanel.add(northPanel, BorderLayout.WEST);
        }
        // The name makes setVisible toggle this panel as a unit rather than reaching the icon
        // inside it.
        rotatingIconPanel.setName(ROTATING_ICON_PANEL);

        final JPanel insidePanel = new JPanel(new BorderLayout());
        insidePanel.add(panel, BorderLayout.WEST);
        insidePanel.add(rotatingIconPanel, BorderLayout.CENTER);

        addPanel(entity, insidePanel);
    }

    /**
     * Builds the hourglass icon named after the object type, e.g. "Portfolio" gives
     * "PortfolioBlinkingIcon".
     */
    private BlinkingIcon createRotatingIcon(final ObjectType objectType) {
        return BlinkingIcon.Builder.init()
                .withInProgressIcon(new ImageIcon[]{IconsResource.getImageIcon("hourglass"), IconsResource.getImageIcon("hourglass")})
                .withBlinkingIcon(IconsResource.getImageIcon("hourglass"))
                .withName(objectType.getName() + "BlinkingIcon")
                .withRotatingSpeed(1, 150)
                .get();
    }

    /**
     * Builds the portfolio combo with the portfolio filter, code and name stringifiers and
     * ordering, registers it for the object type and wraps it with a name label.
     */
    private JPanel createPortfolioSelectionPanel(final ObjectType objectType) {
        final PortfolioComboBoxBuilder builder = PortfolioComboBoxBuilder.init(editorFactory)
                .withName("portfolioComboBox")
                .withMaximumWidth(comboMaximumWidth)
                .withMoFilter(portfFilter)
                .withCodeStringifier(portfCodeStringifier)
                .withNameStringifier(portfNameStringifier)
                .withComparableProvider(portfComparableProvider);
        if (!withShorcuts) {
            builder.withoutShortcuts();
        }
        final PortfolioPanel portfolioPanel = builder.get(moAccess, selectionHandler);
        filteredComboByObjectType.put(objectType, portfolioPanel.getCombo());
        return putInPanel(portfolioPanel, "portfolioSelectionPanel");
    }

    /**
     * Builds the portfolio lot combo, with a date chooser when displayPortfolioGroupAtDate is set
     * (end-of-month if endOfMonth). It keeps the date component for
     * getPortfolioGroupAtDateComboBox and names the wrapper so setVisible toggles it as a whole.
     */
    private JPanel createPortfolioGroupSelectionPanel(final ObjectType objectType) {
        final PortfolioGroupComboBoxBuilder builder = PortfolioGroupComboBoxBuilder.init(editorFactory)
                .withName("portfolioLotComboBox");
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        if (displayPortfolioGroupAtDate) {
            builder.displayAtDate(endOfMonth);
        }
        final PortfolioGroupPanel portfolioGroupPanel = builder.get(moAccess, selectionHandler);
        dateComboBox = portfolioGroupPanel.getDateComboBox();
        filteredComboByObjectType.put(objectType, portfolioGroupPanel.getCombo());
        return putInPanel(portfolioGroupPanel, PORTFOLIO_GROUP_SELECTION_PANEL);
    }

    /**
     * Share mode has two combos: the share combo is the one registered for the object type, while
     * the portfolio-with-share combo is kept in a field and driven by
     * portfWithShareSelectionHandler. The share panel is returned without the labelled wrapper
     * that putInPanel adds.
     */
    private JPanel createPortfolioSharePanel(final ObjectType objectType) {
        final PortfolioShareComboPanelBuilder builder = PortfolioShareComboPanelBuilder.init(moSet, moAccess, selectionHandler,
                portfWithShareSelectionHandler, editorFactory, comboMaximumWidth, parent)
                .withPortfolioFilter(portfFilter)
                .withShareFilter(shareFilter);
        if (!withShorcuts) {
            builder.withoutShortcuts();
        }
        final PortfolioShareComboPanel portfolioShareComboPanel = builder.get();
        portfolioWithShareComboBox = portfolioShareComboPanel.getPortfolioWithShareComboBox();
        filteredComboByObjectType.put(objectType, portfolioShareComboPanel.getShareComboBox());
        return portfolioShareComboPanel;
    }

    /**
     * Builds a setting group combo, registered for the object type, with a name label and, when
     * shortcuts are on, a button for viewing the selected group's characteristics.
     */
    private JPanel createSettingGroupSelectionPanel(final ObjectType objectType) {
        final JMoFilterableCombo settingGroupComboBox =
                editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(SettingGroupType.NAME)
                        .withMaximumWidth(comboMaximumWidth)
                        .withMoFilter(new MoFilter() {
                            public boolean accept(final ManagedObject settingGroupMo) {
                                // Only the setting group whose ID is -1000 is kept out of the
                                // combo.
                                return settingGroupMo.get(SettingGroupType.ID) != -1000;
                            }
                        })
                        .withName("settingGroupComboBox"));
        filteredComboByObjectType.put(objectType, settingGroupComboBox);

        final JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(createLabel(ATRResource.getString("name")))
                .add(settingGroupComboBox, new Insets(0, 5, 0, 5))
                .addWithCondition(withShorcuts, createViewSettingGroupCharacteristicsButton(), new Insets(0, 5, 0, 5))
                .getFilledPanel();
        selectionPanel.setName("shareGroupSelectionPanel");
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(selectionPanel, BorderLayout.WEST);
        return selectionPanel;
    }

    /**
     * The button starts disabled and is tied to selectionHandler for the setting group type.
     */
    private JMoFrameButton createViewSettingGroupCharacteristicsButton() {
        final JMoFrameButton button = new JMoFrameButton(new ViewSettingGroupAction(selectionHandler, moAccess, true),
                SettingGroupType.INSTANCE, selectionHandler);
        button.setName("viewSettingGroupBtn");
        button.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        button.setEnabled(false);
        return button;
    }

    /**
     * Builds the index combo with indexFilter, registers it for the object type and wraps it with
     * a name label.
     */
    private JPanel createIndexPanel(final ObjectType objectType) {
        final IndexComboBoxBuilder builder = IndexComboBoxBuilder.init(editorFactory)
                .withMoFilter(indexFilter)
                .withName("indexComboBox")
                .withMaximumWidth(comboMaximumWidth);
        if (!withShorcuts) {
            builder.withoutShortcuts();
        }
        final IndexPanel indexPanel = builder.get(moAccess, selectionHandler);
        filteredComboByObjectType.put(objectType, indexPanel.getCombo());
        return putInPanel(indexPanel, "indexSelectionPanel");
    }

    /**
     * Builds the index lot combo, registers it for the object type and wraps it with a name label.
     */
    private JPanel createIndexLotPanel(final ObjectType objectType) {
        final IndexGroupComboBoxBuilder builder = IndexGroupComboBoxBuilder.init(editorFactory)
                .withName("indexLotComboBox")
                .withMaximumWidth(comboMaximumWidth);
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        final IndexGroupPanel indexGroupPanel = builder.get(moAccess, selectionHandler);
        filteredComboByObjectType.put(objectType, indexGroupPanel.getCombo());
        return putInPanel(indexGroupPanel, "indexGroupSelectionPanel");
    }

    /**
     * Builds the benchmark combo with benchFilter, registers it for the object type and wraps it
     * with a name label.
     */
    private JPanel createBenchmarkPanel(final ObjectType objectType) {
        final BenchmarkComboBoxBuilder builder = BenchmarkComboBoxBuilder.init(editorFactory)
                .withMoFilter(benchFilter)
                .withName("benchmarkComboBox")
                .withMaximumWidth(comboMaximumWidth);
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        final BenchmarkPanel benchmarkPanel = builder.get(moAccess, selectionHandler);
        filteredComboByObjectType.put(objectType, benchmarkPanel.getCombo());
        return putInPanel(benchmarkPanel, "benchmarkSelectionPanel");
    }

    /**
     * Builds the benchmark lot combo, registers it for the object type and wraps it with a name
     * label.
     */
    private JPanel createBenchmarkLotPanel(final ObjectType objectType) {
        final BenchmarkGroupComboBoxBuilder builder = BenchmarkGroupComboBoxBuilder.init(editorFactory)
                .withName("benchmarkLotComboBox")
                .withMaximumWidth(comboMaximumWidth);
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        final BenchmarkGroupPanel benchmarkGroupPanel = builder.get(moAccess, selectionHandler);
        filteredComboByObjectType.put(objectType, benchmarkGroupPanel.getCombo());
        return putInPanel(benchmarkGroupPanel, "benchmarkGroupSelectionPanel");
    }

    /**
     * Builds the firm combo, which is also given moSet, registers it for the object type and wraps
     * it with a name label.
     */
    private JPanel createFirmPanel(final ObjectType objectType) {
        final GipsFirmComboBoxBuilder builder = GipsFirmComboBoxBuilder.init(editorFactory)
                .withName("firmComboBox");
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        final GipsFirmPanel gipsFirmPanel = builder.get(moAccess, moSet, selectionHandler);
        filteredComboByObjectType.put(objectType, gipsFirmPanel.getCombo());
        return putInPanel(gipsFirmPanel, "firmSelectionPanel");
    }

    /**
     * Builds the composite combo ordered by compositeComparableProvider and without an icon
     * provider, registers it and wraps it with a name label.
     */
    private JPanel createCompositePanel(final ObjectType objectType) {
        final CompositeComboBoxBuilder builder = CompositeComboBoxBuilder.init(editorFactory)
                .withName("compositeComboBox")
                .withComparableProvider(compositeComparableProvider)
                .withoutIconProvider();
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        final CompositePanel compositePanel = builder.get(moAccess, selectionHandler, moSet);
        filteredComboByObjectType.put(objectType, compositePanel.getCombo());
        return putInPanel(compositePanel, "compositeSelectionPanel");
    }

    /**
     * Builds the composite lot combo, registers it for the object type and wraps it with a name
     * label.
     */
    private JPanel createCompositeLotPanel(final ObjectType objectType) {
        final CompositeGroupComboBoxBuilder builder = CompositeGroupComboBoxBuilder.init(editorFactory)
                .withName("compositeLotComboBox");
        if (!withShorcuts) {
            builder.withoutShortcut();
        }
        final CompositeGroupPanel compositeGroupPanel = builder.get(moAccess, selectionHandler);
        filteredComboByObjectType.put(objectType, compositeGroupPanel.getCombo());
        return putInPanel(compositeGroupPanel, "compositeGroupSelectionPanel");
    }

    /**
     * The third-party builder takes the shortcut flag as an argument rather than through a
     * withoutShortcut call.
     */
    private JPanel createThirdPartyPanel(final ObjectType objectType) {
        final ThirdPartyComboBuilder builder = ThirdPartyComboBuilder.init(editorFactory);
        final AbstractEntityPanel thirdPartyPanel = builder.getPanel(moAccess, selectionHandler, withShorcuts);
        filteredComboByObjectType.put(objectType, thirdPartyPanel.getCombo());

        return putInPanel(thirdPartyPanel, "thirdPartySelectionPanel");
    }

    /**
     * Puts a "name" label before the entity panel and names the result, so setVisible can
     * recognise the wrapper by that name.
     */
    private JPanel putInPanel(final JPanel entityPanel, final String panelName) {
        final JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(createLabel(ATRResource.getString("name")))
                .add(entityPanel, new Insets(0, 0, 0, 0)).getPanel();
        selectionPanel.setName(panelName);
        return selectionPanel;
    }

    /**
     * Used by PanelLoadListener around a load; for share classes the portfolio-with-share combo
     * follows the share combo's enabled state.
     */
    private void setEnableComboBox(final ObjectType objectType, final boolean enabled) {
        final JMoFilterableCombo filteredCombo = filteredComboByObjectType.get(objectType);
        if (filteredCombo == null) return;

        filteredCombo.setEnabled(enabled);
        if (PortfolioShareClassType.INSTANCE.equals(objectType)) {
            portfolioWithShareComboBox.setEnabled(enabled);
        }
    }

    /**
     * Passes the localized "portfolio" string to resizeLabel as the reference, so labels are sized
     * from that text.
     */
    private static JLabel createLabel(final String labelText) {
        final JLabel label = new JLabel(labelText);
        JComponentUtils.resizeLabel(label, ATRResource.getString("portfolio"));
        return label;
    }

    /**
     * Shuts down the loader, which runs its loads on threads; the panel should not be used to load
     * entities afterwards.
     */
    public void dispose() {
        if (entitiesLoader != null) {
            entitiesLoader.shutdown();
        }
    }

    /**
     * Uses the retriever from the public constructor; with the package-private constructor the
     * field is still null when passed.
     */
    public SelectedEntity createSelectedEntity() {
        return SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, selectionHandler);
    }

    /**
     * Notified with the newly selected mode after each mode change, once listeners are added
     * through addListenerOnEntitySelection.
     */
    public interface EntitySelectionModeChangeListener {
        void entitySelectionModeChanged(EntitySelectionMode entitySelectionMode);
    }

    /**
     * Builds the sub-panel for each visited mode. Modes with entity combos go through
     * addInCardLayout, which also gives them a loading icon; ALL_PORTFOLIOS, XPERF and EMPTY get
     * an empty panel, with no combo and no icon.
     */
    private class EntityPanelBuilderVisitor implements EntitySelectionModeUtils.EntitySelectionModeVisitor {
        public void visitAllPortfolios() {
            addPanel(EntitySelectionMode.ALL_PORTFOLIOS, new JPanel());
        }

        public void visitPortfolio() {
            final EntitySelectionMode entity = EntitySelectionMode.PORTFOLIO;
            addInCardLayout(entity, createPortfolioSelectionPanel(entity.getObjectType()));
        }

        public void visitPortfolioLot() {
            final EntitySelectionMode entity = EntitySelectionMode.PORTFOLIO_LOT;
            addInCardLayout(entity, createPortfolioGroupSelectionPanel(entity.getObjectType()));
        }

        public void visitShare() {
            final EntitySelectionMode entity = EntitySelectionMode.SHARE;
            addInCardLayout(entity, createPortfolioSharePanel(entity.getObjectType()));
        }

        public void visitSettingGroup() {
            final EntitySelectionMode entity = EntitySelectionMode.SETTING_GROUP;
            addInCardLayout(entity, createSettingGroupSelectionPanel(entity.getObjectType()));
        }

        public void visitIndex() {
            final EntitySelectionMode entity = EntitySelectionMode.INDEX;
            addInCardLayout(entity, createIndexPanel(entity.getObjectType()));
        }

        public void visitIndexLot() {
            final EntitySelectionMode entity = EntitySelectionMode.INDEX_LOT;
            addInCardLayout(entity, createIndexLotPanel(entity.getObjectType()));
        }

        public void visitBenchmark() {
            final EntitySelectionMode entity = EntitySelectionMode.BENCHMARK;
            addInCardLayout(entity, createBenchmarkPanel(entity.getObjectType()));
        }

        public void visitBenchmarkLot() {
            final EntitySelectionMode entity = EntitySelectionMode.BENCHMARK_LOT;
            addInCardLayout(entity, createBenchmarkLotPanel(entity.getObjectType()));
        }

        public void visitFirm() throws Exception {
            final EntitySelectionMode entity = EntitySelectionMode.FIRM;
            addInCardLayout(entity, createFirmPanel(entity.getObjectType()));
        }

        public void visitComposite() throws Exception {
            final EntitySelectionMode entity = EntitySelectionMode.COMPOSITE;
            addInCardLayout(entity, createCompositePanel(entity.getObjectType()));
        }

        public void visitCompositeLot() throws Exception {
            final EntitySelectionMode entity = EntitySelectionMode.COMPOSITE_LOT;
            addInCardLayout(entity, createCompositeLotPanel(entity.getObjectType()));
        }

        public void visitXPerf() {
            addPanel(EntitySelectionMode.XPERF, new JPanel());
        }

        public void visitThirdParty() throws Exception {
            final EntitySelectionMode entity = EntitySelectionMode.THIRD_PARTY;
            addInCardLayout(entity, createThirdPartyPanel(entity.getObjectType()));
        }

        public void visitEmpty() throws Exception {
            addPanel(EntitySelectionMode.EMPTY, new JPanel());
        }
    }

    /**
     * One listener is created per load, for the object type of the mode being loaded. Its combo is
     * disabled while loading, then re-enabled and refreshed so it shows the newly loaded entities.
     */
    private class PanelLoadListener implements EntitiesLoader.LoadListener {
        private final ObjectType objectType;

        private PanelLoadListener(final ObjectType objectType) {
            this.objectType = objectType;
        }

        public void beforeLoading() {
            setEnableComboBox(objectType, false);
        }

        public void afterLoading() {
            setEnableComboBox(objectType, true);
            refreshComboBox(objectType);
        }
    }
}
