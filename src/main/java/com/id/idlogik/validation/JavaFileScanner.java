/*
 * Reads every .java file under a root directory, except package-info.java, as ISO-8859-1 lines.
 * The files are indexed in a map by class name. Each JavaSourceFileImpl gets the map's get method
 * as a lookup, so a file can reach other scanned files by class name. A missing root gives an
 * empty scanner. Read errors become an IllegalStateException.
 */
package com.id.idlogik.validation;

import com.id.idlogik.validation.javaparsing.JavaSourceFile;
import com.id.idlogik.validation.javaparsing.JavaSourceFileImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JavaFileScanner {

    private final Map<String, JavaSourceFile> sourceFiles = new HashMap<>();

    public JavaFileScanner(String rootDirectory) {

        try {
            Path serviceDirectory = Paths.get(rootDirectory);
            // A missing directory leaves the map empty instead of throwing.
            if (!Files.exists(serviceDirectory)) {
                // return if a directory does not exist
                return;
            }
            try (Stream<Path> pathStream = Files.walk(serviceDirectory)) {
                // The map is filled only after the whole walk, so the lookup sees an empty map
                // while files are being read. Collectors.toMap throws IllegalStateException if two
                // files report the same class name.
                sourceFiles.putAll(pathStream //
                        .filter(Files::isRegularFile) //
                        .filter(path -> path.toString().endsWith(".java")) //
                        .filter(path -> !path.getFileName().toString().endsWith("package-info.java"))
                        .map(this::readJavaSourceFile) //
                        .collect(Collectors.toMap(JavaSourceFile::getClazzName, Function.identity())));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Erorr while creating service validator.", e);
        }

    }

    private JavaSourceFile readJavaSourceFile(Path p) {
        try {
            List<String> lines = Files.readAllLines(p, StandardCharsets.ISO_8859_1);
            // The lookup is bound to this scanner's map, so later lookups see every file collected
            // in the constructor.
            return new JavaSourceFileImpl(p.toString(), lines, sourceFiles::get);
        } catch (IOException e) {
            throw new IllegalStateException(String.format("Error while reading '%s'.", p.toString()), e);
        }
    }

    /**
     * Values come from a HashMap, so the stream's order is not defined.
     */
    public Stream<JavaSourceFile> getSourceFiles() {
        return sourceFiles.values().stream();
    }

}
