package com.brabetor.client.classification.mo.utils;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Cache utilisé pour stocker les Mos de groupe typologique, regroupés par identifiant de groupe
 * et de description typologique. Il contient aussi la valeur textuelle de ces Mos, triée, afin
 * d'accélérer un filtrage de recherche dans la table des associations.
 *
 */
public class UdGroupAssocCache {

	// Map<KeyPair<GroupId, TypoDescrId>, Liste de toutes les Mos de groupe typologique relatives à cette table d'association>
	private final MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> typoGroupMosByGroupIdAndTypoDescrId;
	// Map<KeyPair<GroupId, TypoDescrId>, Liste des valeurs textuelles des Mos de groupe typologique ayant l'id indiqué>
	private final Map<KeyPair<Integer, Integer>, List<String>> typoGroupNamesByGroupIdAndTypoDescrId;
	private final MoSet moSet;

	/**
	 * Constructor.
	 * @param moSet
	 */
	public UdGroupAssocCache(final MoSet moSet) {
		this.typoGroupMosByGroupIdAndTypoDescrId = new MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject>();
		this.typoGroupNamesByGroupIdAndTypoDescrId = new HashMap<KeyPair<Integer, Integer>, List<String>>();
		this.moSet = moSet;
		// The cache is filled during construction, so it reflects the set's content at that
		// moment.
		reload();
	}

	/**
	 * Mise à jour du cache par rechercher de tous les MOs 'typoGroupMo' dans le moSet, afin d'alimenter
	 * les Maps de ce cache.
	 */
	public void reload() {
		// purge des caches
		reset();
		// Both maps are emptied first, so a reload never keeps stale entries or duplicates names.
		final List<ManagedObject> typoGroupMos = moSet.getAll(TypologyGroupType.INSTANCE);
		for (final ManagedObject typologyGroupMo : typoGroupMos) {
			final KeyPair<Integer, Integer> groupIdAndTypoDescrId = createKey(typologyGroupMo);
			addTypoValue(groupIdAndTypoDescrId, typologyGroupMo);
		}
		// Names are built only after every object is grouped, and each key's list is sorted once
		// at the end.
		loadTypoValueNames();
	}

	private void addTypoValue(final KeyPair<Integer, Integer> groupIdAndTypoDescrId, final ManagedObject typologyGroupMo) {
		typoGroupMosByGroupIdAndTypoDescrId.add(groupIdAndTypoDescrId, typologyGroupMo);
	}

	private void loadTypoValueNames() {
		for (final ManagedObject typologyGroupMo : typoGroupMosByGroupIdAndTypoDescrId.values()) {
			addTypoValueName(typologyGroupMo);
		}
		sortingAllTypoValueNames();
	}

	private void addTypoValueName(final ManagedObject typologyGroupMo) {
		final KeyPair<Integer, Integer> groupIdAndTypoDescrId = createKey(typologyGroupMo);
		addToListKeyList(groupIdAndTypoDescrId, getTypoValueName(typologyGroupMo));
	}

	/**
	 * An empty or null stringified value is stored as an empty string, so lists never hold null.
	 */
	private String getTypoValueName(final ManagedObject typologyGroupMo) {
		final MoStringifier typoGroupStringifier = TypeStringifiers.getStringifier(TypologyGroupType.INSTANCE);
		final String typoValueName = typoGroupStringifier.toString(typologyGroupMo, moSet);
		if (StringUtils.isEmptyString(typoValueName)) {
			return "";
		}
		return typoValueName;
	}

	private KeyPair<Integer, Integer> createKey(final ManagedObject typologyGroupMo) {
		// Keys pair the group id with the typology description id in that order; lookups must
		// build them the same way.
		return new KeyPair<Integer, Integer>(typologyGroupMo.get(TypologyGroupType.GROUP_ID), typologyGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID));
	}

	private KeyPair<Integer, Integer> createKey(final Integer groupId, final Integer typoDescrId) {
		return new KeyPair<Integer, Integer>(groupId, typoDescrId);
	}

	/**
	 * A key's name list is created on its first name and appended to afterwards.
	 */
	private void addToListKeyList(final KeyPair<Integer, Integer> keyPair, final String typoValueName) {
		if (typoGroupNamesByGroupIdAndTypoDescrId.containsKey(keyPair)) {
			final List<String> list = typoGroupNamesByGroupIdAndTypoDescrId.get(keyPair);
			list.add(typoValueName);
		} else {
			final List<String> list = new ArrayList<String>();
			list.add(typoValueName);
			typoGroupNamesByGroupIdAndTypoDescrId.put(keyPair, list);
		}
	}

	private void sortingAllTypoValueNames() {
		for (final KeyPair keypair : typoGroupNamesByGroupIdAndTypoDescrId.keySet()) {
			sortTypoValueNames(keypair);
		}
	}

	/**
	 * A missing key is ignored rather than failing.
	 */
	private void sortTypoValueNames(final KeyPair keypair) {
		final List<String> typoValueNames = typoGroupNamesByGroupIdAndTypoDescrId.get(keypair);
		if (typoValueNames == null) {
			return;
		}
		Collections.sort(typoValueNames);
	}

	/**
	 * Retourne la liste des noms (valeurs textuelles) des Mos de groupe typologique ayant
	 * l'identifiant de groupe et de description typologique identique aux paramètres spécifiés.
	 * @param groupId
	 * @param typoDescrId
	 * @return La liste des noms des objet typoGroup correspondants.
	 */
	public List<String> getTypoGroupNames(final Integer groupId, final Integer typoDescrId) {
		final KeyPair<Integer, Integer> groupIdAndTypoDescrId = new KeyPair<Integer, Integer>(groupId, typoDescrId);
		// The returned list is the live sorted list and is null when no object has this pair.
		return typoGroupNamesByGroupIdAndTypoDescrId.get(groupIdAndTypoDescrId);
	}

	/**
	 * Mise à jour du cache avec l'objet transmis.
	 * @param typologyGroupMo
	 */
	public void update(final ManagedObject typologyGroupMo) {
		// Update only adds; calling it twice for the same object stores it and its name twice.
		final KeyPair<Integer, Integer> groupIdAndTypoDescrId = createKey(typologyGroupMo);
		addTypoValue(groupIdAndTypoDescrId, typologyGroupMo);
		addTypoValueName(typologyGroupMo);
		// Only this key's list is resorted, which keeps it sorted after the append.
		sortTypoValueNames(groupIdAndTypoDescrId);
	}

	/**
	 * Suppression dans le cache de la Mo de groupe typologique ayant les identifiants de groupe,
	 * de description typologique et de valeur typologique spécifiés.
	 * @param groupId
	 * @param typoDescrId
	 * @param typoValueId
	 */
	public void delete(final Integer groupId, final Integer typoDescrId, final Integer typoValueId) {
		final KeyPair<Integer, Integer> groupIdAndTypoDescrId = createKey(groupId, typoDescrId);
		ManagedObject typoGroupMo = null;
		// A pair with no stored objects would make this loop fail.
		final List<ManagedObject> typoGroupMos = typoGroupMosByGroupIdAndTypoDescrId.get(groupIdAndTypoDescrId);
		for (final ManagedObject typoGroupMo1 : typoGroupMos) {
			// Only the first object with the given typology id is removed.
			if (typoGroupMo1.get(TypologyGroupType.TYPOLOGY_ID).equals(typoValueId)) {
				typoGroupMo = typoGroupMo1;
				typoGroupMosByGroupIdAndTypoDescrId.remove(groupIdAndTypoDescrId, typoGroupMo);
				break;
			}
		}
		if (typoGroupMo != null) {
			// The name is recomputed from the object now, so it is removed only if its text still
			// matches the stored entry; the first equal name goes.
			final String typoValueName = getTypoValueName(typoGroupMo);
			final List<String> typoValueNames = typoGroupNamesByGroupIdAndTypoDescrId.get(groupIdAndTypoDescrId);
			typoValueNames.remove(typoValueName);
		}
	}

	/**
	 * Retourne la liste de tous les MOs de groupe typologique relatifs à cette table d'association.
	 * @param assocMo
	 * @return liste de tous les MOs de groupe typologique relatifs à cette table d'association.
	 */
	public List<ManagedObject> getTypoGroupMos(final ManagedObject assocMo) {
		// The association's group and description ids form the same key shape used for typology
		// group objects.
		final KeyPair<Integer, Integer> key = createKey(assocMo.get(UdGroupAssocTypoDescrType.GROUP_ID), assocMo.get(UdGroupAssocTypoDescrType.TYPO_DESCR_ID));
		return typoGroupMosByGroupIdAndTypoDescrId.get(key);
	}

	/**
	 * Reset le cache.
	 */
	public void reset() {
		typoGroupMosByGroupIdAndTypoDescrId.clear();
		typoGroupNamesByGroupIdAndTypoDescrId.clear();
	}
}
