package wellavia.gododelivery.com.driverapp.model;

/**
 * The signed-in inspector's profile: name, photo file, area and the three task counts, all as
 * text.
 */
public class Profile {
    String name;
    String image_url;
    String pending;
    String rescheduled;
    String completed;
    String s_area_name;

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getPending() {
        return pending;
    }

    public String getRescheduled() {
        return rescheduled;
    }

    public String getCompleted() {
        return completed;
    }

    public String getS_area_name() {
        return s_area_name;
    }
}
