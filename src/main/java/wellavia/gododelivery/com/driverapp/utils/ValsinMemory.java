/*
 * Static login fields shared process-wide, each starting as an empty string.
 */
package wellavia.gododelivery.com.driverapp.utils;

public class ValsinMemory {
    public static String empid = "";
    public static String org_id = "", buss_id = "";
    public static String isloggedin = "";

}
