package com.ericsson.android.network.common.model;

/**
 * Maps the radio's service state, as android.telephony.ServiceState.getState reports it.
 */
public class ServiceStateMapping {

	/**
	 * In the order of ServiceState's STATE_ constants: 0 in service, 1 out of service, 2 emergency
	 * calls only, 3 radio off.
	 */
	public enum ServiceState2 {
		IN_SERVICE, OUT_OF_SERVICE, EMERGENCY_ONLY, POWER_OFF;

		/**
		 * Null for a state that is not one of the four.
		 */
		public static ServiceState2 fromInt(int state) {
			// The enum order must match the platform constants, so reordering it changes the
			// mapping. A negative or larger state gives null.
			return state >= 0 && state < values().length ? values()[state] : null;
		}
	}
}
