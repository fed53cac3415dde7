package com.galberia.adapters;

/**
 * An empty marker interface with no methods. Implementing it only adds a type.
 */
public interface RecordMarker {
}
