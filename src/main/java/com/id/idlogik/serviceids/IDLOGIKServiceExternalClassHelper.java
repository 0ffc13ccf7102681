/*
 * Reads and writes a tab-separated service description file in ISO-8859-1 (default name
 * serviceclasses.external). Each line holds a service name, a module ID string and an access
 * level. Writing instantiates all services through IDLOGIKServiceClassFinder, then writes a
 * comment header followed by one line per service. Reading happens lazily on the first
 * findAllExternalIDLOGIKServices call; blank and comment lines are skipped. main writes the file
 * under the default name.
 */
package com.id.idlogik.serviceids;

import com.id.idlogik.app.Service;
import com.id.shared.StrToken;
import com.id.shared.Utils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/**
 * Helpers for extern service classes
 *
 */
public class IDLOGIKServiceExternalClassHelper {

    /**
     * The same encoding is used for writing and reading, so the non-ASCII character in the header
     * round-trips.
     */
    public final static String SERVICE_DESCRIPTION_FILE_ENCODING = "ISO-8859-1";

    /**
     * A relative name, resolved against the working directory.
     */
    private String externalClassDescription = "serviceclasses.external";
    private Vector<ExternalServiceDescription> allExternalIDLOGIKServiceDescription = null;

    protected IDLOGIKServiceExternalClassHelper() {
        super();
    }

    protected IDLOGIKServiceExternalClassHelper(String externalClassDescription) {
        super();
        this.externalClassDescription = externalClassDescription;
    }

    public String getExternalClassDescription() {
        return externalClassDescription;
    }

    /**
     * Returns null when loading failed; the field stays null, so the next call tries the file
     * again.
     */
    public Vector<ExternalServiceDescription> findAllExternalIDLOGIKServices() {
        if (allExternalIDLOGIKServiceDescription == null) {
            loadServiceDescription();
        }
        return allExternalIDLOGIKServiceDescription;
    }

    /**
     * Overwrites the whole file. Exceptions are printed and not rethrown, so callers cannot see a
     * failed write.
     */
    public void writeAllExternalIDLOGIKServices() {
        try {
            File file = new File(externalClassDescription);
            System.out.println(file.getAbsolutePath());
            FileUtils.writeLines(file, SERVICE_DESCRIPTION_FILE_ENCODING, getExternalServices());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void printHeader(Collection<String> services) {
        services.add("################################################################################");
        services.add("#");
        services.add("# Projekt:      ID LOGIK Server");
        services.add("# Modul:        ID LOGIK / API");
        services.add("# Datei:        " + externalClassDescription);
        services.add("# Beschreibung: Auflistung von externen ID LOGIK Services, welche nicht im");
        services.add("#               Hauptprojekt 'diacos_server_java' deklariert sind.");
        services.add("#               Wird verwendet bei der Generierung der Service ID's");
        services.add("#               durch 'ServiceIDMappingGenerator.java'.");
        services.add("# Format:       TAB getrennt, pro Zeile ein Service");
        services.add("#               Name des ID LOGIK Services");
        services.add("#               Module ID Zuordnung des Services");
        services.add("#               Access Level des Services");
        // The date uses the default locale's format, and the author comes from user.name (empty if
        // unset).
        services.add("# ge\u00e4ndert:     " + DateFormat.getDateInstance().format(new Date()));
        services.add("# Autor:        " + System.getProperty("user.name", ""));
        services.add("################################################################################");
    }

    /**
     * The header comes first, then one line per service instance in the order the finder returns
     * them.
     */
    private Collection<String> getExternalServices() {

        Collection<String> services = new ArrayList<>();

        printHeader(services);

        Collection<Service> allExternalIDLOGIKServiceInstances = new IDLOGIKServiceClassFinder()
                .getAllIDLOGIKServiceInstances();

        for (Service service : allExternalIDLOGIKServiceInstances) {

            // Strips the root package and its dot, so com.id.idlogik.app.modules.List becomes
            // modules.List; the finder only returns classes below that package.
            String name = service.getClass().getName().substring(IDLOGIKServiceClassFinder.SERVICE_ROOT_PKG.length() + 1);
            System.out.println(name);

            // The fields are written in the order the reader parses them: name, module IDs as
            // converted by Utils, then access level.
            services.add(
                    name.concat("\t") //
                            .concat(Utils.convertBitSet2String(service.getModuleIDs())).concat("\t") //
                            .concat(Integer.toString(service.getAccessLevel())));
        }

        return services;
    }

    /**
     * Any exception, including a bad number on a single line, discards the whole file and leaves
     * the cache null.
     */
    private void loadServiceDescription() {
        try {
            allExternalIDLOGIKServiceDescription = loadServiceDescription(new File(externalClassDescription));
        } catch (Exception e) {
            allExternalIDLOGIKServiceDescription = null;
        }
    }

    private Vector<ExternalServiceDescription> loadServiceDescription(File file) throws IOException {

        Vector<ExternalServiceDescription> allDescription = new Vector<>();

        LineIterator lines = FileUtils.lineIterator(file, SERVICE_DESCRIPTION_FILE_ENCODING);
        try {
            while (lines.hasNext()) {

                String line = lines.nextLine().trim();

                // Lines are trimmed first, so an indented ; or # still marks a comment.
                if (line.length() > 0 && !line.startsWith(";") && !line.startsWith("#")) {

                    // Fields are taken by index: 0 is the name, 1 the module string and 2 the
                    // access level as an int.
                    StrToken stk = new StrToken(line, "\t");
                    String service = stk.getToken(0);
                    String modules = stk.getToken(1);
                    int accessLevel = stk.getTokenAsInt(2);

                    BitSet moduleIDs = Utils.convertString2BitSet(modules);
                    allDescription.add(new ExternalServiceDescription(service, moduleIDs, accessLevel));
                }

            }

        } finally {
            // Closes the file even when a line fails to parse.
            LineIterator.closeQuietly(lines);
        }

        return allDescription;
    }

    private static void usage() {
        System.out.println("Es werden folgende Kommandozeilenparameter erwartet:");
        System.out.println();
    }

    /**
     * Any Throwable is swallowed here; write errors were already printed inside
     * writeAllExternalIDLOGIKServices.
     */
    public static void main(String[] args) {
        try {
            new IDLOGIKServiceExternalClassHelper().writeAllExternalIDLOGIKServices();
        } catch (Throwable t) {
        }
    }

    /**
     * A non-static inner class, so each description needs a helper instance; only the loader
     * creates them, and toString returns the service name.
     */
    public class ExternalServiceDescription {

        private String serviceName;
        private BitSet moduleIDs;
        private int accessLevel;

        protected ExternalServiceDescription(String serviceName, BitSet moduleIDs, int accessLevel) {
            super();
            this.serviceName = serviceName;
            this.moduleIDs = moduleIDs;
            this.accessLevel = accessLevel;
        }

        public int getAccessLevel() {
            return accessLevel;
        }

        public BitSet getModuleIDs() {
            return moduleIDs;
        }

        public String getServiceName() {
            return serviceName;
        }

        @Override
        public String toString() {
            return serviceName;
        }
    }

}
