/*
 * Interface for querying one Java source file's file name, package, class and superclass names,
 * abstractness, imports and contents.
 */
package com.id.idlogik.validation.javaparsing;

import java.util.List;

public interface JavaSourceFile {
 String getFileName();

 String getPackageName();

 String getSuperClazzName();

 String getClazzName();

 boolean isAbstract();

 List<String> getImportDeclarations();

 boolean hasSuperclass(String superclassName);

 boolean implementsInterface(String interfaceName);

 boolean contains(String... searchStrings);
}
