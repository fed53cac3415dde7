package com.galberia.models;

import java.io.Serializable;

/**
 * Base of the models that are stored and passed between screens.
 */
public abstract class BusinessObject implements Serializable {
}
