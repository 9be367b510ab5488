package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.gips.DeltaValueGetterVisitor;
import com.brabetor.metamodel.gips.DeltaValueSetterVisitor;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Class holding the delta versions MOs. Versions are linked to delta objects sharing
 * a same end date.
 *
 * Delta MOs whose characteristic no longer resolves to a historical field are kept
 * in the versions but ignored when computing the current portfolio values.
 *
 */
public class PortfolioVersionManager {
	/** Container for all versions delta mos. */
	private final List<Version> versions = new ArrayList<Version>();
	/** Property holding the current version display panel data. */
	private Version currentVersion;
	/** Portfolio MO with historical fields. */
	private ManagedObject latestPtfMo;
	/** Collection of typology values linked to the current latest portfolio instance. */
	private final List<ManagedObject> lastPortfTypoGenMos = new ArrayList<ManagedObject>();

	/**
	 * Populates versions (delta) data, from details Delta data. Called on Portfolio
	 * panel initialisation.
	 *
	 * @param ptfMo portfolio data
	 * @param gipsCharacMos list of pre-populated delta data
	 * @param ptfTypogenMos list of currently set portfolio typologies
	 */
	public void initialise(ManagedObject ptfMo, List<ManagedObject> gipsCharacMos, List<ManagedObject> ptfTypogenMos) {
		resetContainer(ptfMo, ptfTypogenMos);

		// Versions are rebuilt in end-date order; the returned date is the last end date, or null
		// when there is no delta data.
		Date previousDate = addGipsHistoCharacToVersions(gipsCharacMos, versions);

		// The open-ended version starts at the last delta end date and has no end, so it is always
		// the last entry in the list.
		currentVersion = new Version(previousDate, null);
		versions.add(currentVersion);
	}

	/**
	 * Populates versions (delta) data, from details Delta data. Called as a result of a delta data
	 * update, reloading versions previously displayed.
	 *
	 * @param ptfMo portfolio data
	 * @param gipsCharacMos list of pre-populated delta data
	 * @param ptfTypogenMos list of currently set portfolio typologies
	 */
	public void recomputeVersions(ManagedObject ptfMo, List<ManagedObject> gipsCharacMos, List<ManagedObject> ptfTypogenMos) {
		resetContainer(ptfMo, ptfTypogenMos);

		// Keep the end date of the version displayed before recomputing
		Date currentEndDate = currentVersion.getEndDate();

		// Recompute all versions
		Date previousDate = addGipsHistoCharacToVersions(gipsCharacMos, versions);

		currentVersion = new Version(previousDate, null);
		versions.add(currentVersion);

		if(currentEndDate == null) {
			// If the former version is infinite, then the new current version is infinite
			return;
		}

		// Go to first version ending at or after the former end date
		for (Version version : new ArrayList<Version>(versions)) {
			// Versions are in ascending end-date order, so the first match is the earliest version
			// still covering the former end date.
			if (DateUtils.isAfterOrEquals(version.getEndDate(), currentEndDate)) {
				if (Utils.equals(version, currentVersion)) {
					// The open-ended version is dropped from the list when it matches, so the list
					// then ends with the matched version.
					versions.remove(currentVersion);
				}
				currentVersion = version;
				break;
			}
		}
	}

	/**
	 * Sorts the gips delta data by end date and add them to the given container.
	 * @param gipsCharacMos list of delta data
	 * @param versions empty container (typically initialised to be empty)
	 * @return last date added to the container
	 */
	private Date addGipsHistoCharacToVersions(List<ManagedObject> gipsCharacMos, List<Version> versions) {
		// Sort all the versions by endDate
		gipsCharacMos.sort(new MoFieldComparator(GipsHistoricCharacType.END_DATE));

		// Add all the versions according to "beginDate" / "lastEndDate"
		Date previousDate = null;
		Version version = null;

		for (ManagedObject gipsCharacMo : gipsCharacMos) {
			Date endDate = gipsCharacMo.get(GipsHistoricCharacType.END_DATE);
			// A new version starts for each distinct end date; deltas sharing an end date are
			// grouped together. For end dates D1, D1, D2 this gives versions (null, D1) with two
			// deltas and (D1, D2) with one.
			if(version == null || !DateUtils.equals(previousDate, endDate)) {
				version = new Version(previousDate, endDate);
				versions.add(version);
				previousDate = endDate;
			}
			version.addGipsHistoricalCharac(gipsCharacMo);
		}
		return previousDate;
	}

	/**
	 * Resets data properties of the manager.
	 *
	 * @param ptfMo portfolio data
	 * @param ptfTypogenMos portfolio typologies linked to the portfolio
	 */
	private void resetContainer(ManagedObject ptfMo, List<ManagedObject> ptfTypogenMos) {
		latestPtfMo = ptfMo;
		// The typology list is copied, so later changes to the caller's list do not affect the
		// manager.
		lastPortfTypoGenMos.clear();
		lastPortfTypoGenMos.addAll(ptfTypogenMos);

		versions.clear();
	}

	/**
	 * Checks if any version of the provided field holds a value.
	 *
	 * @param field any portfolio or portfolio typology field
	 * @return true if a version of the field is set, false otherwise
	 */
	public boolean hasVersion(Field field) {
		ManagedObject characMo = GipsHistoricalDefinition.findHistoricalCharacMo(field);
		if (characMo == null) {
			return false;
		}
		// A field that maps to no historical characteristic never has a version.
		final Integer characId = characMo.get(TGipsHistoricCharacTypeType.ID);

		// Check each delta concerned by the historical field
		for (Version version : versions) {
			for (ManagedObject gipsHistoricalCharacMo : version.getGipsHistoricalCharacMos()) {
				if (Utils.equals(gipsHistoricalCharacMo.get(GipsHistoricCharacType.CHARAC_ID), characId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @return Permits to get the portfolio typology values set on the current version.
	 */
	public List<ManagedObject> getCurrentPtfTypoGenMos() {
		final Field versionnableField = GipsHistoricalDefinition.findField(TGipsHistoricCharacTypeType.MO_ILLIMITED.getId());
		List<ManagedObject> updatedPtfTypoGenMos = new ArrayList<ManagedObject>();

		for (ManagedObject portfTypoGenMo : lastPortfTypoGenMos) {
			final Integer typoGenTypeId = portfTypoGenMo.get(PortfolioTypogenType.TYPOGEN_TYPE_ID);

			// Iterate from the latest version back to the current one
			List<Version> reverseVersions = new ArrayList<Version>(versions);
			Collections.reverse(reverseVersions);

			// Clone typo to be updated
			ManagedObjectBuilder updatedTypoGenMoBuilder = portfTypoGenMo.cloneBuilder();

			// Apply the delta values of each version, the current version being applied last
			for (Version version : reverseVersions) {
				for (ManagedObject gipsCharacMo : version.getGipsHistoricalCharacMos()) {
					// Only deltas for this typology type are applied; when the field cannot be
					// resolved, the typology is returned unchanged as a clone.
					if (versionnableField != null && typoGenTypeId.equals(gipsCharacMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID))) {
						DeltaValueGetterVisitor deltaValueGetterVisitor = new DeltaValueGetterVisitor(gipsCharacMo);
						versionnableField.safeVisitField(deltaValueGetterVisitor);

						updatedTypoGenMoBuilder.set(versionnableField, deltaValueGetterVisitor.getValue());
					}
				}

				// Loop until the current displayed version is reached (included)
				if(version.equals(currentVersion)) {
					break;
				}
			}
			updatedPtfTypoGenMos.add(updatedTypoGenMoBuilder.getMo());
		}
		return updatedPtfTypoGenMos;
	}

	/**
	 * @return Permits to get the portfolio values set on the current version.
	 */
	public ManagedObject getCurrentPtf() {
		// Cloning the last versionned portfolio
		ManagedObjectBuilder builder = latestPtfMo.cloneBuilder();

		// Building current portfolio
		List<Version> reverseVersions = new ArrayList<Version>(versions);
		Collections.reverse(reverseVersions);

		for(Version version : reverseVersions) {
			for(ManagedObject gipsCharacMo : version.getGipsHistoricalCharacMos()) {
				Integer characId = gipsCharacMo.get(GipsHistoricCharacType.CHARAC_ID);
				// Characteristics that are illimited are handled by getCurrentPtfTypoGenMos and
				// are skipped here.
				if(GipsHistoricalDefinition.isIllimitedCharac(characId)) {
					continue;
				}
				final Field field = GipsHistoricalDefinition.findField(characId);
				// A characteristic that no longer resolves to a field is ignored, as the class
				// comment describes.
				if (field != null) {
					field.safeVisitField(new DeltaValueSetterVisitor(gipsCharacMo, builder));
				}
			}

			// Loop until the current displayed version is reached (included)
			if(version.equals(currentVersion)) {
				break;
			}
		}
		return builder.getMo();
	}

	/**
	 * @return latest loaded version portfolio
	 */
	public ManagedObject getLatestPtfMo() {
		return latestPtfMo;
	}

	/**
	 * Permits to get the latest loaded list of PortfolioTypogen for this Portfolio.
	 * @return The latest list of loaded portfolioTypogen
	 */
	List<ManagedObject> getLatestTypoGenMos() {
		return lastPortfTypoGenMos;
	}

	/**
	 * @return the date to perform the delta save: today, or the current version
	 * begin date if it lies after today.
     */
	public Date getDateForNewDelta() {
		final Date today = new Date();

		// A null begin date, as on the first version, is expected to fall back to today; this
		// depends on DateUtils handling null.
		if(DateUtils.isAfter(currentVersion.getBeginDate(), today)) {
			// Use the current version begin date ...
			return currentVersion.getBeginDate();
		}

		// ... else simply use today
		return today;

	}

	/**
	 * @return available versions count
	 */
	int getVersionCount() {
		return this.versions.size();
	}

	/**
	 * @return true if there are no next version
	 */
	public boolean isFinalVersion() {
		return !nextVersionExists();
	}

	/**
	 * @return true if the current version is not the final version
	 */
	public boolean nextVersionExists() {
		int index = versions.indexOf(currentVersion);
		// Returns true when the current version is not in the list, because indexOf then gives -1.
		return index != versions.size()-1;
	}

	/**
	 * Moves to the next available delta version.
	 */
	public void goToNextVersion() {
		if (!nextVersionExists()) {
			return;
		}
		int index = versions.indexOf(currentVersion);
		// Only reached when the current version is not the last, so index+1 stays in range.
		currentVersion = versions.get(index+1);
	}

	/**
	 * @return true if there are previous version available
	 */
	public boolean previousVersionExists() {
		int index = versions.indexOf(currentVersion);
		return index != 0;
	}

	/**
	 * Moves to the previous available delta version.
	 */
	public void goToPreviousVersion() {
		if (!previousVersionExists()) {
			return;
		}
		int index = versions.indexOf(currentVersion);
		currentVersion = versions.get(index-1);
	}

	/**
	 * Moves to first available delta version.
	 */
	public void goToFirstVersion() {
		// Assumes the list is not empty, which holds after initialise because the open-ended
		// version is always added.
		currentVersion = versions.get(0);
	}

	/**
	 * Moves to the last version in the list.
	 */
	public void goToLastVersion() {
		currentVersion = versions.get(versions.size() -1);
	}

	/**
	 * Gets current delta data begin date.
	 *
	 * @return begin date of current version
	 */
	public Date getBeginDate() {
		return currentVersion.getBeginDate();
	}

	/**
	 * Gets current delta data end date.
	 *
	 * @return end date of current version
	 */
	public Date getEndDate() {
		return currentVersion.getEndDate();
	}

	/**
	 * Group of delta data sharing the same end date.
	 *
	 */
	private static class Version {

		/**
		 * Beginning date for the Version. Will remain null for the first Version.
		 */
		private final Date beginDate;

		/**
		 * End date for the Version, will remain null while it's the final Version.
		 */
		private final Date endDate;

		/**
		 * Collection of Delta entities linked to the Current Version.
		 */
		private final List<ManagedObject> gipsHistoricalCharacMos = new ArrayList<ManagedObject>();


		/**
		 * Constructor.
		 * @param beginDate beginning date
		 * @param endDate end date (null if the final version)
		 */
		private Version(Date beginDate, Date endDate) {
			this.beginDate = beginDate;
			this.endDate = endDate;
		}

		/**
		 * Adds a historical delta data.
		 * @param deltaMo historical delta data
		 */
		void addGipsHistoricalCharac(ManagedObject deltaMo) {
			gipsHistoricalCharacMos.add(deltaMo);
		}

		/**
		 * @return the Version begin date point in time.
		 */
		public Date getBeginDate() {
			return this.beginDate;
		}

		/**
		 * @return the Version end date point in time.
		 */
		public Date getEndDate() {
			return this.endDate;
		}

		/**
		 * @return the GipsHistoricalCharacMos for the Current Version.
		 */
		List<ManagedObject> getGipsHistoricalCharacMos() {
			return this.gipsHistoricalCharacMos;
		}
	}
}
