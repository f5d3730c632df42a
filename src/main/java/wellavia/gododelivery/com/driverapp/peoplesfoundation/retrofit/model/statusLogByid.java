package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

/**
 * One entry of an application's stage log: the stage, its description, who wrote it (name and
 * role) and when.
 */
public class statusLogByid {
    String current_stage_number;
    String description;
    String name;
    String roll;
    String created_at;

    public String getCurrent_stage_number() {
        return current_stage_number;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getRoll() {
        return roll;
    }

    public String getCreated_at() {
        return created_at;
    }
}
