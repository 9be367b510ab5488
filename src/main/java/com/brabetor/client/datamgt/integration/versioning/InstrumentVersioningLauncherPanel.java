/*
 * Wraps an instrument versioning parameter panel under a titled border and turns its choices into
 * one launch call. Every selection callback is the NULL no-op, so values are read back from the
 * parameter panel's getters at commit time. Commit refuses to launch when no source at all is
 * chosen, and shows any exception from the launcher in a dialog.
 */
package com.brabetor.client.datamgt.integration.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class InstrumentVersioningLauncherPanel extends AbstractJMoPanel {

	private final IntegrationLauncher integrationLauncher;
	private final MoAccess moAccess;
	private InstrumentVersioningParameterPanel parameterPanel;

	public InstrumentVersioningLauncherPanel(IntegrationLauncher integrationLauncher, MoAccess moAccess) {
		this.integrationLauncher = integrationLauncher;
		this.moAccess = moAccess;
		createLayout();
	}

	protected void createLayout() {
		// Initial values: creation-only false and scope-modified true (the MODIFY scope), primary
		// sources on, all mixed sources on, and an empty id string.
		parameterPanel = new InstrumentVersioningParameterPanel(false,
				InstrumentVersioningParameterPanel.OnSelectionFunctor.NULL, true, InstrumentVersioningParameterPanel.OnSelectionFunctor.NULL, true,
				InstrumentVersioningParameterPanel.OnSelectionFunctor.NULL, true, InstrumentVersioningParameterPanel.OnSelectionFunctor.NULL,
				"", InstrumentVersioningParameterPanel.OnSelectionFunctor.NULL, moAccess);
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instrument.generation.launch.title")));
		setLayout(new BorderLayout());
		add(parameterPanel, BorderLayout.CENTER);
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		try {
			// Example: primary unchecked, "all mixed" off and an empty mixed selection gives the
			// error message and false. Any one of the three being set lets the launch go ahead.
			if (!parameterPanel.processPrimarySource() && !parameterPanel.processAllMixedSources() && parameterPanel.getMixedSourceIds().length == 0) {
				MessageDialog.showMessageDialog(this, Message.error("please.select.sources"));
				return false;
			} else {
				integrationLauncher.launch(parameterPanel.isCreationOnly(), parameterPanel.isScopeModifiedOnly(),
						parameterPanel.processPrimarySource(), parameterPanel.processAllMixedSources(),
						parameterPanel.getMixedSourceIds());
				return true;
			}
		} catch (Exception e) {
			ExceptionDialog.showExceptionDialog(this, e);
			return false;
		}
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.DATA_IMPORT.getModuleName());
	}

	/**
	 * Callback that receives the scope flags, both source flags and the chosen mixed source ids;
	 * it may throw, which commit catches.
	 */
	public interface IntegrationLauncher{

		void launch(
				boolean creationOnly,
				boolean scopeModifiedOnly,
				boolean processPrimarySources,
				boolean processAllMixedSources,
				int[] mixedSourceIds
		) throws Exception;
	}
}
