/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.velranex.trackd.Workflow.model;

public class ExternalSyntheticMarker {
}
