/*
 * Carries the user's indicator, period, analysis axis and composite choices from the tab being
 * left to the tab being entered, across five GIPS result panels. On each change event it reads the
 * choices from the tab at the remembered previous index through ResultsTab visitors and stores
 * them in shared fields. It then pushes them into the newly selected tab through another visitor,
 * and only after that records the new index. Tabs with no control for a given choice hand back the
 * stored value, so a choice survives a visit to a tab that cannot show it.
 */
package com.brabetor.client.composites.gips.results.restitution.tab;

import com.brabetor.client.composites.gips.results.restitution.AnalysisAxis;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsDetailedAnalysisPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsIndicatorsByPeriodPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultBestWorstPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultChartPanel;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsReturnsAndIndicatorsPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.typology.TFrequencyType;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GipsResultTabChangeListener implements ChangeListener {
    
    /**
     * Index of the tab being left. The first event reads from the value given to the constructor,
     * so that value should be the tab selected when the listener is registered.
     */
    private int previousTabIndex;
    private final GipsReturnsAndIndicatorsPanel returnsAndIndicatorsAnalysisPanel;
    private final GipsIndicatorsByPeriodPanel indicatorsByPeriodPanel;
    private final GipsDetailedAnalysisPanel detailedAnalysisPanel;
    private final GipsResultChartPanel gipsResultChartPanel;
    private final GipsResultBestWorstPanel gipsResultBestWorstPanel;

    // cached selections
    private FieldComboItem currentIndicatorItem;
    private ManagedObject currentPeriodMo;
    private AnalysisAxis currentAnalysisAxis;
    /**
     * getSelectedComposite always sets one of these two and nulls the other, so at most one holds
     * a value. The indicators-by-period panel yields only an id, and the other panels yield a node
     * object.
     */
    private Integer currentCompositeId;
    private ManagedObject currentCompositeNodeMo;

    public GipsResultTabChangeListener(int previousTabIndex, GipsReturnsAndIndicatorsPanel returnsAndIndicatorsAnalysisPanel, GipsIndicatorsByPeriodPanel indicatorsByPeriodPanel,
            GipsDetailedAnalysisPanel detailedAnalysisPanel, GipsResultChartPanel gipsResultChartPanel, GipsResultBestWorstPanel gipsResultBestWorstPanel) {
        super();
        this.returnsAndIndicatorsAnalysisPanel = returnsAndIndicatorsAnalysisPanel;
        this.indicatorsByPeriodPanel = indicatorsByPeriodPanel;
        this.detailedAnalysisPanel = detailedAnalysisPanel;
        this.gipsResultChartPanel = gipsResultChartPanel;
        this.gipsResultBestWorstPanel = gipsResultBestWorstPanel;

        this.previousTabIndex = previousTabIndex;
    }


    /**
     * All reads from the source tab finish before applySelections touches the destination, so the
     * destination panel never overwrites what is being carried.
     */
    public void stateChanged(ChangeEvent e) {
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();

        // Get pre-changed tab
        ResultsTab sourceTabSelected = ResultsTab.getTab(previousTabIndex);
        // Returning here leaves previousTabIndex unchanged, so the next event reads from the same
        // index again.
        if (sourceTabSelected == null) {
            return;
        }

        // get user selection from pre-changed tab
        currentIndicatorItem = getIndicator(sourceTabSelected);
        // Readers for tabs without a given control return the stored value. For example, a period
        // picked on the chart tab survives a stop on the detailed-analysis tab and is then applied
        // on best and worst.
        currentPeriodMo = getPeriod(sourceTabSelected);
        currentAnalysisAxis = getAxis(sourceTabSelected);

        // caches the composite selected in the pre-changed tab
        getSelectedComposite(sourceTabSelected);

        // Get user selection changed tab
        int currentIndex = tabbedPane.getSelectedIndex();

        ResultsTab destinationTab = ResultsTab.getTab(currentIndex);
        // The source choices are already stored at this point, so they still feed whichever tab is
        // applied next. The index, however, is not advanced.
        if (destinationTab == null) {
            return;
        }
        // Apply previous indicator selection to current tab
        applySelections(destinationTab);

        // Keep for future switch
        this.previousTabIndex = currentIndex;

    }

    /**
     * Writes its result into the two shared composite fields instead of returning it.
     */
    private void getSelectedComposite(final ResultsTab sourceTabSelected) {
        // Get composite for tab
        sourceTabSelected.visit(new ResultsTab.Visitor() {

            @Override
            public void visitReturnsAndIndicatorsAnalysis() {
                currentCompositeNodeMo = returnsAndIndicatorsAnalysisPanel.getSelectedComposite();
                currentCompositeId = null;
            }

            @Override
            public void visitIndicatorsByPeriod() {
                currentCompositeId = indicatorsByPeriodPanel.getSelectedCompositeId();
                currentCompositeNodeMo = null;
            }

            @Override
            public void visitDetailedAnalysis() {
                currentCompositeNodeMo = detailedAnalysisPanel.getSelectedCompositeMo();
                currentCompositeId = null;
            }

            @Override
            public void visitChart() {
                currentCompositeNodeMo = gipsResultChartPanel.getSelectedCompositeMo();
                currentCompositeId = null;
            }

            @Override
            public void visitBestAndWorst() {
                currentCompositeNodeMo = gipsResultBestWorstPanel.getSelectedCompositeMo();
                currentCompositeId = null;
            }

            @Override
            public void visitUnknown() {
               throw new RuntimeException("Composite Result Tab Unknown:"+sourceTabSelected);
            }
            
        });
        
      
    }

    /**
     * Each branch pushes only what the destination panel supports. A stored node object is
     * preferred; otherwise the stored id is used, and that id may be null.
     */
    private void applySelections(final ResultsTab tabSelected) {
        tabSelected.visit
        (new ResultsTab.Visitor() {

            public void visitUnknown() {
                throw new RuntimeException("Unknown Composite Result Tab " + tabSelected);
            }

            public void visitBestAndWorst() {
                gipsResultBestWorstPanel.selectIndicator(currentIndicatorItem);
                 
                // The period is passed as its TFrequencyType ID value. With no stored period the
                // call is skipped and the panel keeps its own period.
                if (currentPeriodMo != null) {
                    gipsResultBestWorstPanel.selectPeriod(currentPeriodMo.get(TFrequencyType.ID));
                }

                 // select Y Axis
                
                 gipsResultBestWorstPanel.selectAnalysisAxis(currentAnalysisAxis);
                 
                 // For example, coming from indicators-by-period with id 7, the node is null, so
                 // selectCompositeById(7) runs.
                 if(currentCompositeNodeMo!= null){
                     gipsResultBestWorstPanel.selectCompositeByMo(currentCompositeNodeMo);
                 }else{
                     gipsResultBestWorstPanel.selectCompositeById(currentCompositeId); 
                 } 
            }

            public void visitChart() {
                
                
                gipsResultChartPanel.selectIndicator(currentIndicatorItem);
                
                if (currentPeriodMo != null) {
                    gipsResultChartPanel.selectPeriod(currentPeriodMo.get(TFrequencyType.ID));
                }

                // select Y Axis
                
                gipsResultChartPanel.selectAnalysisAxis(currentAnalysisAxis);
                
                if(currentCompositeNodeMo!= null){
                    gipsResultChartPanel.selectCompositeByMo(currentCompositeNodeMo);
                }else{
                    gipsResultChartPanel.selectCompositeById(currentCompositeId); 
                }
            }

            public void visitDetailedAnalysis() {
                // Only the composite is applied to this tab. The indicator, period and axis stay
                // in the fields for later tabs.
                if(currentCompositeNodeMo!= null){
                    detailedAnalysisPanel.selectCompositeByMo(currentCompositeNodeMo);
                }else{
                    detailedAnalysisPanel.selectCompositeById(currentCompositeId);
                }
            }

            public void visitIndicatorsByPeriod() {
                
                indicatorsByPeriodPanel.selectIndicator(currentIndicatorItem);

                // Y axis not managed
                // period not managed
              
                if(currentCompositeNodeMo!= null){
                    // This panel selects by id only, so the id is taken from the stored node. When
                    // no node is stored, no composite is selected here.
                    Integer compositeId = currentCompositeNodeMo.get(GipsCompositeResultType.COMPOSITE_ID);
                    indicatorsByPeriodPanel.selectCompositeById(compositeId);
                }
            }

            public void visitReturnsAndIndicatorsAnalysis() {

                // With no stored period this whole tab is skipped, including its composite
                // selection.
                if (currentPeriodMo == null) {
                    return;
                }

                // select indicator : not managed

                // select period
                if (returnsAndIndicatorsAnalysisPanel != null) {
                    returnsAndIndicatorsAnalysisPanel.selectPeriod(currentPeriodMo.get(TFrequencyType.ID));

                    if(currentCompositeNodeMo!= null){
                        returnsAndIndicatorsAnalysisPanel.selectCompositeByMo(currentCompositeNodeMo);
                    }else{
                        returnsAndIndicatorsAnalysisPanel.selectCompositeById(currentCompositeId);
                    }
                }
            }

            
        });
    }

    private AnalysisAxis getAxis(final ResultsTab tabSelected) {
        // A one-element array lets the anonymous visitor, which may capture only effectively final
        // locals, hand back a value. getPeriod and getIndicator use the same pattern.
        final AnalysisAxis[] analysisAxises = new AnalysisAxis[]{null};
        tabSelected.visit
        (new ResultsTab.Visitor() {

            public void visitUnknown() {
                throw new RuntimeException("Unknown Composite Result Tab " + tabSelected);
            }

            public void visitBestAndWorst() {
                analysisAxises[0] = gipsResultBestWorstPanel.getSelectedAnalysisAxis();
            }

            public void visitChart() {
                analysisAxises[0] = gipsResultChartPanel.getSelectedAnalysisAxis();
                
            }

            public void visitDetailedAnalysis() {
                // The detailed-analysis, indicators-by-period and returns tabs have no axis
                // control, so the stored axis passes through unchanged.
                analysisAxises[0] = currentAnalysisAxis;
            }

            public void visitIndicatorsByPeriod() {
                analysisAxises[0]  = currentAnalysisAxis;
            }

            public void visitReturnsAndIndicatorsAnalysis() {
                analysisAxises[0]  = currentAnalysisAxis;
            }

            
        });
        return analysisAxises[0];
    }

    private ManagedObject getPeriod(final ResultsTab tabSelected) {
        final  ManagedObject[] periodMo = new ManagedObject[]{null};
        tabSelected.visit(new ResultsTab.Visitor() {
            
            public void visitUnknown() {
                throw new RuntimeException("Unknown Composite Result Tab " + tabSelected);
            }
            
            public void visitBestAndWorst() {
                periodMo[0]  = gipsResultBestWorstPanel.getSelectedPeriod();
            }
            
            public void visitChart() {
                periodMo[0]  = gipsResultChartPanel.getSelectedPeriod();
                
            }
            
            public void visitDetailedAnalysis() {
                periodMo[0]  = currentPeriodMo;
            }
            
            public void visitIndicatorsByPeriod() {
                periodMo[0]  = currentPeriodMo;
            }
            
            public void visitReturnsAndIndicatorsAnalysis() {
                // When the panel is null the period comes back null and clears the stored one.
                // After that, best and worst and chart keep their own period, and the returns tab
                // is skipped entirely.
                if (returnsAndIndicatorsAnalysisPanel != null) {
                    periodMo[0] = returnsAndIndicatorsAnalysisPanel.getSelectedPeriod();
                }
            }
            
        });
        return  periodMo[0];
    }

    private FieldComboItem getIndicator(final ResultsTab tabSelected) {
        final FieldComboItem[] indicatorItem = new FieldComboItem[] {null};
        tabSelected.visit(new ResultsTab.Visitor() {
            
            // Unlike the other readers, an unknown tab yields null here instead of throwing.
            public void visitUnknown() {
               
            }
            
            public void visitBestAndWorst() {
                 indicatorItem[0]  = gipsResultBestWorstPanel.getSelectedIndicatorItem();
            }
            
            public void visitChart() {
                 indicatorItem[0] = gipsResultChartPanel.getSelectedIndicatorItem();
               
            }
            
            // The detailed-analysis and returns tabs have no indicator control, so the stored
            // indicator passes through. The other three tabs read it from their panel.
            public void visitDetailedAnalysis() {
                 indicatorItem[0] = currentIndicatorItem;
            }
            
            public void visitIndicatorsByPeriod() {
                 indicatorItem[0] = indicatorsByPeriodPanel.getSelectedIndicatorItem();
            }
            
            public void visitReturnsAndIndicatorsAnalysis() {
                 indicatorItem[0] = currentIndicatorItem;
            }
            
        });
        return indicatorItem[0];
    }

}
