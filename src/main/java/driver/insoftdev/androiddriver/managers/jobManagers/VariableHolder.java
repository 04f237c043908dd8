package driver.insoftdev.androiddriver.managers.jobManagers;

import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Shuttle;

/*
    This is a convenience class to allow assigning non final variables to field of the class used in callback methods.
 */
public class VariableHolder {
    /**
     * All fields start null; each caller fills only the ones its callback needs.
     */
    public Integer integer;
    public Double doubleNumber;
    public String string;
    public Shuttle shuttle;
    public Booking_Obj booking;
}
