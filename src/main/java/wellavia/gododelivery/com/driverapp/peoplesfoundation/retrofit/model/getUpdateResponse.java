package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

/**
 * The updateStage answer: the server's message about the update.
 */
public class getUpdateResponse {
    String message;

    public String getMessage() {
        return message;
    }
}
