package uk.co.senab.photoview;

/**
 * Wrapper class for the application resources.
 */
public final class R {

    /**
     * Layout IDs go here.
     */
    public static final class layout {
        public static final int main = 0x7F03000F;
    }
    
    /**
     * String IDs go here.
     */
    public static final class string {
        public static final int app_name = 0x7F070000;
    }
}
