/*
 * Scans a package tree with ClassGraph (default com.id.idlogik.app) for concrete service classes.
 * For each one it looks for a test class named SimpleName plus Test or UT in the same package that
 * has test methods. Services on the blacklist are skipped. Services with no matching class, or
 * whose match has no test methods, are returned in sorted order. A blacklist can also be written
 * as Java statement lines to coverage-blacklist.txt in the working directory, and that file can be
 * deleted.
 */
package com.id.idlogik.validation;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ClassInfoList;
import io.github.classgraph.ScanResult;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDLogikServiceTestCoverageChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(IDLogikServiceTestCoverageChecker.class);

    /**
     * Returns a new mutable TreeSet on each call, so callers can add entries without affecting
     * later calls.
     */
    public static Set<String> getDefaultBlacklist() {
        Set<String> blacklist = new TreeSet<>();
        blacklist.add("com.id.idlogik.app.modules.List");
        return blacklist;
    }

    private boolean isTestClass(ClassInfo classInfo) {
        boolean hasJUnit4TestMethod;
        boolean hasJUnit5TestMethod;

        // Check if a declared method is annotated with @Test or @ParameterizedTest
        hasJUnit5TestMethod = classInfo //
            .getDeclaredMethodInfo() //
            .filter(methodInfo -> methodInfo.hasAnnotation("org.junit.jupiter.api.Test")
                || methodInfo.hasAnnotation("org.junit.jupiter.params.ParameterizedTest"))
            .size() > 0;

        // check for JUnit 4 test
        if (!hasJUnit5TestMethod) {

            hasJUnit4TestMethod = classInfo //
                .getDeclaredMethodInfo() //
                .filter(methodInfo -> methodInfo.hasAnnotation("org.junit.Test")) //
                .size() > 0;
            // If the test class extends TestCase, the test methods do not need to have the Test annotation,
            // so we check if a method starts with "test"
            if (!hasJUnit4TestMethod && classInfo.extendsSuperclass("junit.framework.TestCase")) {
                hasJUnit4TestMethod = classInfo //
                    .getMethodInfo() //
                    .filter(methodInfo -> methodInfo.getName().startsWith("test")) //
                    .size() > 0;
            }
        } else {
            hasJUnit4TestMethod = false;
        }

        return hasJUnit4TestMethod || hasJUnit5TestMethod;
    }

    /**
     * Interfaces never reach this method, because check only passes standard classes.
     */
    private boolean isIDLogikService(ClassInfo classInfo) {
        if (classInfo == null) {
            return false;
        }

        // abstract classes are never instantiated and therefore not directly tested
        if (classInfo.isAbstract()) {
            return false;
        }

        boolean isService;
        // A class with no superclass in the scan must implement Service itself. Any other class
        // counts only if it extends one of the two abstract service bases; a different
        // Service-implementing parent does not qualify.
        if (classInfo.getSuperclass() == null) {
            isService = classInfo.implementsInterface("com.id.idlogik.app.Service");
        } else {
            isService = classInfo.extendsSuperclass("com.id.idlogik.app.AbstractService")
                || classInfo.extendsSuperclass("com.id.idlogik.app.AbstractServiceWithJpaAndErrorHandling");
        }

        // There are some services implemented as inner classes inside JUnit test classes,
        // where everything should already be tested within the test class.
        // -> exclude these cases, because they are not instantiated independently and therefore not directly tested
        if (isService && classInfo.isInnerClass() //
            && classInfo.getOuterClasses().stream().anyMatch(this::isTestClass)) {
            LOGGER.info(String.format("Ignore %s (service implemented as inner class inside a test class)", classInfo.getName()));
            isService = false;
        }

        return isService;
    }

    /**
     * Only the file in the working directory is affected; a failed delete is logged, not thrown.
     */
    public void deleteBlacklistFile() {
        Path blacklistPath = Paths.get("coverage-blacklist.txt");
        if (Files.exists(blacklistPath)) {
            try {
                Files.delete(blacklistPath);
            } catch (IOException ex) {
                LOGGER.error("Could not delete old blacklist file " + blacklistPath.toAbsolutePath().toString());
            }
        }
    }

    public void writeBlacklistFile(Set<String> blacklist) {
        writeBlacklistFile(blacklist, "coverage-blacklist.txt");
    }

    /**
     * A blank name throws. A null or empty blacklist writes nothing and leaves any existing file
     * untouched. Each entry becomes a line such as BLACKLIST.add("com.x.Foo"); ending in CRLF.
     * Write errors are only logged.
     */
    public void writeBlacklistFile(Set<String> blacklist, String fileName) {
        if (StringUtils.isBlank(fileName))
            throw new IllegalArgumentException("The filename may not be blank");
        if (blacklist == null || blacklist.isEmpty())
            return;

        try (PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(fileName)))) {
            for (String service : blacklist) {
                pw.printf("BLACKLIST.add(\"%s\");\r\n", service);
            }
            pw.flush();

        } catch (IOException e) {
            LOGGER.error("Could not write blacklist");
        }
    }

    public Set<String> check(Set<String> blacklist) {
        return check("com.id.idlogik.app", blacklist);
    }

    public Set<String> check(String startPackage, Set<String> blacklist) {
        Set<String> servicesWithoutTest = new TreeSet<>();
        long numberOfServicesWithTest = 0;

        // Try-with-resources closes the ScanResult. Only classes under startPackage are scanned,
        // so test classes outside it cannot match.
        try (ScanResult scanResult = new ClassGraph() //
            .enableAllInfo()
            .acceptPackages(startPackage) //
            .scan()) {
            for (ClassInfo classInfo : scanResult.getAllStandardClasses().filter(this::isIDLogikService)) {
                // The blacklist must not be null; entries are compared with fully qualified names.
                if (blacklist.contains(classInfo.getName())) {
                    LOGGER.warn(String.format("%s is blacklisted - check skipped", classInfo.getName()));
                    continue;
                }

                String classname = classInfo.getSimpleName();
                String packageName = classInfo.getPackageName();
                // For service com.x.Foo, the candidates are com.x.FooTest and com.x.FooUT.
                String possibleName1 = classname.concat("Test");
                String possibleName2 = classname.concat("UT");

                ClassInfoList possibleClasses = scanResult.getAllClasses() //
                    .filter(clazz -> (clazz.getSimpleName().equals(possibleName1) || clazz.getSimpleName().equals(possibleName2))
                        && clazz.getPackageName().equals(packageName));

                if (possibleClasses.size() == 0 || possibleClasses.stream().allMatch(Objects::isNull)) {
                    LOGGER.error(String.format("No test class found for %s (inner class: %s)", classInfo.getName(), classInfo.isInnerClass()));
                    servicesWithoutTest.add(classInfo.getName());
                    continue;
                }

                // If both names exist, the first one in the scan order is checked, and the other
                // is ignored.
                Optional<ClassInfo> clazz = possibleClasses.stream() //
                    .filter(Objects::nonNull) // not null
                    .findFirst();
                if (clazz.isPresent()) {
                    ClassInfo testClass = clazz.get();
                    if (isTestClass(testClass)) {
                        numberOfServicesWithTest++;
                    } else {
                        LOGGER.error(String.format("%s seems to be a JUnit test class but has no test methods", testClass.getName()));
                        servicesWithoutTest.add(classInfo.getName());
                    }
                }
            }
        }

        // The blacklisted figure is the blacklist's size, not the number of services actually
        // skipped.
        LOGGER.info(String.format("Services with test: %d, without test: %d, blacklisted: %d", numberOfServicesWithTest,
            servicesWithoutTest.size(), blacklist.size()));

        return servicesWithoutTest;
    }

}
