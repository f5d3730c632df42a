package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

/**
 * One comment on an application; posted holds the author as "name|role".
 */
public class Comment {
    String comment;
    String posted;
    String created_at;

    public String getComment() {
        return comment;
    }

    public String getPosted() {
        return posted;
    }

    public String getCreated_at() {
        return created_at;
    }
}
