package wellavia.gododelivery.com.driverapp.gettersetters;

import java.util.ArrayList;

/**
 * A drawer entry: its name, its icon and the child rows it expands to.
 */
public class Group {

    private String Name;
    private int Image;
    private ArrayList<Child> Items = new ArrayList<Child>();

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public int getImage() {
        return Image;
    }

    public void setImage(int image) {
        this.Image = image;
    }

    public ArrayList<Child> getItems() {
        return Items;
    }

    public void setItems(ArrayList<Child> items) {
        this.Items = items;
    }
}
