package com.galberia.library;

/**
 * The brand of a credit card, told by the first digits of its number; INVALID when none matches.
 */
public enum CardType {
    VISA, MASTERCARD, AMEX, DISCOVER, INVALID
}
