/*
 * Shows a driver's earnings for a chosen date range, either as a per-day list with a total or as a
 * line chart comparing that range with an earlier one. onCreateView styles the views and starts a
 * fetch for the current day. selectInterval and fetchEarnings then replace startDate, endDate and
 * listEarnings, and update redraws whichever of the list or chart container is visible. In compare
 * mode, compareEarnings fetches the earlier period into pastEarnings, and prepareChartEarnings
 * pads each series with zero days so gaps appear as points. Every method touches the binding self,
 * so none may run before onCreateView has inflated it.
 */
package driver.insoftdev.androiddriver.userInterface.earnings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.EarningsListBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.Earning
import driver.insoftdev.androiddriver.model.Earnings
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

class EarningsListDialogFragment : BaseDialogFragment() {
	/**
	 * Set in onCreateView; every other member reads it, so calling any of them earlier throws
	 * because the property is uninitialized.
	 */
	lateinit var self: EarningsListBinding
	/**
	 * Built lazily by update the first time the list is visible and only notified afterwards; its
	 * methods read listEarnings on each call, so replacing that field is picked up.
	 */
	var adapter: BaseAdapter? = null
	/**
	 * Per-day earnings for startDate to endDate as returned by the server, or as built by
	 * generateFakeData; feeds both the list and the chart.
	 */
	var listEarnings: Earnings = Earnings()
	/**
	 * Chart-only series rebuilt from listEarnings on each chart update and padded with zero days
	 * by prepareChartEarnings.
	 */
	var chartEarnings: Earnings = Earnings()
	/**
	 * Earlier comparison period; null until compareEarnings receives a response, and reset to null
	 * by each new fetchEarnings.
	 */
	var pastEarnings: Earnings? = null
	var startDate: Date = Date()
	var endDate: Date = Date()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		self = EarningsListBinding.inflate(inflater)

		self.root.setBackgroundColor(ColorManager.backgroundColor)
		self.earningsTotalContainer.setBackgroundColor(ColorManager.subviewsColor)
		self.earningsHeaderView.setBackgroundColor(ColorManager.subviewsColor)
		self.earningsListView.setBackgroundColor(ColorManager.backgroundColor)
		self.earningsTotalLabel.setTextColor(ColorManager.labelsColor)
		self.earningsTotalValue.setTextColor(ColorManager.textColor)
		self.titleLabel.setTextColor(ColorManager.textColor)

		// Starts in breakdown mode, matching index 0 of viewModeControl, which isComparing checks.
		self.earningsTotalContainer.visibility = View.VISIBLE
		self.chartContainer.visibility = View.GONE

		// setup earnings compare chart UI
		val description = Description()
		// An empty text leaves no description caption drawn on the chart.
		description.text = ""
		self.compareChart.description = description
		// The right axis stays off; the left axis stays off until the details label toggles it on.
		self.compareChart.axisRight.isEnabled = false
		self.compareChart.axisLeft.isEnabled = false
		self.compareChart.legend.apply {
			verticalAlignment = Legend.LegendVerticalAlignment.TOP
			horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
			orientation = Legend.LegendOrientation.HORIZONTAL
			setDrawInside(false)
			form = Legend.LegendForm.SQUARE
			textColor = ColorManager.labelsColor
			formSize = 9f
			textSize = 11f
			yEntrySpace = 10f
		}
		self.compareChart.xAxis.apply {
			axisLineColor = ColorManager.labelsColor
			textColor = ColorManager.labelsColor
			position = XAxis.XAxisPosition.BOTTOM
			setDrawGridLines(false)
			granularity = 1f
			setLabelCount(7, false)
			valueFormatter = WholeNumberValueFormatter()
		}
		self.compareChart.axisLeft.apply {
			setDrawGridLines(false)
			axisLineColor = ColorManager.labelsColor
			textColor = ColorManager.labelsColor
			setLabelCount(8, false)
			spaceTop = 15f
			// The value axis starts at zero, so the zero entries added by prepareChartEarnings sit
			// on the baseline.
			axisMinimum = 0f
			valueFormatter = PriceValueFormatter()
		}

		self.chartDetailsLabel.text = Localization.capitalizedSentence(R.string.show_details)
		self.chartDetailsLabel.setTextColor(ColorManager.controlsColor)
		self.chartDetailsLabel.setOnClickListener {
			// The axis state flipped here is also what picks the label text after update has
			// redrawn.
			self.compareChart.axisLeft.isEnabled = !self.compareChart.axisLeft.isEnabled
			update()
			self.chartDetailsLabel.text = if (self.compareChart.axisLeft.isEnabled)
				Localization.capitalizedSentence(R.string.hide_details)
			else
				Localization.capitalizedSentence(R.string.show_details)
		}

		// handle icon button presses
		self.earningsIntervalIcon.setIcon(R.string.fa_calendar_day_solid, 30, ColorManager.controlsColor, 2)
		self.earningsIntervalIcon.setOnClickListener { selectInterval() }

		// setup earnings view mode control
		self.viewModeControl.setOptions(Arrays.asList(Localization.capitalizeEachWord(R.string.daily_breakdown), Localization.capitalizeEachWord(R.string.compare_earnings)))
		// Visibility must change before update or compareEarnings runs, because update chooses its
		// branch by which container is visible.
		self.viewModeControl.optionSelected = {
			if (it == 0) {
				self.earningsTotalContainer.visibility = View.VISIBLE
				self.earningsListView.visibility = View.VISIBLE
				self.chartContainer.visibility = View.GONE
				this.update()
			} else {
				self.earningsTotalContainer.visibility = View.GONE
				self.earningsListView.visibility = View.GONE
				self.chartContainer.visibility = View.VISIBLE
				this.compareEarnings()
			}
		}

		self.fakeDataIcon.setIcon(R.string.fa_cash_register_solid, 30, ColorManager.controlsColor, 2)
		self.fakeDataIcon.setOnClickListener { generateFakeData() }

		// fetch initial earnings list
		val calendar = getCalendar()
		// The initial range runs from today's local midnight to tomorrow's, exactly one day, so
		// fetchEarnings gives it a single-date title.
		this@EarningsListDialogFragment.startDate = calendar.time
		calendar.add(Calendar.DAY_OF_MONTH, 1)
		this@EarningsListDialogFragment.endDate = calendar.time
		fetchEarnings(this@EarningsListDialogFragment.startDate, this@EarningsListDialogFragment.endDate, Localization.capitalizedSentence(R.string.current_day))

		self.fakeDataIcon.visibility = View.GONE
		return self.root
	}

	/**
	 * Index 0 is the daily breakdown; any other index counts as compare mode.
	 */
	val isComparing: Boolean
		get() = self.viewModeControl.selectedIndex != 0

	/**
	 * Picks a range by comparing the chosen title with the localized titles rather than by index,
	 * stores it in startDate and endDate, then refetches with that title as the label.
	 */
	fun selectInterval() {
		val currentDayTitle = Localization.capitalizeEachWord(R.string.current_day)
		val last7DaysTitle = Localization.capitalizeEachWord(R.string.last_seven_days)
		val previousWeekTitle = Localization.capitalizeEachWord(R.string.previous_week)
		val currentWeekTitle = Localization.capitalizeEachWord(R.string.current_week)
		val currentMonthTitle = Localization.capitalizeEachWord(R.string.current_month)
		val previousMonthTitle = Localization.capitalizeEachWord(R.string.previous_month)
		val options = arrayListOf(currentDayTitle, currentWeekTitle, last7DaysTitle, previousWeekTitle, currentMonthTitle, previousMonthTitle)
		SimpleListDialog().show(Localization.capitalizedSentence(R.string.earnings),
				Localization.capitalizedSentence(R.string.select_earnings_interval),
				options
		) { selectedItem: Int ->
			val selectedResidenceTitle = options[selectedItem]
			if (selectedResidenceTitle == last7DaysTitle) {
				val calendar = getCalendar()
				// End is today's midnight and start is exactly seven days earlier.
				endDate = calendar.time
				calendar.add(Calendar.DAY_OF_MONTH, -7)
				startDate = calendar.time
			} else if (selectedResidenceTitle == previousWeekTitle) {
				val calendar = getCalendar()
				// Steps back one week from today, then takes that date's week bounds from
				// Utilities.
				calendar.add(Calendar.DAY_OF_MONTH, -7)
				startDate = Utilities.weekStart(calendar.time)
				calendar.time = Utilities.weekEnd(calendar.time)
				endDate = calendar.time
			} else if (selectedResidenceTitle == currentMonthTitle) {
				val calendar = getCalendar()
				// Month ranges start on day 1 and end on day 1 of the following month;
				// Calendar.add rolls the year, so one month before January is December of the
				// previous year.
				calendar[Calendar.DAY_OF_MONTH] = 1
				startDate = calendar.time
				calendar.add(Calendar.MONTH, 1)
				endDate = calendar.time
			} else if (selectedResidenceTitle == previousMonthTitle) {
				val calendar = getCalendar()
				calendar[Calendar.DAY_OF_MONTH] = 1
				calendar.add(Calendar.MONTH, -1)
				startDate = calendar.time
				calendar.add(Calendar.MONTH, 1)
				endDate = calendar.time
			} else if (selectedResidenceTitle == currentDayTitle) {
				val calendar = getCalendar()
				startDate = calendar.time
				calendar.add(Calendar.DAY_OF_MONTH, 1)
				endDate = calendar.time
			} else if (selectedResidenceTitle == currentWeekTitle) {
				// The current week takes its bounds from Utilities applied to the present moment
				// rather than to midnight.
				startDate = Utilities.weekStart(Date())
				val calendar = getCalendar()
				calendar.time = Utilities.weekEnd(Date())
				endDate = calendar.time
			}
			fetchEarnings(startDate, endDate, selectedResidenceTitle)
		}
	}

	fun fetchEarnings(startDate: Date, endDate: Date, description: String) {

		// 86400000 ms is 24 hours; a midnight-to-midnight range is exactly that long and gets a
		// single date, while longer ranges show start – end.
		if (endDate.time - startDate.time <= 86400000L)
			self.titleLabel.text = Utilities.getMonthDatStringFromDate(startDate) + ", " + Utilities.getYearStringFromDate(endDate)
		else
			self.titleLabel.text = (Utilities.getMonthDatStringFromDate(startDate) + " - " + Utilities.getMonthDatStringFromDate(endDate) + ", " + Utilities.getYearStringFromDate(endDate))

		showLoadingAnimation()
		// Success is signalled by the error string equalling SQError.NoErr, and the response is
		// then taken to be non-null.
		AccountManager.getInstance().fetchEarnings(startDate, endDate) { response: Earnings?, error: String ->
			if (error == SQError.NoErr) {
				self.earningsTotalLabel.text = ("$description:")
				listEarnings = response!!
				// Clearing the old comparison stops the chart from pairing the new range with the
				// previous one.
				pastEarnings = null
				if (isComparing) {
					// In compare mode the loading animation is left running and compareEarnings
					// stops it in its own callback.
					compareEarnings()
				} else {
					stopLoadingAnimation()
					update()
				}
			} else {
				stopLoadingAnimation()
				GlobalNotifier.displayWarningMessage(error)
			}
		}
	}

	fun compareEarnings() {

		val days = Utilities.daysBetween(startDate, endDate) // a week ends on Sunday's last moment, the others at the next period's first

		var fetchStart = startDate
		var fetchEnd = endDate

		if (days == 0) { // one day
			// A zero-day range is compared with the instant exactly 24 hours ago; start and end
			// are the same Date, which makes prepareChartEarnings skip gap filling.
			fetchStart = Date(Date().time - 24 * 60 * 60 * 1000)
			fetchEnd = fetchStart
		} else { // more days
			// Both bounds move back by days whole days, so with days = 7 the window is the same
			// length, seven days earlier; the 24L keeps the multiplication in Long.
			fetchEnd = Date(endDate.time - days * 24L * 60 * 60 * 1000)
			fetchStart = Date(startDate.time - days * 24L * 60 * 60 * 1000)
		}

		showLoadingAnimation()
		AccountManager.getInstance().fetchEarnings(fetchStart, fetchEnd) { response: Earnings?, error: String ->
			stopLoadingAnimation()
			if (error == SQError.NoErr) {
				// A null response leaves pastEarnings as it was, but the chart is still redrawn.
				response?.let {
					pastEarnings = response
					prepareChartEarnings(response, fetchStart, fetchEnd)
				}
				update()
			} else {
				GlobalNotifier.displayWarningMessage(error)
			}
		}
	}

	/**
	 * updates the view
	 */
	fun update() {
		// The total is refreshed whichever mode is showing.
		self.earningsTotalValue.text = Utilities.formatPrice(listEarnings.total)
		if (self.earningsListView.visibility == View.VISIBLE) {
			if (adapter == null) {
				adapter = object : BaseAdapter() {
					override fun getCount(): Int {
						return listEarnings.earnings.size
					}

					override fun getItem(position: Int): Earning {
						return listEarnings.earnings[position]
					}

					override fun getItemId(position: Int): Long {
						// All rows report id 0.
						return 0
					}

					override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
						var cell: EarningsListCell
						if (convertView == null) {
							// New cells are built on the app's default context rather than on the
							// parent's context.
							val context = AppSettings.getDefaultContext()
							cell = EarningsListCell(context)
						} else {
							cell = convertView as EarningsListCell
						}
						val earning: Earning = listEarnings.earnings[position]
						cell.update(earning)
						return cell
					}
				}
				self.earningsListView.adapter = adapter
			} else {
				adapter?.notifyDataSetChanged()
			}
		} else if (self.chartContainer.visibility == View.VISIBLE) {
			// Formats dates as the day of the month followed by the abbreviated standalone month
			// name.
			val simpleDate = SimpleDateFormat("dd LLL")
			chartEarnings = listEarnings.copy()
			// Padding is applied to chartEarnings over the current range, so the list itself is
			// shown without the zero days.
			prepareChartEarnings(chartEarnings, startDate, endDate)

			var fontColor = ColorManager.textColor
			var controlsColor = ColorManager.controlsColor

			var description = ""
			if (chartEarnings.earnings.size > 0)
				description += simpleDate.format(Utilities.getDateFromOnlyDateString(chartEarnings.earnings.first().day)) + " - " + simpleDate.format(Utilities.getDateFromOnlyDateString(chartEarnings.earnings.last().day)) + " : "
			description += Utilities.formatPrice(chartEarnings.total)
			var values = arrayListOf<Entry>()
			chartEarnings.earnings.forEach {
				// x is the entry's position in the list and y is that day's total, so both series
				// share the positions 0, 1, 2… and line up by day offset rather than by calendar
				// date.
				values.add(Entry(chartEarnings.earnings.indexOf(it).toFloat(), it.total.toFloat()))
			}

			var pastDescription = ""
			var pastValues = arrayListOf<Entry>()
			// The past series is already padded by compareEarnings. It is empty while pastEarnings
			// is null, so only the current line appears until the comparison arrives.
			pastEarnings?.earnings?.forEach {
				pastValues.add(Entry(pastEarnings!!.earnings.indexOf(it).toFloat(), it.total.toFloat()))
			}
			pastEarnings?.let {
				if (it.earnings.size > 0)
					pastDescription += simpleDate.format(Utilities.getDateFromOnlyDateString(pastEarnings!!.earnings.first().day)) + " - " + simpleDate.format(Utilities.getDateFromOnlyDateString(pastEarnings!!.earnings.last().day)) + " : "
				pastDescription += Utilities.formatPrice(pastEarnings!!.total)
			}

			// Existing data is reused, with set 0 for the current range and set 1 for the past
			// range as created below. Both notify calls let the chart recompute its ranges before
			// invalidate redraws it.
			if (self.compareChart.data != null && self.compareChart.data.dataSetCount > 0) {

				(self.compareChart.data.getDataSetByIndex(0) as LineDataSet).setValues(values)
				(self.compareChart.data.getDataSetByIndex(0) as LineDataSet).label = description

				(self.compareChart.data.getDataSetByIndex(1) as LineDataSet).setValues(pastValues)
				(self.compareChart.data.getDataSetByIndex(1) as LineDataSet).label = pastDescription

				self.compareChart.data.notifyDataChanged()
				self.compareChart.notifyDataSetChanged()
				self.compareChart.invalidate()
			} else {

				// The current range is drawn in the controls color and the past range in the text
				// color.
				val firstSet = LineDataSet(values, description).apply {
					setDrawIcons(false)
					setColor(controlsColor)
					valueTextColor = controlsColor
					isDrawCircleHole = false
					circleColor = controlsColor
					circleRadius = 3f
				}

				val secondSet = LineDataSet(pastValues, pastDescription).apply {
					setDrawIcons(false)
					color = fontColor
					valueTextColor = fontColor
					isDrawCircleHole = false
					circleColor = fontColor
					circleRadius = 3f
				}

				self.compareChart.data = LineData(firstSet, secondSet).apply {
					setValueTextColor(ColorManager.labelsColor)
				}
			}

		}
	}

	/**
	 * Rewrites earnings.earnings in place and leaves its total untouched. It first makes sure the
	 * start and end days have entries, comparing server date strings, then fills every missing day
	 * in between with a zero entry.
	 */
	fun prepareChartEarnings(earnings: Earnings, start: Date, end: Date) {
		val cleanEarnings = ArrayList<Earning>()
		cleanEarnings.addAll(earnings.earnings)
		val array = ArrayList<Earning>()
		if (cleanEarnings.size > 0) {
			// Example: if only the middle day of a three-day range has data, a zero entry for the
			// start day is prepended and one for the end day is appended.
			if (Utilities.getServerDateStringFromDate(start) != cleanEarnings.first().day) {
				val earning = Earning()
				earning.total = 0.0
				earning.jobs_count = 0
				earning.day = Utilities.getServerDateStringFromDate(start)
				cleanEarnings.add(0, earning)
			}
			if (Utilities.getServerDateStringFromDate(end) != cleanEarnings.last().day) {
				val earning = Earning()
				earning.total = 0.0
				earning.jobs_count = 0
				earning.day = Utilities.getServerDateStringFromDate(end)
				cleanEarnings.add(earning)
			}
		} else {
			// An empty list becomes two zero entries, one for start and one for end.
			val earning = Earning()
			earning.total = 0.0
			earning.jobs_count = 0
			earning.day = Utilities.getServerDateStringFromDate(start)
			cleanEarnings.add(earning)
			val earning2 = Earning()
			earning2.total = 0.0
			earning2.jobs_count = 0
			earning2.day = Utilities.getServerDateStringFromDate(end)
			cleanEarnings.add(earning2)
		}

		// Date equality holds for the one-day compare case, where compareEarnings passes the same
		// instant twice.
		if (start != end) {

			var checkDate: Date? = null
			// Each pass either moves the head entry into array when it falls on the day after
			// checkDate, or adds a zero entry for that missing day and tries again. Example:
			// entries for days 1 and 4 become 1, 0, 0, 4. Days are matched through
			// getNiceDateStringFromDate strings, so the time of day is ignored.
			while (cleanEarnings.size > 0) {
				val earning = cleanEarnings.first()
				val earningDate = Utilities.getDateFromOnlyDateString(earning.day)
				if (checkDate == null) {
					array.add(earning)
					cleanEarnings.removeAt(0)
					checkDate = earningDate
				} else if (Utilities.getNiceDateStringFromDate(Date(checkDate.time + 1 * 24 * 60 * 60 * 1000)) == Utilities.getNiceDateStringFromDate(earningDate)) {
					checkDate = Date(checkDate.time + 1 * 24 * 60 * 60 * 1000)
					array.add(earning)
					cleanEarnings.removeAt(0)
				} else {
					checkDate = Date(checkDate.time + 1 * 24 * 60 * 60 * 1000)
					val emptyEarning = Earning()
					emptyEarning.total = 0.0
					emptyEarning.jobs_count = 0
					emptyEarning.day = Utilities.getServerDateStringFromDate(checkDate)
					array.add(emptyEarning)
				}
				// A head entry that never matches the next day, such as a repeated or earlier day,
				// would keep adding empty days; the 2000 limit ends the loop.
				if (array.size > 2000) break
			}

			earnings.earnings.clear()
			earnings.earnings.addAll(array)
		} else {
			// With no gap filling, the padded list is kept as is, which may hold two zero entries
			// for the same day.
			earnings.earnings.clear()
			earnings.earnings.addAll(cleanEarnings)
		}

	}

	/**
	 * Fills listEarnings with one random entry per day of the previous full month and redraws the
	 * view. It also moves startDate and endDate to that month, so chart padding uses them.
	 */
	fun generateFakeData() {
		val calendar = getCalendar()
		calendar[Calendar.DAY_OF_MONTH] = 1
		calendar.add(Calendar.MONTH, -1)
		startDate = calendar.time
		calendar.add(Calendar.MONTH, 1)
		// Going back one day from the first of the current month gives the last day of the
		// previous month, and the loop includes that day.
		calendar.add(Calendar.DAY_OF_MONTH, -1)
		endDate = calendar.time

		val calendarIterator = Calendar.getInstance()
		calendarIterator.time = startDate

		val calendarEnd = Calendar.getInstance()
		calendarEnd.time = endDate

		listEarnings = Earnings()
		var loopDate = startDate
		while (loopDate <= endDate) {
			val date = calendarIterator.time
			val earn = Earning()
			// Totals range from 0 to 99,999 and job counts from 0 to 4; each total is added to
			// listEarnings.total.
			earn.total = Random.nextInt(0, 100000).toDouble()
			earn.jobs_count = Random.nextInt(0, 5)
			earn.day = Utilities.getServerDateStringFromDate(date)
			listEarnings.earnings.add(earn)
			listEarnings.total = listEarnings.total + earn.total

			calendarIterator.add(Calendar.DAY_OF_MONTH, 1)
			loopDate = calendarIterator.time
		}

		update()
	}

	/**
	 * Returns today at local midnight. The cleared fields count as zero when the time is computed,
	 * so every range built from it begins on a day boundary.
	 */
	fun getCalendar(): Calendar {
		val calendar = Calendar.getInstance()
		calendar.time = Date()
		calendar[Calendar.HOUR_OF_DAY] = 0
		calendar.clear(Calendar.MINUTE)
		calendar.clear(Calendar.SECOND)
		calendar.clear(Calendar.MILLISECOND)
		return calendar
	}
}
