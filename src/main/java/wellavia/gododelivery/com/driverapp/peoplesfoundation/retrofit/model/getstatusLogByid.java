/*
 * Wraps the list of statusLogByid entries that the statusLogByid endpoint returns, keeping the
 * list by reference.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model;

import java.util.List;

public class getstatusLogByid {

    List<statusLogByid> log;

    public getstatusLogByid(List<statusLogByid> log) {
        this.log = log;
    }

    public List<statusLogByid> getLog() {
        return log;
    }

    public void setLog(List<statusLogByid> log) {
        this.log = log;
    }
}
