package com.id.idlogik.app;

/**
 * Test fixture: a service in the root package, which the service class listing leaves out.
 */
public class RootService extends AbstractService {
}
