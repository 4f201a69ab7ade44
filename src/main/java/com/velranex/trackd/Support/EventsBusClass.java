package com.velranex.trackd.Support;

/**
 * Events posted on Global.getBus() between activities and their fragments.
 */
public class EventsBusClass {

    /** A command by name, e.g. "refresh", "filterall", "filterbyme", "FilterStartchat". */
    public static class ActivityFragmentMessage {
        private final String message;

        public ActivityFragmentMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
