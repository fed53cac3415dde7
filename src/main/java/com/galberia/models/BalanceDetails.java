package com.galberia.models;

import java.io.Serializable;

/**
 * The signed-in user's points balance.
 */
public class BalanceDetails implements Serializable {
}
