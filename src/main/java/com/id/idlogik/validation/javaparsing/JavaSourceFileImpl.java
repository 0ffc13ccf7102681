package com.id.idlogik.validation.javaparsing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The facts of one Java source file that the checks need, read from its lines: package, imports
 * and the first declared type with its superclass and interfaces, resolved to full names through
 * the imports and the package. Superclasses are followed through the lookup of other source files.
 */
public class JavaSourceFileImpl implements JavaSourceFile {

	private static final Pattern COMMENT_OR_STRING = Pattern.compile("\"(?:\\\\.|[^\"\\\\])*\"|/\\*.*?\\*/|//[^\\n]*",
			Pattern.DOTALL);
	private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s+([\\w.]+)\\s*;");
	private static final Pattern IMPORT = Pattern.compile("\\bimport\\s+(?:static\\s+)?([\\w.*]+)\\s*;");
	/**
	 * Groups: 1 the modifiers, 2 the kind, 3 the simple name, 4 the header up to the first '{'.
	 * Only the first match in the file is used.
	 */
	private static final Pattern TYPE = Pattern
			.compile("((?:\\b(?:public|protected|private|abstract|final|static|strictfp)\\s+)*)(class|interface|enum)\\s+(\\w+)([^{]*)\\{");
	private static final Pattern GENERICS = Pattern.compile("<[^<>]*>");
	private static final Pattern EXTENDS = Pattern.compile("\\bextends\\s+(.*?)(?:\\bimplements\\b|$)");
	private static final Pattern IMPLEMENTS = Pattern.compile("\\bimplements\\s+(.*)$");

	private final String fileName;
	private final List<String> lines;
	private final Function<String, JavaSourceFile> lookup;
	private final List<String> imports = new ArrayList<>();
	/** Superclass and interfaces as written; they are resolved when asked for, after the scan. */
	private final List<String> interfaceNames = new ArrayList<>();
	private String packageName = "";
	private String clazzName;
	private String superClazzSimpleName;
	private boolean isAbstract;

	public JavaSourceFileImpl(String fileName, List<String> lines, Function<String, JavaSourceFile> lookup) {
		this.fileName = fileName;
		this.lines = lines;
		this.lookup = lookup;
		// Lines are joined with '\n' so that a "//" comment ends at its own line. Strings become
		// "" and comments a space, so that words inside them cannot match the patterns below.
		// Strings are listed first so that "//" inside a string is not taken as a comment.
		String code = COMMENT_OR_STRING.matcher(String.join("\n", lines))
				.replaceAll(m -> m.group().startsWith("\"") ? "\"\"" : " ");
		Matcher m = PACKAGE.matcher(code);
		if (m.find()) {
			packageName = m.group(1);
		}
		m = IMPORT.matcher(code);
		while (m.find()) {
			imports.add(m.group(1));
		}
		m = TYPE.matcher(code);
		if (m.find()) {
			// The package is parsed before the type, so the full name here already has it.
			clazzName = inThisPackage(m.group(3));
			boolean isInterface = m.group(2).equals("interface");
			isAbstract = isInterface || m.group(1).contains("abstract");
			String header = m.group(4).replaceAll("\\s+", " ");
			// Innermost brackets go first, e.g. "Map<String, List<Integer>>" becomes "Map<String,
			// List>", then "Map".
			while (GENERICS.matcher(header).find()) {
				header = GENERICS.matcher(header).replaceAll("");
			}
			List<String> extended = names(EXTENDS, header);
			// An interface's "extends" lists interfaces. For a class, only the first name is kept,
			// as the superclass.
			if (isInterface) {
				interfaceNames.addAll(extended);
			} else if (!extended.isEmpty()) {
				superClazzSimpleName = extended.get(0);
			}
			interfaceNames.addAll(names(IMPLEMENTS, header));
		}
	}

	/**
	 * Comma-separated names, trimmed, empties dropped; an empty list when the pattern does not
	 * match.
	 */
	private List<String> names(Pattern pattern, String header) {
		Matcher m = pattern.matcher(header);
		List<String> names = new ArrayList<>();
		if (m.find()) {
			for (String name : m.group(1).split(",")) {
				if (!name.trim().isEmpty()) {
					names.add(name.trim());
				}
			}
		}
		return names;
	}

	/**
	 * A simple name is taken from a single-type import, then from a class of the same package
	 * found through the lookup, then from an on-demand import whose class is found through the
	 * lookup or on the class path; otherwise the name is taken to be in this package.
	 */
	private String resolve(String name) {
		// A name with a dot is taken as already full.
		if (name.contains(".")) {
			return name;
		}
		for (String imported : imports) {
			if (imported.endsWith("." + name)) {
				return imported;
			}
		}
		String samePackage = inThisPackage(name);
		// On-demand imports are only tried when no source file of this package has the name.
		if (lookup.apply(samePackage) == null) {
			for (String imported : imports) {
				// The trailing '*' becomes the name, e.g. "java.util.*" with "List" gives
				// "java.util.List". A class counts as found on the class path when its .class
				// resource is there.
				String candidate = imported.replaceAll("\\*$", name);
				if (imported.endsWith(".*") && (lookup.apply(candidate) != null
						|| getClass().getClassLoader().getResource(candidate.replace('.', '/') + ".class") != null)) {
					return candidate;
				}
			}
		}
		return samePackage;
	}

	private String inThisPackage(String name) {
		return packageName.isEmpty() ? name : packageName + "." + name;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public String getSuperClazzName() {
		return superClazzSimpleName == null ? null : resolve(superClazzSimpleName);
	}

	@Override
	public String getClazzName() {
		return clazzName;
	}

	@Override
	public boolean isAbstract() {
		return isAbstract;
	}

	@Override
	public List<String> getImportDeclarations() {
		return imports;
	}

	@Override
	public boolean hasSuperclass(String superclassName) {
		// Follows superclasses through the lookup, comparing full names. It stops at the first
		// superclass that has no source file or no superclass.
		for (JavaSourceFile file = this; file != null && file.getSuperClazzName() != null; file = lookup
				.apply(file.getSuperClazzName())) {
			if (file.getSuperClazzName().equals(superclassName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean implementsInterface(String interfaceName) {
		if (interfaceNames.stream().anyMatch(name -> resolve(name).equals(interfaceName))) {
			return true;
		}
		// Interfaces of superclasses count too, as far as their source files are found.
		JavaSourceFile superClazz = superClazzSimpleName == null ? null : lookup.apply(getSuperClazzName());
		return superClazz != null && superClazz.implementsInterface(interfaceName);
	}

	@Override
	public boolean contains(String... searchStrings) {
		// Searches the raw lines, comments and strings included; each search string must lie
		// within one line.
		return lines.stream().anyMatch(line -> Arrays.stream(searchStrings).anyMatch(line::contains));
	}
}
