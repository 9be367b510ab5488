/*
 * Carries dragged managed objects together with the name of the component they came from. Only
 * MOS_FLAVOR is offered, and its representation class is this class. getTransferData returns the
 * object itself, so a drop target casts the result and reads getMos and isSameComponent. Any other
 * flavor throws UnsupportedFlavorException.
 */
package com.brabetor.gui.mo.dnd;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.StringUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class TransferableManagedObject implements Transferable {

    private final List<ManagedObject> mos;
    private final String componentName;
    public static final DataFlavor MOS_FLAVOR = new DataFlavor(TransferableManagedObject.class, "Transferable ManagedObjects");

    public TransferableManagedObject(List<ManagedObject> mos, String componentName) {
        this.mos = mos;
        this.componentName = componentName;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{MOS_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return MOS_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        return this;
    }

    /**
     * Compares the stored source name with the given target name through StringUtils.equals.
     */
    public boolean isSameComponent(String targetComponentName) {
        return StringUtils.equals(componentName, targetComponentName);
    }

    public List<ManagedObject> getMos() {
        return mos;
    }

}
