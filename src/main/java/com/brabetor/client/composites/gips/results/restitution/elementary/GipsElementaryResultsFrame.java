/*
 * Shows, in an internal frame, the elementary results panel for one composite result, with a
 * right-aligned Close button beneath it. The constructor stores its arguments and the result's
 * theoretical begin and end dates, then builds the layout. The layout reads those fields, so the
 * assignments must come first. Size limits are set before pack so that packing honours them.
 */
package com.brabetor.client.composites.gips.results.restitution.elementary;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class GipsElementaryResultsFrame extends JInternalFrame {

	private final JPanel pnCommand = new JPanel();
	private final JButton btClose = new JButton(ATRResource.getString("button.Close"));

	private final MoAccess moAccess;
	private final ManagedObject compositeResultMo;
	private final Date beginDate;
	private final Date endDate;
	private final TableModelInstanceProvider modelInstanceProvider;
	private final Integer modelId;

	@FrameBuilder
	public GipsElementaryResultsFrame(@FrameParameter("moAccess") MoAccess moAccess,
	                                @FrameParameter("compositeResultMo")ManagedObject compositeResultMo,
	                                @FrameParameter("modelInstanceProvider")TableModelInstanceProvider modelInstanceProvider,
	                                @FrameParameter("modelId")Integer modelId) {
        // Title comes from resources; the four flags make the frame resizable, closable,
        // maximizable and iconifiable.
        super(ATRResource.getString("gips.results.elementary"),true, true, true, true);
        this.moAccess = moAccess;
        this.compositeResultMo = compositeResultMo;
        // The period shown is taken from the composite result itself rather than passed in, so
        // other dates need a new frame built from another result.
        this.beginDate = compositeResultMo.get(GipsCompositeResultType.THEORETICAL_BEGIN_DATE);
        this.endDate = compositeResultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);
        this.modelInstanceProvider = modelInstanceProvider;
        this.modelId = modelId;
        this.setFrameIcon(IconsResource.getImageIcon("gips.results"));
        createLayout();

		setMinimumSize(new Dimension(850, 200));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

		pack();
    }

	/**
	 * Builds the results panel from all the stored fields and places it in the centre, with the
	 * command panel in the south; the button is set up before it is added.
	 */
	void createLayout() {
		GipsElementaryResultsPanel elementaryResultsPanel = GipsElementaryResultsPanel.init(moAccess, compositeResultMo, beginDate, endDate, modelInstanceProvider, modelId);
		getContentPane().add(elementaryResultsPanel, BorderLayout.CENTER);
		initButtonClose();
		getContentPane().add(pnCommand,  BorderLayout.SOUTH);
		pnCommand.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnCommand.add(btClose, null);
	}

	private void initButtonClose() {
		btClose.setIcon(IconsResource.getImageIcon("cancelButton"));
		btClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The qualified this refers to the frame, not the anonymous listener.
				GipsElementaryResultsFrame.this.dispose();
			}
		});
	}
}
