package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

/**
 * The profile nested in getProfile. No screen reads its members.
 */
public class MyProfile {
}
