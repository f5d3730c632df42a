package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

/**
 * The applicant detail nested in Applications. No screen reads its members.
 */
public class ApplicationDetails {
}
