package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

/**
 * The login answer: the token later calls send as "Bearer " + token.
 */
public class LoginResponse {
    String token;

    public String getToken() {
        return token;
    }
}
