/*
 * Wraps the stage amount list that the getAllStageAmount endpoint returns. The list is stored and
 * handed back by reference, not copied.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import java.util.List;

public class getAllStageAmount  {
        List<stageAmounts> stageAmounts;

    public getAllStageAmount(List<stageAmounts> stageAmounts) {
        this.stageAmounts = stageAmounts;
    }

    public List<stageAmounts> getStageAmounts() {
        return stageAmounts;
    }

    public void setStageAmounts(List<stageAmounts> stageAmounts) {
        this.stageAmounts = stageAmounts;
    }
}
