package wellavia.gododelivery.com.driverapp.gettersetters;

/**
 * One chat message: its text (with "^" and the time when it has one) and the sender code.
 */
public class ChatGetterSetter {

    private String msg, person;

    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }

    public String getPerson() { return person; }
    public void setPerson(String person) { this.person = person; }
}
