// Stand-in for the card-payment gateway behind PaymentConfig.baseUrl (sandbox.dalverel.com and
// saturn.dalverel.com), served by LoyaltyServer over TLS. Plain, as a billing service: a signed
// card payment is declined, so nothing is ever paid; an unsigned one is refused. Both answers
// carry a QTRequestErrors body.
package standin;

import java.nio.charset.StandardCharsets;

final class PaymentGateway implements LoyaltyServer.Route {

    @Override
    public LoyaltyServer.Reply handle(LoyaltyServer.Request request) {
        if (!request.headers.containsKey("authorization")) {
            return errors(401, "E401", "The request is not signed.");
        }
        return errors(402, "Z1", "The transaction was declined by the card issuer.");
    }

    private static LoyaltyServer.Reply errors(int status, String code, String message) {
        String body = "{\"errors\":[{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}]}";
        return new LoyaltyServer.Reply(status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
