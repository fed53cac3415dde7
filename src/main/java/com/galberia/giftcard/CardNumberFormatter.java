package com.galberia.giftcard;

public class CardNumberFormatter {

    /**
     * Inserts a space after every group of four characters, except at the end.
     * The delimiter and group size arguments are not used.
     */
    public static String formatCardNumber(String strCreditCard, char delimeter, int formatSize) {

        // Example: "1234567890123456" becomes "1234 5678 9012 3456", with no trailing space.
        strCreditCard = strCreditCard.replaceAll("(.{4})(?!$)", "$1 ");

        return strCreditCard;
    }


}
