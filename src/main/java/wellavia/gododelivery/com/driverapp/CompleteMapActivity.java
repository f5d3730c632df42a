package wellavia.gododelivery.com.driverapp;

/**
 * The completed tasks on a map, opened from CompleteJobList.
 */
public class CompleteMapActivity extends TaskMapActivity {
    public CompleteMapActivity() {
        super(CompleteJobList.class, R.string.complete_update_str, R.drawable.completepackage, "complete");
    }
}
