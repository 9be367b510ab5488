package com.brabetor.client.datamgt.instrument.proxy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Panel for creating one proxy at a time: a single new proxy record lives in moSet, and the source
 * and candidate selections write straight into it.
 */
public class ProxyCreationPanel extends AbstractProxyPanel {


    /** Source Instrument filtered combo */
    private JMoFilterableCombo attrInstrSrcCombo;

    /** newly created proxy */
    private Key proxyKey;

    /** selection handler of the source instrument combo */
    private final MoSelectionHandler attrInstrSrcSelectionHandler = new MoSelectionHandler();


    ProxyCreationPanel(MoAccess moAccess, MoSet sourceMoSet,Date selectedDate, boolean isRightReadOnly) {

        super(moAccess, sourceMoSet, selectedDate, isRightReadOnly);

        // loadData must run first: it builds moSet and creates the proxy record that the
        // factories, status handler and listeners below all refer to.
        loadData();

        // initialize editor factories
        this.editorFactory = new JMoEditorFactory(sourceMoSet, attrInstrSrcSelectionHandler,descriptionHandler, isRightReadOnly);
        // This factory edits the panel's own moSet without the read-only flag, so the new proxy
        // can be filled in even when the source data is read-only.
        this.fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler,descriptionHandler, false);

        this.statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{InstrProxyType.INSTANCE} , true, descriptionHandler);

        createLayout();
        addChecks();
    }

    /**
     * When no instrument matches srcInstrId, any earlier instrument selection is cleared, so the
     * proxy is never tied to a stale source.
     */
    void selectSourceInstrument(Integer srcInstrId) {

        ManagedObject attrInstrumentSource = findAttrInstrumentSource(srcInstrId);
        if (attrInstrumentSource != null) {
            attrInstrSrcSelectionHandler.select(attrInstrumentSource);
        }
        else {
            attrInstrSrcSelectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
        }

        // select preemptively a new proxy
        selectionHandler.select(moSet.getMo(proxyKey));
    }


    protected void createLayout() {

        this.setLayout(new GridBagLayout());

        this.add(createInstrSourcePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        this.add(createInstrProxyPanel(), new GridBagConstraints(0, 1, 1, 2, 1.0, 0.1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private JPanel createInstrSourcePanel() {

        JPanel instrSrcPanel = new JPanel(new GridBagLayout());

        this.createAttrInstrSrcCombo();
        instrSrcPanel.add(attrInstrSrcCombo, new GridBagConstraints(0, 0, 1, 1, 0.4, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        instrSrcPanel.add(Box.createGlue(), new GridBagConstraints(1, 0, 1, 1, 0.6, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        instrSrcPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instr.Source")));

        return instrSrcPanel;
    }

    /**
     * Create combo to select source instrument.
     * Source instrument cannot be itself a proxy.
     */
    private void createAttrInstrSrcCombo() {

        final List<ManagedObject> allProxies = sourceMoSet.getAll(InstrProxyType.INSTANCE);

        // Excluding proxies here keeps sources one level deep, so a proxy cannot itself serve as a
        // source.
        MoFilter attrInstrSourceFilter = attrInstrMo -> {
            // the source item can not be a proxy
            return !ProxyUtils.isProxy(attrInstrMo, allProxies);
        }; ;

        this.attrInstrSrcCombo  = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(
                ATTRInstrumentType.NAME)
                .withMoFilter(attrInstrSourceFilter)
                .withName("attrInstrSrcCombo"));
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }


    @Override
    public boolean commit() {

        // check that new proxy objects meet all requirements
        statusHandler.refresh();
        // Every message is shown first, but only errors block saving; after warnings alone, the
        // save goes ahead.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .withTitle(ATRResource.getString("answer.message.title"))
                    .get().showDialog();

            // allow user to verify warnings and still save as he wants to
            if (ProxyUtils.hasError(statusHandler.getReportMessages())) {
                return false;
            }
        }

        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {

            public void onCancelWithoutSaving() {
                // Nothing special to do
            }

            @Override
            public void onSave() {
                // After save,  create another proxy
                initialiseNewProxy();
            }
        });
    }

    /**
     * Each call takes a new id from moAccess.getNextId, so consecutive proxies never share a key.
     */
    private void initialiseNewProxy() {

        // create a new proxy
        this.proxyKey = KeyBuilder.init(InstrProxyType.INSTANCE)
                .set(InstrProxyType.ID, moAccess.getNextId(InstrProxyType.INSTANCE, 1))
                .getKey();
        moSet.create(proxyKey);

        // preemptively select new proxy
        selectionHandler.select(moSet.getMo(proxyKey));

        // preemptively select the previously selected source instrument
        ManagedObject sourceInstr = attrInstrSrcCombo.getSelectedItem();
        // The combo's previous source is selected again, so the new proxy gets the same
        // INSTR_SOURCE_ID through the source listener.
        if (sourceInstr != null) {
            this.attrInstrSrcSelectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
            this.attrInstrSrcSelectionHandler.select(sourceInstr);
        }
    }

    @Override
    protected void loadData() {

        // cache and load the types used in the instruments mos
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE,
                                                                    TCurrencyLgType.INSTANCE,
                                                                    TTypogenTypeType.INSTANCE,
                                                                    TTypogenTypeLgType.INSTANCE,
                                                                    TTypogenValueType.INSTANCE,
                                                                    TTypogenValueLgType.INSTANCE}))
                .getMoSet();

        // The id comes from moAccess before the record is created, so proxyKey points at an object
        // that already exists in moSet.
        this.proxyKey = KeyBuilder.init(InstrProxyType.INSTANCE)
                .set(InstrProxyType.ID, moAccess.getNextId(InstrProxyType.INSTANCE, 1))
                .getKey();
        moSet.create(proxyKey);
    }

    /**
     *
     * @return Instr Id of instrument selected in the source combo.
     */
    @Override
    protected Integer getInstrIdForSourceInstrument() {

        ManagedObject instrSource = attrInstrSrcCombo.getSelectedItem();
        // Returns null when no source is chosen.
        if (instrSource == null) {
            return null;
        }
        return instrSource.get(ATTRInstrumentType.ID);
    }

    /**
     * For creation,  We make sure that we display Instruments that
     *  - can be proxied i.e. the instrument is not itself already using another instrument as a source)
     *  - are not currently proxied
     *  - are not the instrument currently used as a source for another instrument.
     *
     * This guarantees the application will have a tree structure for instruments with only one level (no deeper drill down)
     */
    @Override
    protected List<ManagedObject> filterAttrInstrumentsForProxyCandidate(List<ManagedObject> allInstrMos, Set<Integer> validIds) {

        //CASE 1 : getting the instrument selected by the source instrument combo.
        ManagedObject selectedInstrSource = attrInstrSrcCombo.getSelectedItem();

        //CASE 2 : For the instrument selected above, find the Proxy instruments that use that source instrument
        List<ManagedObject> instrProxiesForSelectedSource = Collections.emptyList();
        // Only proxies that use the selected source are collected; with no source selected the
        // list stays empty.
        if (selectedInstrSource != null) {
            final Integer selectedId = selectedInstrSource.get(ATTRInstrumentType.ID);
            instrProxiesForSelectedSource = this.sourceMoSet.getAll(InstrProxyType.INSTANCE,
                    proxy -> selectedId.equals(proxy.get(InstrProxyType.INSTR_SOURCE_ID)));
        }

        // Caching already existing proxies
        final List<ManagedObject> allProxies = sourceMoSet.getAll(InstrProxyType.INSTANCE);

        Map<Key,ManagedObject> cleanAttrInstrMos = new HashMap<>();

        for (ManagedObject attrInstrMo :allInstrMos) {

            // Drop instruments that are not in the given list of valid Ids.
            if (!validIds.contains(attrInstrMo.get(ATTRInstrumentType.ID))) {
                continue;
            }

            //CASE 3 : Skip instrument selected as source instrument
            if (selectedInstrSource != null && selectedInstrSource.getKey().equals(attrInstrMo.getKey())) {
                continue;
            }

            //CASE 4 : If current instrument is a source to another proxy,
            // we should not display it as a candidate.
            if (ProxyUtils.hasProxy(attrInstrMo, allProxies)) {
                continue;
            }

            //CASE 5 : defined above.
            if (ProxyUtils.isCurrentInstrumentProxy(attrInstrMo, instrProxiesForSelectedSource)) {
                continue;
            }
            // The map is keyed by object key, so duplicates in allInstrMos show only once; only
            // the first copy is kept, and HashMap order does not follow the input order.
            cleanAttrInstrMos.putIfAbsent(attrInstrMo.getKey(), attrInstrMo);
        }

        return new ArrayList<>(cleanAttrInstrMos.values());
    }

    @Override
    protected void registerListeners() {
        // when selecting a source instrument, modify record
        this.attrInstrSrcSelectionHandler.addListener(ATTRInstrumentType.INSTANCE, (MoSingleSelectionListener) sourceInstrMo -> {
            Integer sourceInstrId = null;
            if (sourceInstrMo != null) {
                sourceInstrId = sourceInstrMo.get(ATTRInstrumentType.ID);
            }
            moSet.update(proxyKey, InstrProxyType.INSTR_SOURCE_ID, sourceInstrId);
        });

        // when selecting a candidate instrument, modify record
        this.selectionHandler.addListener(ATTRInstrumentType.INSTANCE, (MoSingleSelectionListener) candidateInstrMo -> {
            Integer candidateInstrId = null;
            if (candidateInstrMo != null) {
                candidateInstrId = candidateInstrMo.get(ATTRInstrumentType.ID);
            }
            moSet.update(proxyKey, InstrProxyType.INSTR_PROXY_ID, candidateInstrId);
        });
    }

    /**
     * Despite the parameter name, the value is matched against ATTRInstrumentType.ID, and null
     * comes back when nothing matches.
     */
    private ManagedObject findAttrInstrumentSource(Integer instrProxyId) {

        MoList instruments = sourceMoSet.find(ATTRInstrumentType.INSTANCE, ATTRInstrumentType.ID, instrProxyId);
        return instruments.getFirstOrNull();
    }

}
