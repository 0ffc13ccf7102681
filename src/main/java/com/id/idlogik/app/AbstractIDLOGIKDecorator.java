/*
 * Forwards each IDLOGIK operation unchanged to the wrapped instance, so subclasses override only
 * the calls they want to change. getSessionID is forwarded as well, so the wrapped instance's
 * session id is returned instead of the interface default of null.
 */
package com.id.idlogik.app;

import java.util.Map;

public abstract class AbstractIDLOGIKDecorator implements IDLOGIK {

    protected IDLOGIK idlogik;

    protected AbstractIDLOGIKDecorator(IDLOGIK idlogik) {
        this.idlogik = idlogik;
    }

    @Override
    public int call(final Task task) {
        return idlogik.call(task);
    }

    @Override
    public void setLicence(String lic){
        idlogik.setLicence(lic);
    }

    @Override
    public SessionStore getUsers() {
        return idlogik.getUsers();
    }

    @Override
    public Map<String,String> currentExecutingServices() {
        return idlogik.currentExecutingServices();
    }

    @Override
    public long uptime() {
        return idlogik.uptime();
    }

    @Override
    public String getSessionID() {
        return idlogik.getSessionID();
    }

}
