/*
 * Base type for driver jobs, with defaults that Booking_Obj overrides. isSameJobAs and isAllocated
 * test the exact runtime class against Booking_Obj and Shuttle and cast accordingly, so a subclass
 * of either matches no branch and gets false.
 */
package driver.insoftdev.androiddriver.model.booking;

import driver.insoftdev.androiddriver.managers.account.AccountManager;

public class Job {


    /**
     * transient keeps this out of Java serialization and, under Gson's default settings, out of
     * JSON.
     */
    public transient boolean isPastJob = false;


    //Compare to current job, return if same type and same job id
    public boolean isSameJobAs(Job otherJob)
    {
        // Jobs of different classes never match, even with equal ids; bookings compare id_booking
        // and shuttles compare id_shuttle using equals.
        if (otherJob != null && otherJob.getClass().equals(this.getClass()))
        {
            if (otherJob.getClass().equals(Booking_Obj.class))
            {
                Booking_Obj cBooking = (Booking_Obj)this;
                Booking_Obj oBooking = (Booking_Obj)otherJob;

                if (cBooking.Booking.id_booking.equals(oBooking.Booking.id_booking))
                    return true;
                else
                    return false;

            }
            else if (otherJob.getClass().equals(Shuttle.class))
            {
                Shuttle cShuttle = (Shuttle)this;
                Shuttle oShuttle = (Shuttle)otherJob;
                if (cShuttle.id_shuttle.equals(oShuttle.id_shuttle))
                    return true;
                else
                    return false;

            }
            else
                return false;
        }
        else
            return false;
    }

    public Integer jobID()
    {
        // Default id 0 for job types that do not override it.
        return 0;
    }

    public boolean isOngoing()
    {
        return false;
    }

    public boolean isPlanned()
    {
        return false;
    }

    public String nextStatus()
    {
        return null;
    }

    public boolean isAllocated()
    {
        boolean isAllocated = false;

        if (this.getClass().equals(Booking_Obj.class))
        {
            Booking_Obj booking_obj = (Booking_Obj)this;
            // A job counts as allocated when its driver-to-car id matches a logged-in car known to
            // AccountManager; a null id skips the lookup and leaves false.
            if (booking_obj.Booking.id_driver_to_car != null && AccountManager.getInstance().getLoginCarDetails(booking_obj.Booking.id_driver_to_car) != null)
                isAllocated = true;
        }

        else if (this.getClass().equals(Shuttle.class))
        {
            Shuttle shuttleObj = (Shuttle) this;
            if (shuttleObj.id_driver_to_car != null && AccountManager.getInstance().getLoginCarDetails(shuttleObj.id_driver_to_car) != null)
                isAllocated = true;
        }

        return isAllocated;

    }


}
