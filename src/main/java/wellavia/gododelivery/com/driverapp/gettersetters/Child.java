package wellavia.gododelivery.com.driverapp.gettersetters;

/**
 * A row under a drawer entry.
 */
public class Child {

    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
