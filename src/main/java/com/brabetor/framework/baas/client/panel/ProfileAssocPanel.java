/*
 * Presents the profiles of the current user's module in a dual list, split into profiles not
 * assigned to a user module (source) and assigned ones (destination). createLayout fills the
 * source with all module profiles at construction; setUserModuleData later refills both lists,
 * each sorted by name, from a TechUserModule; getUserModuleProfiles reads the destination list
 * back as a set. Double-clicking an entry in either list opens its details in a modal CRUD dialog.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.DualListPanel;
import com.brabetor.gui.GUIMutableList;
import com.brabetor.gui.LabelledItemPanel;
import com.brabetor.model.tech.TechBrabetorModule;
import com.brabetor.model.tech.TechProfile;
import com.brabetor.model.tech.TechUserModule;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This tabbed pane displays information about user profiles.
 */
@SuppressWarnings("serial")
public class ProfileAssocPanel extends LabelledItemPanel
{

	/** Logger to trace ProfileAssocPanel operations */
	protected static Log	log			= LogFactory.getLog(ProfileAssocPanel.class);

	/**
	 * Dual list whose destination model holds the profiles chosen for the user module; created by
	 * createLayout in the constructor.
	 */
	private DualListPanel	paneProfiles;

	/** <code>true</code> for a tool based on GIPS Framework only */
	private final boolean	isGipsAlone;

	/**
	 * Used to find the current user's module and passed on to each ProfileEditionPanel.
	 */
	private final MoAccess	moAccess;

	/**
	 * Panel constructor.<br>
	 * Sole constructor.
	 * 
	 * @param isGipsAlone
	 *            <code>true</code> for a GIPS Framework based tool
	 */
	protected ProfileAssocPanel(boolean isGipsAlone, MoAccess moAccess)
	{
		super();

		this.isGipsAlone = isGipsAlone;
		this.moAccess = moAccess;
		// A layout failure is logged and rethrown, so no panel is built with paneProfiles still null.
		try
		{
			createLayout();
		}
		catch (Exception e)
		{
			log.error("An error occured while creating Profile Association Screen", e);
			throw new IllegalStateException("An error occured while creating Profile Association Screen", e);
		}
	}

	/**
	 * Lays out the panel.
	 */
	private void createLayout() throws Exception
	{
		// The module is resolved from the logged-in user's ID.
		UserManagementDataAccess	userManagementDataAccess = UserManagementDataAccess.getProvider();
		TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
		
		Collection<TechProfile> profiles = userManagementDataAccess.getUserService().getAllProfiles( module, null );

		TechProfile[] array;
		array = profiles.toArray(new TechProfile[profiles.size()]);

		paneProfiles = new DualListPanel(array, null);
		paneProfiles.setListPreferredSize(new Dimension(200, 240));
		// One listener serves both lists; e.getSource tells which list was clicked.
		MouseListener mouseListener = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				GUIMutableList list = (GUIMutableList) e.getSource();
				// Only double clicks open details, and an index of -1 is skipped.
				if (e.getClickCount() == 2)
				{
					int index = list.locationToIndex(e.getPoint());
					if (index > -1)
					{
						retrieve((TechProfile) list.getContents().getElementAt(index));
					}
				}
			}
		};
		paneProfiles.getSourceList().addMouseListener(mouseListener);
		paneProfiles.getDestinationList().addMouseListener(mouseListener);
		paneProfiles.setSourceListLabelText(ATRResource.getString("dualist.source_list.profile"));
		paneProfiles.setDestinationListLabelText(ATRResource.getString("dualist.destination_list.profile"));
		// Ordering buttons are hidden, leaving only moves between the two lists.
		paneProfiles.setDownButtonVisible(false);
		paneProfiles.setUpButtonVisible(false);

		// Added without a label, so the dual list fills the item.
		addItem(null, paneProfiles);
	}

	/**
	 * Retrieves data for the specified profile. The result is presented in a modal dialog
	 * 
	 * @param profile
	 *            the profile to retrieve
	 */
	private void retrieve(TechProfile profile)
	{
		ProfileEditionPanel panel;
		CRUDPanel crudPanel;

		// The dialog runs in CRUD mode 1, the mode ListOfProfilesPanel uses for details.
		panel = new ProfileEditionPanel(true, isGipsAlone, moAccess);
		panel.selectProfile(profile.getId(), true);

		crudPanel = new CRUDPanel();

		crudPanel.setMode(1);
		crudPanel.setContentPane(panel);
		crudPanel.setMinimumSize(new Dimension(720, 500));
		crudPanel.setPreferredSize(new Dimension(825, 550));

		// The title appends the profile's string form to the localized prefix.
		crudPanel.showCRUDDialog(this, ATRResource.getString("dialog.title.profile_details") + " " + profile);
	}
	
	public Set<TechProfile> getUserModuleProfiles()
	{
		// A HashSet collapses equal entries, and the list order is not kept.
		HashSet<TechProfile> profiles = new HashSet<TechProfile>( );
		for( int i = 0; i < paneProfiles.getDestinationModel().size(); i++ )
		{
			profiles.add( (TechProfile) paneProfiles.getDestinationModel().elementAt( i ) );
		}
		return profiles;
	}

	public void setUserModuleData(TechUserModule techUserModule)
	{
		// Profiles already assigned to the user module; they go to the destination list.
		Set<TechProfile> profiles = techUserModule.getProfiles();
		UserManagementDataAccess	userManagementDataAccess = UserManagementDataAccess.getProvider();
		TechBrabetorModule module = userManagementDataAccess.getModule(moAccess.getUserId());
		Collection<TechProfile> allProfiles = module.getProfiles();
		// Removes each assigned profile once from the module's profiles by equality; module A, B,
		// C with B assigned leaves A and C for the source.
		Collection<TechProfile> availableProfiles = CollectionUtils.subtract( allProfiles, profiles );

		TechProfile[] array;
		array = availableProfiles.toArray(new TechProfile[availableProfiles.size()]);

		// The source is emptied before refilling, so repeated calls never stack entries.
		paneProfiles.getSourceModel().removeAllElements();
		ArrayList<TechProfile> listProfiles = new ArrayList<TechProfile>();
		listProfiles.addAll(Arrays.asList(array));
		//sort the list with the profile name
		Collections.sort( listProfiles, new Comparator<TechProfile>()
		{
			@Override
			public int compare(TechProfile p1, TechProfile p2)
			{
				// null profiles are sorted last
				if( p1 == null && p2 == null ) return 0;
				if( p1 == null ) return 1;
				if( p2 == null ) return -1;

				// Names are compared with String.compareTo, which is case-sensitive, so "Zeta"
				// sorts before "alpha".
				String compare1 = p1.getTechProfileName();
				String compare2 = p2.getTechProfileName();

				// fall back on the codes when a name is missing
				if( null == compare1 || null == compare2 )
				{
					compare1 = p1.getTechProfileCode();
					compare2 = p2.getTechProfileCode();
				}

				return (compare1.compareTo( compare2 ));
			}
		} );
		// Inserted at increasing indexes, so the source shows the sorted order.
		for (int i = 0; i < listProfiles.size(); i++)
		{
			paneProfiles.getSourceModel().add( i, listProfiles.get( i ) );
		}
		// The array is reused for the assigned profiles that fill the destination list.
		array = profiles.toArray(new TechProfile[profiles.size()]);

		// The destination is cleared and rebuilt with the same sort rules as the source.
		paneProfiles.getDestinationModel().removeAllElements();
		ArrayList<TechProfile> listSelectedProfiles = new ArrayList<TechProfile>();
		listSelectedProfiles.addAll(Arrays.asList(array));
		//sort the list with the profile name
		Collections.sort( listSelectedProfiles, new Comparator<TechProfile>()
		{
			@Override
			public int compare(TechProfile p1, TechProfile p2)
			{
				// null profiles are sorted last
				if( p1 == null && p2 == null ) return 0;
				if( p1 == null ) return 1;
				if( p2 == null ) return -1;
				String compare1 = p1.getTechProfileName();
				String compare2 = p2.getTechProfileName();

				// fall back on the codes when a name is missing
				if( null == compare1 || null == compare2 )
				{
					compare1 = p1.getTechProfileCode();
					compare2 = p2.getTechProfileCode();
				}

				return (compare1.compareTo( compare2 ));
			}
		} );
		for (int i = 0; i < listSelectedProfiles.size(); i++)
		{
			paneProfiles.getDestinationModel().add( i, listSelectedProfiles.get( i ) );
		}
	}
}
