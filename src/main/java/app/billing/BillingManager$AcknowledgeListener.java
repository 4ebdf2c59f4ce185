package app.billing;

// Ignores the acknowledgement result.
public final class BillingManager$AcknowledgeListener implements billing.AcknowledgeResponseListener {

}
