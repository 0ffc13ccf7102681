/*
 * Finds service classes by walking the compiled-classes directory (system property classes.dir,
 * default ./bin) below the service root package. It loads each found class by name and keeps only
 * public, concrete, top-level classes outside the test package that are assignable to Service.
 * When asked, it also creates an instance of each one. Results are cached in fields across calls.
 * Standard output can be sent to a null stream during the scan and is restored afterwards.
 * Diagnostics go to the saved original stream so they stay visible.
 */
package com.id.idlogik.serviceids;

import com.id.idlogik.app.Service;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.output.NullOutputStream;

/**
 * Finder for services classes
 *
 */
public class IDLOGIKServiceClassFinder {

    /**
     * Read once when the class is loaded, so changing classes.dir later has no effect.
     */
    private static final String BIN_PATH = System.getProperty("classes.dir", "./bin");
    protected static final String SERVICE_ROOT_PKG = "com.id.idlogik.app";
    /**
     * Every diagnostic, including stack-trace text, is wrapped in this message; the %n plus
     * println gives each message a blank line after it.
     */
    protected static final String CHECK_DEFAULT_CONSTRUCTOR = "check public default constructor for '%s'%n";
    private static final String[] CLASS_EXTENSION = { "class" };

    private PrintStream standardOut = null;
    private Collection<Class> allIDLOGIKServiceClasses = null;
    private Collection<Service> allIDLOGIKServiceInstances = null;
    /**
     * Records whether the cached run created instances, so a later request for instances can force
     * a new scan.
     */
    private boolean instancesCreated = false;

    /**
     * Recurses into subpackages before reading this directory's class files. Example: with
     * directory ./bin and package com.id.idlogik.app, the file
     * ./bin/com/id/idlogik/app/modules/List.class yields com.id.idlogik.app.modules.List. Class
     * files lying directly in the root package are not collected. A nested class file such as
     * Outer$Inner.class yields Outer$Inner, which Class.forName accepts and the member check later
     * drops.
     */
    private void findClassNames(File directory, String packageName, Collection<String> classNames) {

        File path = new File(directory, packageName.replace('.', File.separatorChar));
        File[] subdirectories = path.listFiles((java.io.FileFilter) DirectoryFileFilter.INSTANCE);

        // listFiles returns null when the path is missing or is not a directory, which ends this
        // branch quietly.
        if (subdirectories == null) {
            return;
        }

        for (File subdir : subdirectories) {
            findClassNames(directory, packageName + '.' + subdir.getName(), classNames);
        }

        if (!SERVICE_ROOT_PKG.equals(packageName)) {
            Collection<File> files = FileUtils.listFiles(path, CLASS_EXTENSION, false);
            for (File file : files) {
                String className = FilenameUtils.getBaseName(file.getName());
                classNames.add(packageName + '.' + className);
            }
        }
    }

    public Collection<String> findClassNames(String directory, String packageName) {

        Collection<String> classNames = new ArrayList<>();
        findClassNames(new File(directory), packageName, classNames);

        return classNames;
    }

    /**
     * Saves System.out only once, so calling this again cannot overwrite the original stream with
     * the null stream.
     */
    protected void suppressStandardOut() {
        if (standardOut == null) {
            standardOut = System.out;
            System.setOut(new PrintStream(new NullOutputStream()));
        }
    }

    protected void reactivateStandardOut() {
        if (standardOut != null) {
            System.setOut(standardOut);
            standardOut = null;
        }
    }

    /**
     * The stream that was current before is kept in standardOut, so reactivateStandardOut restores
     * it and printToStandardOut writes to it; a null argument changes nothing.
     */
    public void setStandardOut(PrintStream stream) {
        if (stream == null) {
            return;
        }
        standardOut = System.out;
        System.setOut(stream);
    }

    /**
     * Instances are filled only by a run with createInstances set; cached classes from a run
     * without it are scanned again.
     */
    public Collection<Service> getAllIDLOGIKServiceInstances() {
        findAllIDLOGIKServices();
        return allIDLOGIKServiceInstances;
    }

    /**
     * Uses the defaults of creating instances and leaving output visible.
     */
    public Collection<Class> findAllIDLOGIKServices() {
        return findAllIDLOGIKServices(true, false);
    }

    public Collection<Class> findAllIDLOGIKServices(boolean createInstances, boolean suppressOutput) {

        // Results are cached after the first call, so later calls ignore both flags, unless
        // instances are asked for and the cached run created none.
        if (allIDLOGIKServiceClasses != null && (instancesCreated || !createInstances)) {
            return allIDLOGIKServiceClasses;
        }
        // Both lists are replaced by new ones, so collections returned by earlier calls no longer
        // change.
        instancesCreated = createInstances;

        allIDLOGIKServiceClasses = new ArrayList<>();
        allIDLOGIKServiceInstances = new ArrayList<>();

        if (suppressOutput)
            suppressStandardOut();

        // The finally block restores standard output even if the scan throws.
        try {
            Collection<String> classNames = findClassNames(BIN_PATH, SERVICE_ROOT_PKG);

            for (String className : classNames) {

                try {

                    Class<?> clazz;

                    try {
                        // Class.forName also initializes the class. Errors raised there, such as
                        // ExceptionInInitializerError or NoClassDefFoundError, are not Exceptions
                        // and reach the LinkageError handler below.
                        clazz = Class.forName(className);
                    } catch (Exception e) {
                        clazz = null;
                        printToStandardOut(className);
                        printToStandardOut(Arrays.stream(e.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.joining("\n")));
                    }

                    if (clazz == null)
                        continue;

                    boolean isInterface = clazz.isInterface(); // no service
                    boolean isAnnotation = clazz.isAnnotation(); // no service
                    boolean isAnonymous = clazz.isAnonymousClass(); // no
                                                                    // service
                    boolean isArray = clazz.isArray(); // no service
                    boolean isEnum = clazz.isEnum(); // no service
                    boolean isLocal = clazz.isLocalClass(); // no service
                    boolean isMember = clazz.isMemberClass(); // no service
                    boolean isSynthetic = clazz.isSynthetic(); // no service
                    // Package.toString has the form "package name", and contains also matches
                    // subpackages of the test package.
                    boolean inTestPackage = clazz.getPackage().toString().contains("com.id.idlogik.app.test");

                    // We ignore abstract, interfaces, annotations, anonymous,
                    // array, enum, local, member, synthetic and test service
                    // classes
                    int modifiers = clazz.getModifiers();
                    boolean isAbstract = Modifier.isAbstract(modifiers);
                    boolean isPublic = Modifier.isPublic(modifiers);

                    boolean ok = isPublic && !isAbstract && !isInterface && !isAnnotation && !isAnonymous && !isArray
                            && !isEnum && !isLocal && !isMember && !isSynthetic && !inTestPackage;

                    if (ok) {
                        handleOkState(createInstances, className, clazz);
                    }
                    
                } catch (LinkageError e) {
                    printToStandardOut(className);
                    printToStandardOut(Arrays.stream(e.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.joining("\n")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        } finally {
            if(suppressOutput) {
                reactivateStandardOut();
            }
        }
        
        return allIDLOGIKServiceClasses;
    }

    /**
     * When instances are requested, a class is added only if newInstance succeeds, so a Service
     * without a usable no-arg constructor is reported and left out of both lists. Without
     * instances, every Service-assignable class is added.
     */
    protected void handleOkState(boolean createInstances, String className, Class<?> clazz) {

        try {

            if (createInstances) {
                if (Service.class.isAssignableFrom(clazz)) {
                    Object object = clazz.newInstance();
                    allIDLOGIKServiceClasses.add(clazz);
                    allIDLOGIKServiceInstances.add((Service) object);
                }
            } else {
                if (Service.class.isAssignableFrom(clazz)) {
                    allIDLOGIKServiceClasses.add(clazz);
                }
            }

        } catch (Exception e) {
            printToStandardOut(className);
            printToStandardOut(Arrays.stream(e.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.joining("\n")));
        }

    }

    /**
     * Prefers the saved stream, so messages still appear while System.out points at the null
     * stream.
     */
    protected void printToStandardOut(String className) {
        (standardOut != null ? standardOut : System.out).println(String.format(CHECK_DEFAULT_CONSTRUCTOR, className));
    }

}
