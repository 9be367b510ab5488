package com.brabetor.gui.mo.table.column;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.header.Header;
import com.brabetor.gui.mo.table.header.HeaderColumn;

import java.util.function.Consumer;

/**
 * Base for JMoTable columns: holds the name, group labels, visibility and export flags, the MoSet
 * and one HeaderColumn per column instance.
 */
public abstract class AbstractColumn implements Column {

	private final String name;
	private String groupName = null;
	private String subGroupName = null;
	private boolean isVisible = true;
	private boolean isExportable = true;
	protected final MoSet moSet;
	protected final HeaderColumn header;
	private MoStringifier specificToolTipStringifier;
	private MoComparableProvider provider;
	private Object identifier;

	protected AbstractColumn(String name, MoSet moSet) {
		this.name = name;
		this.moSet = moSet;
		// The identifier starts as the column name and becomes an Integer only after
		// setIdentifier, so callers must not assume a single type.
		this.identifier = name;
		header = new HeaderColumn();
	}

	@Override
	public Header getHeader() {
		return header;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	public void setSubGroupName(String subGroupName) {
		this.subGroupName = subGroupName;
	}

	@Override
	public String getSubGroupName() {
		return subGroupName;
	}

	/**
	 * Methode pour savoir si la colonne doit etre visible par l'utilisateur
	 *
	 * @return visibilité de la colonne
	 */
	@Override
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Methode pour savoir si la colonne doit etre prise en compte lors de l'exportation
	 *
	 * @return exportabilité de la colonne
	 */
	@Override
	public boolean isExportable() {
		return isExportable;
	}

	/**
	 * Methode pour modifier la visibilité de la colonne
	 *
	 * @param visible visibilité de la colonne
	 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/**
	 * Methode pour modifier l'exportabilité de la colonne
	 *
	 * @param exportable exportabilité de la colonne
	 */
	public void setExportable(boolean exportable) {
		isExportable = exportable;
	}

	@Override
	public ReadOnlyMoSet getMoSet() {
		return moSet;
	}

	@Override
	public String getSpecificToolTip(final ManagedObject mo) {
		// With no tooltip stringifier set this returns an empty string, never null, so callers can
		// test emptiness without a null check.
		if (specificToolTipStringifier == null) {
			return "";
		}
		return specificToolTipStringifier.toString(mo, moSet);
	}

	public void setTooltipStringifer(MoStringifier stringifierSpecificToolTip) {
		this.specificToolTipStringifier = stringifierSpecificToolTip;
	}

	@Override
	public MoComparableProvider getMoComparableProvider() {
		// Null until setProvider is called; subclasses here set it in their constructors.
		return provider;
	}

	public void setProvider(MoComparableProvider provider) {
		this.provider = provider;
	}

	/**
	 * The filter callback lives on the header, not on the column, so it follows the header
	 * instance created in the constructor.
	 */
	public void setColumnFilterFunctor(Consumer<MoFilter> columnFilterFunctor) {
		header.setColumnFilterFunctor(columnFilterFunctor);
	}

	public void setIdentifier(int id){
		this.identifier = id;
	}

	public Object getIdentifier(){
		return this.identifier;
	}
}
