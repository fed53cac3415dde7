package com.galberia.creditcard;

import com.galberia.R;

/**
 * The credit-card form's names for its resources, which the app's R holds.
 */
public final class CreditCardResources {

    public static final class id {
        public static final int form_with_zip = R.id.form_with_zip;
    }

    public static final class layout {
        public static final int simple = R.layout.simple;
    }

    public static final class string {
        public static final int CreditCardNumberHelp = R.string.CreditCardNumberHelp;
        public static final int ExpirationDateHelp = R.string.ExpirationDateHelp;
        public static final int SecurityCodeHelp = R.string.SecurityCodeHelp;
        public static final int ZipHelp = R.string.ZipHelp;
    }
}
