/*
 * Bundles a profile summary: three counts held as strings, the user's MyProfile and a list of Unit
 * entries. Values are stored exactly as given, with no parsing or null checks.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import java.util.List;

public class getProfile {
    /**
     * The counts are text, so totals require parsing first. For example, "3", "2" and "1" give 6
     * as numbers but "321" when joined as strings.
     */
    String completed;
    String pending;
    String rescheduled;
    MyProfile myProfile;
    List<Unit> myUnits;

    public getProfile(String completed, String pending, String rescheduled, MyProfile myProfile, List<Unit> myUnits) {
        this.completed = completed;
        this.pending = pending;
        this.rescheduled = rescheduled;
        this.myProfile = myProfile;
        this.myUnits = myUnits;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getRescheduled() {
        return rescheduled;
    }

    public void setRescheduled(String rescheduled) {
        this.rescheduled = rescheduled;
    }

    public MyProfile getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(MyProfile myProfile) {
        this.myProfile = myProfile;
    }

    public List<Unit> getMyUnits() {
        return myUnits;
    }

    public void setMyUnits(List<Unit> myUnits) {
        this.myUnits = myUnits;
    }
}
