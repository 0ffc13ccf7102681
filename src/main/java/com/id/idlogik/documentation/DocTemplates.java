/*
 * Shared text snippets, mostly HTML fragments, for use in documentation annotations: examples,
 * value descriptions and format syntax. Every field is a compile-time constant, including those
 * joined with + from literals, so each one is valid as an annotation element value and is copied
 * into each class that uses it. Double-brace tokens such as {{DEF_FORMAT}} stay as literal text;
 * nothing in this interface expands them.
 */
package com.id.idlogik.documentation;

/**
 * Lists documentation templates.
 */
public interface DocTemplates {

    /**
     * Contains <br>, so it is written for an HTML renderer; plain-text output would show the tag
     * itself.
     */
    public static final String EXAMPLE_BOOL = "'0', '1' or<br>'FALSE', 'TRUE'";

    /**
     * The three date and time samples share one layout, day.month.year with a 24-hour hh:mm clock;
     * keep them consistent if one of them changes.
     */
    public static final String EXAMPLE_DATE_TIME = "20.06.2011 18:30";

    public static final String EXAMPLE_DATE = "20.06.2011";

    public static final String EXAMPLE_TIME = "18:30";

    public static final String EXAMPLE_SESSION_ID = "xyz_C2A7D14D_1607732654718";

    public static final String EXAMPLE_CLASS_IDX = "118";

    public static final String EXAMPLE_CASE_ID = "70023221";

    public static final String EXAMPLE_VERSION_IDX = "60";

    public static final String EXAMPLE_VERSION_NAME = "D2011";

    public static final String EXAMPLE_CONTAINER_ID = "46385090-2b48fdff-022b-397b1764-0003";

    /**
     * The lab samples have five pipe-separated fields: the second and third hold the value and its
     * unit, and the last two hold the date and time in the layout above.
     */
    public static final String EXAMPLE_LABORATORY_VALUE_CCREA = "F0025D0|100|ml/min|07.05.2011|13:51:58";

    public static final String EXAMPLE_LABORATORY_VALUE_CCREA_NORM = "F00277E|100|ml/(173.10*-2.min.m2)|07.05.2011|13:51:58";

    public static final String EXAMPLE_LABORATORY_VALUE_CREA_SER = "F0025CE|5|mg/dl|07.05.2011|13:51:58";

    public static final String EXAMPLE_IDENT_NR = "ab0403347";

    /**
     * Follows the pattern laid out in DESC_FORMAT; EXAMPLE_SORT_MODE below uses the same %C51%T
     * tokens as the worked case in DESC_SORT_MODE.
     */
    public static final String EXAMPLE_FORMAT = "%C51%I%T0<br><br>means:<ul><li>code of classification 51</li><li>ident nr</li><li>text in german</li></ul>";

    public static final String EXAMPLE_SORT_MODE = "%C51%T";

    /**
     * Parts are separated by @, and the three timed entries by %, each written as
     * time^amount^unit; the <br> sits inside the string.
     */
    public static final String EXAMPLE_DOSE_SCHEMA = "2.5@P@A@02.09.2016@20.10.2016@P@1@R@D@07:00^1^Tabl.%<br>12:00^0^Tabl.%18:00^2^Tabl.@comment";
    
    /**
     * Fifteen pipe-separated fields, one of them empty between two adjacent pipes; splitting on |
     * must keep empty fields so that later fields stay in their positions.
     */
    public static final String EXAMPLE_PLAUSI_RESULT = "1|0|WG|131072|GA00FBB|Wirkstoffgleichheit|Ramipril|Ramipril|Ramipril|Ramipril|0||E002BD5|E002BD5|0";
    
    /**
     * The listed gender codes are not contiguous: only 0, 1, 2, 5 and 9 appear.
     */
    public static final String DESC_PAT_DATA_GENDER = "0: unspecified<br>1: male<br>2: female<br>5: diverse<br>9: undefined";
    
    public static final String DESC_PAT_DATA_AGE_FORMAT = "0: years<br>1: days";
    
    /**
     * HTML entities such as &lt; keep the angle brackets from being read as tags.
     */
    public static final String DESC_UNIT_SRC = "Source of the Unit: either BR, BA oder S<i>n</i>, with (0 &lt;= <i>n</i> &lt; agent count)<br>BA: base absolute unit, like 'Tabl.'<br>BR: base relative unit, like 'ml'<br>S<i>n</i>: nth agent unit";

    /**
     * <BR> and <br> are mixed, which HTML accepts because tag names are case-insensitive; the bare
     * '|' needs no escaping, unlike < and >.
     */
    public static final String DESC_FORMAT = "Specifies the return format for the results. The different parts are separated with a pipe-sympol '|'.<br>Syntax:<br>(%(FMT)[INDEX])<sub>1</sub>..<BR>(%(FMT)[INDEX])<sub>n</sub><br><br>see also {{DEF_FORMAT}}";

    public static final String DESC_SORT_MODE = "The result sorting. It is possible to supply more then one sort mode. In that case, the sort algorithm cascades from left to right. E.g. if the sort mode parameter is set to '%C51%T' then the concepts are sorted by the code from classification '51' and all concepts, with the same classification code are sorted alphabetically (for the german texts; see SORTMODE_TEXT).<BR>Please note: in search services, concepts are internally pre-sorted with similarity sort order<br><br>see also {{DEF_SORT_MODE}}";

    public static final String DESC_DOSE_SCHEMA = "The dose schema contains the start/end, the single administrations and other information about the dosing.<br>see also the dose schema definition {{DoseSchema}}";

    /**
     * Joined from many literals with +, but still one compile-time constant because every operand
     * is a literal; adding a non-constant operand would make it unusable in annotations.
     */
    public static final String DESC_PHARMA_SYMBOLS = "pharma symbols<br>" +
            "<ul>"+
            "<li>\"OTC\" = OTC product</li>"+
            "<li>\"OTC_WITH_EXCLUSION\" = OTC product with particular exceptions</li>"+
            "<li>\"OTC_NON_REFUNDABLE\" = OTC product and patient age is not given or &gt;= 12 years</li>"+
            "<li>\"RECIPE_NEEDED\" = prescription is required</li>"+
            "<li>\"BTM\" = narcotic prescription</li>"+
            "<li>\"T_RECIPE\" = T-prescription</li>"+
            "<li>\"TFG\" = blood product that requires a prescription</li>"+
            "<li>\"LIFESTYLE\" = lifestyle product</li>"+
            "<li>\"LIFESTYLE_EX\" = lifestyle product with exceptions</li>"+
            "<li>\"NEGATIVE_LIST\" = negative list product (according to drug policy, without any exceptions)</li>"+
            "<li>\"SECOND_OPINION\" = second opinion necessary, defined in appendix 13 AMR (Germany)</li>"+
            "<li>\"IMPORT_REIMPORT\" = imported/reimported drug product</li>"+
            "<li>\"IS_AGENT\" = product is an active agent</li>"+
            "<li>\"IS_FAM\" = product is a 'fam'</li>"+
            "<li>\"MEDICAL_PRODUCT\" = prescribable medicinal devices as defined in appendix 12 of German AMR</li>"+
            "<li>\"HOUSE_LIST\" = house list contains product</li>"+
            "<li>\"NOT_TRADED\" = the commercial status code of the product is 'not marketed'</li>"+
            "<li>\"NOT_AVAILABLE\" = the commercial/distributional status code is 'may not be distributed'</li>"+
            "<li>\"ZE\" = product is relevant for additional payments</li>"+
            "</ul>"; 
    
	/**
	 * Entries are separated by ';', and each splits at '|' into Type[Index] and Value; a code
	 * under classification 51, for example, is written as C51|code.
	 */
	public static final String FORMAT_TYPED_INPUT = "List of typed input values (e.g. diagnoses, procedures or medications)<br>"
			+ "<b>(Type[Index]|Value)<sub>1</sub>;...;(Type[Index]|Value)<sub>n</sub></b>"
			+ "<br><br>Type: <UL><LI>'W' - Wingert index or Wingert index chain</LI>"
			+ "<LI>'C' - classification code (ICD-10, ATC, etc.)*</LI>"
			+ "<LI>'T' - plaintext</LI>"
			+ "<LI>'I' - ID DIACOS ident number</LI>"
			+ "<LI>'P' - PZN: german pharmaceutical identification number ('Pharma-Zentral-Nummer')<br>"
			+ "-  HI: hosp index - swiss identification number</LI></UL>"
			+ "<BR> Index:<UL><LI>Typ = 'C': classification number (see also {classification.ListClassifications})" 
			+ "</LI><LI>Typ = 'T': [language number]:[context]<br>"
			+ " (see also {{Languages}} and {{ListClassifications.Contexts}})</LI>"
			+ "<LI>Typ = 'I': additional classification number</LI>"
			+ "<LI>Typ = 'P': (optional) version index (see also {classification.ListVersions})"
			+ "</LI></UL>"
			+ "<BR>*codes can be passed in formatted or unformatted form";

    /**
     * Uses escaped double quotes, so the rendered text shows "0" and "1" in quotes; EXAMPLE_BOOL
     * uses single quotes and also allows FALSE and TRUE.
     */
    public static final String FORMAT_BOOLEAN = "\"0\":false <br> \"1\":true";
}
