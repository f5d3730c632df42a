/*
 * Adds nothing: a complete-job row uses only the inherited task fields.
 */
package wellavia.gododelivery.com.driverapp.gettersetters;

public class CompleteJobsGetterSetter extends AllJobsGetterSetter {
}
