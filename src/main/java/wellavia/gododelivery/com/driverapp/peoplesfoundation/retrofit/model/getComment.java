/*
 * Wraps the list of Comment entries returned by the comments endpoint. The list is stored and
 * returned by reference.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import java.util.List;

public class getComment {
    List<Comment> comment;

    public getComment(List<Comment> comment) {
        this.comment = comment;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }
}
