package net.mivanor;

/**
 * App-wide constants: role and contact words (lower case, matched after toLowerCase()) and the
 * values the API uses.
 */
public final class AppConstants {

    /**
     * Holds constants only; the private constructor keeps anyone from making an instance.
     */
    private AppConstants() {
    }

    public static final class General {
        /**
         * Role names that make a user a primary parent.
         */
        public static final String[] PRIMARY_ROLES = {"mother", "father", "parent"};

        /**
         * Words that mark a phone contact as a likely relative or carer.
         */
        public static final String[] RELATED_CONTACTS_WORDS = {"mom", "mum", "mother", "dad", "father",
                "grandma", "grandpa", "granny", "nanny", "aunt", "uncle"};
    }

    /**
     * These strings are the server's own values, so changing one here changes what is sent and
     * what is matched.
     */
    public static final class API {
        public static final class Constants {
            /**
             * Values of a child's "sex" field.
             */
            public static final String Boy = "boy";
            public static final String Girl = "girl";
        }
    }
}
