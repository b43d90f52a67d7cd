// Stand-in for the card-payment SDK (com.dalverel.techquest.vervepayment): the errors a refused
// request answers with (a Gson model).
package com.dalverel.techquest.vervepayment.model;

import java.util.List;

public class QTRequestErrors {

    public List<Error> errors;

    public static class Error {
        public String code;
        public String message;
    }
}
