package com.id.idlogik.wrapper.ling;

import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.IDLOGIKClientInterface;
import com.id.idlogik.app.IDLOGIKUtils;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.shared.LogUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kapselt die Auswahl des Service ling.Parse.
 */
public class ParseWrapper {
    private static final String DEFAULT_HOST = "203.0.113.10";
    private static final int DEFAULT_PORT = 7071;
    protected static final String SENTENCE_PREFIX = "0|SENTENCE|CONTENT|";
    private static final String[] PARAMETER_NAME_ARRAY = { "USE_NORMALIZER"
             , "USE_PRE_PARSER"
             , "USE_PARSER", "USE_SHORTCUT_EXPANDER"
             , "USE_COMPLETION"
             , "USE_CORRECTION"
             , "USE_INDEXER" };
    /**
     * Liste mit den Namen der Parameter, die an den Service ling.Parse gesetzt
     * werden können, und deren Reihenfolge.
     */
    public static final List<String> PARAMETER_NAMES = 
      Arrays.asList(PARAMETER_NAME_ARRAY);
    private static final Logger logger =
        LoggerFactory.getLogger(ParseWrapper.class);
    public static final String PARSE_SERVICE = "ling.Parse";
    /**
     * Both sets are created lazily on first use and then shared by every caller; anything put into
     * them later stays for all following calls.
     */
    protected static Properties preparserProperties = null;
    protected static Properties variantProperties = null;

    private ParseWrapper() {
    }

    /**
     * Nutzt den Service ling.Parse unter Nutzung einer übergebenen
     * IDLOGIK-Instanz.
     * 
     * <p>Für den Zugriff auf den Parser werden die Parameter
     * MAX_VARIANT_COUNT und SEARCHTEXT verwendet.</p>
     * 
     * @param searchText
     *            Text, der geparst werden soll.
     * @param maxVariants
     *            Maximale Anzahl der Ergebnisse.
     * @param params
     *            Properties mit den Parametern für den Parser.
     * @param idlogik
     *            Die zu nutzende IDLOGIK-Instanz.
     * @return Das Task-Objekt mit dem Ergebnis des Service.
     */
    public static Task parseService(final String searchText,
        final int maxVariants,
        final Properties params,
        final IDLOGIK idlogik) {
        // The task is created before the try, so the caller gets a Task even when the call throws.
        // Its status then shows whatever the call left in it.
        Task result = new Task(PARSE_SERVICE);
        try {
            Properties parameter = result.getParameter();

            // Every name params answers for, defaults included, so a set from
            // getVariantProperties also sends the preparser settings behind it.
            for (String name : params.stringPropertyNames()) {
                parameter.put(name, params.getProperty(name));
            }
            parameter.put("SEARCHTEXT", searchText);
            parameter.put("MAX_VARIANT_COUNT", Integer.toString(maxVariants));
            idlogik.call(result);
        } catch (Exception exception) {
            logger.error("Fehler in parseService()", exception);
        }
        return result;
    }

    /**
     * Führt das Preprocessing für den übergebenen Text durch und
     * gibt das Ergebnis zurück.
     * 
     * @param searchText
     *            Text, der geparst werden soll.
     * @param maxVariants
     *            Maximale Anzahl der Ergebnisse:
     *            <ul><li>0 oder weniger für Vorparser-Ausgabe,</li>
     *                <li>sonst Varianten.</li>
     *            </ul>
     * @param idlogik
     *            Die zu nutzende IDLOGIK-Instanz.
     * @return Eine Set mit dem Ergebnis des Parsers.
     *         Set enthält jedoch nur die Teile-Strings in der Reihenfolge,
     *         in der sie zurückgegeben wurden.
     *         <pre>
     *         Im Fehlerfall wird <code>null</code> zurückgegeben.
     *         </pre>
     */
    public static Set<String> preparse(final String searchText,
        final int maxVariants,
        final IDLOGIK idlogik) {
        Set<String> result;
        Properties parserProperties;
        // A count above 0 selects the variant settings; 0 or a negative count selects plain
        // preparser output.
        if (maxVariants > 0) {
            parserProperties = getVariantProperties();
        } else {
            parserProperties = getPreparserProperties();
        }
        Task parserResult = parseService(searchText, maxVariants, parserProperties, idlogik);
        int status = parserResult.getStatus();
        if (status == IDLOGIK.IDLOGIK_ERROR_WRONG_PARAMETER_VALUE) {
            logger.warn("Server unterstützt USE_PARSER=0 noch nicht."
                + " Mit USE_PARSER=2 versuchen...");
            // This writes into the shared preparser set, so after one 2003 status every later
            // preparse with 0 variants also sends USE_PARSER=2. The retry always sends 0 variants,
            // even when variants were asked for.
            preparserProperties.put("USE_PARSER", "2");
            parserResult = parseService(searchText, 0, preparserProperties, idlogik);
            status = parserResult.getStatus();
        }
        // Anything other than status 0, or a null item list, ends in null. An empty item list
        // gives an empty set.
        if (status == 0) {
            List<ResultItem> resultItems = parserResult.getResultItems();
            if (resultItems != null) {
                // A LinkedHashSet keeps the server order and drops repeated sentences, so the set
                // can hold fewer entries than there were items.
                result = new LinkedHashSet<String>();
                for (ResultItem resultItem: resultItems) {
                    String value = resultItem.getValueString();
                    // Only items carrying the sentence prefix are kept, and the prefix is cut off;
                    // for example "0|SENTENCE|CONTENT|Hallo" becomes "Hallo".
                    if (value != null 
                            && value.startsWith(ParseWrapper.SENTENCE_PREFIX)) {
                        result.add(value.substring(SENTENCE_PREFIX.length()));
                    }
                }
                return result;
            }
        }
        return null; // preparse(text) problems
    }    

    /**
     * Testrahmen.
     * 
     * @param args
     *            Der zu parsende Text.
     */
    public static void main(final String[] args) {
        LogUtils.configureLogging();
        if (args.length == 0) {
            System.err.println("Usage: java " + ParseWrapper.class.getName() 
                + " [-Dhost=<ServerIP>] [-Dport=<ServerPort>] [-Dpreparse=true|-Dvariants=true|-DpreparseRaw=true] [-D<IDLOGIK_PARAM>=<VALUE>]... <TEXT>...");
            System.exit(1);
        }
        
        // Host and port come from the -Dhost and -Dport system properties, with the constants
        // above as fallback.
        IDLOGIKClientInterface idlogik =
            IDLOGIKUtils.getClient(System.getProperty("host", DEFAULT_HOST),
                Integer.getInteger("port", DEFAULT_PORT).intValue(), null);
        if (Boolean.getBoolean("preparse")) {
            Set<String> parts;
            int partIndex;
            for (String param: args) {
                System.out.println("preparse(" 
                        + getPreparserProperties() + "\"" + param + "\"):");
                parts = ParseWrapper.preparse(param, 0, idlogik);
                if (parts == null) {
                    continue;
                }
                partIndex = 0;
                for (String part : parts) {
                    System.out.println("<sentence nr=\"" 
                            + (++partIndex) + "\">" + part + "</sentence>");
                }
            }
        } else if (Boolean.getBoolean("variants")) {
            Set<String> varianten;
            int varIndex;
            for (String param : args) {
                System.out.println(param);
                varianten = ParseWrapper.preparse(param, 10, idlogik);
                if (varianten == null) {
                    continue;
                }
                varIndex = 0;
                for (String variante: varianten) {
                    System.out.println("<variant nr=\"" 
                            + (++varIndex) + "\">" + variante + "</variant>");
                }
            }
        } else if (Boolean.getBoolean("preparseRaw")) {
            Task response;
            Properties preparserProperties = getPreparserProperties();
            for (String param : args) {
                System.out.println(param);
                response = ParseWrapper.parseService(param, 0, 
                    preparserProperties, idlogik);
                if (response != null) {
                    IDLOGIKUtils.logTask(response);
                }
            }
        } else {
            Task response;
            // A fresh set per run, so the -D overrides below touch only this run. Only names in
            // PARAMETER_NAMES are taken from the system properties.
            Properties defaultParserProperties = getDefaultParserProperties();
            for (String paramName: PARAMETER_NAMES) {
                String property = System.getProperty(paramName);
                if (property != null) {
                    defaultParserProperties.put(paramName, property);
                }
            }
            for (String param : args) {
                System.out.println(param);
                response = ParseWrapper.parseService(param, 0, 
                    defaultParserProperties, idlogik);
                if (response != null) {
                    IDLOGIKUtils.logTask(response);
                }
            }
        }
    }

    public static Properties getPreparserProperties() {
        if (preparserProperties == null) {
            preparserProperties = new Properties();
            preparserProperties.put("LANG_IDX", Integer.toString(0));
            preparserProperties.put("USE_PARSER", "0");
            preparserProperties.put("USE_PRE_PARSER", "1");
            preparserProperties.put("USE_NORMALIZER", "0");
            preparserProperties.put("USE_WORD_IDENTIFICATOR", "1");
            preparserProperties.put("USE_SHORTCUT_EXPANDER", "1");
            preparserProperties.put("USE_STOPWORD_REMOVER", "0");
            preparserProperties.put("USE_NUMBER_DETECTION", "1");
            preparserProperties.put("USE_ORDINAL_VARIATIONS", "0");
            preparserProperties.put("USE_SEGMENTIZER", "1");
            preparserProperties.put("USE_ALTERNATIVE_FINDER", "1");
            preparserProperties.put("USE_COMPLETION", "0");
            preparserProperties.put("USE_CORRECTION", "0");
            preparserProperties.put("USE_NUMBER_VARIATIONS", "0");
        }
        return preparserProperties;
    }

    public static Properties getVariantProperties() {
        if (variantProperties == null) {
            // Built on the preparser set as defaults, so keys that are not overridden here are
            // looked up there. A later change to the preparser set, such as the USE_PARSER switch
            // on a 2003 status, also shows through here.
            variantProperties = new Properties(getPreparserProperties());
            variantProperties.put("USE_ALTERNATIVE_FINDER", "1");
            variantProperties.put("USE_COMPLETION", "0");
        }
        return variantProperties;
    }

    /**
     * Bestimmt einen Satz Parameter für das Parsen.
     * @return Ein Properties-Objekt mit den gesetzten Parametern.
     */
    public static Properties getDefaultParserProperties() {
        Properties result = new Properties();
        result.setProperty("USE_PARSER", "3");
        result.setProperty("USE_NORMALIZER", "0");
        result.setProperty("USE_PRE_PARSER", "0");
        result.setProperty("USE_INDEXER", "0");
        return result;
    }
}
