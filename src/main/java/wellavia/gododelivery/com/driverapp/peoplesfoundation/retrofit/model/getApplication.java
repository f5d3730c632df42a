/*
 * Wraps a list of Applications. The field is named application while the accessors use the plural
 * name, but both accessors read and write that one field.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import java.util.List;

public class getApplication {

    List<Applications> application;

    public getApplication(List<Applications> applications) {
        this.application = applications;
    }

    public List<Applications> getApplications() {
        return application;
    }

    public void setApplications(List<Applications> applications) {
        this.application = applications;
    }
}
