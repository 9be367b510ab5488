package com.brabetor.client.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** 
   This class implements a generic auditPanel which handles field modifications historization.
 */
public class SimpleAuditPanel extends JPanel {
	
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final String fieldNameLabel;
	
	/**
	 * Constructor.
	 * @param panelContext, the panel context.
	 * @param String fieldNameLabel, the field name label.
	 */
	public SimpleAuditPanel(MoPanelContext panelContext, String fieldNameLabel){
		this(panelContext.getMoSet(),panelContext.getDescriptionHandler(),fieldNameLabel);
	}
	
	/**
	 * Constructor.
	 * @param moSet, the moSet.
	 * @param descriptionHandler, the description handler.
	 * @param String fieldNameLabel, the field name label.
	 */
	public SimpleAuditPanel(MoSet moSet,  MoDescriptionHandler descriptionHandler, String fieldNameLabel ){
	    super(new BorderLayout());

	    this.moSet = moSet;
	    this.descriptionHandler=descriptionHandler;
	    this.fieldNameLabel=fieldNameLabel;
	    
	    createLayout();
	}
	
	/**
	 * Initiates the panel.
	 */
	private void createLayout(){
		SimpleAuditTablePanelBuilder builder = new SimpleAuditTablePanelBuilder(moSet, descriptionHandler, fieldNameLabel);
		// The builder does all its work in its constructor, so the scroll pane and the date filter
		// it hands back are already wired to each other and ready to add.
		JScrollPane auditTablePanel = builder.getAuditTablePanel();
		GUIDateComboBox dateFilter = builder.getDateFilter();

		// The date filter sits above the table; changing it refreshes the table through a listener
		// the builder registers, so nothing more is needed here.
		JPanel topPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("audit.since"), dateFilter).newRow()
				.getFilledPanel();

		add(topPanel, BorderLayout.NORTH);
		add(auditTablePanel, BorderLayout.CENTER);

		// The border title is looked up through ATRResource with the key "Audit", so it follows
		// the resource bundle rather than being a fixed string.
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Audit")));
	}
	
}
