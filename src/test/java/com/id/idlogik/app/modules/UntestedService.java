package com.id.idlogik.app.modules;

/**
 * Test fixture: a service without a test class beside it.
 */
public class UntestedService extends AbstractSampleService {
}
