/*
 * Tracks which composite and firm rows are selected for the calculations panel and redraws that
 * panel on each change. Setting rows are hidden, and add() ignores them. Adding or removing a row
 * cascades to every row whose PARENT_ID is that row's id, looked up in moSet. getMos returns the
 * selection without firm rows, so only composites reach the caller.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gips.CompositeAndSettingType;

import java.util.ArrayList;
import java.util.List;

class SelectedCompositesContainer implements MoContainer
{
    private final List<ManagedObject> selectedMos = new ArrayList<ManagedObject>();
    private final ReadOnlyMoSet moSet;
    private final LaunchGipsCalculationsPanel launchGipsCalculationsPanel;

    SelectedCompositesContainer(ReadOnlyMoSet moSet, LaunchGipsCalculationsPanel launchGipsCalculationsPanel)
    {
        this.moSet = moSet;
        this.launchGipsCalculationsPanel = launchGipsCalculationsPanel;
    }

    public boolean isDisplayed(ManagedObject compositeAndSettingMo)
    {
        return !(CompositeAndSettingType.isSettingMo(compositeAndSettingMo));
    }

    /**
     * Membership uses the ManagedObject's equals through List.contains.
     */
    public boolean contains(ManagedObject compositeAndSettingMo)
    {
        return selectedMos.contains(compositeAndSettingMo);
    }

    /**
     * internalAdd calls add() for each child, so the panel is revalidated and repainted once per
     * added row, not only once at the end.
     */
    public void add(ManagedObject compositeAndSettingMo)
    {
        internalAdd(compositeAndSettingMo);
        launchGipsCalculationsPanel.revalidate();
        launchGipsCalculationsPanel.repaint();
    }

    public void remove(ManagedObject compositeAndSettingMo)
    {
        internalRemove(compositeAndSettingMo);
        launchGipsCalculationsPanel.revalidate();
        launchGipsCalculationsPanel.repaint();
    }

    public List<ManagedObject> getMos()
    {
        return MoUtils.filter(selectedMos, new MoFilter()
        {
            public boolean accept(ManagedObject compositeAndSettingMo)
            {
                return !(CompositeAndSettingType.isFirmMo(compositeAndSettingMo));
            }
        });
    }

    public boolean isEnabled(ManagedObject mo)
    {
        return true;
    }

    private void internalAdd(ManagedObject compositeAndSettingMo)
    {
        // Setting rows return here before anything is stored, so setting children reached by the
        // cascade are never selected. Children that are already selected are skipped, so the
        // cascade does not list them twice.
        if (CompositeAndSettingType.isSettingMo(compositeAndSettingMo)) return;
        selectedMos.add(compositeAndSettingMo);
        List<ManagedObject> childrenMos = getChildrenMos(compositeAndSettingMo);
        for (ManagedObject childrenMo : childrenMos)
        {
            if (!this.contains(childrenMo)) add(childrenMo);
        }
    }

    /**
     * Adds the row as given, with no setting check, no cascade and no repaint.
     */
    public void addWithoutChildren(ManagedObject compositeAndSettingMo)
    {
        selectedMos.add(compositeAndSettingMo);
    }

    private void internalRemove(ManagedObject compositeAndSettingMo)
    {
        // List.remove drops only the first matching entry. Children are then removed recursively,
        // and removing setting children that were never added changes nothing.
        selectedMos.remove(compositeAndSettingMo);
        List<ManagedObject> childrenMos = getChildrenMos(compositeAndSettingMo);
        for (ManagedObject childrenMo : childrenMos)
        {
            remove(childrenMo);
        }

    }

    private List<ManagedObject> getChildrenMos(ManagedObject compositeAndSettingMo)
    {
        return moSet.getAll(CompositeAndSettingType.INSTANCE, new MoFieldFilter(CompositeAndSettingType.PARENT_ID, compositeAndSettingMo.get(CompositeAndSettingType.ID)));
    }
}
