/*
 * Tracks whether one particular notification is showing by watching status-bar notifications whose
 * package name contains a fixed substring and whose id is 2016. When the listener connects it
 * scans the current notifications; later postings and removals update the same static flag. Each
 * change is broadcast with a boolean extra, both through LocalBroadcastManager and as an ordinary
 * broadcast.
 */
package com.ericsson.mbbmeasurement.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Set;

public class NotificationListenerForStartButton extends NotificationListenerService {


	/**
	 * Static, so other code can read it without a reference to the service; false until a matching
	 * notification is seen.
	 */
	public static Boolean ericssonNotificationActive = false;

	@Override
	public void onListenerConnected() {
		super.onListenerConnected();

		Set<String> activeListenersSet = 
				NotificationManagerCompat.getEnabledListenerPackages(this);

		// Scanning runs only when this package is in the enabled listener set.
		if (activeListenersSet.contains(this.getPackageName()))
		{
			StatusBarNotification[] notifications = this.getActiveNotifications();
			Log.d("******", "    Notifications  ?????  ");
			    // With a null or empty list the flag keeps its current value and nothing is
			    // broadcast.
			    if(notifications != null){
			        if(notifications.length > 0){
			        	
			        	System.out.println("****** onListenerConnected "+" Notifications exist length is:"+notifications.length);

			            for(StatusBarNotification notification : notifications)
			            {
			            	// Matches notification id 2016 from any package whose name contains
			            	// "ericsson". Each non-matching notification resets the flag until a
			            	// match is found, which ends the scan.
			            	if (notification.getPackageName().toLowerCase().contains("ericsson")
			            			&& notification.getId() == 2016)
			    				{
			    					ericssonNotificationActive = true;
			    					System.out.println("****** an ACME notification exists already");

	      			             	Intent intent = new Intent("StatusOfEricssonNotificationCHanged"); 
	      			             	intent.putExtra("Notification Code", true); 
	      			             	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	      			             	// The same intent goes out twice to local receivers and once
	      			             	// system-wide, so local receivers get it twice.
	      			             	sendBroadcast(intent); 
	      			             	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	      			             	break;
			    				}
							else
							{
			    				System.out.println("****** none of them is acme ");
								ericssonNotificationActive = false;
							}
			            	
			            }
	
					}
			}
			
		}

	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {

				// Only matching postings change state; other notifications are ignored here,
				// unlike the startup scan, which resets the flag.
				if (sbn.getPackageName().toLowerCase().contains("ericsson")
						&& sbn.getId() == 2016
						)
				{
					ericssonNotificationActive = true;
					System.out.println("****** an ACME notification enetered");
				
	            	Intent intent = new Intent("StatusOfEricssonNotificationCHanged"); 
	  			    intent.putExtra("Notification Code", true); 
	  			    LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	  			    sendBroadcast(intent); 
	  		       	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
				}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

				if (sbn.getPackageName().toLowerCase().contains("ericsson")
						&& sbn.getId() == 2016 
						)
				{
					// A matching removal clears the flag and broadcasts false in the same extra
					// that postings set to true.
					ericssonNotificationActive = false;
					System.out.println("****** an ACME notification removed ");
			        
	            	Intent intent = new Intent("StatusOfEricssonNotificationCHanged"); 
	  			    intent.putExtra("Notification Code", false); 
	  			    LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
	  			    sendBroadcast(intent); 
	  		       	LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
				}

	}
}
