/*
 * Holds one application record: its own id, stage status and timestamps, plus the nested stage log
 * and applicant detail objects. No value is parsed or checked. The constructor and setters store
 * references exactly as given.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

public class Applications {
        String id;
        String applicant_detail_id;
        /**
         * Each id is kept separately from its nested object: stage_log_id from stage_log, and
         * applicant_detail_id from applicant_detail. Nothing keeps a pair in agreement, so setting
         * one leaves the other unchanged.
         */
        String stage_log_id;
        String stage_status;
        /**
         * Timestamps stay as raw strings, and any date parsing or comparison is left to the
         * caller.
         */
        String created_at;
        String updated_at;
        StageLog stage_log;
        ApplicationDetails applicant_detail;

    /**
     * Arguments follow field order. Since every parameter except the last two is a String,
     * swapping two of them still compiles without error.
     */
    public Applications(String id, String applicant_detail_id, String stage_log_id, String stage_status, String created_at, String updated_at, StageLog stage_log, ApplicationDetails applicant_detail) {
        this.id = id;
        this.applicant_detail_id = applicant_detail_id;
        this.stage_log_id = stage_log_id;
        this.stage_status = stage_status;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.stage_log = stage_log;
        this.applicant_detail = applicant_detail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicant_detail_id() {
        return applicant_detail_id;
    }

    public void setApplicant_detail_id(String applicant_detail_id) {
        this.applicant_detail_id = applicant_detail_id;
    }

    public String getStage_log_id() {
        return stage_log_id;
    }

    public void setStage_log_id(String stage_log_id) {
        this.stage_log_id = stage_log_id;
    }

    public String getStage_status() {
        return stage_status;
    }

    public void setStage_status(String stage_status) {
        this.stage_status = stage_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public StageLog getStage_log() {
        return stage_log;
    }

    public void setStage_log(StageLog stage_log) {
        this.stage_log = stage_log;
    }

    public ApplicationDetails getApplicant_detail() {
        return applicant_detail;
    }

    public void setApplicant_detail(ApplicationDetails applicant_detail) {
        this.applicant_detail = applicant_detail;
    }
}
