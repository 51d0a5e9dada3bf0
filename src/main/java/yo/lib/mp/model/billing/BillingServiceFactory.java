/*
 * Abstract factory whose subclasses build the BillingApi instance.
 */
package yo.lib.mp.model.billing;

import billing.BillingApi;

public abstract class BillingServiceFactory {
    public abstract BillingApi createBillingService();
}
