package wellavia.gododelivery.com.driverapp;

/**
 * The pending and in-progress tasks on a map, opened from PendingJobList.
 */
public class PendingMapActivity extends TaskMapActivity {
    public PendingMapActivity() {
        super(PendingJobList.class, R.string.peding_jobs_str, R.drawable.pendingpackage, "pending", "inprogress");
    }
}
