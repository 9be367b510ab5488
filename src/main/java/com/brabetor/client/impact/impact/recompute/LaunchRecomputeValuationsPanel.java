/*
 * Informational panel with one fixed text label. It also triggers the valuation recompute batch
 * for the current user. It has no editable state, so isModified and commit always return false,
 * and launch only calls ImpactBatchWrapper and reports any exception.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.impact.ImpactBatchWrapper;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LaunchRecomputeValuationsPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;

	public LaunchRecomputeValuationsPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		createLayout();
	}

	@Override
	protected void loadData() {
		// no data loaded

	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
		JLabel label = createLabel();
		// The left inset of 15 and the bottom inset of 5 offset the label inside the titled
		// border.
		panelBuilder.add(label, new Insets(0, 15, 5, 0));
		// Forces a 290x113 label inside the 300x150 panel size set below, so the frame's pack gets
		// a stable size.
		JComponentUtils.resizeComponent(label, new Dimension(290, 113));

		JPanel panel = panelBuilder.getFilledPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("import.execute.recomputeValuation.title")));
		add(panel, BorderLayout.SOUTH);

		JComponentUtils.resizeComponent(this, new Dimension(300, 150));
	}

	private JLabel createLabel() {
		String text = ATRResource.getString("import.execute.recomputeValuation.text");
		JLabel label = new JLabel();
		label.setText(text);
		return label;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	/**
	 * Any exception from the batch call is shown in an ExceptionDialog and swallowed. The method
	 * returns true either way, so the caller cannot tell success from failure.
	 */
	public boolean launch() {
		try {
			ImpactBatchWrapper.getInstance().launchImpactRecomputeValuations(moAccess.getUserId());
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
		return true;
	}

	@Override
	public boolean commit() {
		return false;
	}

}
