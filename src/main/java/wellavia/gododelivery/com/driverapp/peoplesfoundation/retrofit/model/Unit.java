/*
 * Holds one unit: an id, its unit name, the unit_malayalam string kept alongside it, and the
 * responsible person, all stored as given. It serves as the element type of the profile's unit
 * list.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

public class Unit {
    String id;
    String  unit;
    String unit_malayalam;
    String unit_responsible_persone;

    /**
     * Takes four String parameters in field order, so swapping any two still compiles.
     */
    public Unit(String id, String unit, String unit_malayalam, String unit_responsible_persone) {
        this.id = id;
        this.unit = unit;
        this.unit_malayalam = unit_malayalam;
        this.unit_responsible_persone = unit_responsible_persone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit_malayalam() {
        return unit_malayalam;
    }

    public void setUnit_malayalam(String unit_malayalam) {
        this.unit_malayalam = unit_malayalam;
    }

    public String getUnit_responsible_persone() {
        return unit_responsible_persone;
    }

    public void setUnit_responsible_persone(String unit_responsible_persone) {
        this.unit_responsible_persone = unit_responsible_persone;
    }
}
