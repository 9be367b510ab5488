package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.util.DateUtils;
import com.brabetor.framework.baas.license.AbstractLicense;
import com.brabetor.framework.baas.license.LicenseVerifier;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.tech.TechModuleOptionType;
import com.brabetor.metamodel.tech.TechProfileRightsType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Computes access levels from profile rights, keeping only rights and options of modules whose
 * licence is genuine and not expired.
 */
public abstract class AbstractProfileManager implements ProfileManager {

	/**
	 * Logger
	 */
	private static final Log log = LogFactory
			.getLog(AbstractProfileManager.class);

	private final MoList profileRights;

	private List<Object> options;

	private final List<AbstractLicense> licenses;

	private final List<AbstractLicense> allLicenses;

	protected AbstractProfileManager() {
		super();
		profileRights = new MoList();
		options = new ArrayList<Object>();
		licenses = new ArrayList<AbstractLicense>();
		allLicenses = new ArrayList<AbstractLicense>();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.brabetor.core.rights.ProfileManager#getAccess(com.brabetor.core.mo.ManagedObject)
	 */
	@Override
	public Integer getAccess(final ManagedObject rightMo) {
		// A right object marked as undefined grants everything rather than nothing.
		if (TechUnitRightType.NO_RIGHT_DEFINED.equals(rightMo)) {
			return FULL_ACCESS;
		}

		final Object objectType = rightMo.getObjectType();

		// For a unit right, the highest level access id among matching profile rights wins,
		// because the list is sorted descending and the first entry is taken.
		if (TechUnitRightType.INSTANCE.equals(objectType)) {
			final Integer right_id = rightMo.get(TechUnitRightType.ID);
			final MoList result = profileRights
					.filter(TechProfileRightsType.RIGHT_ID, right_id).sort(
							MoSorter.initWithField(TechProfileRightsType.LEVEL_ACCESS_ID)
							.withSortingType(SortingType.DESCENDING));
			final ManagedObject getFirstOrNull = result.getFirstOrNull();
			if (getFirstOrNull != null) {
				return getFirstOrNull
						.get(TechProfileRightsType.LEVEL_ACCESS_ID);
			}
		} else if (TechModuleOptionType.INSTANCE.equals(objectType)) {
			// Options are binary: present in the activated list means full access.
			return options.contains(rightMo) ? FULL_ACCESS : NO_ACCESS;
		}

		// Unknown object types and rights with no matching profile right fall back to no access.
		return NO_ACCESS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List getLicenses() {
		// The live list is returned, so callers see later additions made by checkModuleKey.
		return licenses;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List getAllLicenses() {
		return allLicenses;
	}

	protected void postInit(
			final List<ManagedObject> _profileRights,
			final ActivatedModules _activatedModules) {
		// Clear first so a second call replaces rights instead of accumulating them.
		this.profileRights.clear();
		this.options = _activatedModules.getActivatedOptions();
		final Set<Integer> allowedRight = getAllowedRightIds(_activatedModules.activatedModules);
		// Profile rights whose right id belongs to no activated module are dropped.
		for (final ManagedObject profileRight : _profileRights) {
			if (allowedRight.contains(profileRight
					.get(TechProfileRightsType.RIGHT_ID))) {
				this.profileRights.add(profileRight);
			}
		}
	}

	private Set<Integer> getAllowedRightIds(final List<ManagedObject> _modules) {
		final Set<Integer> allowedRightIds = new HashSet<Integer>();

		for (final ManagedObject module : _modules) {
			addRights(module, allowedRightIds);
		}

		return allowedRightIds;
	}

	private void addRights(final ManagedObject _module,
			final Set<Integer> _allowedRight) {
		final List<ManagedObject> rights = TechModuleDefinition
				.getModuleDefinition(_module);
		for (final ManagedObject right : rights) {
			_allowedRight.add(right.get(TechUnitRightType.ID));
		}
	}

	/**
	 * Check the module key to determine if the module is continue to be
	 * activated. It check also that the license is valid.
	 * 
	 * @param _module
	 *            The module to check.
	 * @param _lv
	 *            The reference to the LicenceVerifier.
	 * @param _activatedModules
	 *            The reference to the filteredModules list to update in case of
	 *            module is valid.
	 * @param _activatedOptions
	 *            The list of activated options.
	 * @return True if the module is enabled. False if module's license is
	 *         invalide or has expired.
	 */
	protected boolean checkModuleKey(final ManagedObject _module,
			final LicenseVerifier _lv,
			final List<ManagedObject> _activatedModules,
			final List<ManagedObject> _activatedOptions) {
		try {
			// 1. Check module key.
			final AbstractLicense license = getLicence(_module, _lv);
			if (!isGenuineLicence(_module, license)) {
				return false;
			}
			// A genuine licence is recorded in allLicenses even if it turns out to be expired;
			// licenses only gets valid ones.
			allLicenses.add(license);
			// 2. Check module expiration date !
			final boolean isExpired = DateUtils.isBefore(DateUtils
					.removeTimeFromDate(license.getEndDate()), DateUtils
					.removeTimeFromDate(new Date()));

			if (isExpired) {
				return false;
			}

			// 3.Add activated options
			final List<TechModuleOptionType.MoTechModuleOption> allOptions = TechModuleDefinition
					.getAllOptions();
			// Each extra key of the licence activates every known option with the same name; a key
			// matching no option is ignored.
			for (final String optionName : license.getExtraKeys()) {
				for (final TechModuleOptionType.MoTechModuleOption optionMoTechModuleOption : allOptions) {
					if (optionMoTechModuleOption
							.get(TechModuleOptionType.NAME).equals(optionName)) {
						_activatedOptions.add(optionMoTechModuleOption);
					}
				}
			}

			// 4. Add module for future manipulation.
			_activatedModules.add(_module);
			licenses.add(license);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Check that the module have a genuine license.
	 * 
	 * @param _module
	 *            The module to check.
	 * @param _lv
	 *            The reference to the {@link LicenseVerifier} used to check
	 *            licences.
	 * @return True if the license could be read and matches the module.
	 */
	public static boolean isGenuineLicence(final ManagedObject _module,
			final LicenseVerifier _lv) {
		// Check module liense, in none exists or other problem occurs
		// the module must be desactivated
		try {
			final AbstractLicense licence = getLicence(_module, _lv);
			return isGenuineLicence(_module, licence);
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Get Brabetor licence for specified module MO object and verifier.
	 * @param _module The module MO to be analyzed.
	 * @param _lv The Licence verifier used to get the licence.
	 * @return The licence for specified module.
	 * @throws Exception If something went wrong during licence check
	 */
	public static AbstractLicense getLicence(final ManagedObject _module,
			final LicenseVerifier _lv) throws Exception {
		return _lv.check(_module
				.get(TechModuleDefinitionType.MODULE_KEY));
	}

	/**
	 * Check that the genuine licence name match the name stored in the module.
	 * 
	 * @param _module
	 *            The module to check
	 * @param _license
	 *            The license to check
	 * @return True if the license correspond to defined module.
	 */
	private static boolean isGenuineLicence(final ManagedObject _module,
			final AbstractLicense _license) {
		// A licence for another product is rejected even when the key itself checks out.
		return _license.getProductName()
				.equals(_module.get(TechModuleDefinitionType.NAME));
	}

	/**
	 * Represents the activated module. 
	 */
	static protected class ActivatedModules {

		private final List<ManagedObject> activatedModules;

		private final List<ManagedObject> activatedOptions;

		protected ActivatedModules(
				final List<ManagedObject> _activatedModules,
				final List<ManagedObject> _activatedOptions) {
			super();
			this.activatedOptions = _activatedOptions;
			this.activatedModules = _activatedModules;
		}

		public List<ManagedObject> getActivatedModules() {
			// Copies are returned so callers cannot change the stored lists.
			return new ArrayList<ManagedObject>(activatedModules);
		}

		public List<Object> getActivatedOptions() {
			return new ArrayList<Object>(activatedOptions);
		}
	}

	/**
	 * Calculate the activated modules and options according to module key
	 * validation.
	 * 
	 * @param modules
	 *            The modules to check.
	 * @return The activated modules and options.
	 */
	protected ActivatedModules filterModulesAndOptions(
			final List<ManagedObject> modules) {
		final LicenseVerifier lv;
		try {
			lv = new LicenseVerifier();
		} catch (final Exception e) {
			// Without a verifier no licence can be checked, so every module and option is treated
			// as inactive.
			log.error(
					"Error occures while identifying modules with licenses. Can't get License Verifier",
					e);
			return new ActivatedModules(Collections
					.<ManagedObject> emptyList(), Collections
					.<ManagedObject> emptyList());
		}
		List<ManagedObject> activatedModules = new ArrayList<ManagedObject>();
		List<ManagedObject> activatedOptions = new ArrayList<ManagedObject>();
		for (final ManagedObject module : modules) {
			// checkModuleKey adds the module itself when it is valid
			checkModuleKey(module, lv, activatedModules, activatedOptions);
		}
		return new ActivatedModules(activatedModules, activatedOptions);
	}
}
