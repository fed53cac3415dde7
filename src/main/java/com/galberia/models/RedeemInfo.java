package com.galberia.models;

import java.io.Serializable;

/**
 * The result of a redemption.
 */
public class RedeemInfo implements Serializable {
}
