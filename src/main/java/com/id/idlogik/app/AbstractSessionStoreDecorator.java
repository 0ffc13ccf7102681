/*
 * Passes each SessionStore operation straight to the wrapped store, so a subclass overrides only
 * the calls it alters. The field is private, so subclasses reach the wrapped store only through
 * these super methods.
 */
package com.id.idlogik.app;

import java.util.Collection;

public abstract class AbstractSessionStoreDecorator implements SessionStore {

    private SessionStore sessionStore;

    public AbstractSessionStoreDecorator(SessionStore sessionStore) {
        this.sessionStore = sessionStore;
    }

    @Override
    public ISession get(String sessionId) {
        return sessionStore.get(sessionId);
    }

    @Override
    public void put(ISession session) {
        sessionStore.put(session);
    }

    @Override
    public ISession putIfAbsent(ISession session) {
        return sessionStore.putIfAbsent(session);
    }

    @Override
    public ISession remove(String sessionId) {
        return sessionStore.remove(sessionId);
    }

    @Override
    public Collection<ISession> getAll() {
        return sessionStore.getAll();
    }

}
