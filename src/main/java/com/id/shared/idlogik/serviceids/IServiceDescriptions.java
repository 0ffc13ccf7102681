package com.id.shared.idlogik.serviceids;

import java.util.Collection;
import java.util.SortedSet;

/**
 * Lookup of service descriptions by numeric ID or by name, plus a query for the IDs allowed within
 * a range of access levels.
 */
public interface IServiceDescriptions {
    
    Collection<ServiceDescription> getAll();
    
    ServiceDescription get(final int serviceID);
    
    ServiceDescription get(String serviceName);

    int getMaxServiceID();
    
    /**
     * Liefert alle für eine ACCESS-Level-Range erlaubten ServiceIDs.
     * 
     * @param minAccessLevel Der minimale accesslevel für den die ServiceIDs gesucht werden sollen
     * @param maxAccessLevel Der maximale accesslevel für den die ServiceIDs gesucht werden sollen
     */
    SortedSet<Integer> getAllForAccessLevelRange(final int minAccessLevel, final int maxAccessLevel);
}
