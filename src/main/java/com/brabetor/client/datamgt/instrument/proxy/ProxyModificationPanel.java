/*
 * Edits one existing instrument proxy record, identified by proxyKey, that links the source
 * instrument instrSrcId to a proxy instrument. The constructor sets both ids, then builds a
 * private working MoSet in loadData, then creates the editor factories and the status handler on
 * that MoSet, so this order must be kept. It then shows the source name, fills the code field and
 * maturity combo from the current proxy instrument, and selects that instrument. Picking another
 * instrument either selects its existing proxy record or enables the date combo. isModified writes
 * the chosen instrument and date into the record, and commit checks it and applies it.
 */
package com.brabetor.client.datamgt.instrument.proxy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrProxyType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProxyModificationPanel extends AbstractProxyPanel {

    /**
     * Id of the source instrument whose proxy is edited; it is excluded from the proxy candidates.
     */
    private final Integer instrSrcId;
    /**
     * Key of the InstrProxy record being edited; it is read from sourceMoSet in loadData and from
     * the working moSet afterwards.
     */
    private final Key proxyKey;

    ProxyModificationPanel(MoAccess moAccess, MoSet sourceMoSet, Integer srcInstrId, Date selectedDate, Key proxyKey, boolean isRightReadOnly) {
        super(moAccess, sourceMoSet, selectedDate, isRightReadOnly);
        this.proxyKey = proxyKey;
        this.instrSrcId = srcInstrId;
        loadData();
        // editorFactory honours the read-only right, while fullAccessFactory below is always
        // editable; both bind to the moSet that loadData has just built.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // Only InstrProxyType objects of the working MoSet are checked, so commit reports messages
        // about proxy records alone.
        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {InstrProxyType.INSTANCE}, true, moAccess.getDescriptionHandler());
        createLayout();
        fillFieldsForProxy();
        // The proxy instrument may be absent, for example when it is not enabled and so is
        // filtered out in loadData; nothing is selected then.
        ManagedObject mo = getAttrInstrument(getInstrProxyId());
        if (mo != null) {
            selectionHandler.select(mo);
        }
        addChecks();
    }

    @Override
    protected void createLayout() {
        setLayout(new GridBagLayout());
        add(createInstrSourcePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(createInstrProxyPanel(), new GridBagConstraints(0, 1, 1, 2, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private JPanel createInstrSourcePanel() {
        JPanel instrSrcPanel = new JPanel(new GridBagLayout());
        // Shows the source instrument name, or an empty label when that instrument was not loaded.
        instrSrcPanel.add(new JLabel(getInstrField(instrSrcId, ATTRInstrumentType.NAME)), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
                                                                                             0,
                                                                                             0));
        instrSrcPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instr.Source")));
        return instrSrcPanel;
    }

    private String getInstrField(Integer instrId, StringField field) {
        ManagedObject instrSrcMo = getAttrInstrument(instrId);
        if (instrSrcMo == null) {
            return "";
        }
        return instrSrcMo.get(field);
    }

    private ManagedObject getAttrInstrument(Integer instrId) {
        // Returns the first loaded instrument with this ID, or null when none matches.
        MoList instruments = moSet.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, instrId);
        return instruments.getFirstOrNull();
    }


    private void fillFieldsForProxy() {
        // Fields are filled first, then the candidate table is filtered, both from the current
        // proxy instrument.
        setFiltersForCurrentInstrProxy();
        filterInstrProxiesTable();
    }


    private void setFiltersForCurrentInstrProxy() {
        ManagedObject instrProxy = getAttrInstrument(getInstrProxyId());
        if (instrProxy == null) {
            return;
        }
        // The code field shows the code of the current proxy instrument, not of the source.
        codeTxt.setText(instrProxy.get(ATTRInstrumentType.CODE));
        ManagedObject instrumentMaturityMo = getInstrumentMaturity(getInstrProxyId());
        ManagedObject maturityClassTypeMo = null;
        if (instrumentMaturityMo != null) {
            // The LINK_VALUE id is looked up as a TTypogenValueType key; a null result leaves the
            // maturity combo without a selection.
            Integer maturityValueId = instrumentMaturityMo.get(AttrInstrumentTypogenType.LINK_VALUE);
            // Typogen values are keyed by value id together with the maturity-class type id, which
            // is why both are set.
            maturityClassTypeMo = moSet.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE)
                    .set(TTypogenValueType.ID, maturityValueId)
                    .set(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())
                    .getKey());
        }
        // This runs even when no maturity row exists, and so clears any earlier combo selection.
        maturityCombo.getModel().setSelectedItem(maturityClassTypeMo);
    }

    /**
     * Finds the typogen link row that ties this instrument to a maturity class, and takes the
     * first match or null.
     */
    private ManagedObject getInstrumentMaturity(Integer instrProxyId) {
        return moSet.getAll(AttrInstrumentTypogenType.INSTANCE,
                new AndFilter(new MoFieldFilter(AttrInstrumentTypogenType.ATINS_ID, instrProxyId),
                        new MoFieldFilter(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId())))
                .getFirstOrNull();
    }

    private Integer getInstrProxyId() {
        // Returns null when the proxy record is no longer in the working MoSet.
        ManagedObject proxy = moSet.findMo(proxyKey);
        if (proxy == null) {
            return null;
        }
        return proxy.get(InstrProxyType.INSTR_PROXY_ID);
    }

    @Override
    public boolean isModified() {
        // isModified also writes to the record: when an instrument is selected, it copies the date
        // and that instrument's ID into the proxy before testing for changes, so calling it marks
        // the record changed.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
        if (lastSelectedMo != null) {
            moSet.update(proxyKey, InstrProxyType.DATE, proxyDateCombo.getDate());
            moSet.update(proxyKey, InstrProxyType.INSTR_PROXY_ID, lastSelectedMo.get(ATTRInstrumentType.ID));
        }
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Messages are recomputed from the current MoSet state before commit; warnings are shown
        // but still let the changes be applied, and only errors stop the commit.
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).withTitle(ATRResource.getString("answer.message.title")).get().showDialog();
            if (ProxyUtils.hasError(statusHandler.getReportMessages())) {
                return false;
            }
        }
        // The result of applyChanges is returned as the commit result; the audit comment is the
        // default one.
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    @Override
    protected void loadData() {
        // The proxy record must exist in sourceMoSet, because its proxy instrument id is read
        // directly.
        ManagedObject proxyMo = sourceMoSet.getMo(proxyKey);
        ArrayList<Integer> instrIds = new ArrayList<>();
        instrIds.add(instrSrcId);
        instrIds.add(proxyMo.get(InstrProxyType.INSTR_PROXY_ID));
        // Loads just the source and current proxy instruments, and only those that are enabled.
        List<ManagedObject> attrInstruments = ProxyUtils
                .loadAttrInstruments(moAccess, Constraints.and(Constraints.in(ATTRInstrumentType.ID, instrIds), ATTRInstrumentType.getInstrumentEnabledConstraint()));
        // The MoSet is rebuilt from scratch: cached currency and typology rows, the maturity-class
        // values and their language rows, the two instruments, and the proxy record itself.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE))
                .addAll(moAccess.startQuery(TTypogenValueType.INSTANCE, Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                        .select(TTypogenValueType.ID).select(TTypogenValueType.TYPOGEN_TYPE_ID).select(TTypogenValueType.EXT_CODE).select(TTypogenValueType.EXT_NAME).execute())
                .addAll(moAccess.startQuery(TTypogenValueLgType.INSTANCE, Constraints.equal(TTypogenValueLgType.TYPOGEN_TYPE_ID, TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId()))
                        .select(TTypogenValueLgType.TYPOGEN_VALUE_ID).select(TTypogenValueLgType.TYPOGEN_TYPE_ID).select(TTypogenValueLgType.LANGUAGE_ISO_CODE).execute())
                .addAll(attrInstruments)
                .add(proxyMo)
                .getMoSet();
    }

    @Override
    protected Integer getInstrIdForSourceInstrument() {
        return instrSrcId;
    }

    @Override
    protected List<ManagedObject> filterAttrInstrumentsForProxyCandidate(List<ManagedObject> allInstrMos, Set<Integer> validIds) {
        // Proxies are read from sourceMoSet, not the working MoSet, so every known proxy record
        // counts here.
        List<ManagedObject> allProxies = sourceMoSet.getAll(InstrProxyType.INSTANCE);
        Map<Key, ManagedObject> cleanAttrInstrMos = new HashMap<>();
        for (ManagedObject attrInstrMo : allInstrMos) {
            Integer id = attrInstrMo.get(ATTRInstrumentType.ID);
            // A candidate must be in validIds, must differ from the source, and must not itself be
            // the source of any proxy.
            if (validIds.contains(id) && !instrSrcId.equals(id) && !ProxyUtils.hasProxy(attrInstrMo, allProxies)) {
                // Duplicates are dropped by key, and the first one wins. For example, rows with
                // ids 5, 7, 5, validIds {5, 7} and source 7 leave one row for 5. Order is not
                // kept, because the rows come back from a HashMap.
                cleanAttrInstrMos.putIfAbsent(attrInstrMo.getKey(), attrInstrMo);
            }
        }
        return new ArrayList<>(cleanAttrInstrMos.values());
    }

    @Override
    protected void registerListeners() {
        selectionHandler.addListener(ATTRInstrumentType.INSTANCE, (MoSingleSelectionListener) (ManagedObject attrInstrMo) -> {
            // A cleared selection arrives as null and is ignored.
            if (attrInstrMo == null) {
                return;
            }
            updateOrDisplayProxy();
        });

    }

    private void updateOrDisplayProxy() {
        ManagedObject lastSelectedInstrProxy = selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
        ManagedObject proxy = findProxy(lastSelectedInstrProxy);
        if (proxy != null) {
            // The earlier proxy selection is cleared first, so only the matching proxy record
            // stays selected.
            selectionHandler.clearSelection(InstrProxyType.INSTANCE);
            selectionHandler.select(proxy);
        } else {
            // With no existing proxy for this pair, the date can be edited only while a table row
            // is selected.
            proxyDateCombo.setEnabled(instrProxiesTable.getSelectedRow() > -1);
        }
    }

    private ManagedObject findProxy(ManagedObject instrProxyMo) {
        // getAllProxies already keeps only the records for this source and candidate; the loop
        // below checks the same two fields again and returns the first match or null.
        List<ManagedObject> allProxies = ProxyUtils.getAllProxies(instrSrcId, instrProxyMo, moSet);
        for (ManagedObject proxyMo : allProxies) {
            if (
                    //If select mo is a proxy
                    proxyMo.get(InstrProxyType.INSTR_PROXY_ID).equals(instrProxyMo.get(ATTRInstrumentType.ID))
                            //and the instrSrc is the good one
                            && proxyMo.get(InstrProxyType.INSTR_SOURCE_ID).equals(instrSrcId)

            ) {
                return proxyMo;
            }
        }
        return null;
    }

}
