/*
 * Copies the bounds, status and reason id of a Schedule into an independent time interval for one
 * day. generateScheduleIntervals fills unavailable_reason later, and its bounds may be moved when
 * the interval is cut.
 */
package driver.insoftdev.androiddriver.userInterface.schedule

import driver.insoftdev.androiddriver.model.Schedule

import java.util.Date

class ScheduleInterval
(
    schedule: Schedule,

    var date : Date
)
{
    var id_schedule        : Int
    var time_from          : Date
    var time_to            : Date
    var schedule_description : String? = null
    var status : Int
    var id_reason : Int? = null
    var unavailable_reason : String? = null

    val
    // Length in whole seconds, for example 09:00 to 10:30 gives 5400. It is negative if time_to is
    // before time_from.
    size : Int
        get() = ((this.time_to.time - this.time_from.time) / 1000).toInt()

    init
    {
        this.id_schedule        = schedule.id_schedule
        this.time_from          = schedule.time_from
        this.time_to            = schedule.time_to
        this.schedule_description = schedule.schedule_description
        this.status = schedule.status
        // Holds the raw reason id. generateScheduleIntervals later matches it against
        // CompanySetting.id_value to fill unavailable_reason.
        this.id_reason = schedule.id_company_settings_value
    }
}
