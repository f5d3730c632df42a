/*
 * Carries one application as read-only strings. There are no setters or constructor, so the fields
 * can only be set from within the package or by reflection. Each getter returns its field as
 * received, or null when it was never set.
 */
package wellavia.gododelivery.com.driverapp.model;

/**
 * One application in a task list. The next schedule time comes as "yyyy-MM-dd HH:mm:ss".
 */
public class AllApplications {
    String applicant_id;
    String applicant_name;
    String phone_number;
    String address;
    String project_id;
    String project_name;
    String current_stage_number;
    /**
     * Kept as text. StatusUpdate writes this same yyyy-MM-dd HH:mm:ss form, so the two formats
     * must change together.
     */
    String next_schedule_time;

    public String getApplicant_id() {
        return applicant_id;
    }

    public String getApplicantName() {
        return applicant_name;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getAddress() {
        return address;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getCurrent_stage_number() {
        return current_stage_number;
    }

    public String getNext_schedule_time() {
        return next_schedule_time;
    }
}
