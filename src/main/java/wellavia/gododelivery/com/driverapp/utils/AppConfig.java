package wellavia.gododelivery.com.driverapp.utils;

public class AppConfig {

    /**
     * The three image bases end in a slash, so a file name can be appended directly.
     */
    public static String URL_REGISTER = "https://www.delivery-service.example/delivery/webservices/index.php";

    public static String img_url = "https://www.delivery-service.example/delivery/admin/";
    public static String orgimage= "https://www.delivery-service.example/delivery/org_profile/";
    public static String order_image= "https://www.delivery-service.example/delivery/order_image/";

}
