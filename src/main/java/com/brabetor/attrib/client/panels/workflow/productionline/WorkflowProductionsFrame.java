/*
 * Hosts a WorkflowProductionsPanel for one entity type in an internal frame that shows only the
 * Close button and delegates change tracking and commit to that panel. The constructor is private,
 * so frames come from the nested Builder, whose portfolio and gips factories fix the entity type,
 * title, icon and screen name. Builder.create ignores its unitRight, context and actionListener
 * arguments and uses only screenCode with its stored settings.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.workflow.ProductionDateRange;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext.EntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class WorkflowProductionsFrame extends ATRInternalFrame {

		private final WorkflowProductionsPanel workflowProductionsPanel;

		private WorkflowProductionsFrame(ManagedObject screenCode, EntityType entityType, String title, ImageIcon imageIcon) {
				super(TechUnitRightType.PRODUCTION_WORKFLOW, screenCode);
				// Hides OK, Cancel and Apply, leaving Close as the only visible dialog button.
				this.btCancel.setVisible(false);
				this.btOk.setVisible(false);
				this.btApply.setVisible(false);
				this.btClose.setVisible(true);

				// Uses moAccess inherited from ATRInternalFrame, so the panel can only be created
				// after the super call, together with the default date provider and default
				// production date range.
				workflowProductionsPanel = new WorkflowProductionsPanel(moAccess, CurrentDateProvider.DEFAULT, entityType, ProductionDateRange.DEFAULT);
				this.getContentPane().add(workflowProductionsPanel, BorderLayout.CENTER);
				this.setTitle(title);
				this.setFrameIcon(imageIcon);

				// Both the size and the preferred size are MAX_DIMENSION, so the later pack keeps
				// the frame at that maximum size.
				this.setSize(JComponentUtils.MAX_DIMENSION);
				this.setPreferredSize(JComponentUtils.MAX_DIMENSION);

				this.pack();
		}

		@Override
		protected boolean isModified() {
				// Both isModified and commit are answered entirely by the hosted panel; the frame
				// keeps no state of its own.
				return workflowProductionsPanel.isModified();
		}

		@Override
		protected boolean commit() {
				return workflowProductionsPanel.commit();
		}

		public static class Builder implements FrameBuilder {

				private final EntityType entityType;
				private final String title;
				private final ImageIcon imageIcon;
				private final String screenName;

				private Builder(EntityType entityType, String title, ImageIcon imageIcon, String screenName) {
						this.entityType = entityType;
						this.title = title;
						this.imageIcon = imageIcon;
						this.screenName = screenName;
				}

				public static Builder portfolio() {
						// Each factory pairs an entity type with its own title key, icon name and
						// screen name; gips below does the same for GIPS composites.
						return new Builder(EntityType.PORTFOLIO, ATRResource.getString("workflow.productions.portfolio"), IconsResource.getImageIcon("production.line.portfolio"), "WF_PRODUCTION_LINE");
				}

				public static Builder gips() {
						return new Builder(EntityType.GIPS, ATRResource.getString("workflow.productions.gips"), IconsResource.getImageIcon("production.line.gips"), "WF_PRODUCTION_LINE_GIPS_COMPOSITE");
				}

				@Override
				public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
						return new WorkflowProductionsFrame(screenCode, entityType, title, imageIcon);
				}

				@Override
				public Context getContext() {
						// The context key joins the screen name and the entity type's string form,
						// so the two builders produce different keys.
						return new SimpleContext(screenName + "_" + entityType);
				}

				@Override
				public void updatePreviouslyOpened(JInternalFrame existingModuleFrame) {
				}

		}

}
