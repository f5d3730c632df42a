package wellavia.gododelivery.com.driverapp.model;

import java.util.List;

/**
 * The allApplications answer: its list under the field application.
 */
public class AllApplicationsApiResponse {
    List<AllApplications> application;

    public List<AllApplications> getApplication() {
        return application;
    }
}
