/*
 * Supplies row styles for the composition table. Backgrounds alternate white and sand per child
 * portfolio, and foregrounds show whether the child's composition matches its strategy. The
 * alternation follows a reference list of child IDs taken from the filtered, sorted composition
 * objects in the MoSet. That list is built in the constructor and rebuilt only by resetReference,
 * so later changes to the set show up only after that call.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorComponentProvider;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.border.Border;

public class PortfolioColorRenderer implements RendererParameters
{
    public static final Color SAND = new Color(245, 236, 193);
    public static final Color WHITE = new Color(254, 254, 254);
    private List<Integer> referencePtfIds;
    private final MoSet moSet;
    private final MoFilter compoTableFilter;
    /**
     * Supplies the comparator that fixes the order of the reference list, and so which child gets
     * which background.
     */
    private final PtfHierarchyCompositionComparableProvider compositionComparableProvider;
    
    private final PortfolioCompositionErrorDetector errorDetector;
    
    public PortfolioColorRenderer(MoSet moSet, 
                                  MoFilter compoTableFilter,
                                  PtfHierarchyCompositionComparableProvider compositionComparableProvider,
                                  PortfolioCompositionErrorDetector errorDetector)
    {
        this.moSet = moSet;
        this.compoTableFilter = compoTableFilter;
        this.compositionComparableProvider = compositionComparableProvider;
        this.errorDetector = errorDetector;
        resetReference();
    }
    
    @Override
    public Style getStyle(ManagedObject ptfCompoMo)
    {
        return new PortfolioStyle(ptfCompoMo);
    }
    
    /**
     * Recomputes the color order from the objects currently in the set; objects added or reordered
     * since the last build keep their old index until this runs.
     */
    public void resetReference()
    {
        referencePtfIds = buildPtfIdsForRenderer(compoTableFilter,
                compositionComparableProvider);
    }
    
    private List<Integer> buildPtfIdsForRenderer(MoFilter compoTableFilter,
            PtfHierarchyCompositionComparableProvider compositionComparableProvider)
    {
        List<ManagedObject> ptfCompoMos = MoUtils
                .filter(moSet.getAll(PortfolioHierarchyCompositionType.INSTANCE),
                        compoTableFilter);
        Collections.sort(ptfCompoMos,
                compositionComparableProvider.buildComparator(moSet));
        // Child IDs in sorted row order; a child with several rows appears several times until
        // duplicates are removed.
        List<Integer> ptfIds = MoUtils.getValues(ptfCompoMos,
                PortfolioHierarchyCompositionType.CHILD_PTF_ID);
        ptfIds = removeDuplicatesAndKeepOrder(ptfIds);
        return ptfIds;
    }
    
    /**
     * Keeps the first occurrence of each ID, so [5, 3, 5, 8] becomes [5, 3, 8].
     */
    private List<Integer> removeDuplicatesAndKeepOrder(List<Integer> ptfIds)
    {
        List<Integer> ids = new ArrayList<Integer>();
        for (Integer ptfId : ptfIds)
        {
            if (!ids.contains(ptfId))
            {
                ids.add(ptfId);
            }
        }

        return ids;
    }
    
    private class PortfolioStyle implements Style
    {
        private final ManagedObject ptfCompoMo;
        /**
         * Selection and default colors come from a ColorComponentProvider initialised with a new
         * JTable, one per style instance.
         */
        private final ColorComponentProvider colorComponentProvider = ColorComponentProvider.init(new JTable());
        
        private PortfolioStyle(ManagedObject ptfCompoMo)
        {
            this.ptfCompoMo = ptfCompoMo;
        }
        
        @Override
        public Color getForegroundColor(boolean selected)
        {
            // Tri-state answer from the detector: TRUE gives darker green, FALSE gives red, and
            // null falls back to the table's selected or default foreground.
            Boolean compositionMatchStrategy = errorDetector.isCompositionMatchStrategy(ptfCompoMo.<Integer> get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));
            
            if (Boolean.TRUE.equals(compositionMatchStrategy))
            {
                return Color.GREEN.darker();
            }
            if (Boolean.FALSE.equals(compositionMatchStrategy))
            {
                return Color.RED;
            }

            if (selected)
            {
                return colorComponentProvider.getSelectedFgColor();
            }
            
            return colorComponentProvider.getDefaultFgColor();
        }
        
        @Override
        public Color getBackgroundColor()
        {
            Integer currentPtfId = ptfCompoMo.<Integer> get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
            // Position of the child in the reference list: even positions get WHITE and odd ones
            // SAND, so with [12, 5, 9] rows of 12 and 9 are white and rows of 5 are sand. An ID
            // missing from the list gives -1, and -1 % 2 is -1 in Java, so such rows are SAND.
            int index = referencePtfIds.indexOf(currentPtfId);
            if (index % 2 == 0)
            {
                return WHITE;
            }
            else
            {
                return SAND;
            }
        }
        
        @Override
        public int getFontStyle()
        {
            return Font.PLAIN;
        }
        
        @Override
        public Color getSelectedBackgroundColor()
        {
            return colorComponentProvider.getSelectedBgColor();
        }
        
        @Override
        public Border getCellSelectionBorder()
        {
            return null;
        }
        
        @Override
        public boolean isFullyFilled()
        {
            return true;
        }
    }
}
