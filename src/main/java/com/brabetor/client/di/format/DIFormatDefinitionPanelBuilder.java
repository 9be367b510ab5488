/*
 * Builds the Swing panel that edits one data-import source format stored in a shared MoSet. The
 * top section holds the format's identity, stream, source type and execution mode. Below it, a
 * card area shows the options for the chosen source type, and a preview button sits at the bottom.
 * User choices are written back under the key of the last selected source format, and selecting a
 * format pushes its stored values into the hand-built combos. The constructor registers selection
 * listeners that use the cards, combos and tables made by createDefinitionPanel, so that method
 * must run before such selections arrive.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.helper.DisplaySourceDataHelper;
import com.brabetor.client.model.CharactersType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.ExternalDataSourceInfoType;
import com.brabetor.di.metamodel.format.FeedAssocType;
import com.brabetor.di.metamodel.format.FeedFamilyType;
import com.brabetor.di.metamodel.format.FeedType;
import com.brabetor.di.metamodel.format.RimesFieldType;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.TSourceTypeType;
import com.brabetor.di.metamodel.format.XmlPathType;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SubQueryMode;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.JAsyncButton;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.enums.EnumElement;
import com.brabetor.gui.mo.combo.enums.JMoEnumComboBox;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.field.syntaxhighlight.SQLStyleUpdater;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.DefaultMoComboRenderer;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.di.operations.DITestSourceOpContext;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Creation du panel de definition d'un format.
 */
class DIFormatDefinitionPanelBuilder {
    /**
     * Canonical names of every charset the running JVM supports, taken once when the class loads;
     * Charset.availableCharsets returns a sorted map, so the encoding combo lists them in that
     * map's order.
     */
    private static final Set<String> encodings = Charset.availableCharsets().keySet();
    /**
     * Card names: createSourceDetailsPanel registers each card under one of these strings and the
     * source-type listener shows a card by the same string, so both sides must use these
     * constants. EMPTY is the blank card shown when no source type is selected.
     */
    private static final String CSV = "CSV";
    private static final String SQL = "SQL";
    private static final String XLS = "XLS";
    private static final String XML = "XML";
    private static final String RIMES = "RIMES";
    private static final String EMPTY = "EMPTY";

    /**
     * Indexes into the sub-query combo model; they only hold while createSubQueryComboBox lists
     * the "use" entry first and the "do not use" entry second.
     */
    private static final int USE_SUB_QUERY = 0;
    private static final int DO_NOT_USE_SUB_QUERY = 1;

    /**
     * Supplies the MoSet, the selection and description handlers, MoAccess and the read-only flag
     * that every editor factory in this class is built from.
     */
    private final MoPanelContext panelContext;
    /**
     * Created by createSourceDetailsPanel and null until then, yet the source-type listener calls
     * show on them, so that listener must not fire before the panel is built.
     */
    private CardLayout cardLayout;
    private JPanel contextualPanel;
    /* Specific fields */
    private JComboBox decimalCombo;
    /**
     * The CSV, XML and RIMES cards each get their own decimal and grouping combos, but all three
     * pairs write the same two SourceFormatType fields, and the format-selection listener sets all
     * six from the stored values.
     */
    private JComboBox decimalComboXml;
    private JComboBox groupingCombo;
    private JComboBox groupingComboXml;
    private JComboBox decimalComboRimes;
    private JComboBox groupingComboRimes;
    private JComboBox separatorCombo;
    /**
     * Plain JComboBox of charset names rather than a MoSet-bound editor, so its value reaches the
     * format only through its own action listener and comes back only through the format-selection
     * listener.
     */
    private JComboBox encodingCombo;
    /**
     * Shared store that every editor, table, filter and listener here reads and writes; the
     * constructor takes it from the panel context.
     */
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    private final Dictionary dictionary;
    // RIMES specific fields
    private JMoTable feedTable;
    /**
     * Selecting a family here goes through FeedFamilySelectionChange, which writes the family into
     * the format and shows or hides the feed table.
     */
    private JMoComboBox feedFamilyCombo;
    private JMoTable rimesFieldTable;
    /**
     * Kept as a field so FeedFamilySelectionChange can remove it from feedfamilyPanel when all
     * families are chosen and add it back when a family is picked.
     */
    private JScrollPane feedTableScrollPane;
    private JPanel feedfamilyPanel;
    /**
     * Built in getSQLPanel and null before that; the execution-mode listener checks for null so an
     * early mode change does nothing to it.
     */
    private JComboBox subQueryComboBox;
    private JAsyncButton previewSub;
    /**
     * Built in createDefinitionPanel; both selection listeners and createDefinitionPanel toggle
     * its enabled state, so it is disabled whenever a RIMES source is in play.
     */
    private JComponent executionModeCombo;
    private JComponent headerLineComponent;

    /**
     * Constructeur
     *
     * @param dictionary   le dictionnaire
     * @param panelContext le contexte de construction du panel d'édition d'un format de fichier
     */
    DIFormatDefinitionPanelBuilder(Dictionary dictionary, MoPanelContext panelContext) {
        // All handlers come from the same panel context, so every editor built later sees the same
        // store and selection.
        this.panelContext = panelContext;
        this.moSet = this.panelContext.getMoSet();
        this.selectionHandler = panelContext.getSelectionHandler();
        this.descriptionHandler = panelContext.getDescriptionHandler();
        this.moAccess = panelContext.getMoAccess();
        this.dictionary = dictionary;
        // The listeners are registered here, before any component exists, so they only become
        // usable once createDefinitionPanel has built the cards and combos they touch.
        addListeners();
    }

    /**
     * Adds listeners to panel changes
     */
    private void addListeners() {
        // Reacts to a change of the selected source type: it shows the matching card and, for
        // RIMES, forces the execution mode and seeds mapping rows for the selected format.
        selectionHandler.addListener(TSourceTypeType.INSTANCE, (MoSingleSelectionListener) sourceTypeMo -> {
            // With no source type the EMPTY card is shown and the execution-mode combo keeps
            // whatever enabled state it had.
            if (sourceTypeMo == null) {
                cardLayout.show(contextualPanel, EMPTY);
                return;
            }
            // Re-enabled for every non-null type, so moving away from RIMES unlocks the combo
            // again; visitRimes disables it again further down.
            executionModeCombo.setEnabled(true);
            // visit dispatches on the ID of the selected source type to exactly one of the five
            // callbacks below.
            TSourceTypeType.visit(new TSourceTypeType.TypeVisitor() {
                @Override
                public void visitCsv() {
                    cardLayout.show(contextualPanel, CSV);
                }

                @Override
                public void visitSql() {
                    cardLayout.show(contextualPanel, SQL);
                }

                @Override
                public void visitXls() {
                    cardLayout.show(contextualPanel, XLS);
                }

                @Override
                public void visitXml() {
                    cardLayout.show(contextualPanel, XML);
                }

                // Besides showing its card, RIMES writes to the store: one session only, and
                // default mappings built from the stream's RIMES fields.
                @Override
                public void visitRimes() {
                    cardLayout.show(contextualPanel, RIMES);
                    // If no source format has been selected yet, the card switch still happens but
                    // nothing is written.
                    ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
                    if (formatMo == null) {
                        return;
                    }
                    // RIMES formats always run as ONE_SESSION; the value is stored first and the
                    // combo is then locked so the user cannot change it.
                    moSet.update(formatMo.getKey(), SourceFormatType.EXECUTION_MODE, DIExecutionMode.ONE_SESSION);
                    executionModeCombo.setEnabled(false);
                    String formatName = formatMo.get(SourceFormatType.FORMAT_NAME);
                    // Any mapping already stored for this format name stops the seeding, so
                    // reselecting RIMES never duplicates or overwrites mappings the user has
                    // edited.
                    MoList mappingMo = moSet.find(SourceMappingType.INSTANCE,
                        SourceMappingType.FORMAT_NAME, formatName);
                    if (!mappingMo.isEmpty()) {
                        return;
                    }

                    // Every RIMES field of the format's stream yields one mapping and one
                    // parameters row, whatever the order of the MoList.
                    MoList rimesFieldMos = moSet.find(RimesFieldType.INSTANCE,
                        RimesFieldType.STREAM, formatMo.get(SourceFormatType.STREAM));
                    for (ManagedObject rimesFieldMo: rimesFieldMos) {
                        // The mapping key is format name plus the field's position; a field at
                        // position 3 whose import field is PRICE gives mapping (format, 3) with
                        // FIELD set to PRICE and a parameters row keyed (format, PRICE).
                        Key key = KeyBuilder.init(SourceMappingType.INSTANCE)
                            .set(SourceMappingType.FORMAT_NAME, formatName)
                            .set(SourceMappingType.POSITION, rimesFieldMo.get(RimesFieldType.POSITION))
                            .getKey();
                        // The row is created before any field is set, because update addresses an
                        // existing key.
                        moSet.create(key);
                        String dataImportField = rimesFieldMo.get(RimesFieldType.DATA_IMPORT_FIELD);
                        moSet.update(key,
                            SourceMappingType.FIELD, dataImportField);
                        key = KeyBuilder.init(SourceParametersType.INSTANCE)
                            .set(SourceParametersType.FORMAT_NAME, formatName)
                            .set(SourceParametersType.FIELD, dataImportField)
                            .getKey();
                        moSet.create(key);
                    }
                }
            }, sourceTypeMo.get(TSourceTypeType.ID));
        });
        // Refreshes the widgets that are not bound to the store directly (the character and
        // encoding combos, the feed family combo, the sub-query combo and the two RIMES tables)
        // from the newly selected source format.
        selectionHandler.addListener(SourceFormatType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject sourceFormatMo) {
                // A null selection leaves every combo showing the previous format's values.
                if (sourceFormatMo == null) {
                    return;
                }
                // Each stored separator string is mapped back to its CharactersType row through
                // getCharacter; a value with no matching row passes null to the combo.
                decimalCombo.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.DECIMAL_SEPARATOR)));
                decimalComboXml.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.DECIMAL_SEPARATOR)));
                groupingCombo.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.GROUPING_SEPARATOR)));
                groupingComboXml.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.GROUPING_SEPARATOR)));
                decimalComboRimes.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.DECIMAL_SEPARATOR)));
                groupingComboRimes.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.GROUPING_SEPARATOR)));
                separatorCombo.setSelectedItem(getCharacter(sourceFormatMo.get(SourceFormatType.SEPARATOR)));
                // The encoding is a plain string; because the combo is not editable, a stored name
                // absent from the JVM's charset list leaves the current selection unchanged, as
                // JComboBox does for unknown items.
                encodingCombo.setSelectedItem(sourceFormatMo.get(SourceFormatType.ENCODING));

                // Same rule as in createDefinitionPanel and the RIMES visitor: a RIMES format
                // keeps the execution-mode combo disabled.
                boolean isRimesFormat = TSourceTypeType.RIMES.equals(sourceFormatMo.get(SourceFormatType.SOURCE_TYPE));
                executionModeCombo.setEnabled(!isRimesFormat);

                // ALL_FAMILIES shows the null entry, which FeedFamilyStringifier renders as the
                // all-families label. Any other value looks up the family by the stored
                // FEED_FAMILY name; if none is found the combo is cleared and left enabled.
                String rimesAllEnumType = sourceFormatMo.get(SourceFormatType.RIMES_ALL_ENUM_TYPE);
                RimesSourceInfo.AllType allType = RimesSourceInfo.AllType.find(rimesAllEnumType);
                if (allType == RimesSourceInfo.AllType.ALL_FAMILIES) {
                    feedFamilyCombo.setSelectedItem(null);
                } else {
                    ManagedObject feedFamilyMo = moSet.find(FeedFamilyType.INSTANCE, FeedFamilyType.FEED_FAMILY_NAME,
                        sourceFormatMo.get(SourceFormatType.FEED_FAMILY)).getFirstOrNull();
                    if (feedFamilyMo != null) {
                        feedFamilyCombo.setSelectedItem(feedFamilyMo);
                    } else {
                        feedFamilyCombo.clearSelection();
                        feedFamilyCombo.setEnabled(true);
                    }
                }
                // Must follow the execution-mode data of this format, because the sub-query combo
                // is only meaningful for MULTI_SESSIONS_CLUSTERED.
                refreshSubQueryComboBox(sourceFormatMo);

                // Both tables filter on the last selected format (stream, and for feeds also the
                // family), so they are refreshed to re-run those filters.
                feedTable.refresh();
                rimesFieldTable.refresh();
            }

            // Linear scan of CharactersType.ALL returning the first row whose VALUE equals the
            // given string, or null when none matches; a stored value of "," finds the row whose
            // VALUE is ",".
            private CharactersType.MoCharacters getCharacter(String value) {
                for (CharactersType.MoCharacters characters: CharactersType.ALL) {
                    if (characters.get(CharactersType.VALUE).equals(value)) {
                        return characters;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Returns empty when the store holds no source format; otherwise lays out the top fields, the
     * card area and the preview bar, using the first source format both for the stream name and
     * for the initial RIMES check.
     */
    Optional<JPanel> createDefinitionPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        JMoLabel formatIdText = new JMoLabel(DIFormatType.ID, moSet, descriptionHandler, selectionHandler, false);
        JComponent formatNameText = factory.getEditor(DIFormatType.NAME, false, panelContext.isReadOnly());
        JComponent formatCodeText = factory.getEditor(DIFormatType.CODE, false, panelContext.isReadOnly());

        // Stream and DI group editors are built with the read-only argument set to true, so they
        // stay non-editable even when the panel itself is editable.
        JComponent streamTypeTxt = factory.getEditor(SourceFormatType.STREAM, false, true);

        // Checked before any widget that needs a format is made, so an empty store returns before
        // the execution-mode combo or the cards are built.
        MoList sourceFormatMos = moSet.getAll(SourceFormatType.INSTANCE);
        if (sourceFormatMos.isEmpty()) {
            return Optional.empty();
        }
        // Only the first source format is used here; its stream decides which execution modes the
        // combo offers.
        ManagedObject sourceFormatMo = sourceFormatMos.get(0);
        String streamName = sourceFormatMo.get(SourceFormatType.STREAM);

        // Must exist before topLeftPanel is laid out, because that layout adds this component.
        executionModeCombo = createExecutionModeCombo(factory, streamName);

        JComponent diGroupTxt = factory.getEditor(DIFormatType.DI_GROUP_ID, false, true);

        // The source-type editor is given an ExcludeMoFilter for MO_XLS, so XLS cannot be picked
        // from the list even though an XLS card is registered.
        JPanel topLeftPanel = GUIGridPanelBuilder.init()
            .add(factory.getLabel(SourceFormatType.FORMAT_NAME)).add(formatNameText).newRow()
            .add(descriptionHandler.getName("Code"), formatCodeText).newRow()
            .add(descriptionHandler.getName(DIFormatType.DI_GROUP_ID), diGroupTxt).newRow()
            .add(descriptionHandler.getName(SourceFormatType.STREAM), streamTypeTxt).newRow()
            .add(factory, SourceFormatType.SOURCE_TYPE,
                false,
                new ExcludeMoFilter(TSourceTypeType.MO_XLS))
                .newRow()
            .add(factory.getLabel(SourceFormatType.EXECUTION_MODE)).add(executionModeCombo).newRow()
            .add(factory, SourceFormatType.ALLOW_EMPTY_SOURCE)
            .getFilledPanel();

        JPanel topRightPanel = GUIGridPanelBuilder.init()
            .add(factory.getLabel(DIFormatType.ID)).add(formatIdText).newRow()
            .add(factory.getLabel(SourceFormatType.DESCRIPTION), 2).newRow()
            .add(factory.getEditor(SourceFormatType.DESCRIPTION), 2, null, GridBagConstraints.WEST, 1.0)
            .getPanel();

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(topLeftPanel, BorderLayout.WEST);
        topPanel.add(topRightPanel, BorderLayout.CENTER);

        // Selects the first DIFormat row so the bound editors display it; get(0) requires at least
        // one such row in the store.
        selectionHandler.select(moSet.getAll(DIFormatType.INSTANCE).get(0));
        // The ID label is shown greyed and non-editable because the ID is only displayed, never
        // entered.
        formatIdText.setEditable(false);
        formatIdText.setBackground(Color.LIGHT_GRAY);

        // Fixed 350x20 size keeps these editors aligned in the grid regardless of their content.
        JComponentUtils.resizeComponent(formatNameText, new Dimension(350, 20));
        JComponentUtils.resizeComponent(formatCodeText, new Dimension(350, 20));

        JComponentUtils.resizeComponent(streamTypeTxt, new Dimension(350, 20));
        JComponentUtils.resizeComponent(executionModeCombo, new Dimension(350, 20));

        JPanel definitionPanel = new JPanel(new BorderLayout());
        definitionPanel.add(topPanel, BorderLayout.NORTH);
        // createSourceDetailsPanel builds every card and assigns the combo, table and sub-query
        // fields the listeners rely on, so it runs here before the panel is returned.
        definitionPanel.add(new JScrollPane(createSourceDetailsPanel()), BorderLayout.CENTER);
        // definitionPanel is passed as the parent for the preview's error dialog and results
        // display.
        definitionPanel.add(createPreviewPanel(definitionPanel), BorderLayout.SOUTH);

        // Applies the RIMES rule once at build time, since the selection listeners only react to
        // later changes.
        boolean isRimesFormat = TSourceTypeType.RIMES.equals(sourceFormatMo.get(SourceFormatType.SOURCE_TYPE));
        executionModeCombo.setEnabled(!isRimesFormat);

        definitionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("format.definition.panel")));
        return Optional.of(definitionPanel);
    }

    /**
     * The filter removes ONE_SESSION_MULTIPLE_THREAD when the stream's block settings forbid
     * parallel runs; the stream is read from the dictionary each time an element is tested, and
     * every other mode is always kept.
     */
    private JMoEnumComboBox createExecutionModeCombo(JMoEditorFactory factory, String streamName) {
        JMoEnumComboBox jMoEnumComboBox = factory.getJMoEnumComboBox(SourceFormatType.EXECUTION_MODE,
            false,
            enumElement -> {
                boolean allowsParallelRuns = dictionary.getStream(streamName)
                    .getBlocksSettings()
                    .allowsParallelRuns();
                if (!allowsParallelRuns) {
                    return !(enumElement.getValue()
                        .getKey()
                        .equals(DIExecutionMode.ONE_SESSION_MULTIPLE_THREAD.getKey()));
                }
                return true;
            });

        // Only MULTI_SESSIONS_CLUSTERED allows a sub-query. Any other mode disables the sub-query
        // combo and selects DO_NOT_USE_SUB_QUERY; setting the index fires that combo's action
        // listener, which hides the sub-query editor and clears SQL_SUB_QUERY.
        jMoEnumComboBox.addActionListener(e -> {
            if (subQueryComboBox == null) {
                return;
            }
            EnumElement<DIExecutionMode> selectedItem = (EnumElement<DIExecutionMode>) jMoEnumComboBox.getSelectedItem();
            if (selectedItem.getValue() != DIExecutionMode.MULTI_SESSIONS_CLUSTERED) {
                subQueryComboBox.setEnabled(false);
                subQueryComboBox.setSelectedIndex(DO_NOT_USE_SUB_QUERY);
            } else {
                subQueryComboBox.setEnabled(true);
            }
        });
        return jMoEnumComboBox;
    }

    /**
     * The preview runs a test-source operation on a variant of the selected format built through
     * cloneBuilder with HEADER_COUNT set to 0, then shows the returned rows together with the
     * format's real HEADER_COUNT. A source format must be selected when the button is pressed.
     */
    private JComponent createPreviewPanel(JComponent parent) {
        JAsyncButton previewBtn = new JAsyncButton(() -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            ManagedObject noHeaderFormatMo = formatMo.cloneBuilder().set(SourceFormatType.HEADER_COUNT, 0).getMo();
            DITestSourceOpContext context = DITestSourceOpContext
                .init(new MoOperationErrorCallbackDialog(parent), DIFormatEditionPanel
                    .createXml(moSet, noHeaderFormatMo, null), false, dictionary, SubQueryMode.PREVIEW_QUERY);
            // The results are read from context.getMos only after runOperation returns, so the
            // display always uses this run's rows.
            moAccess.runOperation(context);
            DisplaySourceDataHelper.displayCheckResults(parent,
                formatMo.get(SourceFormatType.HEADER_COUNT), context.getMos(), descriptionHandler,
                moSet.getCurrentLocale());
        });
        previewBtn.setText(ATRResource.getString("preview"));
        previewBtn.setIcon(IconsResource.getImageIcon("preview.icon"));
        previewBtn.setName("preview");
        return GUIGridPanelBuilder.initAnchorRight()
            .add(previewBtn)
            .getFilledPanel();
    }

    /**
     * @return panel source detail
     */
    private JComponent createSourceDetailsPanel() {
        // Each add must use the same constant the source-type listener shows; XLS and EMPTY are
        // blank panels, and EMPTY is shown until a source type is selected.
        cardLayout = new CardLayout();
        contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(getCSVPanel(), CSV);
        contextualPanel.add(getSQLPanel(), SQL);
        contextualPanel.add(new JPanel(), XLS);
        contextualPanel.add(getXmlPanel(), XML);
        // Calling the card builders here assigns the CSV, SQL, XML and RIMES combo and table
        // fields, which is why the listeners only work after this method has run.
        contextualPanel.add(getRimesPanel(), RIMES);
        contextualPanel.add(new JPanel(), EMPTY);
        cardLayout.show(contextualPanel, EMPTY);
        contextualPanel.setBorder(BorderFactory.createTitledBorder(""));
        return contextualPanel;
    }

    /**
     * Builds its own decimal and grouping combos, kept apart from the ones built by getXmlPanel.
     * Both pairs are refreshed when the format selection changes.
     */
    private Component getRimesPanel() {
        // The feed family combo sits above the feed table inside feedfamilyPanel, so the table can
        // be removed and re-added without rebuilding the rest of the RIMES card.
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        decimalComboRimes = createNumericsCombo(SourceFormatType.DECIMAL_SEPARATOR, CharactersType.DECIMAL);
        groupingComboRimes = createNumericsCombo(SourceFormatType.GROUPING_SEPARATOR, CharactersType.GROUPING);

        feedFamilyCombo = createFeedFamilyCombo(factory);
        feedfamilyPanel = new JPanel(new BorderLayout());
        JPanel feedFamilyComboPanel = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(SourceFormatType.FEED_FAMILY), feedFamilyCombo)
            .add(factory, SourceFormatType.AUTO_VALIDATE_FEED)
            .getFilledPanel();
        feedfamilyPanel.add(feedFamilyComboPanel, BorderLayout.NORTH);
        feedfamilyPanel.add(createFeedTable(), BorderLayout.CENTER);

        return GUIGridPanelBuilder.init()
            .add(feedfamilyPanel, 4)
            .newRow()
            .add(factory, SourceFormatType.NUMERICAl_PATTERN)
            .newRow()
            .add(descriptionHandler.getName(SourceFormatType.DECIMAL_SEPARATOR), decimalComboRimes)
            .add(descriptionHandler.getName(SourceFormatType.GROUPING_SEPARATOR), groupingComboRimes)
            .newRow()
            .add(factory, SourceFormatType.DATE_PATTERN)
            .add(factory, SourceFormatType.TIME_PATTERN)
            .newRow()
            .add(factory, SourceFormatType.TRUE_VALUE)
            .add(factory, SourceFormatType.FALSE_VALUE)
            .newRow()
            .add(factory, SourceFormatType.NULL_VALUE)
            .newRow()
            .add(createRimesFieldsTable(), 4, true)
            .getFilledPanel();
    }

    /**
     * Selecting an entry goes through FeedFamilySelectionChange, the null entry is labelled by
     * FeedFamilyStringifier, and FeedFamilyComboRenderer shows that null entry in bold.
     */
    private JMoComboBox createFeedFamilyCombo(JMoEditorFactory factory) {
        JMoComboBox familyCombo = factory.getSelectionComboBox(FeedFamilyType.FEED_FAMILY_NAME,
            MoFilter.ALL, true, new FeedFamilySelectionChange(selectionHandler, moSet),
            new FeedFamilyStringifier());
        familyCombo.setEnabled(true);
        familyCombo.setRenderer(new FeedFamilyComboRenderer(familyCombo, moSet));
        return familyCombo;
    }

    /**
     * Rows are limited by FeedMoFilter to feeds of the selected format's stream and family. The
     * first, unnamed column is a containment column backed by FeedAssocMoContainer, and the
     * FEED_NAME column uses a comparator that keeps the all-feeds row on top.
     */
    private JScrollPane createFeedTable() {
        feedTable = JMoTableBuilder
            .init(FeedType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
                panelContext.isReadOnly())
            .setFilter(new FeedMoFilter())
            .addContainmentColumn("", new FeedAssocMoContainer())
            .sortOnNextColumn()
            .addColumn(FeedType.FEED_NAME)
            .setCurrentColumnComparableProvider((mo, set, handler)
                -> new MoComparable(mo, (feedMo1, feedMo2) -> {
                // Equal names compare as 0; otherwise the all-feeds row sorts first and the rest
                // by name, so B, the all-feeds row and A end up as the all-feeds row, A, B.
                String feedName1 = feedMo1.get(FeedType.FEED_NAME);
                String feedName2 = feedMo2.get(FeedType.FEED_NAME);
                if (StringUtils.equals(feedName1, feedName2)) {
                    return 0;
                }
                if (isAllFeedMo(feedMo1)) {
                    return -1;
                }
                if (isAllFeedMo(feedMo2)) {
                    return 1;
                }
                return StringUtils.compare(feedName1, feedName2);
            }))
            .addColumn(FeedType.TYPE)
            .addColumn(FeedType.DESCRIPTION)
            .disableSort()
            .getTable();
        feedTable.setName("feedTable");
        // Column 0 holds only the containment marker, so it is sized as an icon column.
        TableUtils.resizeIconColumn(feedTable, 0);
        feedTableScrollPane = new JScrollPane(feedTable);
        // Minimum and preferred sizes of 400x125 keep the table visible when the RIMES card is
        // laid out tightly.
        feedTableScrollPane.setPreferredSize(new Dimension(400, 125));
        feedTableScrollPane.setMinimumSize(new Dimension(400, 125));
        return feedTableScrollPane;
    }

    /**
     * The XML card has its own path field and decimal and grouping combos, plus the line tag and
     * an ordered XPath table.
     */
    private Component getXmlPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        decimalComboXml = createNumericsCombo(SourceFormatType.DECIMAL_SEPARATOR, CharactersType.DECIMAL);
        groupingComboXml = createNumericsCombo(SourceFormatType.GROUPING_SEPARATOR, CharactersType.GROUPING);
        JComponent itemChangedTxt = factory.getEditor(SourceFormatType.NAMING_CONVENTION, true);
        JPanel filledPanel = GUIGridPanelBuilder.init()
            .add(factory.getLabel(SourceFormatType.DIRECTORY)).add(createPathSelection(), 3).newRow()
            .add(factory.getLabel(SourceFormatType.NAMING_CONVENTION)).add(itemChangedTxt, 3).newRow()
            .add(factory, SourceFormatType.NUMERICAl_PATTERN).newRow()
            .add(factory.getLabel(SourceFormatType.DECIMAL_SEPARATOR)).add(decimalComboXml)
            .add(factory.getLabel(SourceFormatType.GROUPING_SEPARATOR)).add(groupingComboXml).newRow()
            .add(factory, SourceFormatType.DATE_PATTERN)
            .add(factory, SourceFormatType.TIME_PATTERN).newRow()
            .add(factory, SourceFormatType.TRUE_VALUE)
            .add(factory, SourceFormatType.FALSE_VALUE).newRow()
            .add(factory, SourceFormatType.NULL_VALUE).newRow()
            .add(factory, SourceFormatType.XML_LINE_TAG).newRow()
            .add(createXPathsTable(), 4, true)
            .getFilledPanel();
        // Sized after layout to the same 350x20 as the other single-line editors.
        JComponentUtils.resizeComponent(itemChangedTxt, new Dimension(350, 20));
        return filledPanel;
    }

    /**
     * POSITION is shown read-only and XPATH is editable in place. The toolbar adds a row, deletes
     * the selected row or moves its text up or down, and the remove, up and down buttons act on
     * the selected XmlPath row.
     */
    private JComponent createXPathsTable() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        JMoTable table = JMoTableBuilder
            .init(XmlPathType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
                panelContext.isReadOnly())
            .addColumn(XmlPathType.POSITION)
            .addEditableColumn(XmlPathType.XPATH)
            .getTable();
        // The position column is fixed at 70 pixels so the XPath column takes the remaining width.
        TableUtils.fixSizeColumn(table, 0, 70);

        JScrollPane jScrollPane = new JScrollPane(table);
        jScrollPane.setMinimumSize(new Dimension(400, 125));
        jScrollPane.setPreferredSize(new Dimension(400, 125));

        JToolBar jToolBar = new JToolBar();
        JButton addXPathButton = factory.getJButton(JButtonBuilder
            .init()
            .withLabel("")
            .withIcon(IconsResource.getImageIcon("add")));
        addXPathButton.setName("addXPath");
        // A plain JButton not tied to any selection, so adding is possible with no XPath selected;
        // addXPath still needs a selected source format.
        addXPathButton.addActionListener(e -> addXPath(table));
        addXPathButton.setToolTipText(ATRResource.getString("defintion.add.xPath"));
        jToolBar.add(addXPathButton);

        JMoButton removeXPathButton = factory.getJMoButton(JMoButtonBuilder
            .initWithObjectType(new ObjectType[] {XmlPathType.INSTANCE})
            .withSelectionHandler(selectionHandler)
            .withActionFunctor(this::removeXPath)
            .withIcon(IconsResource.getImageIcon("button-delete"))
            .withName("removeXPath")
            .withTooltip(ATRResource.getString("defintion.remove.xPath")));
        jToolBar.add(removeXPathButton);

        JMoButton upBtn = factory.getJMoButton(JMoButtonBuilder
            .initWithObjectType(new ObjectType[] {XmlPathType.INSTANCE})
            .withSelectionHandler(selectionHandler)
            .withActionFunctor((mo) -> {
                // moveUp returns the row that now holds the moved text, so the selection follows
                // the XPath rather than staying on the old position.
                selectionHandler.select(moveUp(mo));
            })
            .withIcon(IconsResource.getImageIcon("up"))
            .withName("upXPath")
            .withTooltip(ATRResource.getString("mapping.up")));
        jToolBar.add(upBtn);

        JMoButton downBtn = factory.getJMoButton(JMoButtonBuilder
            .initWithObjectType(new ObjectType[] {XmlPathType.INSTANCE})
            .withSelectionHandler(selectionHandler)
            .withActionFunctor((mo) -> {
                selectionHandler.select(moveDown(mo, table));
            })
            .withIcon(IconsResource.getImageIcon("down"))
            .withName("downXPath")
            .withTooltip(ATRResource.getString("mapping.down")));
        jToolBar.add(downBtn);

        return GUIGridPanelBuilder.init()
            .add(jToolBar)
            .newRow()
            .add(jScrollPane).getFilledPanel();
    }

    /**
     * Lists RIMES fields of the selected format's stream (see RimesFieldFilter), sorted on the
     * position column, with no editable columns.
     */
    private JComponent createRimesFieldsTable() {
        rimesFieldTable = JMoTableBuilder
            .init(RimesFieldType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
                panelContext.isReadOnly())
            .setFilter(new RimesFieldFilter())
            .sortOnNextColumn()
            .addColumn("", RimesFieldType.POSITION)
            .addColumn(RimesFieldType.ATTRIBUTE_NAME)
            .addColumn(RimesFieldType.DESCRIPTION)
            .addColumn(RimesFieldType.DATA_IMPORT_FIELD)
            .getTable();
        rimesFieldTable.setName("rimesFieldTable");
        // The position column is fixed at 70 pixels like the XPath table's.
        TableUtils.fixSizeColumn(rimesFieldTable, 0, 70);
        JScrollPane jScrollPane = new JScrollPane(rimesFieldTable);
        jScrollPane.setMinimumSize(new Dimension(400, 125));
        jScrollPane.setPreferredSize(new Dimension(400, 125));

        return GUIGridPanelBuilder.init()
            .add(jScrollPane)
            .getFilledPanel();
    }

    /**
     * The new XPath's POSITION equals the current row count; with rows 0, 1 and 2 it gets 3. Its
     * ID is one more than the highest ID of any XPath in the set, so it never reuses a key.
     */
    private void addXPath(JMoTable table) {
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
        Integer nextPosition = table.getModel().getRowCount();
        Integer maxId = MoUtils.getMax(moSet.getAll(XmlPathType.INSTANCE), XmlPathType.ID);
        // MoUtils.getMax yields null when no XPath exists, so the first XPath gets ID 0.
        Integer nextId = maxId == null ? 0 : maxId + 1;
        Key key = KeyBuilder.init(XmlPathType.INSTANCE)
            .set(XmlPathType.FORMAT_NAME, formatMo.get(SourceFormatType.FORMAT_NAME))
            .set(XmlPathType.ID, nextId)
            .getKey();
        moSet.create(key);
        // The row is created first and then filled; XPATH starts as an empty string so the
        // editable cell shows a blank value ready for input.
        moSet.update(key, XmlPathType.XPATH, "");
        moSet.update(key, XmlPathType.POSITION, nextPosition);
    }

    /**
     * After deleting, the remaining positions are renumbered so they stay 0..n-1, which addXPath
     * and moveDown rely on.
     */
    private void removeXPath(ManagedObject mo) {
        moSet.delete(mo.getKey());
        recomputeAllPositions();
    }

    /**
     * Sorts every XmlPath row by its current POSITION and renumbers from 0, so 0, 2, 3 left after
     * a delete become 0, 1, 2 in the same order.
     */
    private void recomputeAllPositions() {
        List<ManagedObject> xPathMos = moSet.getAll(XmlPathType.INSTANCE);
        xPathMos.sort(new MoFieldComparator(XmlPathType.POSITION));
        int i = 0;
        for (ManagedObject xPathMo: xPathMos) {
            moSet.update(xPathMo.getKey(), XmlPathType.POSITION, i++);
        }
    }

    /**
     * Moves the XPath text, not the rows: the two rows keep their keys and positions and swap
     * XPATH values. With "a" at 2 and "b" at 1, moving "a" up leaves "a" at 1 and "b" at 2 and
     * returns the row at 1.
     */
    private ManagedObject moveUp(ManagedObject xPathMo) {
        int pos = xPathMo.get(XmlPathType.POSITION);
        // Position 0 cannot move up, and a missing row at pos - 1 also leaves everything
        // unchanged.
        if (pos > 0) {
            MoList previous = moSet.find(XmlPathType.INSTANCE, XmlPathType.POSITION, pos - 1);
            if (previous.isEmpty()) {
                return xPathMo;
            }
            ManagedObject previousMo = previous.getFirstOrNull();
            // The neighbour's text is saved before it is overwritten, so the two updates complete
            // the swap.
            String tempValue = previousMo.get(XmlPathType.XPATH);
            moSet.update(previousMo.getKey(), XmlPathType.XPATH, xPathMo.get(XmlPathType.XPATH));
            moSet.update(xPathMo.getKey(), XmlPathType.XPATH, tempValue);
            return previousMo;
        }
        return xPathMo;
    }

    /**
     * Mirror of moveUp, swapping XPATH text with the row at pos + 1 and returning that row.
     */
    private ManagedObject moveDown(ManagedObject xPathMo, JMoTable table) {
        Integer position = xPathMo.get(XmlPathType.POSITION);
        // A row without a position is returned unchanged.
        if (position == null) {
            return xPathMo;
        }
        int pos = position;
        // The last row cannot move down: with 4 rows, positions 0 to 2 can move and position 3
        // cannot.
        if (pos < table.getModel().getRowCount() - 1) {
            MoList next = moSet.find(XmlPathType.INSTANCE, XmlPathType.POSITION, pos + 1);
            if (next.isEmpty()) {
                return xPathMo;
            }
            ManagedObject nextMo = next.getFirstOrNull();
            String tempValue = nextMo.get(XmlPathType.XPATH);
            moSet.update(nextMo.getKey(), XmlPathType.XPATH, xPathMo.get(XmlPathType.XPATH));
            moSet.update(xPathMo.getKey(), XmlPathType.XPATH, tempValue);
            return nextMo;
        }
        return xPathMo;
    }

    /**
     * The SQL card holds the type patterns, the external data source with its URL and database
     * name, the sub-query selector with its own preview, and the main and sub-query editors.
     */
    private Component getSQLPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        JMoStyledTextPane queryTextArea = new JMoStyledTextPane(SourceFormatType.SQL_QUERY,
            moSet,
            selectionHandler,
            descriptionHandler,
            panelContext.isReadOnly(),
            new SQLStyleUpdater(14, true));
        JMoStyledTextPane subQueryTextArea = new JMoStyledTextPane(SourceFormatType.SQL_SUB_QUERY,
            moSet,
            selectionHandler,
            descriptionHandler,
            panelContext.isReadOnly(),
            new SQLStyleUpdater(14, false));

        // Stored in the field so the execution-mode listener and refreshSubQueryComboBox can drive
        // it.
        subQueryComboBox = createSubQueryComboBox(factory);

        final AlertLabel dbInfoUrl = new AlertLabel();
        final AlertLabel dbInfoProductName =  new AlertLabel();
        // Both labels are cleared first, so a null data-source selection leaves them blank and a
        // new one never shows stale text.
        selectionHandler.addListener(ExternalDataSourceInfoType.INSTANCE, (MoSingleSelectionListener) mo -> {
            dbInfoUrl.clear();
            dbInfoProductName.clear();
            if (mo != null) {
                String url = mo.get(ExternalDataSourceInfoType.URL);
                String productName = mo.get(ExternalDataSourceInfoType.DATABASE_NAME);
                dbInfoUrl.info(url);
                dbInfoProductName.info(productName);
            }
        });

        JScrollPane subQueryPane = new JScrollPane(subQueryTextArea);

        // Same flow as the main preview but in PREVIEW_SUB_QUERY mode, with dialogs and results
        // anchored on the sub-query pane.
        JAsyncButton previewBtn = new JAsyncButton(() -> {
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            ManagedObject noHeaderFormatMo = formatMo.cloneBuilder().set(SourceFormatType.HEADER_COUNT, 0).getMo();
            DITestSourceOpContext context = DITestSourceOpContext
                .init(new MoOperationErrorCallbackDialog(subQueryPane), DIFormatEditionPanel
                        .createXml(moSet, noHeaderFormatMo, null),
                    false, dictionary, SubQueryMode.PREVIEW_SUB_QUERY);
            moAccess.runOperation(context);
            DisplaySourceDataHelper.displayCheckResults(
                subQueryPane,
                formatMo.get(SourceFormatType.HEADER_COUNT),
                context.getMos(),
                descriptionHandler,
                moSet.getCurrentLocale());
        });
        previewBtn.setText(ATRResource.getString("preview"));
        previewBtn.setIcon(IconsResource.getImageIcon("preview.icon"));
        previewBtn.setName("previewSub");
        // Kept in a field so the sub-query combo listener can enable and disable it.
        previewSub = previewBtn;

        JLabel label = new JLabel(ATRResource.getString("di.sql.subQuery"));
        JScrollPane queryPane = new JScrollPane(queryTextArea);
        JPanel panel = GUIGridPanelBuilder.init()
            .add(factory, SourceFormatType.DATE_PATTERN)
            .add(factory, SourceFormatType.TIME_PATTERN)
            .newRow()
            .add(factory, SourceFormatType.NUMERICAl_PATTERN)
            .newRow()
            .add(factory, SourceFormatType.TRUE_VALUE)
            .add(factory, SourceFormatType.FALSE_VALUE)
            .newRow()
            .add(factory, SourceFormatType.NULL_VALUE)
            .newRow()
            .insertSeparator("")
            .add(factory, SourceFormatType.EXTERNAL_DATASOURCE)
            .newRow()
            .insertBlank()
            .add(dbInfoProductName)
            .newRow()
            .insertBlank()
            .add(dbInfoUrl)
            .newRow()
            .insertBlank()
            .add(subQueryComboBox, 1)
            .add(previewSub)
            .newRow()
            .add(label)
            .add(subQueryPane, 3, false)
            .newRow()
            .add(factory.getLabel(SourceFormatType.SQL_QUERY))
            .add(queryPane, 3, false)
            .newRow()
            .insertFiller()
            .getPanel();

        // Sizes are set after layout; the main query pane gets 150x300 and the sub-query pane
        // 150x80.
        JComboUtils.resize(subQueryComboBox);
        JComponentUtils.resizeComponent(queryPane, new Dimension(150, 300));
        JComponentUtils.resizeComponent(subQueryPane, new Dimension(150, 80));

        // USE_SUB_QUERY shows the sub-query editor, its label and the sub-query preview. Any other
        // index hides them and clears the stored SQL_SUB_QUERY, so a later refreshSubQueryComboBox
        // on a clustered format finds it empty and selects DO_NOT_USE_SUB_QUERY.
        subQueryComboBox.addActionListener((e) -> {
            if (subQueryComboBox.getSelectedIndex() == USE_SUB_QUERY) {
                subQueryPane.setVisible(true);
                label.setVisible(true);
                previewSub.setEnabled(true);
            } else {
                subQueryPane.setVisible(false);
                label.setVisible(false);
                previewSub.setEnabled(false);
                // The clear applies to the last selected format; with no format selected only the
                // widgets change.
                ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
                if (sourceFormatMo != null) {
                    moSet.update(sourceFormatMo.getKey(), SourceFormatType.SQL_SUB_QUERY, null);
                }
            }
        });

        return panel;
    }

    /**
     * The order of the two items sets the meaning of USE_SUB_QUERY (0) and DO_NOT_USE_SUB_QUERY
     * (1); swapping them reverses both constants.
     */
    private JComboBox createSubQueryComboBox(JMoEditorFactory factory) {
        JComboBox jComboBox =
            factory.getJComboBox(new DefaultComboBoxModel<>(new Object[] {
                ATRResource.getString("di.sql.useSubQuery"),
                ATRResource.getString("di.sql.doNotUseSubQuery")}));
        jComboBox.setName("subQueryComboBox");
        return jComboBox;
    }

    /**
     * Non-clustered formats disable the combo and select DO_NOT_USE_SUB_QUERY. Clustered formats
     * select by the stored sub-query: non-empty text selects USE_SUB_QUERY, while null or ""
     * selects DO_NOT_USE_SUB_QUERY.
     */
    private void refreshSubQueryComboBox(ManagedObject sourceFormatMo) {
        DIExecutionMode diExecutionMode = sourceFormatMo.get(SourceFormatType.EXECUTION_MODE);
        if (diExecutionMode != DIExecutionMode.MULTI_SESSIONS_CLUSTERED) {
            subQueryComboBox.setEnabled(false);
            subQueryComboBox.setSelectedIndex(DO_NOT_USE_SUB_QUERY);
        } else {
            String subQuery = sourceFormatMo.get(SourceFormatType.SQL_SUB_QUERY);
            subQueryComboBox.setSelectedIndex(StringUtils.isNotEmpty(subQuery) ? USE_SUB_QUERY : DO_NOT_USE_SUB_QUERY);
        }
    }

    /**
     * Only the CSV card has separator, column sizes, encoding, string separator, header and footer
     * counts and header-reference fields; the numeric, date, boolean and null fields repeat on the
     * other cards.
     */
    private Component getCSVPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        decimalCombo = createNumericsCombo(SourceFormatType.DECIMAL_SEPARATOR, CharactersType.DECIMAL);
        groupingCombo = createNumericsCombo(SourceFormatType.GROUPING_SEPARATOR, CharactersType.GROUPING);
        separatorCombo = createSeparatorCombo();
        encodingCombo = createEncodingCombo();
        // Sized to 350x20 after layout to match the top editors.
        JComponent namingConventionComponent = factory.getEditor(SourceFormatType.NAMING_CONVENTION, true);
        JPanel filledPanel = GUIGridPanelBuilder.init()
            .add(factory.getLabel(SourceFormatType.DIRECTORY)).add(createPathSelection(), 3).newRow()
            .add(factory.getLabel(SourceFormatType.NAMING_CONVENTION)).add(namingConventionComponent, 3).newRow()
            .add(factory.getLabel(SourceFormatType.SEPARATOR)).add(separatorCombo)
            .add(factory, SourceFormatType.COLUMNS_SIZES).newRow()
            .add(factory.getLabel(SourceFormatType.ENCODING)).add(encodingCombo).newRow()
            .add(factory, SourceFormatType.STRING_SEPARATOR).newRow()
            .add(factory, SourceFormatType.HEADER_COUNT)
            .add(factory, SourceFormatType.FOOTER_COUNT).newRow()
            .add(factory, SourceFormatType.IS_HEADER_BASED)
            .add(factory, SourceFormatType.HEADER_REFERENCES_LINE).newRow()
            .add(factory, SourceFormatType.NUMERICAl_PATTERN).newRow()
            .add(factory.getLabel(SourceFormatType.DECIMAL_SEPARATOR)).add(decimalCombo)
            .add(factory.getLabel(SourceFormatType.GROUPING_SEPARATOR)).add(groupingCombo).newRow()
            .add(factory, SourceFormatType.DATE_PATTERN)
            .add(factory, SourceFormatType.TIME_PATTERN).newRow()
            .add(factory, SourceFormatType.TRUE_VALUE)
            .add(factory, SourceFormatType.FALSE_VALUE).newRow()
            .add(factory, SourceFormatType.NULL_VALUE).newRow()
            .getFilledPanel();
        JComponentUtils.resizeComponent(namingConventionComponent, new Dimension(350, 20));
        return filledPanel;
    }

    /**
     * Builds a new path field on each call, so the CSV and XML cards each get their own editor for
     * the same DIRECTORY field.
     */
    private JComponent createPathSelection() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        return factory.getJMoPathField(SourceFormatType.DIRECTORY);
    }

    /**
     * Offers every CharactersType row (MoFilter.ALL) and writes the chosen row's VALUE into
     * SEPARATOR of the selected format.
     */
    private JComboBox createSeparatorCombo() {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        JMoComboBox selectionComboBox = factory
            .getSelectionComboBox(CharactersType.NAME, MoFilter.ALL, false,
                (mo) -> {
                    // A null selection is ignored, so clearing the combo leaves the stored
                    // separator as it was.
                    if (mo == null) {
                        return;
                    }
                    ManagedObject sourceMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
                    if (sourceMo != null) {
                        moSet.update(sourceMo.getKey(), SourceFormatType.SEPARATOR, mo.get(CharactersType.VALUE));
                    }
                });
        selectionComboBox.setName(MoGuiUtils.getFieldFullName(SourceFormatType.SEPARATOR));
        return selectionComboBox;
    }

    /**
     * Lists the JVM charset names and writes the chosen name into ENCODING of the last selected
     * format, if there is one.
     */
    private JComboBox createEncodingCombo() {
        JComboBox comboBox =
            new JComboBox(encodings.toArray(new String[0])) {
                // Both overrides AND the requested state with the panel's read-only flag, so in
                // read-only mode the combo stays disabled whatever setEnabled receives.
                @Override
                public void setEnabled(boolean enable) {
                    super.setEnabled(enable && !panelContext.isReadOnly());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !panelContext.isReadOnly();
                }
            };
        comboBox.addActionListener((e) -> {
            ManagedObject sourceMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceMo != null) {
                Object encoding = comboBox.getSelectedItem();
                moSet.update(sourceMo.getKey(), SourceFormatType.ENCODING, (String) encoding);
            }
        });
        comboBox.setName(MoGuiUtils.getFieldFullName(SourceFormatType.ENCODING));
        return comboBox;
    }

    /**
     * Limits the choices to the rows in autorizedMos (CharactersType.DECIMAL or GROUPING) and
     * writes the chosen VALUE into the given field; a null selection or no selected format writes
     * nothing.
     */
    private JComboBox createNumericsCombo(final Field field, List autorizedMos) {
        JMoEditorFactory factory = new JMoEditorFactory(panelContext);
        JMoComboBox selectionComboBox = factory.getSelectionComboBox(CharactersType.NAME,
            new InMoFilter(autorizedMos), false, mo -> {
                ManagedObject sourceMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
                if (sourceMo != null && mo != null) {
                    moSet.update(sourceMo.getKey(), field, mo.get(CharactersType.VALUE));
                }
            });
        selectionComboBox.setName(MoGuiUtils.getFieldFullName(field));
        return selectionComboBox;
    }

    /**
     * The all-feeds pseudo row is recognised only by its FEED_NAME matching the localised
     * rimes.all.feeds text; a null feed never matches.
     */
    private boolean isAllFeedMo(final ManagedObject feedMo) {
        if (feedMo == null) {
            return false;
        }
        String feedName = feedMo.get(FeedType.FEED_NAME);
        String all = ATRResource.getString("rimes.all.feeds");
        return StringUtils.equals(feedName, all);
    }

    /**
     * Accepts a row only if autorizedMos contains it, which relies on the list's contains and thus
     * on equals.
     */
    private static class InMoFilter implements MoFilter {
        private final List autorizedMos;

        private InMoFilter(List autorizedMos) {
            this.autorizedMos = autorizedMos;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            return autorizedMos.contains(mo);
        }
    }

    /**
     * The null entry of the feed family combo is shown as the localised all-families text; any
     * other entry shows its FEED_FAMILY_NAME.
     */
    private static class FeedFamilyStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null) {
                return ATRResource.getString("rimes.all.families");
            }
            return mo.get(FeedFamilyType.FEED_FAMILY_NAME);
        }
    }

    /**
     * A feed is listed only when its stream and family both equal those of the selected format;
     * with no format selected the table shows no feeds.
     */
    private class FeedMoFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject feedMo) {
            if (feedMo == null) {
                return false;
            }
            ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceFormatMo == null) {
                return false;
            }
            return StringUtils.equals(
                sourceFormatMo.get(SourceFormatType.STREAM),
                feedMo.get(FeedType.STREAM)) && StringUtils
                .equals(sourceFormatMo.get(SourceFormatType.FEED_FAMILY),
                    feedMo.get(FeedType.FEED_FAMILY_NAME));
        }
    }

    /**
     * Backs the containment column of the feed table. The all-feeds row is stored as
     * RIMES_ALL_ENUM_TYPE on the format, while other feeds are stored as FeedAssoc rows keyed by
     * format name and feed name.
     */
    private class FeedAssocMoContainer implements MoContainer {

        /**
         * The all-feeds row is always shown and enabled; other rows are hidden and disabled while
         * the format is set to ALL_FEEDS, since choosing all feeds covers them.
         */
        @Override
        public boolean isDisplayed(ManagedObject feedMo) {
            if (isAllFeedMo(feedMo)) {
                return true;
            }
            return !isAllFeedsType();
        }

        @Override
        public boolean isEnabled(ManagedObject feedMo) {
            if (isAllFeedMo(feedMo)) {
                return true;
            }
            return !isAllFeedsType();
        }

        @Override
        public boolean contains(ManagedObject feedMo) {
            return isAssociated(feedMo);
        }

        /**
         * Checking the all-feeds row sets ALL_FEEDS. Checking feed F creates the FeedAssoc row
         * (format, F) and sets the type to NONE, which makes the individual rows count again.
         */
        @Override
        public void add(ManagedObject feedMo) {
            ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceFormatMo == null) {
                return;
            }
            if (isAllFeedMo(feedMo)) {
                moSet.update(sourceFormatMo.getKey(), SourceFormatType.RIMES_ALL_ENUM_TYPE,
                    RimesSourceInfo.AllType.ALL_FEEDS.toString());
            } else {
                Key key = createFeedAssocKey(feedMo);
                if (key != null) {
                    moSet.create(key);
                }
                moSet.update(sourceFormatMo.getKey(), SourceFormatType.RIMES_ALL_ENUM_TYPE,
                    RimesSourceInfo.AllType.NONE.toString());
            }
            feedTable.repaint();
        }

        /**
         * Unchecking the all-feeds row sets NONE. Unchecking a normal feed deletes its FeedAssoc
         * row and leaves the type as it is.
         */
        @Override
        public void remove(ManagedObject feedMo) {
            ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceFormatMo == null) {
                return;
            }
            if (isAllFeedMo(feedMo)) {
                moSet.update(sourceFormatMo.getKey(), SourceFormatType.RIMES_ALL_ENUM_TYPE,
                    RimesSourceInfo.AllType.NONE.toString());
            } else {
                Key key = createFeedAssocKey(feedMo);
                if (key != null) {
                    moSet.delete(key);
                }
            }

            feedTable.repaint();
        }

        @Override
        public List<ManagedObject> getMos() {
            return null;
        }

        /**
         * The all-feeds row is checked when the type is ALL_FEEDS; any other feed is checked when
         * its FeedAssoc row exists for the selected format.
         */
        private boolean isAssociated(ManagedObject feedMo) {
            if (isAllFeedMo(feedMo)) {
                return isAllFeedsType();
            }
            final Key key = createFeedAssocKey(feedMo);
            if (key == null) {
                return false;
            }
            return moSet.findMo(key) != null;
        }

        /**
         * An unknown or missing RIMES_ALL_ENUM_TYPE is treated as not ALL_FEEDS, and so is the
         * case with no format selected.
         */
        private boolean isAllFeedsType() {
            ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceFormatMo == null) {
                return false;
            }
            String rimesAllEnumType = sourceFormatMo.get(SourceFormatType.RIMES_ALL_ENUM_TYPE);
            RimesSourceInfo.AllType allType = RimesSourceInfo.AllType.find(rimesAllEnumType);
            return allType == RimesSourceInfo.AllType.ALL_FEEDS;
        }

        /**
         * Returns null when no format is selected, and every caller skips its create, delete or
         * lookup in that case.
         */
        private Key createFeedAssocKey(ManagedObject feedMo) {
            ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceFormatMo == null) {
                return null;
            }
            return KeyBuilder.init(FeedAssocType.INSTANCE)
                .set(FeedAssocType.FORMAT_NAME, sourceFormatMo.get(SourceFormatType.FORMAT_NAME))
                .set(FeedAssocType.FEED_NAME, feedMo.get(FeedType.FEED_NAME))
                .getKey();
        }
    }

    /**
     * Shows RIMES fields whose STREAM equals the selected format's STREAM; with no selected format
     * it shows none.
     */
    private class RimesFieldFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject rimesFieldMo) {
            if (rimesFieldMo == null) {
                return false;
            }
            ManagedObject formatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (formatMo == null) {
                return false;
            }
            return StringUtils.equals(
                formatMo.get(SourceFormatType.STREAM),
                rimesFieldMo.get(RimesFieldType.STREAM));
        }
    }

    /**
     * Handles a feed family choice: it writes FEED_FAMILY and the all-families flag into the
     * selected format and adds or removes the feed table.
     */
    private class FeedFamilySelectionChange implements SelectionChange {
        /**
         * These fields receive the same handler and store the outer builder holds; the outer
         * fields feedfamilyPanel, feedTableScrollPane, feedTable and contextualPanel are still
         * reached through the enclosing instance.
         */
        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;

        private FeedFamilySelectionChange(MoSelectionHandler selectionHandler, MoSet moSet) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
        }

        @Override
        public void selected(ManagedObject feedFamilyMo) {
            ManagedObject sourceFormatMo = selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
            if (sourceFormatMo == null) {
                return;
            }
            // The literal "ALL" is what gets stored as FEED_FAMILY when the null entry (all
            // families) is chosen.
            String feedFamilyName = "ALL";
            // Choosing all families sets ALL_FAMILIES, removes the feed table from view and clears
            // the feed family selection.
            if (feedFamilyMo == null) {
                moSet.update(sourceFormatMo.getKey(), SourceFormatType.RIMES_ALL_ENUM_TYPE,
                    RimesSourceInfo.AllType.ALL_FAMILIES.toString());
                feedfamilyPanel.remove(feedTableScrollPane);
                selectionHandler.clearSelection(FeedFamilyType.INSTANCE);
            } else {
                // Adding at BorderLayout.CENTER puts the table back after an earlier removal; AWT
                // removes a component from its current parent before adding it.
                feedfamilyPanel.add(feedTableScrollPane, BorderLayout.CENTER);
                feedFamilyName = feedFamilyMo.get(FeedFamilyType.FEED_FAMILY_NAME);
                selectionHandler.select(feedFamilyMo);
            }
            // FEED_FAMILY is written before the refresh, because FeedMoFilter compares each feed's
            // family against this value.
            moSet.update(sourceFormatMo.getKey(), SourceFormatType.FEED_FAMILY, feedFamilyName);
            feedTable.refresh();
            // validate and repaint are needed after a component is added or removed, otherwise the
            // card keeps its old layout.
            contextualPanel.validate();
            contextualPanel.repaint();
        }
    }

    /**
     * Renders entries like the default renderer, but shows the null all-families entry in bold
     * with a descriptive tooltip.
     */
    private static class FeedFamilyComboRenderer extends DefaultMoComboRenderer {
        private FeedFamilyComboRenderer(JMoComboBox familyCombo, MoSet moSet) {
            super((AbstractMoComboModel) familyCombo.getModel(), moSet);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
            // Relies on the superclass returning a JLabel; the cast fails for any other component.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            ManagedObject familyMo = (ManagedObject) value;
            if (familyMo == null) {
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                label.setToolTipText(ATRResource.getString("rimes.all.families.desc"));
            }
            return label;
        }
    }
}
