/*
 * Loads the extension-model rows of one composite index into a MoSet that only this panel holds.
 * It shows those rows in an ExtendedModelPanel inside a scroll pane, then checks and writes them
 * back on commit. The constructor needs its steps in order: the extended type is resolved first,
 * loadData builds moSet from it, createLayout hands that moSet to the view, and the status handler
 * is created last around the same moSet.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.index.CompositeIndexType;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

public class ExtendedIndexPanel extends AbstractJMoPanel {

    private final ManagedObject indexMo;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final ObjectType extIndexType;
    private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    private final MoSetStatusHandler moSetStatusHandler;

    private MoSet moSet;

    public ExtendedIndexPanel(ManagedObject indexMo, MoAccess moAccess, boolean isRightReadOnly) {
        this.indexMo = indexMo;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        // The extension type of composite indexes; both the query and the view work on it.
        extIndexType = ExtendedModel.getExtendedType(CompositeIndexType.INSTANCE);
        loadData();
        createLayout();

        // Forcing the index into the shared selection handler makes it the row that the extended
        // model panel shows.
        selectionHandler.forceSelect(indexMo);
        // The validator checks only rows of the extended type in moSet, and it stays bound to the
        // set loaded at construction.
        moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{ExtendedModel.getExtendedType(CompositeIndexType.INSTANCE)}, false, moAccess.getDescriptionHandler());
    }

    @Override
    protected void loadData() {
        // The extended type is filtered on its field named like CompositeIndexType.ID, matched
        // against this index's ID, so only this index's extension rows are loaded.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(
                        extIndexType,
                        Constraints.equal(extIndexType.getField(CompositeIndexType.ID.getName()), indexMo.get(CompositeIndexType.ID))).selectAll()
                }))
                .getMoSet();
    }

    protected void createLayout() {
        ExtendedModelPanel extendedModelPanel = new ExtendedModelPanel(
                CompositeIndexType.INSTANCE,
                extIndexType,
                moAccess,
                moSet,
                isRightReadOnly,
                selectionHandler,
                moAccess.getDescriptionHandler()
        );

        setLayout(new BorderLayout());
        add(new JScrollPane(extendedModelPanel), BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        // The MoSet's change tracking decides whether the frame treats the panel as modified.
        return moSet.containsChanges(new ObjectType[0]);
    }

    @Override
    public boolean commit() {
        // Check data on mo set
        moSetStatusHandler.refresh();
        if (moSetStatusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, moSetStatusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
            if (moSetStatusHandler.hasErrors()) {
                return false;
            }
        }

        // The result of applyChanges becomes the result of commit.
        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
    }
}
