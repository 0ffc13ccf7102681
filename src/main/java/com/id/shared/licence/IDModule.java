/*
 * Assigns each licensable module a fixed integer number from 0 to 131 and keeps three parallel
 * lookup lists indexed by that number: a display name, a licence file name and an INI section
 * name. IDModuleHelper implements this interface to inherit the constants. It builds BitSets of
 * module numbers bounded by MIN_ID_MODULE_NR and MAX_ID_MODULE_NR, turns such sets back into
 * ascending number arrays and maps numbers to display names. Adding a module needs four changes: a
 * new constant with the next number, MAX_ID_MODULE_NR moved to it, and an entry appended at the
 * same position in all three lists. An entry inserted anywhere else shifts every later lookup by
 * one.
 */
package com.id.shared.licence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Description of the modules for the ID-products.
 * 
 */
@SuppressWarnings("deprecation")
public interface IDModule {

	/**
	 * Module numbers double as list indexes and bit positions, so each value must stay unique and
	 * contiguous with its neighbours. Number 0 is both this module and MIN_ID_MODULE_NR, giving
	 * bit 0 in ALL_ID_MODULES and index 0 in each list, whose entries are "ID LOGIK®", "logik.pwd"
	 * and "LOGIK".
	 */
	public static final int MODULE_ID_LOGIK = 0;
	public static final int MODULE_ID_DIACOS = 1;
	public static final int MODULE_ID_GROUPER = 2;
	public static final int MODULE_ID_KR_CHECK = 3;
	@Deprecated
	public static final int MODULE_ID_HARRISON = 4;
	public static final int MODULE_ID_EFIX = 5;
	public static final int MODULE_ID_BATCHGROUPER = 6;
	@Deprecated
	public static final int MODULE_ID_QS = 7;
	/**
	 * Number 8 displays as "ID EFIX® Plus", while its file is "efixcost.pwd" and its section
	 * "EFIX-COST". Look entries up by number rather than by matching the constant name against the
	 * display text.
	 */
	public static final int MODULE_ID_EFIX_COST = 8;
	@Deprecated
	public static final int MODULE_ID_TASMED = 9;
	public static final int MODULE_ID_TARMED = 10;
	public static final int MODULE_ID_PHARMA = 11;
	@Deprecated
	public static final int MODULE_ID_EBM = 12;
	@Deprecated
	public static final int MODULE_ID_SCORER = 13;
	@Deprecated
	public static final int MODULE_ID_PUBLICATION = 14;
	/**
	 * Number 15 is separate from number 7 (MODULE_ID_QS). They have distinct files, "qsbogen.pwd"
	 * and "quali.pwd", and distinct sections, "QS-Bogen" and "QUALITAETSBERICHT", so the
	 * deprecation of 7 leaves 15 untouched.
	 */
	public static final int MODULE_ID_QS_BOGEN = 15;
	public static final int MODULE_ID_EFIX_SAP_INTERFACE = 16;
	public static final int MODULE_ID_PHARMA_CHECK = 17;
	@Deprecated
	public static final int MODULE_ID_EBM_CHECK = 18;
	public static final int MODULE_ID_WELLER = 19;
	public static final int MODULE_ID_HL7_LISTENER = 20;
	@Deprecated
	public static final int MODULE_ID_PFLEGE_HEUTE = 21;
	/**
	 * Number 22 displays as "ID MEDCODE CHECK®" although the constant says KR_CHECK_CH. Its file
	 * "krcheck_ch.pwd" and section "KR-CHECK-CH" follow the constant name instead.
	 */
	public static final int MODULE_ID_KR_CHECK_CH = 22;
	@Deprecated
	public static final int MODULE_ID_ICF = 23;
	@Deprecated
	public static final int MODULE_ID_KTL = 24;
	public static final int MODULE_ID_KR_CHECK_A = 25;
	public static final int MODULE_ID_QS_FILTER = 26;
	public static final int MODULE_ID_OFFICE_ADDIN = 27;
	@Deprecated
	public static final int MODULE_ID_ORBIS_INTERFACE_EPI = 28;
	public static final int MODULE_ID_BIDIRECTIONAL = 29;
	public static final int MODULE_ID_BFS_PSYCH = 30;
	@Deprecated
	public static final int MODULE_ID_GOAE = 31;
	@Deprecated
	public static final int MODULE_ID_GOAE_CHECK = 32;
	public static final int MODULE_ID_PAT_REC = 33;
	public static final int MODULE_ID_LABORATORY = 34;
	/**
	 * Number 35 displays as "mediQ.ch", with file "med-iq.pwd" and section "med-iq", so none of
	 * its three strings carries the "ID" prefix most display names use.
	 */
	public static final int MODULE_ID_MED_IQ = 35;
	public static final int MODULE_ID_LABORATORY_CHECK = 36;
	public static final int MODULE_ID_QUADRA = 37;
	public static final int MODULE_ID_AHF = 38;
	public static final int MODULE_ID_GERIATRICS = 39;
	public static final int MODULE_ID_INTEGRATION = 40;
	public static final int MODULE_ID_PSYCHIATRY = 41;
	public static final int MODULE_ID_PKMS = 42;
	public static final int MODULE_ID_LKF = 43;
	public static final int MODULE_ID_PALLIATIVE = 44;
	public static final int MODULE_ID_AKR_CHECK = 45;
	public static final int MODULE_ID_ASK = 46;
	public static final int MODULE_ID_PHARMA_INFO = 47;
	public static final int MODULE_ID_EFIX_SCHEDULE = 48;
	public static final int MODULE_ID_GROUPER_SWISS_DRG = 49;
	/**
	 * Number 50 displays as "ID QI CHECK®", while its file is "qigrouper.pwd" and its section
	 * "QI-GROUPER".
	 */
	public static final int MODULE_ID_QI_GROUPER = 50;
	public static final int MODULE_ID_WEB_FORMS = 51;
	public static final int MODULE_ID_PAIN = 52;
	public static final int MODULE_ID_NEUROLOGY = 53;
	public static final int MODULE_ID_INTENSIVE = 54;
	@Deprecated
	public static final int MODULE_ID_INDCHECK = 55;
	@Deprecated
	public static final int MODULE_ID_ZEFINDER = 56;
	@Deprecated
	public static final int MODULE_ID_301_CHECK = 57;
	public static final int MODULE_ID_DSM = 58;
	public static final int MODULE_ID_EFIX_REVISION_CH = 59;
	/**
	 * Numbers 60 to 66 form a PEPP group whose files use a "pepp_" prefix, except number 61. That
	 * one's file is "qslqs.pwd" and its display name "ID LQS MODULE", so its entries cannot be
	 * found by searching for PEPP.
	 */
	public static final int MODULE_ID_PEPP_GROUPER = 60;
	public static final int MODULE_ID_PEPP_QSLQS = 61;
	public static final int MODULE_ID_EFIX_PEPP = 62;
	public static final int MODULE_ID_DIACOS_PEPP = 63;
	public static final int MODULE_ID_KR_CHECK_PEPP = 64;
	@Deprecated
	public static final int MODULE_ID_PEPP_BAT = 65;
	public static final int MODULE_ID_PEPP_BIDI = 66;
	public static final int MODULE_ID_FORM_QUOTA = 67;
	public static final int MODULE_ID_DIACOS_ONLINE = 68;
	@Deprecated
	public static final int MODULE_ID_AMBADO = 69;
	@Deprecated
	public static final int MODULE_ID_QUOTATION_DETECTION = 70;
	public static final int MODULE_ID_SPLG_GROUPER = 71;
	public static final int MODULE_ID_VDEK_DATA = 72;
	public static final int MODULE_ID_RED_LIST = 73;
	public static final int MODULE_ID_SPLG_INTERFACE = 74;
	public static final int MODULE_ID_CONCEPTUAL_GRAPH = 75;
	@Deprecated
	public static final int MODULE_ID_IE_COMPLICATION_DETECTION = 76;
	public static final int MODULE_ID_PHARMA_APO = 77;
	public static final int MODULE_ID_GROUPER_GSG = 78;
	public static final int MODULE_ID_EFIX_DRG = 79;
	public static final int MODULE_ID_EFIX2 = 80;
	@Deprecated
	public static final int MODULE_ID_EFIX_ANALYZER = 81;
	public static final int MODULE_ID_EFIX_FALL = 82;
	public static final int MODULE_ID_EFIX_GEO = 83;
	public static final int MODULE_ID_EFIX_MDK = 84;
	@Deprecated
	public static final int MODULE_ID_EFIX_REPORTING = 85;
	public static final int MODULE_ID_EFIX_SIMULATION = 86;
	@Deprecated
	public static final int MODULE_ID_EFIX_QB = 87;
	/**
	 * Two quota entries exist. Number 67 is "Formularkontingent" with "form_quota.pwd", and number
	 * 88 below is "Kontingent" with "quota.pwd". Deprecating 88 does not affect 67.
	 */
	@Deprecated
	public static final int MODULE_ID_QUOTA = 88;
	public static final int MODULE_ID_MEDICS = 89;
	public static final int MODULE_ID_BENCH_SWISS_DRG = 90;
	public static final int MODULE_ID_WEB_FORMS2 = 91;
	public static final int MODULE_ID_EFIX_PHARMA = 92;
	@Deprecated
	public static final int MODULE_ID_REGISTER = 93;
	public static final int MODULE_ID_EFIX_CHECK = 94;
	/**
	 * Numbers 95 to 99 form the TARPSY group in the order grouper, DIACOS, KR CHECK, EFIX, bidi.
	 * Files use a "tarpsy_" prefix and sections a "TARPSY-" prefix, for example 95 gives
	 * "tarpsy_grp.pwd" and "TARPSY-GROUPER".
	 */
	public static final int MODULE_ID_TARPSY_GROUPER = 95;
	public static final int MODULE_ID_TARPSY_DCS = 96;
	/**
	 * Number 97 displays as "TARPSY MEDCODE CHECK", matching the MEDCODE wording of number 22
	 * rather than the KRC in its constant, its file "tarpsy_krc.pwd" and its section "TARPSY-KRC".
	 */
	public static final int MODULE_ID_TARPSY_KRC = 97;
	public static final int MODULE_ID_TARPSY_EFX = 98;
	public static final int MODULE_ID_TARPSY_BIDI = 99;
	public static final int MODULE_ID_EFIX_QS = 100;
	public static final int MODULE_ID_EFIX_COCKPIT = 101;
	public static final int MODULE_ID_DISCHARGE_MANAGEMENT = 102;
	public static final int MODULE_ID_REHA = 103;
	/**
	 * Numbers 104 to 108 form the ST Reha group, but in a different order from TARPSY: grouper,
	 * bidi, DIACOS, KR CHECK, EFIX. Bidi is 105 here while it is last (99) in TARPSY, so a
	 * member's number cannot be computed as a fixed offset from its group's grouper number.
	 */
	public static final int MODULE_ID_ST_REHA_GROUPER = 104;
	public static final int MODULE_ID_ST_REHA_BIDI = 105;
	public static final int MODULE_ID_ST_REHA_DCS = 106;
	public static final int MODULE_ID_ST_REHA_KRC = 107;
	public static final int MODULE_ID_ST_REHA_EFIX = 108;
	public static final int MODULE_ID_CALCULATE_DOSAGE = 109;
	@Deprecated
	public static final int MODULE_ID_EFIX_LEP = 110;
	/**
	 * Number 111 uses file "pia.pwd" and section "Psychiatry_PIA". That section name has an
	 * underscore where most multi-word sections use a hyphen, so it must be copied exactly.
	 */
	public static final int MODULE_ID_PSYCHIATRY_PIA = 111;
	public static final int MODULE_ID_EFIX_PLANUNG = 112;
	public static final int MODULE_ID_CCC = 113;
	@Deprecated
	public static final int MODULE_ID_KODIERREVISION = 114;
	public static final int MODULE_ID_ENERGY_BALANCE = 115;
	public static final int MODULE_ID_SPLIT_MEDICATION = 116;
	public static final int MODULE_ID_PHARMA_MOBILE = 117;
	public static final int MODULE_ID_AMIS_CONNECT = 118;
	public static final int MODULE_ID_EFIX_ART_IMPORT = 119;
	public static final int MODULE_ID_ARCHIVE_CONNECTOR = 120;
	public static final int MODULE_ID_SEMANTIC_NETWORK_VIEWER = 121;
	public static final int MODULE_ID_DIACOS_DASHBOARD = 122;
	public static final int MODULE_ID_ANQ_REHA = 123;
	/**
	 * Number 124 uses file "efx_fhir.pwd" and section "FHIR". Number 129 (MODULE_ID_LOGIK_FHIR)
	 * uses file "fhir.pwd" and section "IDLOGIK-FHIR", so the bare file name "fhir.pwd" belongs to
	 * 129, not to this constant.
	 */
	public static final int MODULE_ID_FHIR = 124;
	public static final int MODULE_ID_EFIX_HR = 125;
	public static final int MODULE_ID_MEDICS_E_PRESCR = 126;
	public static final int MODULE_ID_SERVICE = 127;
	/**
	 * Number 128 displays as "ID MACS® mit FHIR® API", yet it has its own file "macs.pwd" and
	 * section "MACS", separate from both 124 and 129.
	 */
	public static final int MODULE_ID_MACS = 128;
	public static final int MODULE_ID_LOGIK_FHIR = 129;
	public static final int MODULE_ID_INSULINPLAN = 130;
	/**
	 * Number 131 is the highest module number, and MAX_ID_MODULE_NR is bound to it. A new module
	 * must get 132, and MAX_ID_MODULE_NR must be moved to the new constant. Otherwise the new
	 * number falls outside ALL_ID_MODULES and getSimpleModuleSet silently drops it.
	 */
	public static final int MODULE_ID_ICDO3 = 131;
	
	/**
	 * Lower bound used by ALL_ID_MODULES and getSimpleModuleSet. getModuleName checks against 0
	 * and MODULE_NAMES.size() instead, so the two checks agree only while MODULE_NAMES holds
	 * exactly MAX_ID_MODULE_NR + 1 entries, at present 132. ALL_ID_MODULES.set(0, 132) sets bits 0
	 * through 131 because BitSet.set excludes its upper index.
	 */
	public static final int MIN_ID_MODULE_NR = 0;
	/**
	 * Inclusive upper bound. Example: getSimpleModuleSet(7, 131, 132, -1, 7) sets bits 7 and 131
	 * only, since 132 and -1 fail the range test and the repeated 7 sets the same bit again.
	 * getModuleNrs on that set walks nextSetBit and returns {7, 131}, always ascending and without
	 * duplicates whatever the input order.
	 */
	public static final int MAX_ID_MODULE_NR = MODULE_ID_ICDO3;

	/**
	 * When splitting text on this separator with String.split, it has to be quoted, for example
	 * with Pattern.quote. A bare "|" is the regex alternation operator, which matches the empty
	 * string and splits between every character.
	 */
	public static final String ID_LICENCE_UNIT_SEPARATOR = "|";
	/**
	 * Every entry of MODULE_PWD_FILENAMES already ends with this extension, so appending it to
	 * such an entry would double the suffix.
	 */
	public static final String ID_LICENCE_FILE_EXTENSION = ".pwd";
	/**
	 * Field key literals with different casing, "User" and "PWD". Code that writes or reads these
	 * fields should use the constants rather than retyped strings so both sides match character
	 * for character.
	 */
	public static final String ID_LICENCE_INI_FIELD_USER = "User";
	public static final String ID_LICENCE_INI_FIELD_PWD = "PWD";

	/**
	 * List of all names of the modules with ID that have been defined until
	 * now, indexed by module number.
	 */
	public static final List<String> MODULE_NAMES = Collections.unmodifiableList(Arrays.asList(
			"ID LOGIK\u00AE",
			"ID DIACOS\u00AE",
			"ID GROUPER",
			"ID KR CHECK\u00AE",
			"Harrisons Innere Medizin",
			"ID EFIX\u00AE",
			"ID Batchgrouper",
			"ID Qualit\u00E4tsbericht",
			"ID EFIX\u00AE Plus",
			"ID TASmed",
			"ID Dokumentation Tarmed",
			"ID DIACOS\u00AE PHARMA",
			"ID DIACOS\u00AE EBM",
			"ID SCORER",
			"ID Publikationen",
			"ID QS B\u00F6gen",
			"ID EFIX\u00AE-SAP\u00AE-Onlineschnittstelle",
			"ID PHARMA CHECK\u00AE",
			"ID EBM CHECK",
			"Weller",
			"ID HL7-Listener",
			"Pflege Heute",
			"ID MEDCODE CHECK\u00AE",
			"ID Dokumentation ICF",
			"ID Dokumentation KTL",
			"ID KR CHECK\u00AE Austria",
			"ID QS-Filter",
			"ID Office AddIn",
			"ID Schnittstelle Orbis",
			"ID DIACOS\u00AE Bidirektionale Schnittstelle",
			"ID BFS Psychiatrie-Datensatz",
			"ID DIACOS\u00AE GOAE",
			"ID GOAE CHECK",
			"ID PatRec Import/Export",
			"ID Labor",
			"mediQ.ch",
			"ID Laborwertpr\u00FCfung",
			"ID Dokumentation QUADRA",
			"ID Dokumentation AHF",
			"ID DIACOS\u00AE Spezial Geriatrie",
			"ID INTEGRATION Server",
			"ID DIACOS\u00AE Spezial PSYCH",
			"ID DIACOS\u00AE Spezial PKMS",
			"ID LKF Scorer",
			"ID DIACOS\u00AE Spezial Palliativ",
			"ID AKR CHECK",
			"ID Dokumentation ASK",
			"ID PHARMA Info",
			"ID EFIX\u00AE Schedule",
			"ID GROUPER SwissDRG",
			"ID QI CHECK\u00AE",
			"ID WebForms",
			"ID DIACOS\u00AE Spezial Schmerztherapie",
			"ID DIACOS\u00AE Spezial Neurologie",
			"ID DIACOS\u00AE Spezial Intensiv",
			"ID Indikations-CHECK",
			"ID ZE-Finder",
			"ID \u00A7301-CHECK",
			"ID Dokumentation DSM",
			"ID EFIX\u00AE Revision CH",
			"PEPP Grouper",
			"ID LQS MODULE",
			"PEPP EFIX",
			"PEPP DIACOS",
			"PEPP KR CHECK",
			"PEPP Batchgrouper",
			"PEPP Bidi",
			"Formularkontingent",
			"ID DIACOS\u00AE Online",
			"ID DIACOS\u00AE Spezial AmBADO",
			"ID Belegstellenanalyse",
			"SPLG Grouper",
			"vdek Daten",
			"Rote Liste Fachinformationen",
			"SPLG Interface",
			"Conceptual Graph",
			"Komplikationserkennung",
			"ID PHARMA APO",
			"Grouper GSG",
			"ID EFIX\u00AE DRG",
			"ID EFIX\u00AE 2",
			"ID EFIX\u00AE Analyzer",
			"ID EFIX\u00AE Fall",
			"ID EFIX\u00AE Geo",
			"ID EFIX\u00AE MDK",
			"ID EFIX\u00AE Reporting",
			"ID EFIX\u00AE Simulation",
			"ID EFIX\u00AE QB",
			"Kontingent",
			"ID Medics",
			"SwissDRG Benchmark",
			"ID WebForms2",
			"ID EFIX\u00AE PHARMA",
			"ID DIACOS\u00AE Spezial Register",
			"ID EFIX\u00AE Pr\u00FCfung",
			"TARPSY Grouper",
			"TARPSY DIACOS",
			"TARPSY MEDCODE CHECK",
			"TARPSY EFIX",
			"TARPSY Bidi",
			"ID EFIX\u00AE QS",
			"ID EFIX\u00AE Cockpit",
			"ID DIACOS\u00AE Spezial Entlassmanagement",
			"ID DIACOS\u00AE Spezial Reha",
			"ST Reha Grouper",
			"ST Reha Bidi",
			"ST Reha Diacos",
			"ST Reha KR ChECK",
			"ST Reha EFIX",
			"Calculate Dosage",
			"ID EFIX\u00AE LEP",
			"ID DIACOS\u00AE Spezial PSYCH PIA-AddOn",
			"ID EFIX\u00AE Planung",
			"Clinical Context Coding",
			"Kodierrevision",
			"Energy Balance",
			"Split Medication",
			"ID PHARMA Mobile",
			"AMiSconnect",
			"ID EFIX\u00AE Auftragsverwaltung / ART Import",
			"Archiv-Connector",
			"ID Semantic Network Viewer",
			"ID DIACOS\u00AE Dashboard",
			"ANQ-Reha",
			"FHIR",
			"ID EFIX\u00AE HR",
			"ID MEDICS E-Rezept",
			"Service",
			"ID MACS\u00AE mit FHIR\u00AE API",
			"FHIR\u00AE API f\u00FCr ID LOGIK\u00AE",
			"Insulinplan",
			"ICDO3"));

	/**
	 * Licence file names indexed by module number, each trailing comment naming the constant whose
	 * index it holds. Like the other two lists it is Collections.unmodifiableList over
	 * Arrays.asList, so add, remove and set throw UnsupportedOperationException and changes go in
	 * the source. getModuleName guards only MODULE_NAMES, so get on this list with a number below
	 * 0 or past the last entry throws IndexOutOfBoundsException. Example: get(MODULE_ID_EFIX) is
	 * get(5), giving "efix.pwd".
	 */
	public static final List<String> MODULE_PWD_FILENAMES = Collections
			.unmodifiableList(Arrays.asList(
					"logik.pwd", // MODULE_ID_LOGIK
					"diacos.pwd", // MODULE_ID_DIACOS
					"grouper.pwd", // MODULE_ID_GROUPER
					"krcheck.pwd", // MODULE_ID_KR_CHECK
					"harrison.pwd", // MODULE_ID_HARRISON
					"efix.pwd", // MODULE_ID_EFIX
					"batchgrouper.pwd", // MODULE_ID_BATCHGROUPER
					"quali.pwd", // MODULE_ID_QS
					"efixcost.pwd", // MODULE_ID_EFIX_COST
					"tasmed.pwd", // MODULE_ID_TASMED
					"tarmed.pwd", // MODULE_ID_TARMED
					"pharma.pwd", // MODULE_ID_PHARMA
					"ebm.pwd", // MODULE_ID_EBM
					"scorer.pwd", // MODULE_ID_SCORER
					"pub.pwd", // MODULE_ID_PUBLICATION
					"qsbogen.pwd", // MODULE_ID_QS_BOGEN
					"sapinterface.pwd", // MODULE_ID_EFIX_SAP_INTERFACE
					"pharmacheck.pwd", // MODULE_ID_PHARMA_CHECK
					"ebmcheck.pwd", // MODULE_ID_EBM_CHECK
					"weller.pwd", // MODULE_ID_WELLER
					"hl7listener.pwd", // MODULE_ID_HL7_LISTENER
					"pflegeheute.pwd", // MODULE_ID_PFLEGE_HEUTE
					"krcheck_ch.pwd", // MODULE_ID_KR_CHECK_CH
					"icf.pwd", // MODULE_ID_ICF
					"ktl.pwd", // MODULE_ID_KTL
					"krcheck_a.pwd", // MODULE_ID_KR_CHECK_A
					"qsfilter.pwd", // MODULE_ID_QS_FILTER
					"addin.pwd", // MODULE_ID_OFFICE_ADDIN
					"orbisinterface.pwd", // MODULE_ID_ORBIS_INTERFACE_EPI
					"bi_interface.pwd", // MODULE_ID_BIDIRECTIONAL
					"bfs_psych.pwd", // MODULE_ID_BFS_PSYCH
					"goae.pwd", // MODULE_ID_GOAE
					"goaecheck.pwd", // MODULE_ID_GOAE_CHECK
					"patrec.pwd", // MODULE_ID_PAT_REC
					"laboratory.pwd", // MODULE_ID_LABORATORY
					"med-iq.pwd", // MODULE_ID_MED_IQ
					"laboratorycheck.pwd", // MODULE_ID_LABORATORY_CHECK
					"quadra.pwd", // MODULE_ID_QUADRA
					"ahf.pwd", // MODULE_ID_AHF
					"geriatrics.pwd", // MODULE_ID_GERIATRICS
					"integration.pwd", // MODULE_ID_INTEGRATION
					"psychiatry.pwd", // MODULE_ID_PSYCHIATRY
					"pkms.pwd", // MODULE_ID_PKMS
					"lkf.pwd", // MODULE_ID_LKF
					"palliative.pwd", // MODULE_ID_PALLIATIVE
					"akrcheck.pwd", // MODULE_ID_AKR_CHECK
					"ask.pwd", // MODULE_ID_ASK
					"pharmainfo.pwd", // MODULE_ID_PHARMA_INFO
					"efixschedule.pwd", // MODULE_ID_EFIX_SCHEDULE
					"grouperswissdrg.pwd", // MODULE_ID_GROUPER_SWISS_DRG
					"qigrouper.pwd", // MODULE_ID_QI_GROUPER
					"forms.pwd", // MODULE_ID_WEB_FORMS
					"pain.pwd", // MODULE_ID_PAIN
					"neurology.pwd", // MODULE_ID_NEUROLOGY
					"intensive.pwd", // MODULE_ID_INTENSIVE
					"indcheck.pwd", // MODULE_ID_INDCHECK
					"zefinder.pwd", // MODULE_ID_ZEFINDER
					"check301.pwd", // MODULE_ID_301_CHECK
					"dsm.pwd", // MODULE_ID_DSM
					"efixrev_ch.pwd", // MODULE_ID_EFIX_REVISION_CH
					"pepp_grp.pwd", // MODULE_ID_PEPP_GROUPER
					"qslqs.pwd", // MODULE_ID_PEPP_QSLQS
					"pepp_efx.pwd", // MODULE_ID_EFIX_PEPP
					"pepp_dcs.pwd", // MODULE_ID_DIACOS_PEPP
					"pepp_krc.pwd", // MODULE_ID_KR_CHECK_PEPP
					"pepp_bat.pwd", // MODULE_ID_PEPP_BAT
					"pepp_bidi.pwd", // MODULE_ID_PEPP_BIDI
					"form_quota.pwd", // MODULE_ID_FORM_QUOTA
					"diacos_online.pwd", // MODULE_ID_DIACOS_ONLINE
					"ambado.pwd", // MODULE_ID_AMBADO
					"quotation_detection.pwd", // MODULE_ID_QUOTATION_DETECTION
					"splg_grouper.pwd", // MODULE_ID_SPLG_GROUPER
					"vdek_data.pwd", // MODULE_ID_VDEK_DATA
					"red_list.pwd", // MODULE_ID_RED_LIST
					"splg_interface.pwd", // MODULE_ID_SPLG_INTERFACE
					"conceptual_graph.pwd", // MODULE_ID_CONCEPTUAL_GRAPH
					"ie_complication_detection.pwd", // MODULE_ID_IE_COMPLICATION_DETECTION
					"pharmaapo.pwd", // MODULE_ID_PHARMA_APO
					"grouper_gsg.pwd", // MODULE_ID_GROUPER_GSG
					"drg_efx.pwd", // MODULE_ID_EFIX_DRG
					"efix2.pwd", // MODULE_ID_EFIX2
					"efx_analyzer.pwd", // MODULE_ID_EFIX_ANALYZER
					"efx_fall.pwd", // MODULE_ID_EFIX_FALL
					"efx_geo.pwd", // MODULE_ID_EFIX_GEO
					"efx_mdk.pwd", // MODULE_ID_EFIX_MDK
					"efx_reporting.pwd", // MODULE_ID_EFIX_REPORTING
					"efx_simulation.pwd", // MODULE_ID_EFIX_SIMULATION
					"efx_qb.pwd", // MODULE_ID_EFIX_QB
					"quota.pwd", // MODULE_ID_QUOTA
					"medics.pwd", // MODULE_ID_MEDICS
					"benchswissdrg.pwd", // MODULE_ID_BENCH_SWISS_DRG
					"forms2.pwd", // MODULE_ID_WEB_FORMS2
					"efix_pharma.pwd", // MODULE_ID_EFIX_PHARMA
					"register.pwd", // MODULE_ID_REGISTER
					"efx_check.pwd", // MODULE_ID_EFIX_CHECK
					"tarpsy_grp.pwd", // MODULE_ID_TARPSY_GROUPER
					"tarpsy_dcs.pwd", // MODULE_ID_TARPSY_DCS
					"tarpsy_krc.pwd", // MODULE_ID_TARPSY_KRC
					"tarpsy_efx.pwd", // MODULE_ID_TARPSY_EFX
					"tarpsy_bidi.pwd", // MODULE_ID_TARPSY_BIDI
					"efx_qs.pwd", // MODULE_ID_EFIX_QS
					"efx_cockpit.pwd", // MODULE_ID_EFIX_COCKPIT
					"dischargemanagement.pwd", // MODULE_ID_DISCHARGE_MANAGEMENT
					"reha.pwd", // MODULE_ID_REHA
					"streha_grp.pwd", // MODULE_ID_ST_REHA_GROUPER
					"streha_bidi.pwd", // MODULE_ID_ST_REHA_BIDI
					"streha_dcs.pwd", // MODULE_ID_ST_REHA_DCS
					"streha_krc.pwd", // MODULE_ID_ST_REHA_KRC
					"streha_efx.pwd", // MODULE_ID_ST_REHA_EFIX
					"calculatedosage.pwd", // MODULE_ID_CALCULATE_DOSAGE
					"efx_lep.pwd", // MODULE_ID_EFIX_LEP
					"pia.pwd", // MODULE_ID_PSYCHIATRY_PIA
					"efx_planung.pwd", // MODULE_ID_EFIX_PLANUNG
					"ccc.pwd", // MODULE_ID_CCC
					"kodierrev_efx.pwd", // MODULE_ID_KODIERREVISION
					"energybalance.pwd", // MODULE_ID_ENERGY_BALANCE
					"splitmedication.pwd", // MODULE_ID_SPLIT_MEDICATION
					"pharmamobile.pwd", // MODULE_ID_PHARMA_MOBILE
					"amisconnect.pwd", // MODULE_ID_AMIS_CONNECT
					"efx_art_import.pwd", // MODULE_ID_EFIX_ART_IMPORT
					"archiv_connect.pwd", // MODULE_ID_ARCHIVE_CONNECTOR
					"snv.pwd", // MODULE_ID_SEMANTIC_NETWORK_VIEWER
					"diacos_dashboard.pwd", // MODULE_ID_DIACOS_DASHBOARD
					"efx_anq_reha.pwd", // MODULE_ID_ANQ_REHA
					"efx_fhir.pwd", // MODULE_ID_FHIR
					"efx_hr.pwd", // MODULE_ID_EFIX_HR
					"electronic_prescription.pwd", // MODULE_ID_MEDICS_E_PRESCR
					"service.pwd", // MODULE_ID_SERVICE
					"macs.pwd", // MODULE_ID_MACS ( with FHIR API )
					"fhir.pwd", // MODULE_ID_LOGIK_FHIR
					"insulinplan.pwd", // MODULE_ID_INSULINPLAN
					"icdo3.pwd" // MODULE_ID_ICDO3
			));
	
	/**
	 * INI section names in the same index order as the other two lists. The last three entries
	 * carry no trailing comment but still occupy indexes 129, 130 and 131 for
	 * MODULE_ID_LOGIK_FHIR, MODULE_ID_INSULINPLAN and MODULE_ID_ICDO3. Casing varies between
	 * entries, such as "EFIX" at 5, "Tarmed" at 10 and "laboratory" at 34, so strings must be
	 * copied exactly. Example: get(MODULE_ID_DIACOS_DASHBOARD) is get(122), giving "DASHBOARD".
	 */
	public static final List<String> MOUDLE_INI_SECTIONNAMES = Collections
			.unmodifiableList(Arrays.asList(
					"LOGIK", // MODULE_ID_LOGIK
					"DIACOS", // MODULE_ID_DIACOS
					"GROUPER", // MODULE_ID_GROUPER
					"KR-CHECK", // MODULE_ID_KR_CHECK
					"Harrison", // MODULE_ID_HARRISON
					"EFIX", // MODULE_ID_EFIX
					"BATCHGROUPER", // MODULE_ID_BATCHGROUPER
					"QUALITAETSBERICHT", // MODULE_ID_QS
					"EFIX-COST", // MODULE_ID_EFIX_COST
					"TASMED", // MODULE_ID_TASMED
					"Tarmed", // MODULE_ID_TARMED
					"PHARMA", // MODULE_ID_PHARMA
					"EBM", // MODULE_ID_EBM
					"SCORER", // MODULE_ID_SCORER
					"PUB", // MODULE_ID_PUBLICATION
					"QS-Bogen", // MODULE_ID_QS_BOGEN
					"SAP-Interface", // MODULE_ID_EFIX_SAP_INTERFACE
					"Pharma-CHECK", // MODULE_ID_PHARMA_CHECK
					"EBM-CHECK", // MODULE_ID_EBM_CHECK
					"Weller", // MODULE_ID_WELLER
					"HL7-Listener", // MODULE_ID_HL7_LISTENER
					"PflegeHeute", // MODULE_ID_PFLEGE_HEUTE
					"KR-CHECK-CH", // MODULE_ID_KR_CHECK_CH
					"ICF", // MODULE_ID_ICF
					"KTL", // MODULE_ID_KTL
					"KR-CHECK-A", // MODULE_ID_KR_CHECK_A
					"QS-FILTER", // MODULE_ID_QS_FILTER
					"OFFICE-ADDIN", // MODULE_ID_OFFICE_ADDIN
					"ORBIS-Interface", // MODULE_ID_ORBIS_INTERFACE_EPI
					"Bi-Interface", // MODULE_ID_BIDIRECTIONAL
					"BFS-Psych", // MODULE_ID_BFS_PSYCH
					"GOAE", // MODULE_ID_GOAE
					"GOAE-CHECK", // MODULE_ID_GOAE_CHECK
					"PatRec", // MODULE_ID_PAT_REC
					"laboratory", // MODULE_ID_LABORATORY
					"med-iq", // MODULE_ID_MED_IQ
					"laboratory-check", // MODULE_ID_LABORATORY_CHECK
					"QUADRA", // MODULE_ID_QUADRA
					"AHF", // MODULE_ID_AHF
					"GERIATRICS", // MODULE_ID_GERIATRICS
					"INTEGRATION", // MODULE_ID_INTEGRATION
					"Psychiatry", // MODULE_ID_PSYCHIATRY
					"PKMS", // MODULE_ID_PKMS
					"LKF", // MODULE_ID_LKF
					"Palliative", // MODULE_ID_PALLIATIVE
					"AKR-CHECK", // MODULE_ID_AKR_CHECK
					"ASK", // MODULE_ID_ASK
					"Pharma-Info", // MODULE_ID_PHARMA_INFO
					"EFIX-Schedule", // MODULE_ID_EFIX_SCHEDULE
					"GROUPER-SwissDRG", // MODULE_ID_GROUPER_SWISS_DRG
					"QI-GROUPER", // MODULE_ID_QI_GROUPER
					"WEB-FORMS", // MODULE_ID_WEB_FORMS
					"Pain", // MODULE_ID_PAIN
					"Neurology", // MODULE_ID_NEUROLOGY
					"Intensive", // MODULE_ID_INTENSIVE
					"Indication-CHECK", // MODULE_ID_INDCHECK
					"ZE-Finder", // MODULE_ID_ZEFINDER
					"CHECK-301", // MODULE_ID_301_CHECK
					"DSM", // MODULE_ID_DSM
					"EFIX-Revision-CH", // MODULE_ID_EFIX_REVISION_CH
					"PEPP-GROUPER", // MODULE_ID_PEPP_GROUPER
					"QSLQS", // MODULE_ID_PEPP_QSLQS
					"PEPP-EFX", // MODULE_ID_EFIX_PEPP
					"PEPP-DCS", // MODULE_ID_DIACOS_PEPP
					"PEPP-KRC", // MODULE_ID_KR_CHECK_PEPP
					"PEPP-BAT", // MODULE_ID_PEPP_BAT
					"PEPP-BIDI", // MODULE_ID_PEPP_BIDI
					"FORM-QUOTA", // MODULE_ID_FORM_QUOTA
					"DIACOS-ONLINE", // MODULE_ID_DIACOS_ONLINE
					"AmBADO", // MODULE_ID_AMBADO
					"Quotation-Detection", // MODULE_ID_QUOTATION_DETECTION 
					"SPLG-Grouper", // MODULE_ID_SPLG_GROUPER
					"vdek-Data", // MODULE_ID_VDEK_DATA
					"Red-List", // MODULE_ID_RED_LIST
					"SPLG-Interface", // MODULE_ID_SPLG_INTERFACE
					"Conceptual-Graph", // MODULE_ID_CONCEPTUAL_GRAPH
					"IE-Complication-Detection", // MODULE_ID_IE_COMPLICATION_DETECTION
					"PHARMA-APO", // MODULE_ID_PHARMA_APO
					"GROUPER-GSG", // MODULE_ID_GROUPER_GSG
					"EFIX-DRG", // MODULE_ID_EFIX_DRG
					"EFIX-2", // MODULE_ID_EFIX2
					"EFIX-ANALYZER", // MODULE_ID_EFIX_ANALYZER
					"EFIX-FALL", // MODULE_ID_EFIX_FALL
					"EFIX-GEO", // MODULE_ID_EFIX_GEO
					"EFIX-MDK", // MODULE_ID_EFIX_MDK
					"EFIX-REPORTING", // MODULE_ID_EFIX_REPORTING
					"EFIX-SIMULATION", // MODULE_ID_EFIX_SIMULATION
					"EFIX-QB", // MODULE_ID_EFIX_QB
					"QUOTA", // MODULE_ID_QUOTA
					"MEDICS", // MODULE_ID_MEDICS
					"BENCH-SwissDRG", // MODULE_ID_BENCH_SWISS_DRG
					"WEB-FORMS2", // MODULE_ID_WEB_FORMS2
					"EFIX-PHARMA", // MODULE_ID_EFIX_PHARMA
					"Register", // MODULE_ID_REGISTER
					"EFIX-CHECK", // MODULE_ID_EFIX_CHECK
					"TARPSY-GROUPER", // MODULE_ID_TARPSY_GROUPER
					"TARPSY-DCS", // MODULE_ID_TARPSY_DCS
					"TARPSY-KRC", // MODULE_ID_TARPSY_KRC
					"TARPSY-EFX", // MODULE_ID_TARPSY_EFX
					"TARPSY-BIDI", // MODULE_ID_TARPSY_BIDI
					"EFIX-QS", // MODULE_ID_EFIX_QS
					"EFIX-COCKPIT", // MODULE_ID_EFIX_COCKPIT
					"DischargeManagement", // MODULE_ID_DISCHARGE_MANAGEMENT
					"Reha", // MODULE_ID_REHA
					"ST-REHA-GROUPER", // MODULE_ID_ST_REHA_GROUPER
					"ST-REHA-BIDI", // MODULE_ID_ST_REHA_BIDI
					"ST-REHA-DCS", // MODULE_ID_ST_REHA_DCS
					"ST-REHA-KRC", // MODULE_ID_ST_REHA_KRC
					"ST-REHA-EFIX", // MODULE_ID_ST_REHA_EFIX
					"CALCULATE-DOSAGE", // MODULE_ID_CALCULATE_DOSAGE
					"EFIX-LEP", // MODULE_ID_EFIX_LEP
					"Psychiatry_PIA", // MODULE_ID_PSYCHIATRY_PIA
					"EFIX-PLANUNG", // MODULE_ID_EFIX_PLANUNG
					"CCC", // MODULE_ID_CCC
					"KODIERREVISION", // MODULE_ID_KODIERREVISION
					"Energy-Balance", // MODULE_ID_ENERGY_BALANCE
					"Split-Medication", // MODULE_ID_SPLIT_MEDICATION
					"Pharma-Mobile", // MODULE_ID_PHARMA_MOBILE
					"AMIS-CONNECT", // MODULE_ID_AMIS_CONNECT
					"EFIX-ART-IMPORT", // MODULE_ID_EFIX_ART_IMPORT
					"ARCHIVE-CONNECTOR", // MODULE_ID_ARCHIVE_CONNECTOR
					"SNV", // MODULE_ID_SEMANTIC_NETWORK_VIEWER
					"DASHBOARD", // MODULE_ID_DIACOS_DASHBOARD
					"ANQ-REHA", // MODULE_ID_ANQ_REHA
					"FHIR", // MODULE_ID_FHIR
					"EFIX-HR", // MODULE_ID_EFIX_HR
					"MEDICS-E-PRESCR", // MODULE_ID_MEDICS_E_PRESCR
					"SERVICE", // MODULE_ID_SERVICE
					"MACS", // MODULE_ID_MACS
					"IDLOGIK-FHIR",
					"INSULINPLAN",
					"ICDO3"
			));

}
