package com.galberia.models;

import java.io.Serializable;

/**
 * A gift card of the user.
 */
public class ListGiftCardDetails implements Serializable {
}
