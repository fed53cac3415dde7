package com.galberia.validation;

import com.galberia.library.CardType;

/**
 * The rules of the credit-card form: the brand a number belongs to, how its number and expiry are
 * written ("4111 1111 1111 1111", "MM/YY"), its lengths, and the check digit of a number (Luhn).
 */
public class CardValidator {

    public static CardType detectType(String number) {
        String digits = number.replaceAll("\\D", "");
        if (digits.startsWith("4")) {
            return CardType.VISA;
        } else if (digits.matches("(5[1-5]|2[2-7]).*")) {
            return CardType.MASTERCARD;
        } else if (digits.matches("3[47].*")) {
            return CardType.AMEX;
        } else if (digits.matches("(6011|65|64[4-9]).*")) {
            return CardType.DISCOVER;
        }
        return CardType.INVALID;
    }

    /**
     * The digits in groups, 4-6-5 for AMEX and 4-4-4-4 for the others; digits past the number's
     * length are dropped.
     */
    public static String formatNumber(String number, CardType type) {
        String digits = number.replaceAll("\\D", "");
        int[] groups = type == CardType.AMEX ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4};
        StringBuilder formatted = new StringBuilder();
        int start = 0;
        for (int group : groups) {
            if (start >= digits.length()) {
                break;
            }
            if (start > 0) {
                formatted.append(' ');
            }
            formatted.append(digits, start, Math.min(digits.length(), start + group));
            start += group;
        }
        return formatted.toString();
    }

    /** The length of a whole number as formatNumber writes it. */
    public static int getNumberLength(CardType type) {
        return type == CardType.AMEX ? 17 : 19;
    }

    public static int getCvvLength(CardType type) {
        return type == CardType.AMEX ? 4 : 3;
    }

    /**
     * The digits as "MM/YY": a first digit above 1 is a month of its own ("5" gives "05"), and
     * digits past the year are dropped.
     */
    public static String formatExpiry(String text) {
        String digits = text.replaceAll("\\D", "");
        if (digits.length() > 0 && digits.charAt(0) > '1') {
            digits = "0" + digits;
        }
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        return digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
    }

    /**
     * A number of 12 to 19 digits, blanks aside, whose check digit is right (Luhn).
     */
    public static boolean isValid(String number) {
        String digits = number.replaceAll("\\s", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
