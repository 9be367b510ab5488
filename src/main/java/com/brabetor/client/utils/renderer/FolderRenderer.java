package com.brabetor.client.utils.renderer;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Classe de mise en forme JTree pour l'affichage des dossiers
 */
public class FolderRenderer implements JMoTreeBuilder.ItemRenderer
{
	/** indique si les dossier doivent etre en gras */
	private final boolean folderInBold;

	/**
	 * le constucteur
	 */
	public FolderRenderer()
	{
		// Folders are shown in bold unless the caller asks otherwise.
		this(true);
	}
	
	/**
	 * le constucteur
	 * @param folderInBold <code>true</code> si les dossier doivent etre en gras
	 */
	public FolderRenderer(boolean folderInBold)
	{
		super();
		this.folderInBold = folderInBold;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageIcon getIcon(final ManagedObject groupMo, final boolean selected, final boolean expanded,
	                         final boolean leaf)
	{
		// The icon depends only on the expanded state, so every node, leaf or not, gets the folder
		// icon.
		if (expanded)
		{
		    return ClassificationIcons.UD_GROUP_OPENED_ICON;
		}
		return ClassificationIcons.UD_GROUP_CLOSED_ICON;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Font getFont(final Font defaultFont, final ManagedObject groupMo, final boolean selected,
	                    final boolean expanded, final boolean leaf)
	{
		// Only the style changes; size and family come from the tree's default font.
		return defaultFont.deriveFont(this.folderInBold ? Font.BOLD : Font.PLAIN);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Color getTextColor(final ManagedObject mo, final boolean selected, final boolean expanded, final boolean leaf)
	{
		// White text is chosen to stay readable on the selection highlight; the colour ignores the
		// object itself.
		if (selected)
		{
			return Color.WHITE;
		}
		return Color.BLACK;
	}
	
}
