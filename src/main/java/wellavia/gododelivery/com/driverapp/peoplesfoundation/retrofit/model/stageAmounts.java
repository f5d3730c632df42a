/*
 * Pairs one stage number with its amount, both held as strings. It serves as the element type of
 * getAllStageAmount's list.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

public class stageAmounts {
        String stage_amount;
        String current_stage_number;

    /**
     * The amount comes first, then the stage number. Both are Strings, so swapping them compiles
     * silently.
     */
    public stageAmounts(String stage_amount, String current_stage_number) {
        this.stage_amount = stage_amount;
        this.current_stage_number = current_stage_number;
    }

    public String getStage_amount() {
        return stage_amount;
    }

    public void setStage_amount(String stage_amount) {
        this.stage_amount = stage_amount;
    }

    public String getCurrent_stage_number() {
        return current_stage_number;
    }

    public void setCurrent_stage_number(String current_stage_number) {
        this.current_stage_number = current_stage_number;
    }
}
