package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import java.util.List;

public class getComment {
    List<Comment> comment;

    public getComment(List<Comment> comment) {
        this.comment = comment;
    }

    /**
     * getMyUnits and setMyUnits read and write the comment list.
     */
    public List<Comment> getMyUnits() {
        return comment;
    }

    public void setMyUnits(List<Comment> comment) {
        this.comment = comment;
    }
}
