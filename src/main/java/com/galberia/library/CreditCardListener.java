package com.galberia.library;

/**
 * Receives a CreditCard through onCardReady; implementers decide what to do with it.
 */
public interface CreditCardListener
{
	public void onCardReady( CreditCard card );
}
