package com.id.idlogik.app.modules;

import com.id.idlogik.app.AbstractService;

/**
 * Test fixture: an abstract service, which the service checks leave out.
 */
public abstract class AbstractSampleService extends AbstractService {
}
