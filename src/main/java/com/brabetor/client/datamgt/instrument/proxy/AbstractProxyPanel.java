/*
 * Base Swing panel for choosing proxy instruments for a source instrument. It builds a filter
 * section, a table of candidates and a characteristics section. The View button runs
 * filterInstrProxiesTable, which rebuilds moSet from queries shaped by the code text and the
 * maturity combo. The table then hides rows that already have a proxy in sourceMoSet, and the row
 * of the source instrument itself. The constructor leaves moSet, editorFactory, fullAccessFactory
 * and statusHandler null, so a subclass must assign them before it calls createInstrProxyPanel or
 * addChecks.
 */
package com.brabetor.client.datamgt.instrument.proxy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.instrument.InstrProxyTypeCurrencyCheck;
import com.brabetor.checks.instrument.InstrProxyTypeDateCheck;
import com.brabetor.checks.instrument.InstrProxyTypeUnicityCheck;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.datamgt.thirdparty.ratings.TypogenValueMoComparableProvider;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrProxyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;
import com.brabetor.tablemodel.TableModelWithInstrumentTypogensTypeBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses provide the listeners, the source instrument id and the candidate filter; everything
 * else, including all queries and layout, lives here.
 */
public abstract class AbstractProxyPanel extends AbstractJMoPanel {

    private static final Log LOG = LogFactory.getLog(AbstractProxyPanel.class);
    /**
     * Component name given to proxyDateCombo; package-visible so code in this package can refer to
     * the same name.
     */
    static final String PROXY_DATE_NAME = "proxyDateName";
    /**
     * One handler shared by the table, the bound editors, the maturity combo and the listener that
     * enables the open-instrument action.
     */
    final MoSelectionHandler selectionHandler;
    /**
     * Working set shown by the table; loadAllInstruments and the Clear button reset it in place,
     * so the table keeps the same set object.
     */
    MoSet moSet;
    final MoAccess moAccess;
    private final boolean isRightReadOnly;
    final MoDescriptionHandler descriptionHandler;
    /**
     * Must be assigned before addChecks, which dereferences it.
     */
    MoSetStatusHandler statusHandler;
    private final Date selectedDate;
    /**
     * Read once, when the table panel is built, to find existing InstrProxyType objects for the
     * row filter.
     */
    final MoSet sourceMoSet;
    JTextField codeTxt;
    JMoComboBox maturityCombo;
    JMoTable instrProxiesTable;
    JMoDateComboBox proxyDateCombo;
    JMoEditorFactory editorFactory;
     JMoEditorFactory fullAccessFactory;
    /**
     * Created lazily by getOrCreateOpenInstrActionForAttrInstr; the selection listener in
     * createInstrProxyTablePanel dereferences it, which is only safe because the popup menu
     * creates it first.
     */
    private OpenInstrumentAction attrInstrOpenInstrumentAction;

    /**
     * Called once, at the end of createInstrProxyTablePanel, after instrProxiesTable, codeTxt and
     * maturityCombo exist but before proxyDateCombo is created.
     */
    abstract void registerListeners();


    /**
     * A null result means no source: no ids are added back in loadAllInstruments, and the table
     * filter hides no row as the source.
     */
    protected abstract Integer getInstrIdForSourceInstrument();

    /**
     * The returned list has more objects added to it afterwards with addAll, so it must be
     * modifiable.
     */
    protected abstract List<ManagedObject> filterAttrInstrumentsForProxyCandidate(List<ManagedObject> attrInstrMos, Set<Integer> validIds);

    AbstractProxyPanel(MoAccess moAccess, MoSet sourceMoSet, Date selectedDate, boolean isRightReadOnly) {
        this.selectedDate = selectedDate;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.sourceMoSet = sourceMoSet;
    }

    /**
     * Remplit la table des instruments proxies valides.
     */
    void filterInstrProxiesTable() {

        // Busy state is switched off in finally, so the cursor is restored even when a query
        // throws; errors are logged and shown in a dialog instead of being propagated to the
        // caller.
        try {
            GUIUtils.busyOn(this);
            // The instrument selection is cleared before the reload, so it cannot keep pointing at
            // an object the reset is about to drop.
            this.selectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
            loadAllInstruments();
        } catch (Exception ex) {
            LOG.error(ex);
            ExceptionDialog.showException(ex);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    private void loadAllInstruments() {
        // Emptying the three types first means the table shows nothing while the queries run, and
        // stays empty if one of them throws.
        this.moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE, ATTRInstrRefType.INSTANCE}, Collections.emptyList());
        // With an empty code field, the code constraint is NULL_CONSTRAINT, so only the date and
        // bond constraints filter.
        Constraint instrumentConstraint = Constraints.and(getEditionFiltersConstraint(), ProxyUtils.getAttrInstrumentConstraint(selectedDate), ProxyUtils.getBondAttrInstrumentConstraint());
        List<ManagedObject> allInstrMos = ProxyUtils.loadAttrInstruments(moAccess, instrumentConstraint);
        // These ids limit the reference and typogen queries below to the instruments just loaded.
        Set<Integer> attrInstrIds = MoUtils.getDistinctValues(allInstrMos, ATTRInstrumentType.ID);
        List<ManagedObject> allAttrInstrRefMos = ProxyUtils.loadAttrInstrRef(moAccess, attrInstrIds);
        Constraint maturityConstr = getSelectedMaturityClassId();
        // Maturity-class typogens valid at selectedDate. With no maturity chosen, maturityConstr
        // is NULL_CONSTRAINT and every maturity typogen of the loaded instruments is returned,
        // which still fills the maturity column.
        List<ManagedObject> instrumentWithSelectedMaturity = moAccess.runQueries(moAccess.startQuery(AttrInstrumentTypogenType.INSTANCE,
                        Constraints.and(Constraints.equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()), maturityConstr,
                                Constraints.validAtDate(AttrInstrumentTypogenType.BEGIN_DATE, AttrInstrumentTypogenType.END_DATE, selectedDate),
                                Constraints.in(AttrInstrumentTypogenType.ATINS_ID, attrInstrIds)))
                .select(AttrInstrumentTypogenType.ATINS_ID)
                .select(AttrInstrumentTypogenType.LINK_VALUE));

        // First-call-date typogens have no maturity filter; they only feed the first call date
        // column.
        List<ManagedObject> instrumentTypogenFirstCallDateMos = moAccess.runQueries(moAccess.startQuery(AttrInstrumentTypogenType.INSTANCE,
                        Constraints.and(Constraints.equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId()),
                                Constraints.validAtDate(AttrInstrumentTypogenType.BEGIN_DATE,AttrInstrumentTypogenType.END_DATE,selectedDate),
                                Constraints.in(AttrInstrumentTypogenType.ATINS_ID,attrInstrIds)))
                .select(AttrInstrumentTypogenType.ATINS_ID)
                .select(AttrInstrumentTypogenType.DATE_VALUE));

        List<ManagedObject> cleanAttrInstrMos;

        // Example: 10 instruments loaded, 3 of them with the chosen maturity class, gives 3 ids in
        // validIds, so at most those 3 reach the subclass filter as allowed ids.
        if (!Objects.equals(maturityConstr, Constraint.NULL_CONSTRAINT)) {
            //Liste des instruments ayant comme maturité celle choisie
            Set<Integer> validIds = MoUtils.getDistinctValues(instrumentWithSelectedMaturity, AttrInstrumentTypogenType.ATINS_ID);

            cleanAttrInstrMos = filterAttrInstrumentsForProxyCandidate(allInstrMos, validIds);
        } else {
            cleanAttrInstrMos = filterAttrInstrumentsForProxyCandidate(allInstrMos, attrInstrIds);
        }
        //récupérer ID instrument source, requêter sur instrProxyType et recupérer possible instr proxy et instr source
        //requêter sur instrProxy Type ou l'id instr source fait partie de la liste
        List instrIds = getInstrIdsForSourceInstrument(getInstrIdForSourceInstrument());
        // The source instrument and its existing proxies are added back only when a source id
        // exists; the maturity and first-call-date typogens are added in every case so their table
        // columns can be filled.
        if (!instrIds.isEmpty()) {
            // Only enabled instruments among the source and its proxies are loaded back.
            Constraint constraint = Constraints.and(ATTRInstrumentType.getInstrumentEnabledConstraint(),
                    Constraints.in(ATTRInstrumentType.ID, instrIds));

            cleanAttrInstrMos.addAll(ProxyUtils.loadAttrInstruments(moAccess,constraint));
        }
        cleanAttrInstrMos.addAll(instrumentWithSelectedMaturity);
        cleanAttrInstrMos.addAll(instrumentTypogenFirstCallDateMos);

        cleanAttrInstrMos.addAll(allAttrInstrRefMos);
        // Second reset publishes the instruments, typogens and references together, so the table's
        // typogen and id columns resolve against objects present in the same set.
        moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE, ATTRInstrRefType.INSTANCE}, cleanAttrInstrMos);
    }

    /**
     * The selected-instrument text field and the proxy date combo both follow the shared
     * selection; the date combo edits InstrProxyType.DATE.
     */
    private JPanel createInstrProxyCharacteristicsPanel() {

        // Six columns: the separator spans all six, the content spans the first five.
        FormLayout layout = new FormLayout("fill:pref:grow, 3dlu, fill:pref:grow, 3dlu, fill:pref:grow,3dlu",										//								Columns
                "pref, 3dlu, pref");														//								Rows

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(ATRResource.getString("proxy.characteristics"), cc.xyw(1, 1, 6));

        JMoTextField selectedInstrProxyTxt = editorFactory.getJMoTextField(ATTRInstrumentType.NAME, moSet, selectionHandler, descriptionHandler, true);

        selectedInstrProxyTxt.setPreferredSize(new Dimension(300, 20));
        // Kept in a field so other members of this class can reach the date editor after
        // construction.
        proxyDateCombo = editorFactory.getJMoDateComboBox(InstrProxyType.DATE, moSet, selectionHandler);
        proxyDateCombo.setName(PROXY_DATE_NAME);

        JPanel instrProxyCharsPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("proxy.instrument"), selectedInstrProxyTxt)
                .add(ATRResource.getString("Date"), proxyDateCombo)
                .getFilledPanel();

        builder.add(instrProxyCharsPanel, cc.xyw(1, 3, 5));

        return builder.getPanel();
    }

    /**
     * Sections go in grid rows 0, 1 and 3. Only the table has vertical weight 1, so it takes all
     * extra height.
     */
    JPanel createInstrProxyPanel() {

        JPanel instrProxyPanel = new JPanel(new GridBagLayout());

        // Built first so codeTxt and maturityCombo exist before the table panel calls
        // registerListeners.
        instrProxyPanel.add(createInstrProxyFilterPanel(),
                new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        instrProxyPanel.add(createInstrProxyTablePanel(),
                new GridBagConstraints(0, 1, 2, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Built last, so proxyDateCombo is still null while registerListeners runs inside
        // createInstrProxyTablePanel.
        instrProxyPanel.add(createInstrProxyCharacteristicsPanel(),
                new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        instrProxyPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Proxy")));

        return instrProxyPanel;
    }

    /**
     * Render the filter panel
     */
    private JPanel createInstrProxyFilterPanel() {
        JPanel filterPanel = new JPanel(new GridBagLayout());
        FormLayout layout = new FormLayout("fill:pref:grow, 3dlu, fill:pref:grow, 3dlu, fill:pref:grow,3dlu",										//								Columns
                "pref, 3dlu, pref");														//								Rows

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(ATRResource.getString("proxy.filter"), cc.xyw(1, 1, 6));

        // Lists only typogen values of the maturity class type, ordered by
        // TypogenValueMoComparableProvider. Picks go to the shared handler under
        // TTypogenValueType.
        maturityCombo = fullAccessFactory.getSelectionComboBox(TTypogenValueType.EXT_NAME, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()), false, new SelectionChange.Default(TTypogenValueType.INSTANCE,
                selectionHandler), null, new TypogenValueMoComparableProvider());
        // The combo is named with the maturity class external code, the same code that supplies
        // its label through descriptionHandler.
        maturityCombo.setName(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getExtCode());

        JPanel buttonPanel = GUIGridPanelBuilder.init()
                .add(createClearButton())
                .add(createViewButton())
                .getFilledPanel();

        // Read only when View is pressed; non-empty text becomes an exact equality constraint on
        // the instrument code.
        codeTxt = new JTextField();

        JPanel instrProxyFilterPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("Code"), codeTxt)
                .add(descriptionHandler.getName(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getExtCode()), maturityCombo)
                .getFilledPanel();

        codeTxt.setName("code");

        filterPanel.add(instrProxyFilterPanel,
                new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        filterPanel.add(buttonPanel,
                new GridBagConstraints(1, 1, 1, 1, 0, 0.1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        builder.add(filterPanel, cc.xyw(1, 3, 5));

        return builder.getPanel();
    }

    private JPanel createInstrProxyTablePanel() {
        // Snapshot taken at construction; the row filter below uses this list, not later contents
        // of sourceMoSet.
        List<ManagedObject> allProxies = sourceMoSet.getAll(InstrProxyType.INSTANCE);
        // Defines an on-the-fly table type. Its columns are id, code, name, maturity date, first
        // call date, currency and maturity class, each mapped to a field of the instrument or to a
        // typogen.
        TableModelWithInstrumentTypogensTypeBuilder attrInstrumentProxyTableTypeBuilder = new TableModelWithInstrumentTypogensTypeBuilder("AttrInstrumentProxyTableType");

        ManagedObject unsaved = DefaultModelInstanceBuilder.create(attrInstrumentProxyTableTypeBuilder.getObjectType())
                .setStaticDefaultModel()
                .addColumn(initIdFieldFrom(attrInstrumentProxyTableTypeBuilder, ATTRInstrumentType.ID, ATTRInstrRefType.ID))
                .addColumn(initFieldFrom(attrInstrumentProxyTableTypeBuilder, ATTRInstrumentType.CODE))
                .addColumn(initFieldFrom(attrInstrumentProxyTableTypeBuilder, ATTRInstrumentType.NAME))
                .addColumn(initFieldFrom(attrInstrumentProxyTableTypeBuilder, ATTRInstrumentType.MATURITY_DATE))
                .addColumn(TableModelWithInstrumentTypogensTypeBuilder.buildTypogenColumnDateField(TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE,attrInstrumentProxyTableTypeBuilder))
                .addColumn(initFieldFrom(attrInstrumentProxyTableTypeBuilder, ATTRInstrumentType.CURRENCY_ID))
                .addColumn(TableModelWithInstrumentTypogensTypeBuilder.buildTypogenColumnField(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE, attrInstrumentProxyTableTypeBuilder))
                .getOnTheFlyModelInstance(-1);

        instrProxiesTable = TableModelBuilderFactory.initTable(
                attrInstrumentProxyTableTypeBuilder.getObjectType(),
                TechWrapper.getInstance(),
                null,
                null,
                selectionHandler,
                moSet,
                moAccess,
                isRightReadOnly)
                .getJMoTableForTableModelInstance(unsaved, ATTRInstrumentType.INSTANCE);

        // A row stays visible only if ProxyUtils.hasProxy is false for it against the snapshot and
        // its id differs from the source id. The source id is asked for again each time the filter
        // is evaluated.
        instrProxiesTable.setFilter(
                attrInstrMo -> !ProxyUtils.hasProxy(attrInstrMo, allProxies)
                        && !Utils.equals(attrInstrMo.get(ATTRInstrumentType.ID), getInstrIdForSourceInstrument())
        );
        instrProxiesTable.setName("instrProxiesTable");
        instrProxiesTable.getTableHeader().setReorderingAllowed(false);

        JMoPopupMenu popupMenu = new JMoPopupMenu();
        popupMenu.add(getOrCreateOpenInstrActionForAttrInstr());
        instrProxiesTable.setPopupMenu(popupMenu);

        // The action is disabled whenever the instrument selection becomes null.
        this.selectionHandler.addListener(ATTRInstrumentType.INSTANCE, (MoSingleSelectionListener) mo -> attrInstrOpenInstrumentAction.setEnabled(mo != null));
        Enumeration<TableColumn> columns = instrProxiesTable.getColumnModel().getColumns();

        // Every column starts at 110 pixels; the first one, the id column, is then narrowed to 50.
        while (columns.hasMoreElements()) {
            TableColumn col = columns.nextElement();
            col.setPreferredWidth(110);

        }
        instrProxiesTable.getColumnModel().getColumn(0).setPreferredWidth(50);

        FormLayout layout = new FormLayout("3dlu, fill:pref:grow,3dlu",				//							Columns
                "pref, 3dlu, fill:pref:grow");														//								Rows

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(ATRResource.getString("proxy.toBeAffected"), cc.xyw(1, 1, 3));

        JScrollPane scrollPane = new JScrollPane(instrProxiesTable);
        scrollPane.setPreferredSize(new Dimension(210, 210));

        builder.add(scrollPane, cc.xyw(1, 3, 3));

        registerListeners();

        return builder.getPanel();
    }

    @NotNull
    private StringField initFieldFrom(ObjectTypeBuilder attrInstrumentProxyTableTypeBuilder, StringField distantField) {

        StringField stringField = FieldFactory.init(attrInstrumentProxyTableTypeBuilder,
                distantField.getName(),
                distantField.getColumnName()).asString();

        TableModels.registerColumn(stringField, distantField);
        return stringField;
    }

    @NotNull
    private LinkField initFieldFrom(ObjectTypeBuilder attrInstrumentProxyTableTypeBuilder,
                                    LinkField distantField) {
        LinkField integerField = FieldFactory.init(attrInstrumentProxyTableTypeBuilder,
                distantField.getName(),
                distantField.getColumnName()).asLink(distantField.getObjectType());
        TableModels.registerColumn(integerField, distantField);
        return integerField;
    }

    @NotNull
    private LinkField initIdFieldFrom(ObjectTypeBuilder attrInstrumentProxyTableTypeBuilder,
                                      Field<Integer> distantField, IntegerField externalField) {
        LinkField integerField = FieldFactory.init(attrInstrumentProxyTableTypeBuilder,
                distantField.getName(),
                distantField.getColumnName()).asLink(externalField.getObjectType());
        TableModels.registerFreeFieldProvider(attrInstrumentProxyTableTypeBuilder.getObjectType(),
                descriptionHandler -> new TableModels.FieldStringifierProviderAdapter() {
                    @Override
                    public MoStringifier getStringifier(Field modelField, Locale locale, OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision precision) {
                        return ProxyUtils.getAttrInstrumentIdStringifier();
                    }
                });

        // Fixed header text; the lambda parameter named moSet is the header's argument, not this
        // class's field.
        TableModels.registerColumn(integerField).registerHeaderStringifier(moSet -> "Id.");
        return integerField;
    }

    @NotNull
    private DateField initFieldFrom(ObjectTypeBuilder attrInstrumentProxyTableTypeBuilder, DateField distantField) {
        DateField dateField = FieldFactory.init(attrInstrumentProxyTableTypeBuilder,
                distantField.getName(),
                distantField.getColumnName()).asDate();
        TableModels.registerColumn(dateField, distantField);
        return dateField;
    }

    /**
     * Create the "open Instrument" action.
     */
    private OpenInstrumentAction getOrCreateOpenInstrActionForAttrInstr() {
        if (attrInstrOpenInstrumentAction == null) {
            this.attrInstrOpenInstrumentAction = new OpenInstrumentAction(moAccess, () -> {
                ManagedObject attrInstrMo = selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
                if (attrInstrMo == null) {
                    return null;
                }
                return attrInstrMo.get(ATTRInstrumentType.ID);
            });
            this.attrInstrOpenInstrumentAction.setEnabled(false);
        }
        return this.attrInstrOpenInstrumentAction;
    }

    /**
     * Reruns the whole query chain with the current code and maturity filters.
     */
    private JButton createViewButton() {

        CustomAbstractAction viewAction = new CustomAbstractAction(
                ActionInfoBuilder.init().withLabel(ATRResource.getString("button.View"))
                        .withIcon(IconsResource.getImageIcon("preview.icon"))
                        .get()) {
            @Override
            public void actionPerformed() {
                filterInstrProxiesTable();
            }
        };

        JButton button = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(viewAction));
        button.setName("view");
        button.setEnabled(true);
        return button;
    }

    /**
     * Clears the two filter inputs and empties instruments and typogens from moSet without
     * querying; the table stays empty until View is pressed.
     */
    private JButton createClearButton() {
        CustomAbstractAction label = new CustomAbstractAction(
                ActionInfoBuilder.init().withLabel(ATRResource.getString("Clear"))
                        .withIcon(IconsResource.getImageIcon("clear.icon"))
                        .get()
        ) {
            @Override
            public void actionPerformed() {
                codeTxt.setText("");
                maturityCombo.clearSelection();
                maturityCombo.setEnabled(true);
                moSet.reset(new ObjectType[]{ATTRInstrumentType.INSTANCE, AttrInstrumentTypogenType.INSTANCE}, Collections.emptyList());
            }
        };

        JButton clearBtn = fullAccessFactory.getJButton(JButtonBuilder.init().withAbstractAction(label));
        clearBtn.setName("clear");
        clearBtn.setEnabled(true);

        return clearBtn;
    }


    /**
     * Example: text "ABC" yields CODE = "ABC". Empty text yields NULL_CONSTRAINT, which
     * loadAllInstruments combines with Constraints.and.
     */
    private Constraint getEditionFiltersConstraint() {

        Constraint constraint = Constraint.NULL_CONSTRAINT;
        String instrCode = codeTxt.getText();
        if (!StringUtils.isEmptyString(instrCode)) {
            constraint = Constraints.equal(ATTRInstrumentType.CODE, instrCode);
        }

        return constraint;
    }

    /**
     * The result is compared with NULL_CONSTRAINT in loadAllInstruments to decide whether
     * candidate ids are narrowed to the chosen maturity.
     */
    private Constraint getSelectedMaturityClassId() {
        ManagedObject selectedMaturityClass = (ManagedObject) maturityCombo.getSelectedItem();
        if (selectedMaturityClass != null) {
            return Constraints.equal(AttrInstrumentTypogenType.LINK_VALUE, selectedMaturityClass.get(TTypogenValueType.ID));
        }
        return Constraint.NULL_CONSTRAINT;
    }


    /**
     * Example: source 7 with two proxy records whose proxy ids are 12 and null gives [7, 12]; null
     * proxy ids are skipped.
     */
    private List getInstrIdsForSourceInstrument(Integer srcInstrId) {

        if (srcInstrId == null) {
            return Collections.emptyList();
        }

        List<Integer> instrIds = new ArrayList<>();
        instrIds.add(srcInstrId);

        List<ManagedObject> proxies = moSet.getAll(InstrProxyType.INSTANCE,
                new MoFieldFilter(InstrProxyType.INSTR_SOURCE_ID, srcInstrId));
        for (ManagedObject proxy : proxies
                ) {
            Integer proxyId = proxy.get(InstrProxyType.INSTR_PROXY_ID);
            if (proxyId != null) {
                instrIds.add(proxyId);
            }
        }

        return instrIds;
    }

    /**
     * statusHandler must already be assigned; the date check is built with selectedDate from the
     * constructor.
     */
    void addChecks() {
        statusHandler.addCheck(new InstrProxyTypeUnicityCheck(moAccess));
        statusHandler.addCheck(new InstrProxyTypeDateCheck(moAccess, selectedDate));
        statusHandler.addCheck(new InstrProxyTypeCurrencyCheck(moAccess));
    }
}
