package com.id.idlogik.validation;

import com.id.idlogik.app.Service;
import com.id.idlogik.validation.javaparsing.JavaSourceFile;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IdLogikCheckUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(IdLogikCheckUtils.class);

    private IdLogikCheckUtils() {

    }

    /**
     * Checks if a service clusters (persists data in datalayer) clusteredentity type @Container
     * (clusters data to directory "container" in datalayer)
     *
     * @param sourceFile
     * @return {@code true} if service clusters container entities
     */
    public static boolean clustersContainer(final JavaSourceFile sourceFile) {
        // A plain text match, so a mention in a comment or string also counts.
        return sourceFile.contains("ClusteredEntityType.CONTAINER");
    }

    /**
     * Checks if a service uses container entities
     *
     * @param sourceFile
     * @return {@code true} if service uses container entities
     */
    public static boolean usesContainer(final JavaSourceFile sourceFile) {
        // Any one of the three parameter names is enough, or a reference to ContainerService.
        return sourceFile.contains("PARAM_CONTAINER_ID", "PARAM_EPA_ID", "PARAM_EHR_ID") //
                || sourceFile.contains("ContainerService");
    }

    /**
     * Checks if a service uses scorer persistence layer (scorer, container, epa datalayer)
     *
     * @param sourceFile
     * @return {@code true} if service uses scorer persistence layer
     */
    public static boolean usesScorerPersistenceLayer(final JavaSourceFile sourceFile) {
        return usesContainer(sourceFile) //
                || sourceFile.contains("ScorerManagerFactory", "JpaEpaProvider", "ENTITY_MANAGER_SCORER");
    }

    /**
     * Checks if a service uses access control persistence layer
     *
     * @param sourceFile
     * @return {@code true} if service uses access control persistence layer
     */
    public static boolean usesAccessControlPersistenceLayer(final JavaSourceFile sourceFile) {
        return sourceFile.contains("OptionsFramework", "AccessControlManagerFactory", "ENTITY_MANAGER_ACCESSCONTROL");
    }

    /**
     * Checks if a service uses userconcepts persistence layer
     *
     * @param sourceFile
     * @return {@code true} if service uses userconcepts persistence layer
     */
    public static boolean usesUserConceptsPersistenceLayer(final JavaSourceFile sourceFile) {
        // Any one of these names in the source marks the service as using the user concepts layer.
        return sourceFile.contains("UserConceptsManagerFactory", "UserConceptsUtils", "ENTITY_MANAGER_USERCONCEPTS",
                "PropertyModule");
    }

    /**
     * Checks if a service requires a persistence unit.
     *
     * @param unitName
     *            name of persistence unit
     * @return {@code true} if the required persistence units of the service contain the given unit name or its
     *         readonly variant
     */
    public static boolean hasRequiredPersistenceUnit(final JavaSourceFile sourceFile, final String unitName) {
        // Loads and instantiates the class with its no-arg constructor; any other exception or
        // error propagates to the caller.
        try {
            return Optional
                    .ofNullable(((Service) Class.forName(sourceFile.getClazzName()).newInstance())
                            .getRequiredPersistenceUnits())
                    .map(units -> units.contains(unitName) || units.contains(unitName + "_readonly"))
                    .orElse(false);
        } catch (ClassNotFoundException e) {
            LOGGER.error("Class '" + sourceFile.getClazzName() + "' not found in classpath.", e);
        } catch (IllegalAccessException e) {
            LOGGER.error("Class '" + sourceFile.getClazzName() + "' cannot be accessed.", e);
        } catch (InstantiationException e) {
            LOGGER.error("Class '" + sourceFile.getClazzName() + "' cannot be instantiated.", e);
        }
        return false;
    }

    /**
     * Checks if source file is an id.logik service
     *
     * @param sourceFile
     * @return {@code true} if the class implements com.id.idlogik.app.Service or extends one of the abstract service
     *         classes and it is not abstract
     */
    public static boolean isIdLogikService(final JavaSourceFile sourceFile) {
        // A source-level check on declared types, so services reached only through further
        // subclasses are not detected.
        return !sourceFile.isAbstract() //
                && (sourceFile.implementsInterface("com.id.idlogik.app.Service") //
                        || sourceFile.hasSuperclass("com.id.idlogik.app.AbstractService") //
                        || sourceFile.hasSuperclass("com.id.idlogik.app.AbstractServiceWithJpaAndErrorHandling"));
    }

    public static boolean usesCaseId(final JavaSourceFile sourceFile) {
        return sourceFile.contains("PARAM_CASE_ID", "PARAM_PATIENT_ID");
    }

}
