package com.galberia.library;

/**
 * Receives a CreditCard2 through onCardReady; implementers decide what to do with it.
 */
public interface CreditCardListener
{
	public void onCardReady( CreditCard2 card );
}
