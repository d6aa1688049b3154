package com.fenlato.Activity;

/**
 * The donation page for users outside Africa: PartnerRaveActivity's page with the "stripe" method.
 */
public class PartnerStripeActivity extends PartnerRaveActivity {

    /**
     * Only the method differs; the URL and WebView setup are inherited unchanged.
     */
    @Override
    protected String paymentMethod() {
        return "stripe";
    }
}
