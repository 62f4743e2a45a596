/*
 * Supplies the constant that InAppPaymentsHelper returns as the payments public key.
 */
package com.sollario.feedapp.payments;

public class GoogleApiKey {

    public static final String API_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

}
