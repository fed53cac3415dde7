/*
 * Immutable, serializable holder for a card's number, expiry date, security code, zip code and
 * type, set once in the constructor. Only the number and the type have getters.
 */
package com.galberia.library;

import java.io.Serializable;

public class CreditCard implements Serializable
{
    private final String cardNumber;
    private final String expDate;
    private final String securityCode;
    private final String zipCode;
    private final CardType cardType;

    public CreditCard( String cardNumber, String expDate, String securityCode, String zipCode, CardType cardType )
    {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
        this.zipCode = zipCode;
        this.cardType = cardType;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public CardType getCardType()
    {
        return cardType;
    }

    @Override
    public String toString()
    {
        // Masks the number and the security code with fixed asterisks, but prints the expiry date,
        // the zip code and the type as stored.
        return "CreditCard{" +
                "cardNumber='****'" +
                ", expDate='" + expDate + '\'' +
                ", securityCode='***'" +
                ", zipCode='" + zipCode + '\'' +
                ", cardType=" + cardType +
                '}';
    }

}
