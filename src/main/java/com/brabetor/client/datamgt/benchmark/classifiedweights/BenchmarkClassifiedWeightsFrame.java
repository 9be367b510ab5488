/*
 * Shows a read-only internal frame around the classified-weights panel for one benchmark. The
 * frame takes its title from the benchmark name held in that panel's loaded data. Only the close
 * button stays visible, and the commit hooks report that nothing changed.
 */
package com.brabetor.client.datamgt.benchmark.classifiedweights;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.BenchmarkUtils;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class BenchmarkClassifiedWeightsFrame extends ATRInternalFrame {

	public BenchmarkClassifiedWeightsFrame(Integer benchId){
		super(TechUnitRightType.BENCHMARK_DATA);
		
		//boutons, les boutons de validation sont masqués
        getBtApply().setVisible(false);
        getBtCancel().setVisible(false);
        getBtOk().setVisible(false);
		
        getBtClose().setVisible(true);

        
		// The panel loads its data in its own constructor, so the benchmark object used for the
		// title is available right after this line.
		BenchmarkClassifiedWeightsPanel benchmarkClassifiedWeightsPanel = new BenchmarkClassifiedWeightsPanel(benchId,moAccess);
		getContentPane().add(benchmarkClassifiedWeightsPanel,BorderLayout.CENTER);
                
                ManagedObject benchMo=benchmarkClassifiedWeightsPanel.getBenchMo();
                setTitle(ATRResource.getString("weights")+" - "+BenchmarkUtils.getBenchName(benchMo,moAccess.getDescriptionHandler()));
                
                setFrameIcon(IconsResource.getImageIcon("official.number"));
		Dimension dimension = new Dimension(650, 550);
		setSize(dimension);
		setPreferredSize(dimension);
		// pack() sizes the frame from the preferred size set just above.
		pack();
	}

	/**
	 * Both hooks return false because nothing in this frame can be edited.
	 */
	@Override
	protected boolean isModified() {
		//no modif possible in this frame
		return false;
	}
	
	@Override
	protected boolean commit() {
		//no modif possible in this frame
		return false;
	}

        
}
