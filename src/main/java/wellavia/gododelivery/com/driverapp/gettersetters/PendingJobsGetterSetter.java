package wellavia.gododelivery.com.driverapp.gettersetters;

/**
 * A pending or in-progress task row: the common task fields, its remarks and the extension of
 * its attachment ("" when it has none).
 */
public class PendingJobsGetterSetter extends AllJobsGetterSetter {

    private String remarks, file;

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
}
