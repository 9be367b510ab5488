/*
 * Shows, edits, adds and removes the per-language descriptions of whichever entity is selected,
 * laid out as an ISO-code table with a toolbar beside a rich text editor. The constructor loads
 * languages and descriptions into the shared moSet, builds the components, and then listens for
 * entity selection. On each entity selection event the table filter is pointed at the new entity,
 * the table is refreshed, and the subclass picks a default language row. Subclasses provide that
 * default choice, the creation of a new description row, and the ISO codes already in use; the
 * create action calls back into the last two.
 */
package com.brabetor.client.panels.description;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.field.JMoRichTextBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.DescriptionLg;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Panel For Entities that need the language management
 *
 */
public abstract class AbstractEntityDescriptionLgPanel extends JPanel {

    //core elems
    protected final MoAccess moAccess;
    /**
     * When true, the actions get Access.NONE and the table and rich text are built read-only.
     */
    protected final boolean isRightReadOnly;
    protected final MoSelectionHandler selectionHandler;
    protected final MoDescriptionHandler descriptionHandler;
    /**
     * Supplies the description object type and its ISO code, plain text and HTML fields to the
     * table, the editor and the delete action.
     */
    private final DescriptionLg descriptionLg;
    protected final MoSet moSet;
    protected final ObjectType entityObjectype;
    /**
     * Shared by the table and the selection listener: the listener updates its entity before each
     * refresh, so the table shows only that entity's rows.
     */
    protected final LgTableFilter lgTableFilter;

    //gui
    protected JMoTable lgMoTable;

    /**
     * The order loadData, createLayout, registerListeners matters: the table must find its data in
     * the moSet, and refreshLgTable uses lgMoTable, which exists only after createLayout.
     */
    protected AbstractEntityDescriptionLgPanel(final ObjectType entityObjectype,
                                               final DescriptionLg descriptionLg,
                                               final LgTableFilter lgTableFilter,
                                               final MoQuery specificQuery,
                                               final MoSet moSet,
                                               final MoAccess moAccess,
                                               final MoSelectionHandler selectionHandler,
                                               final boolean isRightReadOnly) {
        super();
        this.entityObjectype = entityObjectype;
        this.descriptionLg = descriptionLg;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.lgTableFilter = lgTableFilter;

        loadData(specificQuery);
        createLayout();
        registerListeners();

        setName("descriptionLgPanel");
    }

    /**
     * Called after the table is refreshed for a non-null entity; implementations may force-select
     * one description row.
     */
    protected abstract void selectDefaultLg(ManagedObject mo);

    /**
     * Called by the create action with the language the user picked in the dialog.
     */
    public abstract void createDescriptionLgMo(ManagedObject selectedTechModuleLangMo);

    /**
     * Used by the create action's dialog filter to hide languages that already have a description.
     */
    public abstract Set<String> getAlreadyUsedIsoCodes();

    private void loadData(final MoQuery specificQuery) {
        // Languages and their labels come from the client cache rather than a query.
        moSet.reset(new ObjectType[]{TLanguageType.INSTANCE, TLanguageLgType.INSTANCE},
                moAccess.getFromCache(new ObjectType[]{TLanguageType.INSTANCE, TLanguageLgType.INSTANCE}));

        // Runs the tech module language query together with the subclass query and puts all of
        // their results into one list.
        final List<ManagedObject> mosToReset = moAccess.runQueries(moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
                specificQuery);

        // Both result kinds go into the moSet under the tech module language type and the
        // description type.
        moSet.reset(new ObjectType[]{TechModuleLangType.INSTANCE, descriptionLg.getObjectType()}, mosToReset);
    }

    /**
     * Not Interested On Description mo selection
     */
    private void registerListeners() {
        selectionHandler.addListener(entityObjectype, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                // With no entity selected, the description selection is cleared and the refresh
                // passes a null entity to the filter, which lets the filter empty the table.
                if (mo == null) {
                    selectionHandler.clearSelection(descriptionLg.getObjectType());
                    refreshLgTable(null);
                }

                // Refreshing comes first so that the default row that selectDefaultLg picks is
                // already in the filtered table.
                if (mo != null) {
                    refreshLgTable(mo);
                    selectDefaultLg(mo);
                }
            }
        });
    }

    private void refreshLgTable(final ManagedObject mo) {
        lgTableFilter.updateEntityMo(mo);
        // refresh re-applies the filter; updateUI then repaints the table.
        lgMoTable.refresh();
        lgMoTable.updateUI();
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        // language list with its toolbar on the left, rich text editor on the right
        final JPanel lgPanel = new JPanel(new BorderLayout());
        lgPanel.add(createToolbar(), BorderLayout.NORTH);
        lgPanel.add(createLgsTable(), BorderLayout.CENTER);

        final JPanel panel = new JPanel(new GridBagLayout());

        // Weight x 0 keeps the language list at its preferred width, and weight y 1 lets it fill
        // the height.
        panel.add(lgPanel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Spans three columns with weight x 1, so the editor takes all extra horizontal space.
        panel.add(createDescriptionRichText(), new GridBagConstraints(1, 0, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        add(panel, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Description")));
    }

    private JToolBar createToolbar() {
        final JToolBar toolBar = new JToolBar();

        // Registered on the entity type, so it is enabled by entity selection; it receives this
        // panel for the callbacks.
        final JButton createDescriptionLgButton = new JButton(new CreateEntityDescriptionLgAction(entityObjectype, selectionHandler, moSet, moAccess, isRightReadOnly, this));
        createDescriptionLgButton.setName("createDescriptionLgButton");
        toolBar.add(createDescriptionLgButton);

        // Registered on the description type, so it acts on the selected description row.
        final JButton deleteDescriptionLgButton = new JButton(new DeleteDescriptionLgAction(descriptionLg.getObjectType(), selectionHandler, moSet, isRightReadOnly));
        deleteDescriptionLgButton.setName("deleteDescriptionLgButton");
        toolBar.add(deleteDescriptionLgButton);

        return toolBar;
    }

    private JScrollPane createLgsTable() {
        // Only the ISO code column is shown; the filter decides which description rows appear.
        lgMoTable = JMoTableBuilder
                .init(descriptionLg.getObjectType(), moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn((Field) descriptionLg.getIsoCodeField())
                .setFilter(lgTableFilter)
                .setScrollable(false)
                .getTable();
        lgMoTable.setName("lgMoTable");

        final JScrollPane scrollPane = new JScrollPane(lgMoTable);
        // Fixes the scroll pane at 120 by 120 pixels.
        JComponentUtils.resizeComponent(scrollPane, new Dimension(120, 120));
        return scrollPane;
    }

    private JMoRichText createDescriptionRichText() {
        // Bound to the description's plain text and HTML fields through the shared selection
        // handler and moSet.
        final JMoRichText descriptionRichText = JMoRichTextBuilder.init(
                descriptionLg.getPlainTextDescriptionField(),
                descriptionLg.getHtmlDescriptionField(),
                moAccess.getLocale(),
                selectionHandler,
                moSet,
                isRightReadOnly)
                .withToolbarsVisible()
                .withPopupMenuVisible()
                .withClearButtonInToolbar()
                .get();
        descriptionRichText.setName("descriptionRichText");
        return descriptionRichText;
    }

}
