/*
 * Handles the binding to the in-app billing service. On connect it stores the service interface on
 * the BillingHelper, checks in-app and subscription support, and reports both outcomes to the
 * listener as a pair of results. On disconnect it clears the stored service. setupDone and
 * subscriptionsSupported on the helper are set true only here, and only after the matching check
 * succeeds.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

class BillingSetupConnection implements ServiceConnection {
	final BillingHelper billingAgent;
	private final SetupFinishedListener listener;
	
	BillingSetupConnection(BillingHelper billingAgent, SetupFinishedListener listener) {
		this.billingAgent = billingAgent;
		this.listener = listener;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		BillingResult result = null;
		BillingResult resultForSubs = null;
		
        // The service must be stored before the checks, because the calls below go through
        // billingAgent.service.
        this.billingAgent.service = IInAppBillingService.Stub.asInterface(service);
        String packageName = this.billingAgent.context.getPackageName();
        try {
            int response = this.billingAgent.service.isBillingSupported(BillingHelper.API_VERSION, packageName, "inapp");
            // A non-zero response means in-app billing is unavailable. Both results carry that
            // code, setupDone stays false, and the method returns before the subscription check.
            if (response != 0) {
            	result = new BillingResult(response, "Error checking for billing v3 support.");
            	resultForSubs = new BillingResult(response, "Error checking for billing v3 support.");
            	this.billingAgent.subscriptionsSupported = false;
            	if (listener != null)
            		listener.onSetupFinished(result, resultForSubs);
            	return;
            }
            
            result = new BillingResult(0, "IAB Environment is set up successfully.");
            response = this.billingAgent.service.isBillingSupported(BillingHelper.API_VERSION, packageName, "subs");
            if (response == 0) {
            	this.billingAgent.subscriptionsSupported = true;
            	resultForSubs = new BillingResult(0, "IAB Environment is set up successfully.");
            }
            else
            	resultForSubs = new BillingResult(response, "Error checking for billing v3 support.");
            
            this.billingAgent.setupDone = true;
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        
        if (result == null)
        	result = new BillingResult(-1001, "RemoteException while setting up in-app billing.");
        
        if (resultForSubs == null)
        	resultForSubs = new BillingResult(-1001, "RemoteException while setting up in-app billing.");
        
        if (listener != null)
    		listener.onSetupFinished(result, resultForSubs);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.billingAgent.service = null;
	}

}
