/*
 * Adds nothing: an incomplete-job row uses only the inherited task fields.
 */
package wellavia.gododelivery.com.driverapp.gettersetters;

public class IncompleteJobsGetterSetter extends AllJobsGetterSetter {
}
