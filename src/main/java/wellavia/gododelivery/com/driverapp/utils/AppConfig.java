package wellavia.gododelivery.com.driverapp.utils;

public class AppConfig {

    /**
     * The server base comes from the system property "delivery.server". The three image bases
     * end in a slash, so a file name can be appended directly.
     */
    static String server = System.getProperty("delivery.server", "https://www.delivery-service.example");
    public static String URL_REGISTER = server + "/delivery/webservices/index.php";

    public static String img_url = server + "/delivery/admin/";
    public static String orgimage= server + "/delivery/org_profile/";
    public static String order_image= server + "/delivery/order_image/";

}
