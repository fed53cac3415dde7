package com.galberia;

/**
 * The beacon service's names for the app's resources: ApiEndpoints are strings, BoolIds bools.
 */
public final class R2 {

    public static final class ApiEndpoints {
        public static final int ga_Beacon_Service = R.string.ga_Beacon_Service;
        public static final int ga_action_BeaconEntrySuccess = R.string.ga_action_BeaconEntrySuccess;
        public static final int ga_event_BeaconEntry = R.string.ga_event_BeaconEntry;
    }

    public static final class BoolIds {
        public static final int doTrackBeaconsForCampaign = R.bool.doTrackBeaconsForCampaign;
        public static final int isTesting = R.bool.isTesting;
    }
}
