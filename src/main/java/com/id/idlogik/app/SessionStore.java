package com.id.idlogik.app;

import java.util.Collection;

/**
 * Holds sessions keyed by their id.
 */
public interface SessionStore {

	ISession get(String id);

	void put(ISession session);

	/**
	 * The counterpart of
	 * {@link java.util.concurrent.ConcurrentHashMap#putIfAbsent(Object, Object)}.
	 */
	ISession putIfAbsent(ISession session);

	ISession remove(String id);
	
	/**
	 * 
	 * @return new collection with the sessions
	 */
	Collection<ISession> getAll();
}
