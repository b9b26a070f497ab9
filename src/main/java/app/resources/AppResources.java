/*
 * Copies selected R.string ids into plain int constants, which callers hand to Context.getString
 * like any resource id.
 */
package app.resources;

import com.ericsson.mbbmeasurement.R;

/**
 * The app's string resources that the activation code reads.
 */
public final class AppResources {

    /**
     * Referenced as AppResources.Strings.name; the class holds only these constants.
     */
    public static final class Strings {
        public static final int sim_required = R.string.sim_required;
        public static final int activation_failed = R.string.activation_failed;
        public static final int number_devices_exceeded = R.string.number_devices_exceeded;
        public static final int make_sure_you_have_connection = R.string.make_sure_you_have_connection;
        public static final int fecs_url_address = R.string.fecs_url_address;
        public static final int detach_failed = R.string.detach_failed;
    }
}
