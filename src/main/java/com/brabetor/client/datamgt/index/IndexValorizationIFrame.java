/*
 * Internal frame around a valorization panel that shows one index's values between two dates. The
 * framework builds the frame through the annotated no-argument constructor, names it from the
 * index ID, and then calls the init method with the index ID and date range. Only Apply and Close
 * are shown. Modification state and commit are delegated to the panel, but a read-only user is
 * never reported as having modifications.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Date;

@SuppressWarnings("serial")
public class IndexValorizationIFrame extends ATRInternalFrame {

    /**
     * This initializer runs after the superclass constructor returns, so the inherited moAccess
     * and isRightReadOnly are already set when they are passed to the panel.
     */
    private final IndexValorizationMoPanel indexValorizationMoPanel = new IndexValorizationMoPanel(
            null,
            moAccess,
            DefaultParentProvider.INSTANCE,
            TechWrapper.getInstance(),
            isRightReadOnly);

    @FrameBuilder
    public IndexValorizationIFrame() {
        this(TechUnitRightType.INDEX_VALO, ScreenCodesType.BENCHMARK_INDEX_MANAGEMENT);
    }

    @FrameName
    public static String getFrameName(@FrameParameter("indexId") Integer indexId) {
        // The name uses the raw ID; for example, ID 42 gives the label followed by " - 42". The
        // title set later in displayValorizationBetween shows the index name instead.
        return ATRResource.getString("frame.consultation.IndiceValo") + " - " + indexId;
    }

    public IndexValorizationIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        btCancel.setText(ATRResource.getString("button.Close"));
        btApply.setVisible(true);
        // Cancel is relabelled Close and OK is hidden, so Apply is the only button that saves.
        btOk.setVisible(false);

        setFrameIcon(IconsResource.getImageIcon("action.indice-valo"));
        setName(title);

        getContentPane().add(indexValorizationMoPanel, BorderLayout.CENTER);
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @FrameInit
    public void displayValorizationBetween(
            @FrameParameter("indexId") Integer indexId,
            @FrameParameter("fromDate") Date beginDate,
            @FrameParameter("toDate") Date endDate) {

        // With a null ID the panel stays empty and the title is left unchanged.
        if (indexId == null) {
            return;
        }

        indexValorizationMoPanel.displayValorizationBetween(beginDate, endDate, indexId);

        // The name is read after the display call, once the panel has loaded the index.
        String indexName = indexValorizationMoPanel.getSelectedIndexName();

        setTitle(ATRResource.getString("frame.consultation.IndiceValo") + " - " + indexName);
    }

    @Override
    protected boolean isModified() {
        // A read-only user is never reported as having modifications, even when the panel holds
        // edits.
        return indexValorizationMoPanel.isModified() && !isRightReadOnly;
    }

    @Override
    protected boolean commit() {
        return indexValorizationMoPanel.commit();
    }
}
