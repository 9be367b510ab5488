/*
 * Builds the typology editor as a split pane. The left side holds a filterable list of typologies
 * above their name, description and table fields, and the right side holds TypologyDetailsPanel.
 * Every editor shares one MoSet and one MoSelectionHandler, so choosing a typology in the list
 * drives both the characteristic fields and the detail panel. The constructor has to run loadData,
 * then createLayout, then initCheckHandler, because the editors need the MoSet and the checks read
 * the list that the layout builds. On commit, the checks run first; if they report any message a
 * status dialog is shown and nothing is saved, otherwise the changes are applied through MoAccess
 * and the save callback receives the changed types.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.typology.checks.CurrencyCheck;
import com.brabetor.client.datamgt.typology.checks.ExpiryValueCheck;
import com.brabetor.client.datamgt.typology.checks.HurdleRateTypeTypeCheck;
import com.brabetor.client.datamgt.typology.checks.TaxCheck;
import com.brabetor.client.datamgt.typology.checks.TenorValueCheck;
import com.brabetor.client.datamgt.typology.checks.ValuationPointCheck;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TypologyPanel extends AbstractJMoPanel {
    private static final Log LOG = LogFactory.getLog(TypologyPanel.class);
    private MoSet moSet;
    private TypologyDetailsPanel typologyDetailsPanel;
    private JMoEditorFactory editorFactory;
    private final MoAccess moAccess;
    private final OnSaveCallback onSaveCallback;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    private final BrabetorMoDescriptionHandler descriptionHandler;
    private final MoSetStatusHandler statusHandler;
    private JMoList typosList;

    /**
     * Hook that runs after a successful save. NULL does nothing, and DEFAULT reloads the cached
     * typologies for each type that changed.
     */
    interface OnSaveCallback {
        OnSaveCallback NULL = changedTypes -> {};
        OnSaveCallback DEFAULT = changedTypes -> {
            ATRInternalFrame.getBOneContext().getCache().loadTypologies(changedTypes);
        };

        void onSave(ObjectType[] changedTypes);
    }

    public TypologyPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        this(moAccess, selectionHandler, isRightReadOnly, OnSaveCallback.DEFAULT);
    }

    public TypologyPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly, OnSaveCallback onSaveCallback) {
        this.moAccess = moAccess;
        this.onSaveCallback = onSaveCallback;
        // load currencies with valuation point
        this.moAccess.loadCurrenciesWithValuationPoint();
        this.selectionHandler = selectionHandler;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = (BrabetorMoDescriptionHandler) moAccess.getDescriptionHandler();
        // The order matters: createLayout builds its editors on the MoSet loaded here, and
        // initCheckHandler reads typosList, which createLayout creates.
        loadData();
        createLayout();
        this.statusHandler = initCheckHandler();
    }

    /**
     * Collects one ObjectType for each typology the list model holds when called, by resolving the
     * entry's table name through the types repository. The handler then checks objects of those
     * types, plus currencies with no type filter, using the listed checks.
     */
    public MoSetStatusHandler initCheckHandler() {
        ObjectType[] objectTypesToCheck = new ObjectType[typosList.getModel().getSize()];
        for (int i = 0; i < typosList.getModel().getSize(); i++) {
            ManagedObject moTypoType = (ManagedObject) typosList.getModel().getElementAt(i);
            objectTypesToCheck[i] = BrabetorTypesRepository.get().findObjectTypeFromTable(moTypoType.get(TypologyType.TYPO_TABLE_NAME));
        }
        MoSetStatusHandler statusHandler = MoSetStatusHandler.initWithOnlyModifiedMo(moSet, descriptionHandler, objectTypesToCheck);
        statusHandler.addCheck(new ValuationPointCheck());
        // currency check is not filtered by type
        statusHandler.addCheckWithoutFilterByType(new CurrencyCheck(moSet));
        statusHandler.addCheck(new TaxCheck());
        statusHandler.addCheck(new ExpiryValueCheck());
        statusHandler.addCheck(new TenorValueCheck());
        statusHandler.addCheck(new HurdleRateTypeTypeCheck());
        // Evaluated once, at construction: the warning listener is attached only if some currency
        // already has a non-null valuation point id. After that, any update to a valuation point's
        // IS_DEFAULT field shows the warning.
        boolean hasCurrenciesWithValuationPoint = moSet.hasObjects(TCurrencyType.INSTANCE, new IsNotNullFilter(TCurrencyType.VALUATION_POINT_ID));
        if (hasCurrenciesWithValuationPoint) {
            moSet.addUpdateChangeListener(TValuationPointType.INSTANCE, (mo, field, value) -> {
                        if (TValuationPointType.IS_DEFAULT.equals(field)) {
                            MessageDialog.showMessageWarningDialog(this, ATRResource.getString("warning"), ATRResource.getString("msg.change.valuation.point"));
                        }
                    }
            );
        }
        return statusHandler;
    }

    /**
     * Finds the typology whose table name matches the given type, selects it so the detail panel
     * shows that typology, then selects the entry with key (objectType, id) inside it. If no
     * typology matches, it returns quietly, and failures are logged rather than shown.
     */
    public void selectEntity(ObjectType objectType, Integer id) {
        try {
            MoList list = moSet.find(TypologyType.INSTANCE, TypologyType.TYPO_TABLE_NAME, objectType.getTableName());
            if (list.isEmpty()) {
                return;
            }
            // If several typologies share the table name, the first one is used.
            ManagedObject mo = list.getFirstOrNull();
            selectionHandler.select(mo);

            ManagedObject typoMo = moSet.findMo(KeyBuilder.createSingle(objectType, id));
            typologyDetailsPanel.selectOneTypo(typoMo);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    public boolean commit() {
        // Captured before applyChanges runs, so the callback gets the types edited in this
        // session.
        ObjectType[] changedTypes = moSet.getChangedTypes();
        statusHandler.refresh();
        // Any reported message blocks the save; the dialog lists them, with currencies shown by
        // ISO code.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), descriptionHandler, this)
                    .withSpecificStringifier(TCurrencyType.INSTANCE, new CurrencyIsoCodeStringifier())
                    .get()
                    .showDialog();
            return false;
        }
        // The result of applyChanges is returned as is, and the save callback fires only from
        // onSave, so cancelling leaves the cache untouched.
        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
                    @Override
                    public void onCancelWithoutSaving() {
                        // nothing to do
                    }

                    @Override
                    public void onSave() {
                        onSaveCallback.onSave(changedTypes);
                    }
                },
                new ObjectType[0]);
    }

    public boolean isModified() {
        return moSet.containsChanges(new ObjectType[0]);
    }

    protected void loadData() {
        moSet = TypologiesMoSetBuilder.get(moAccess);
    }

    protected void createLayout() {
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);

        // Must exist before the selection panel is built, because the characteristics panel gets
        // its editors from this factory.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        split.add(createTypologyEditionPanel(), JSplitPane.RIGHT);
        split.add(createTypologySelectionPanel(), JSplitPane.LEFT);
        // The divider starts 250 px from the left, and 40% of any extra width goes to the list
        // side.
        split.setDividerLocation(250);
        split.setResizeWeight(0.4D);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    private JPanel createTypologySelectionPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTypologyListPanel(), BorderLayout.CENTER);
        panel.add(createTypologyCaracteristicsPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel createTypologyListPanel() {
        JTextField filterField = new JTextField();
        filterField.setName("filterField");

        // The filter matches case-insensitively on the typology NAME: with filter text "cur", a
        // typology named "Currency" stays visible. Empty filter text keeps every entry, and while
        // text is present, entries without a name are hidden.
        typosList = JMoList
                .init(TypologyType.INSTANCE, moSet, descriptionHandler, selectionHandler)
                .withFilter(typologyMo -> {
                    String expectedText = filterField.getText();
                    if (StringUtils.isEmptyString(expectedText)) {
                        return true;
                    }
                    String value = typologyMo.get(TypologyType.NAME);
                    if (StringUtils.isEmptyString(value)) {
                        return false;
                    }
                    return value.toUpperCase().contains(expectedText.toUpperCase());
                })
                .get();


        // The filter runs only when the list refreshes, so each key release re-applies it to the
        // current text.
        filterField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                typosList.refresh();
            }
        }

        );
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(GUIGridPanelBuilder.init()
                .add(ATRResource.getString("Filter"), filterField)
                .getFilledPanel(), BorderLayout.NORTH);
        panel.add(new JScrollPane(typosList), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("TypologiesFrame.list.panel.title")));
        return panel;
    }

    private JPanel createTypologyCaracteristicsPanel() {
        JMoTextArea descriptionTxt = editorFactory.getJMoTextArea(TypologyType.DESCRIPTION, moSet, selectionHandler, descriptionHandler, true);
        descriptionTxt.setRows(3);
        descriptionTxt.setBorder(BorderFactory.createTitledBorder(""));

        JMoTextField typoNameTableTxt = editorFactory.getJMoTextField(TypologyType.TYPO_TABLE_NAME, moSet, selectionHandler, descriptionHandler, true);
        JMoTextField functionnalNameTxt = editorFactory.getJMoTextField(TypologyType.NAME, moSet, selectionHandler, descriptionHandler, true);

        // Three label/editor rows: functional name, description and technical table name. Only the
        // description row has vertical weight, so the text area takes any extra height, while the
        // two text fields stretch only horizontally.
        JPanel descriptionPanel = new JPanel(new GridBagLayout());
        descriptionPanel.add(new JLabel(ATRResource.getString("DisplayDescrTypoPanel.typology.functionnal.name")),
                new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 2), 0, 0));
        descriptionPanel.add(functionnalNameTxt,
                new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        descriptionPanel.add(new JLabel(ATRResource.getString("DisplayDescrTypoPanel.typology.description")),
                new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 2), 0, 0));
        descriptionPanel.add(descriptionTxt,
                new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        descriptionPanel.add(new JLabel(ATRResource.getString("DisplayDescrTypoPanel.typology.technical.name")),
                new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 2), 0, 0));
        descriptionPanel.add(typoNameTableTxt,
                new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        descriptionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("TypologiesFrame.carac.panel.title")));

        descriptionPanel.setPreferredSize(new Dimension(150, 140));
        return descriptionPanel;
    }

    private JPanel createTypologyEditionPanel() {
        // The detail panel shares this MoSet and selection handler, which is how a list selection
        // reaches it and how its edits end up in commit.
        typologyDetailsPanel = new TypologyDetailsPanel(moAccess, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        return typologyDetailsPanel;
    }

    public HelpContextIDProvider getHelpIDProvider() {
        // Help for this screen is looked up under the PRE_CALC help module.
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
    }
}
