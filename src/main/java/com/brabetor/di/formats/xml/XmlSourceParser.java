/*
 * Public entry point for source-definition XML. parse builds a FormatAndSource through
 * FormatAndSourceParser, and parseToMos turns the XML into managed objects through XmlToMosParser
 * with the given checker, dictionary and MoSet.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.factories.rimes.RimesSettingsLocator;

/**
 * Aide à la création de Mos et permet de parser une source pour initialiser un format.
 *
 */
public final class XmlSourceParser {

	/**
	 * Private, so the class serves only through its static methods.
	 */
	private XmlSourceParser() {
	}

	/**
	 * Returns null when the XML has no format element.
	 */
	public static FormatAndSource parse(String xmlData, Dictionary dictionary, FollowupHandler followupHandler, DIMessageHandler messageHandler, RimesDataProviderService rimesDataProviderService, Db db) {
		return FormatAndSourceParser.parse(xmlData, dictionary, followupHandler, messageHandler, rimesDataProviderService, db);
	}

	/**
	 * Uses RimesSettingsLocator.NULL as the Rimes settings locator.
	 */
	public static MoList parseToMos(String xmlData, SourceChecker sourceChecker, Dictionary dictionary, MoSet moSetForTreatmentDefMos) {
		return parseToMos(xmlData, sourceChecker, dictionary, moSetForTreatmentDefMos, RimesSettingsLocator.NULL);
	}

	/**
	 * Passes every argument unchanged to XmlToMosParser.
	 */
	public static MoList parseToMos(String xmlData, SourceChecker sourceChecker, Dictionary dictionary, MoSet moSetForTreatmentDefMos, RimesSettingsLocator rimesSettingsLocator) {
		return XmlToMosParser.parseToMos(xmlData, sourceChecker, dictionary, moSetForTreatmentDefMos, rimesSettingsLocator);
	}

}
