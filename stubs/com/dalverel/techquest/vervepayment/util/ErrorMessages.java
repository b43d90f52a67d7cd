// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the text shown for a
// refused request.
package com.dalverel.techquest.vervepayment.util;

import com.dalverel.techquest.vervepayment.model.QTRequestErrors;

public final class ErrorMessages {

    private ErrorMessages() {
    }

    /** The errors' messages, or a general message when there are none. */
    public static String describe(QTRequestErrors requestErrors) {
        if (requestErrors == null || requestErrors.errors == null || requestErrors.errors.isEmpty()) {
            return "An error occurred. Please try again";
        }
        StringBuilder text = new StringBuilder();
        for (QTRequestErrors.Error error : requestErrors.errors) {
            text.append(text.length() > 0 ? "\n" : "").append(error.message).append(" (").append(error.code).append(')');
        }
        return text.toString();
    }
}
