/*
 * Supplies the shared pieces for panels that show generation audit records: a hierarchy of
 * filtered audits and their intermediate documents under one synthetic root, plus renderers for
 * the delivery type, page name and variable columns. moSet, descriptionHandler and
 * selectionHandler are read directly by createHierarchyManager, the delivery icon stringifier and
 * getColumnLabel, so they have to be set before those run. Each createHierarchyManager call builds
 * a new root and manager and stores them in fields for subclasses.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.attrib.client.panels.reporting.generation.audit.GenerationAuditPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.generation.RepFusionAuditAssocType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * Class that provide methods for displaying MOs of type <code>RepAuditDetailsType</code>.
 * @see com.brabetor.core.mo.utils.MoDescriptionHandler
 *
 */
public abstract class AbstractAuditPanel extends AbstractJMoPanel {
	
	/**
	 * Built by createHierarchyManager from moSet and replaced each time that method runs.
	 */
	protected HierarchyManager hierarchyManager;
	/**
	 * Synthetic root with id 1 that heads the hierarchy; the filtered audits form its first level.
	 */
	protected ManagedObject rootMo;
	protected MoSet moSet;
	protected MoDescriptionHandler descriptionHandler;
	protected MoAccess moAccess;
	protected MoSelectionHandler selectionHandler;
	
	/**
     * Sorts by document production date.
     */
	protected final HierarchyManagerBuilder.SimpleFieldSorter sorter = new HierarchyManagerBuilder.SimpleFieldSorter(RepAuditDetailsType.DOCUMENT_PRODUCTION_DATE, false, true);

	/**
     * Set up the hierarchy for the given filter. The filter is used for filtering audits.
     * @param filter The filter to decide if the audits are displayed or not.
     */
	protected void createHierarchyManager(MoFilter filter) {
		// moSet is reset to hold just this new root before the levels are declared, so the builder
		// starts from that root alone.
		rootMo = HierarchyRootType.createRoot("root", 1);
		moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

		// First level: audits linked to the root through the hierarchy association, with the given
		// filter passed for that level. Second level: the intermediate documents of each fusion
		// audit, reached through the fusion audit association. The same production-date sorter
		// orders the root's children and each audit's children.
		HierarchyManagerBuilder managerBuilder = HierarchyManagerBuilder.init(moSet)
			// get all audits
			.declare(HierarchyRootType.ID, RepAuditDetailsType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, filter)
			// get all intermediary docs
			.declare(RepAuditDetailsType.ID, RepAuditDetailsType.ID, RepFusionAuditAssocType.FUSION_DOCUMENT_ID, RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID)
			// define displayed level output order
			.registerSorter(RepAuditDetailsType.INSTANCE, sorter).registerSorter(HierarchyRootType.INSTANCE, sorter);
		hierarchyManager = managerBuilder.get(rootMo);
	}
	

	/**
	 * Each call creates a new converter, which loads its own five icons.
	 */
	protected IconConverter createDeliveryTypeConverter() {
		return new DeliveryIconConverter();
	}

	protected MoStringifier createPageStringifier() {
		return new MoStringifier() {
			// The label is looked up once, when the stringifier is created, not for every cell.
			private final String allPages = ATRResource.getString("ReportGenerator.generation.allPages");
			
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				String pageName = mo.get(RepAuditDetailsType.PAGE_NAME);
				// An audit without a page name shows the all-pages label. For example, PAGE_NAME
				// "" gives allPages, while "Summary" stays "Summary".
				return StringUtils.isEmptyString(pageName) ? allPages : pageName;
			}
		};
	}
		
	protected String getColumnLabel(String columnName) {
		// The labels depend on the generation selected last; the lookup itself is done by
		// StandardVariablePanel against this panel's moSet.
		ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
		return StandardVariablePanel.getColumnLabel(columnName, moSet, generationMo);
	}
	
	protected RendererParameters createVariableRendererParameters() {
		// Every row gets the same style whatever the mo: plain font, the whole cell filled, yellow
		// text when selected and GenerationAuditPanel.BLUE otherwise, with null background colours
		// and a null selection border.
		return mo -> new Style() {
			public Color getForegroundColor(boolean selected) {
				return (selected) ? Color.YELLOW : GenerationAuditPanel.BLUE;
			}

			public int getFontStyle() {
				// 0 is the value of java.awt.Font.PLAIN.
				return 0;
			}

			public Color getBackgroundColor() {
				return null;
			}

			public Color getSelectedBackgroundColor() {
				return null;
			}

			public Border getCellSelectionBorder() {
				return null;
			}

			public boolean isFullyFilled() {
				return true;
			}
		};
	}
	
	/**
	 * Maps an audit's delivery type id to one of five icons, each given a description text.
	 */
	private class DeliveryIconConverter implements IconConverter {
		
		private final ImageIcon courrielIcon = IconsResource.getImageIcon("courriel");
		private final ImageIcon printerIcon;
		private final ImageIcon fileIcon;
		private final ImageIcon bPortalIcon;
		private final ImageIcon onTheFlyIcon;
		
		private DeliveryIconConverter() {
			// courrielIcon was already assigned by its field initializer, which runs before this
			// body, so it can be described here.
			courrielIcon.setDescription("mail");
			printerIcon = IconsResource.getImageIcon("printer");
			printerIcon.setDescription("printer");
			fileIcon = IconsResource.getImageIcon("file");
			fileIcon.setDescription("fileSystem");
			bPortalIcon = IconsResource.getImageIcon("portal");
			bPortalIcon.setDescription("bPortal");
			onTheFlyIcon = IconsResource.getImageIcon("reporter");
			onTheFlyIcon.setDescription("On the Fly");
		}
		
		public ImageIcon toIcon(ManagedObject mo) {
			Integer typeId = mo.get(RepAuditDetailsType.DELIVERY_TYPE_ID);
			// Each comparison calls equals on the constant, so a null typeId falls through every
			// branch and gets no icon, as does any id not listed.
			if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(typeId)) {
				return courrielIcon;
			} else if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(typeId)) {
				return printerIcon;
			} else if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(typeId)) {
				return fileIcon;
			} else if (TDeliveryTypeType.DELIVERY_B_PORTAL_ID.equals(typeId)) {
				return bPortalIcon;
			} else if (TDeliveryTypeType.DELIVERY_ON_THE_FLY_ID.equals(typeId)) {
				return onTheFlyIcon;
			}
			return null;
		}

		@Override
		public MoStringifier getStringifier() {
			// The delivery type text comes from the outer panel's descriptionHandler.
			return descriptionHandler.getStringifier(RepAuditDetailsType.DELIVERY_TYPE_ID);
		}
		
	}
}
