/*
 * Holds one stage log entry for an applicant: the stage number reached, three image references, an
 * amount, the next scheduled time, a description and audit timestamps. It serves as the nested
 * stage_log of an Applications record. Its applicant_id, current_stage_number, next_schedule_time
 * and description fields share their names with the parts sent by updateStage. Every value is a
 * String that is neither parsed nor checked.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

public class StageLog {
    String id;
    String applicant_id;
    String current_stage_number;
    /**
     * There are three fixed image slots, matching the three file parts of updateStage, rather than
     * a list. A fourth image would need a new field here.
     */
    String stage_image1;
    String stage_image2;
    String stage_image3;
    /**
     * The amount is text, so adding amounts requires parsing them first. For example, "1500" and
     * "2500" joined as strings give "15002500", but parsed as numbers they give 4000.
     */
    String stage_amount;
    String updated_id;
    String next_schedule_time;
    String description;
    String created_at;
    String updated_at;

    /**
     * Takes twelve String parameters in field order. Swapping any two still compiles, so call
     * sites must keep this order exactly.
     */
    public StageLog(String id, String applicant_id, String current_stage_number, String stage_image1, String stage_image2, String stage_image3, String stage_amount, String updated_id, String next_schedule_time, String description, String created_at, String updated_at) {
        this.id = id;
        this.applicant_id = applicant_id;
        this.current_stage_number = current_stage_number;
        this.stage_image1 = stage_image1;
        this.stage_image2 = stage_image2;
        this.stage_image3 = stage_image3;
        this.stage_amount = stage_amount;
        this.updated_id = updated_id;
        this.next_schedule_time = next_schedule_time;
        this.description = description;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    public void setApplicant_id(String applicant_id) {
        this.applicant_id = applicant_id;
    }

    public String getCurrent_stage_number() {
        return current_stage_number;
    }

    public void setCurrent_stage_number(String current_stage_number) {
        this.current_stage_number = current_stage_number;
    }

    public String getStage_image1() {
        return stage_image1;
    }

    public void setStage_image1(String stage_image1) {
        this.stage_image1 = stage_image1;
    }

    public String getStage_image2() {
        return stage_image2;
    }

    public void setStage_image2(String stage_image2) {
        this.stage_image2 = stage_image2;
    }

    public String getStage_image3() {
        return stage_image3;
    }

    public void setStage_image3(String stage_image3) {
        this.stage_image3 = stage_image3;
    }

    public String getStage_amount() {
        return stage_amount;
    }

    public void setStage_amount(String stage_amount) {
        this.stage_amount = stage_amount;
    }

    public String getUpdated_id() {
        return updated_id;
    }

    public void setUpdated_id(String updated_id) {
        this.updated_id = updated_id;
    }

    public String getNext_schedule_time() {
        return next_schedule_time;
    }

    public void setNext_schedule_time(String next_schedule_time) {
        this.next_schedule_time = next_schedule_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
}
