/*
 * Finds, reads, writes and deletes module licence files below a licence root directory. The root
 * comes from getModuleLicenceRoot, the lookup methods list matching files in the root or a
 * subdirectory, and readLicenceFile pulls the PWD entry out of each file's INI section. Every
 * method that takes a units list decodes each string it obtains with IDLicenceUnitDecoder and
 * appends that unit, tagged with its absolute file path, so callers get both the raw strings and
 * the decoded units.
 */
package com.id.shared.licence;

import com.id.shared.DirectoryListFilter;
import com.id.shared.FileListFilter;
import com.id.shared.FileProperties;
import com.id.shared.config.IniFile;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class IDLicenceCommon {

    public static String getModuleLicenceRoot() {
        // Der Pfad kann z.B. über eine Eintrag in der Ini gesetzt sein,
        // ansonsten wird der aktuelle Pfad gesetzt umd gesucht!
        String mlr = System.getProperty("idlogik.pwd.dir");
        // Lookup order: the system property idlogik.pwd.dir if it is non-empty, then the same key
        // from FileProperties with the working directory as default, then ".". The result is
        // always made absolute.
        if ((mlr == null) || "".equals(mlr)) {
            mlr = FileProperties.current().getProperty("idlogik.pwd.dir", System.getProperty("user.dir"));
            if (mlr == null) {
                mlr = ".";
            }
        }
        return new File(mlr).getAbsolutePath();
    }

    public static String[] getAllModuleLicenceStringFromFiles(List<IDLicenceUnit> units) {
        List<String> result = new ArrayList<>();
        String root = getModuleLicenceRoot();
        String[] found = readModuleLicenceStringFromFiles(root, units);
        if (found != null) {
            for (int i = 0; i < found.length; i++) {
                result.add(found[i]);
            }
        }
        // Only the root and its direct subdirectories are searched, one level deep; root results
        // come first, then each directory's results in the order listFiles returns.
        File[] dirs = new File(root).listFiles(new DirectoryListFilter());
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                found = readModuleLicenceStringFromFiles(dirs[i].getAbsolutePath(), units);
                if (found != null) {
                    for (int k = 0; k < found.length; k++) {
                        result.add(found[k]);
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    public static String[] getModuleLicenceStringFromFiles(List<IDLicenceUnit> units) {
        return getModuleLicenceStringFromFiles(units, null);
    }

    public static String[] getModuleLicenceStringFromFiles(List<IDLicenceUnit> units, String subDir) {
        String dir = getModuleLicenceRoot();
        // A subdirectory that does not exist is ignored and the root is read instead.
        if ((subDir != null) && (!"".equals(subDir))) {
            File f = new File(dir, subDir);
            if (f.exists()) {
                dir = f.getAbsolutePath();
            }
        }
        return readModuleLicenceStringFromFiles(dir, units);
    }

    private static String[] readModuleLicenceStringFromFiles(String dir, List<IDLicenceUnit> units) {
        List<String> result = new ArrayList<>();
        IDLicenceUnitDecoder dec = new IDLicenceUnitDecoder();
        // A null dir reads the current directory, and so does a dir that does not exist.
        if (dir == null) {
            dir = ".";
        }
        File d = new File(dir);
        if (!d.exists()) {
            d = new File(".");
        }
        File[] files = searchFiles(d, "*.pwd");
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String s = readLicenceFile(files[i]);
                // Files whose name matches no module, or whose PWD entry is empty, give null and
                // are skipped, adding neither a string nor a unit.
                if (s != null) {
                    result.add(s);
                    if (units != null) {
                        IDLicenceUnit u = dec.decode(s);
                        u.licenceFileName = files[i].getAbsolutePath();
                        units.add(u);
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    private static String readLicenceFile(File f) {
        String fl = null;
        if (f != null) {
            String sn = f.getName();
            // The file name is compared case-insensitively with the module file name for each
            // index from 0 to 131; the first match whose INI section holds a non-empty PWD value
            // wins.
            for (int i = 0; i <= 131; i++) {
                if (sn.equalsIgnoreCase(IDModule.MODULE_PWD_FILENAMES.get(i))) {
                    String sect = IDModule.MOUDLE_INI_SECTIONNAMES.get(i);
                    IniFile ini = new IniFile(f.getAbsolutePath());
                    String pwd = ini.readString(sect, "PWD", "");
                    if (!pwd.equals("")) {
                        fl = pwd;
                        break;
                    }
                }
            }
        }
        return fl;
    }

    public static File[] searchFiles(final File dir, final String suffix) {
        if ((dir == null) || (!dir.isDirectory())) {
            return null;
        }
        File[] files = null;
        try {
            // An exception while listing leaves files null, which callers treat the same as
            // finding nothing.
            files = dir.listFiles(new FileListFilter(suffix));
        }
        catch (Exception ex) {
        }
        return files;
    }

    public static String writeModuleLicenceFile(List<IDLicenceUnit> units, String subDir, int moduleID, String licenceString) {
        String result = null;
        IDLicenceUnitDecoder dec = new IDLicenceUnitDecoder();
        // Module IDs outside 0 to 131 return null before anything is touched.
        if (moduleID < 0 || moduleID > 131) {
            return null;
        }
        String licenceRoot = getModuleLicenceRoot();
        if ((subDir != null) && (!"".equals(subDir))) {
            File file = new File(licenceRoot, subDir);
            if (file.exists()) {
                licenceRoot = file.getAbsolutePath();
            }
        }
        File licenceFile = new File(licenceRoot, IDModule.MODULE_PWD_FILENAMES.get(moduleID));
        if (licenceFile != null) {
            licenceFile = new File(licenceFile.getAbsolutePath());
            try {
                // FileWriter replaces any existing file for this module; closing the PrintWriter
                // also closes the FileWriter.
                FileWriter fw = new FileWriter(licenceFile);
                PrintWriter pw = new PrintWriter(fw);
                try {
                    pw.write(licenceString);
                }
                finally {
                    pw.close();
                }
            }
            catch (Exception ex) {
                return null;
            }
            // The file is read back through readLicenceFile, so the result is the PWD value found
            // in it rather than licenceString itself, and null if that lookup finds nothing; a
            // failed write has already returned null.
            String s = readLicenceFile(licenceFile);
            if (s != null) {
                result = s;
                if (units != null) {
                    IDLicenceUnit u = dec.decode(s);
                    u.licenceFileName = licenceFile.getAbsolutePath();
                    units.add(u);
                }
            }
        }
        return result;
    }

    public static String deleteModuleLicenceFile(List<IDLicenceUnit> units, String subDir, int moduleID) {
        String result = null;
        IDLicenceUnitDecoder dec = new IDLicenceUnitDecoder();
        if (moduleID < 0 || moduleID > 131) {
            return null;
        }
        String licenceRoot = getModuleLicenceRoot();
        if ((subDir != null) && (!"".equals(subDir))) {
            File file = new File(licenceRoot, subDir);
            if (file.exists()) {
                licenceRoot = file.getAbsolutePath();
            }
        }
        File licenceFile = new File(licenceRoot, IDModule.MODULE_PWD_FILENAMES.get(moduleID));
        if (licenceFile != null && licenceFile.exists()) {
            String name = licenceFile.getAbsolutePath();
            // The content is read before deleting because the file is gone afterwards; the result
            // is non-null only when both the read and the delete succeed.
            String licenceString = readLicenceFile(licenceFile);
            if (licenceFile.delete() && licenceString != null) {
                result = licenceString;
                if (units != null) {
                    IDLicenceUnit u = dec.decode(licenceString);
                    u.licenceFileName = name;
                    units.add(u);
                }
            }
        }
        return result;
    }
}
