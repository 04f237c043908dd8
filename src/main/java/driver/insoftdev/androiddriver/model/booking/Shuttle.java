/*
 * A shuttle job that groups several bookings under one status and extends Job. It ranks its status
 * against other shuttles by a fixed list and sorts its bookings by pickup date and then by status.
 * It also picks the next booking to serve, and gives a localized status label and the next status
 * in the Allocated, Confirmed, Started, Done chain. Shuttle statuses are compared against
 * CSShuttleStatus constants, while booking checks use raw literals such as "Allocated", "DOW" and
 * "DAP".
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Shuttle extends Job
{
    @Expose
    public Integer id_company;
    /**
     * The JSON key "id" fills id_shuttle, which jobID returns.
     */
    @Expose
    @SerializedName("id")
    public Integer id_shuttle;
    @Expose
    public Integer id_driver_to_car;
    @Expose
    public String name;
    @Expose
    public String status;
    /**
     * May be null when the payload omits it; sort, getNextBooking, hasBooking and isOngoing each
     * check for null before iterating.
     */
    @Expose
    @SerializedName("Bookings")
    public ArrayList<Booking_Obj> bookings;
    @Expose
    public String created_at;
    @Expose
    public String updated_at;
    /**
     * Starts false on construction, and a payload without the key leaves it false.
     */
    @Expose
    public Boolean flaggedForUpload= false;

    public int compareStatus(Shuttle shuttle)
    {
        // Ranks this shuttle's status against the other shuttle's through the shared status list.
        return compareRawStatus(shuttle.status);
    }

    public int compareRawStatus(String str)
    {
        // List position defines the order. A status missing from the list has index -1 and so
        // ranks before Allocated.
        List<String> statuses = Arrays.asList(new String[]{CSShuttleStatus.Allocated, CSShuttleStatus.Confirmed,
                CSShuttleStatus.Started, CSShuttleStatus.Done, CSShuttleStatus.Cancelled, CSShuttleStatus.Unallocated});
        // This index minus the argument's index: this Started (2) against Confirmed (1) gives 1,
        // so this shuttle ranks after.
        return statuses.indexOf(status)-statuses.indexOf(str);
    }

    public void sort()
    {
        if (bookings == null)
        {
            return;
        }

        // First pass orders bookings by pickup date.
        Collections.sort(bookings,
        new Comparator<Booking_Obj>() {
            public int compare(final Booking_Obj a, final Booking_Obj b)
            {
                return a.pickupDate().compareTo(b.pickupDate());
            }
        });

        // Collections.sort is stable, so this second pass keeps the date order from the first pass
        // among bookings it treats as equal.
        Collections.sort(bookings,
        new Comparator<Booking_Obj>() {
            public int compare(final Booking_Obj a, final Booking_Obj b)
            {
                // Any two bookings whose statuses are both in this list compare equal and keep
                // their date order; otherwise the booking's own compareStatus decides.
                List<String> statuses = Arrays.asList(new String[]{"Allocated", "Confirmed", "DOW", "DAP"});
                if (statuses.contains(a.Booking.status) && statuses.contains(b.Booking.status))
                {
                    return 0;
                }
                return a.compareStatus(b);
            }
        });
    }

    public Booking_Obj getNextBooking()
    {
        Booking_Obj nextBooking= null;
        if (bookings != null)
        {
            for (Booking_Obj b : bookings)
            {
                // Earliest pickup among bookings in Allocated, DOW or DAP; the strict > keeps the
                // first one found when dates tie.
                if ((b.Booking.status.equals("Allocated") || b.Booking.status.equals("DOW") || b.Booking.status.equals("DAP")) && (nextBooking == null || nextBooking.pickupDate().compareTo(b.pickupDate()) > 0))
                {
                    nextBooking= b;
                }
            }
        }

        // With no such booking, falls back to the earliest pickup over all bookings; a null or
        // empty list returns null.
        if (nextBooking == null)
        {
            if (bookings != null)
            {
                for (Booking_Obj b : bookings)
                {
                    if (nextBooking == null || nextBooking.pickupDate().compareTo(b.pickupDate()) > 0)
                    {
                        nextBooking= b;
                    }
                }
            }
        }

        return nextBooking;
    }

    public boolean hasBooking(Integer bookingId)
    {
        // Rejected up front because the loop calls equals on each booking's id with this value.
        if (bookingId == null)
        {
            return false;
        }

        if (bookings != null)
        {
            for (Booking_Obj b : bookings)
            {
                if (b.Booking.id_booking.equals(bookingId))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public String localizedStatus()
    {
        // Default label for any status that matches none of the branches below.
        String info = Localization.capitalizedSentence(R.string.unspecified);

        if (status.equals(CSShuttleStatus.Allocated))
        {
            info= Localization.capitalizeEachWord(R.string.allocated); //Allocated
        }
        else if (status.equals(CSShuttleStatus.Confirmed))
        {
            info= Localization.capitalizeEachWord(R.string.confirmed); //Confirmed
        }
        else if (status.equals(CSShuttleStatus.Started))
        {
            info= Localization.capitalizeEachWord(R.string.shuttle_status_started); //Started
        }
        else if (status.equals(CSShuttleStatus.Done))
        {
            info= Localization.capitalizeEachWord(R.string.done); //Done
        }
        else if (status.equals(CSShuttleStatus.Cancelled))
        {
            info= Localization.capitalizeEachWord(R.string.cancelled); //Cancelled
        }
        else if (status.equals(CSShuttleStatus.Unallocated))
        {
            info= Localization.capitalizeEachWord(R.string.unallocated); //Unallocated
        }

        return info;
    }

    @Override
    public boolean isOngoing()
    {
        if (bookings != null)
        {
            for (Booking_Obj booking : bookings)
            {
                // Ongoing as soon as one booking reports ongoing; the shuttle's own status is not
                // consulted.
                if (booking.isOngoing())
                {
                    return true;
                }
            }
        }

        return false;
    }

    public String nextOngoingStatus()
    {
        // Only Confirmed and Started move forward. Allocated and all other statuses give null,
        // unlike nextStatus, which also maps Allocated to Confirmed.
        if (status.equals(CSShuttleStatus.Confirmed))
        {
            return CSShuttleStatus.Started;
        }
        else if (status.equals(CSShuttleStatus.Started))
        {
            return CSShuttleStatus.Done;
        }

        return null;
    }

    @Override
    public boolean isPlanned()
    {
        // Planned means the status is Allocated or Confirmed.
        ArrayList<String> arrayList= new ArrayList<>();
        arrayList.add(CSShuttleStatus.Allocated);
        arrayList.add(CSShuttleStatus.Confirmed);
        if (arrayList.contains(status))
        {
            return true;
        }

        return false;
    }

    @Override
    public Integer jobID()
    {
        return id_shuttle;
    }

    @Override
    public String nextStatus()
    {
        // Chain Allocated → Confirmed → Started → Done; Done, Cancelled, Unallocated and unknown
        // statuses return null.
        String tag = status;
        if (tag.equals(CSShuttleStatus.Allocated))
        {
            return CSShuttleStatus.Confirmed;
        }
        else if (tag.equals(CSShuttleStatus.Confirmed))
        {
            return CSShuttleStatus.Started;
        }
        else if (tag.equals(CSShuttleStatus.Started))
        {
            return CSShuttleStatus.Done;
        }

        return null;
    }
}
