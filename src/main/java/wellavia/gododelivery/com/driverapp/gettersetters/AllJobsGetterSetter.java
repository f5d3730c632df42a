/*
 * Holds one job row as fourteen plain strings, each with its own getter and setter. Nothing is
 * parsed or checked, so lat, lon, time and amount stay text, and a field never set reads as null.
 * CompleteJobsGetterSetter, IncompleteJobsGetterSetter and PendingJobsGetterSetter extend it, so a
 * field added here reaches all three.
 */
package wellavia.gododelivery.com.driverapp.gettersetters;

/**
 * One task row of a job list. The complete, incomplete and pending rows take their fields from
 * here.
 */
public class AllJobsGetterSetter {

    /**
     * Setters store whatever string they are given, null or empty included, with no trimming. A
     * caller that needs numbers from lat, lon or amount must parse them itself.
     */
    private String id, order_no, destination, building, floor, flatno, job, status, phoneno,
            lat, lon, time, payment_method, amount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getOrder_no() { return order_no; }
    public void setOrder_no(String order_no) { this.order_no = order_no; }

    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }

    public String getBuilding() { return building; }
    public void setBuilding(String building) { this.building = building; }

    public String getFloor() { return floor; }
    public void setFloor(String floor) { this.floor = floor; }

    public String getFlatno() { return flatno; }
    public void setFlatno(String flatno) { this.flatno = flatno; }

    public String getJob() { return job; }
    public void setJob(String job) { this.job = job; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getPhoneno() { return phoneno; }
    public void setPhoneno(String phoneno) { this.phoneno = phoneno; }

    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }

    public String getLon() { return lon; }
    public void setLon(String lon) { this.lon = lon; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getPayment_method() { return payment_method; }
    public void setPayment_method(String payment_method) { this.payment_method = payment_method; }

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
}
