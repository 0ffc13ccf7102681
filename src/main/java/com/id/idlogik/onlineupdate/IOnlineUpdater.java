/*
 * Contract for an updater run with argument strings; it returns an int and names its log file.
 */
package com.id.idlogik.onlineupdate;

public interface IOnlineUpdater {

    int execute(String[] args);

    String getLogFileName();

}
