/*
 * Runs a clock-in/clock-out tracker with one button, backed by a TrackerModel row in Realm whose
 * id is kept in GlobalData.currentTrackerId. Clocking in saves a LAUNCHED row, starts the shared
 * Timer and location updates through MainActivity, then asks the server to start a tracker; the
 * reply fills in the row's timesheetId and start date. Clocking out marks the row PENDING, sends a
 * stop request with that timesheet id, then uploads coordinates not yet UPLOADED through
 * sendTrack, and failures mark the row NOT_UPLOADED. GlobalData.currentTrackerId is the shared
 * state that setButtonState reads to pick the button's look, and the network callbacks reset it to
 * 0 when a session ends.
 */
package sylatro.ua.tgotracker.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import butterknife.OnClick

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.internal.bind.util.ISO8601Utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import sylatro.ua.apiservice.network.ApiException
import sylatro.ua.apiservice.network.RetrofitSubscriber
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.activity.MainActivity
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.helper.Timer
import sylatro.ua.tgotracker.helper.TrackerState
import sylatro.ua.tgotracker.helper.Utils
import sylatro.ua.tgotracker.model.TrackerModel
import sylatro.ua.tgotracker.network.request.Coordinate
import sylatro.ua.tgotracker.network.request.StartTracker
import sylatro.ua.tgotracker.network.request.StopTracker
import sylatro.ua.tgotracker.network.request.Track
import sylatro.ua.tgotracker.network.response.BaseError
import sylatro.ua.tgotracker.network.response.Tracker

import kotlinx.android.synthetic.main.fragment_tracker.*

import retrofit2.adapter.rxjava.HttpException

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements Timer.OnTimerTick so the shared Timer can push formatted elapsed text into this
 * screen.
 */
class TrackerFragment : BaseFragment(), Timer.OnTimerTick {
    companion object {
        fun newInstance(): TrackerFragment {
            return TrackerFragment()
        }

        const val TAG = "TrackerFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tracker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is registered before any startTimer call, so ticks from a resumed session
        // reach this view.
        Timer.timerTickListener = this
        // A row still in LAUNCHED state is a session left running, so it becomes current, the
        // timer resumes from its start time, and location updates restart; if several rows are
        // LAUNCHED, findFirst picks one.
        val launchedTrackerModel =
            realm.where(TrackerModel::class.java).equalTo("state", TrackerState.LAUNCHED)
                .findFirst()
        if (launchedTrackerModel != null) {
            GlobalData.currentTrackerId = launchedTrackerModel.id
            startTimer(launchedTrackerModel)
            setButtonState()
            (activity as? MainActivity)?.startReceiveLocation()
        }
    }

    @OnClick(R.id.buttonTimer)
    fun buttonTimer() {
        // The button content is swapped for an animated spinner and the button is disabled, so a
        // second tap can't fire another request while one is in flight; setButtonState re-enables
        // it.
        submitTextView?.text = ""
        submitTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        submitTextView?.setBackgroundResource(R.drawable.spinner)
        submitTextView?.background?.let { showSpinner(it) }
        buttonTimer?.isEnabled = false
        val trackerModel =
            realm.where(TrackerModel::class.java).equalTo("id", GlobalData.currentTrackerId)
                .findFirst()
        // No row for the current id means no session is running, so the tap clocks in; otherwise
        // it clocks out.
        if (trackerModel == null) {
            context?.let {
                // The GPS dialog is only a prompt: runTracker runs whether or not the user turns
                // location on.
                if (!Utils.checkLocationGpsEnabled(it)) {
                    displayNoLocationProviderDialog()
                }
            }
            runTracker()
        } else {
            stopTracker()
        }
    }

    private fun displayNoLocationProviderDialog() {
        MaterialAlertDialogBuilder(requireContext()).setMessage(R.string.gps_disabled)
            .setNegativeButton(R.string.cancel_title, null)
            .setPositiveButton(R.string.enable) { _, _ ->
                try {
                    // startActivity throws if no activity handles this settings action; the
                    // exception is only printed and the dialog closes.
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.show()
    }

    private fun startTimer(trackerModel: TrackerModel?) {
        // Any running count is stopped first so two timers never run at once; a null model or null
        // start date leaves the timer stopped.
        Timer.stopTimer()
        trackerModel?.started?.time?.let { Timer.startTimer(it) }
    }

    private fun runTracker() {
        var trackerModel =
            realm.where(TrackerModel::class.java).equalTo("id", GlobalData.currentTrackerId)
                .findFirst()
        if (trackerModel == null) {
            realm.beginTransaction()
            trackerModel = TrackerModel()
            // ISO8601Utils.format without millis writes whole seconds, so parsing it back gives a
            // start time with second precision, like the dates later parsed from the server.
            trackerModel.started = ISO8601Utils.parse(
                ISO8601Utils.format(Date()),
                ParsePosition(0)
            )
            // A timesheetId of 0 means the server hasn't assigned one yet; stopTracker treats 0
            // like null and asks the server to start first.
            trackerModel.timesheetId = 0
            trackerModel.state = TrackerState.LAUNCHED
            // ended is written again by stopTracker and by updateLaunchedTracker.
            trackerModel.ended = Date()
            GlobalData.currentTrackerId =
                realm.copyToRealmOrUpdate(trackerModel)?.id
            realm.commitTransaction()
            startTimer(trackerModel)
        }
        (activity as? MainActivity)?.startReceiveLocation()
        sendStartRequest()
    }

    private fun setButtonState() {
        if (realm.where(TrackerModel::class.java).equalTo("id", GlobalData.currentTrackerId)
                .findFirst() != null
        ) {
            submitTextView?.text = getString(R.string.clock_out)
            submitTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.svg_stop,
                0,
                0,
                0
            )
            submitTextView?.setBackgroundResource(0)
            hideSpinner()
            buttonTimer?.setCardBackgroundColor(Color.parseColor("#C34A4A"))
        } else {
            submitTextView?.text = getString(R.string.clock_in)
            submitTextView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.svg_play,
                0,
                0,
                0
            )
            submitTextView?.setBackgroundResource(0)
            hideSpinner()
            buttonTimer?.setCardBackgroundColor(Color.parseColor("#8BC34A"))
        }
        buttonTimer?.isEnabled = true
    }

    /**
     * The start time sent is the device time shifted by GlobalData.differenceTime; for example,
     * with a difference of 5000 ms the request carries a time five seconds ahead of the device
     * clock. isStop is set when the user clocked out before any timesheet id existed, so the stop
     * is sent once the start reply has stored one.
     */
    private fun sendStartRequest(isStop: Boolean = false) {
        GlobalData.apiService?.startTracker(
            StartTracker(
                ISO8601Utils.format(
                    Date(
                        Date().time + GlobalData.differenceTime
                    )
                )
            )
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.unsubscribeOn(Schedulers.io())?.subscribe(object : RetrofitSubscriber<Tracker>() {
                override fun onNext(response: Tracker) {
                    // The reply's timesheetId and date are written into the local row before any
                    // stop is attempted.
                    updateLaunchedTracker(response, TrackerState.LAUNCHED)
                    if (isStop) {
                        stopTracker(false)
                    }
                    setButtonState()
                }

                override fun onError(e: Throwable) {
                    if (isStop) {
                        // Called with false so it can't loop back here; if the row still holds
                        // timesheetId 0, the stop built there carries "0", so only the button is
                        // refreshed and no stop request goes out.
                        stopTracker(false)
                    } else {
                        setButtonState()
                        try {
                            // The error body may still carry the already launched tracker
                            val errorBody = (e as HttpException).response()?.errorBody()
                            Gson().getAdapter(BaseError::class.java)
                                .fromJson(errorBody?.string())
                                ?.let { baseError ->
                                    baseError.data?.let {
                                        updateLaunchedTracker(
                                            it,
                                            TrackerState.LAUNCHED
                                        )
                                    }
                                }
                        } catch (ex: Exception) {
                            // Reached when e isn't an HttpException (the cast throws) or the body
                            // can't be read as BaseError; the error then goes to the base
                            // subscriber and is shown as a toast.
                            super.onError(e)
                            context?.let {
                                Toast.makeText(
                                    it,
                                    e.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }

                override fun apiException(apiException: ApiException) {
                    context?.let { Toast.makeText(it, apiException.message, Toast.LENGTH_LONG).show() }
                }
            })
    }

    private fun updateLaunchedTracker(tracker: Tracker, state: String) {
        // All lookups, field updates and the id change run in one Realm transaction, which is
        // cancelled if any step throws.
        realm.executeTransaction {
            // The row is looked up by the current id first, then by the server's timesheetId, and
            // a new TrackerModel, stored in Realm, is the last fallback.
            var trackerModel =
                it.where(TrackerModel::class.java)
                    .equalTo("id", GlobalData.currentTrackerId).findFirst()
            if (trackerModel == null) {
                trackerModel = it.where(TrackerModel::class.java)
                    .equalTo(
                        "timesheetId",
                        tracker.timesheetId
                    ).findFirst() ?: it.copyToRealmOrUpdate(TrackerModel())
            }
            // The server date is parsed in the device's default time zone at second precision; a
            // string in another format makes parse throw, which aborts the whole transaction.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            tracker.date?.let {
                trackerModel?.started = dateFormat.parse(it)
            }
            trackerModel?.timesheetId = tracker.timesheetId
            // Coordinates already collected take the server timesheetId and the same state, so
            // they belong to the server session.
            trackerModel?.coords?.forEach { coord ->
                coord.timesheetId = tracker.timesheetId
                coord.state = state
            }
            trackerModel?.state = state

            trackerModel?.ended = Date()

            // When the fallback created a new row, the current id switches to that row.
            GlobalData.currentTrackerId = trackerModel?.id
        }
    }

    /**
     * isNeedReceiveTimeSheetId is true for a user tap and false when sendStartRequest calls back
     * after a start, which keeps start and stop from calling each other endlessly.
     */
    private fun stopTracker(isNeedReceiveTimeSheetId: Boolean = true) {
        val trackerModel: TrackerModel? =
            realm.where(TrackerModel::class.java).equalTo("id", GlobalData.currentTrackerId)
                .findFirst()
        // The row is stamped and marked PENDING before any network call, so onViewCreated, which
        // only looks for LAUNCHED rows, won't resume it even if the stop never completes.
        realm.beginTransaction()
        trackerModel?.ended = Date()
        trackerModel?.state = TrackerState.PENDING
        realm.commitTransaction()
        // The stop body carries the ended time shifted by differenceTime and the timesheet id as a
        // string; for example, timesheetId 42 is sent as "42".
        val stopTracker = if (trackerModel != null && trackerModel.timesheetId != null) {
            StopTracker(
                ISO8601Utils.format(
                    trackerModel.ended?.let {
                        Date(
                            it.time + GlobalData.differenceTime
                        )
                    }
                ),
                trackerModel.timesheetId.toString()
            )
        } else {
            null
        }
        // Location updates and the timer stop at once, whatever the server later answers.
        if (activity != null) {
            (activity as MainActivity).stopReceiveLocation()
        }
        Timer.stopTimer()
        // Without a timesheet id the server has to start the tracker first
        if ((trackerModel?.timesheetId == null || trackerModel.timesheetId == 0) && isNeedReceiveTimeSheetId) {
            sendStartRequest(true)
            return
        }
        stopTracker?.let {
            // A null or "0" id can't identify a server timesheet, so no stop request goes out and
            // only the button is refreshed.
            if (it.timesheetId.isNullOrEmpty() || "0" == it.timesheetId) {
                setButtonState()
            } else {
                GlobalData.apiService?.stopTracker(it)
                    ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                    ?.unsubscribeOn(Schedulers.io())?.subscribe(object : RetrofitSubscriber<Any>() {
                        override fun onNext(response: Any) {
                            // After a successful stop, coordinates not yet uploaded are sent;
                            // sendTrack's callbacks are the ones that clear currentTrackerId.
                            sendTrack()
                            setButtonState()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // On a failed stop, the row and its coordinates are marked
                            // NOT_UPLOADED, ended is stamped again, and the session is closed
                            // locally by setting the id to 0.
                            realm.beginTransaction()
                            val model =
                                realm.where(TrackerModel::class.java)
                                    .equalTo("id", GlobalData.currentTrackerId).findFirst()
                            model?.state = TrackerState.NOT_UPLOADED
                            model?.coords?.forEach { coord ->
                                coord.state = TrackerState.NOT_UPLOADED
                            }
                            model?.ended = Date()
                            realm.commitTransaction()
                            GlobalData.currentTrackerId = 0
                            setButtonState()
                        }

                        override fun apiException(apiException: ApiException) {
                            context?.let { Toast.makeText(it, apiException.message, Toast.LENGTH_LONG).show() }
                        }
                    })
            }
        }
    }

    /**
     * Coordinates whose state is UPLOADED are skipped, so points already sent aren't added again.
     */
    private fun sendTrack() {
        val trackerModel =
            realm.where(TrackerModel::class.java).equalTo("id", GlobalData.currentTrackerId)
                .findFirst()
        trackerModel?.let { item ->
            val track = Track()
            track.timesheetId = item.timesheetId
            item.coords?.forEach { coord ->
                if (TrackerState.UPLOADED != coord.state) {
                    track.coords?.add(
                        Coordinate(
                            coord.accuracy,
                            coord.date,
                            coord.latitude,
                            coord.longitude
                        )
                    )
                }
            }

            // The request goes out even when no coordinate qualifies.
            GlobalData.apiService?.track(track)
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.unsubscribeOn(Schedulers.io())?.subscribe(object : RetrofitSubscriber<Any>() {
                    override fun onNext(response: Any) {
                        // On success, the row and every coordinate become UPLOADED and the id is
                        // reset to 0, which turns the button back to clock in.
                        realm.beginTransaction()
                        val model =
                            realm.where(TrackerModel::class.java)
                                .equalTo("id", GlobalData.currentTrackerId).findFirst()
                        model?.state = TrackerState.UPLOADED
                        model?.coords?.forEach { coord ->
                            coord.state = TrackerState.UPLOADED
                        }
                        realm.commitTransaction()
                        GlobalData.currentTrackerId = 0
                        setButtonState()
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // Any exception from the Realm work here is shown as a toast instead of
                        // escaping the callback.
                        try {
                            realm.beginTransaction()
                            val model =
                                realm.where(TrackerModel::class.java)
                                    .equalTo("id", GlobalData.currentTrackerId).findFirst()
                            model?.state = TrackerState.NOT_UPLOADED
                            model?.coords?.forEach { coord ->
                                coord.state = TrackerState.NOT_UPLOADED
                            }
                            realm.commitTransaction()
                            GlobalData.currentTrackerId = 0
                            setButtonState()
                        } catch (ex: Exception) {
                            context?.let {
                                Toast.makeText(
                                    it,
                                    ex.message,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            ex.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Timer passes already formatted text; the view is looked up on each tick, and nothing happens
     * once the view is gone.
     */
    override fun timerTick(tick: String) {
        view?.findViewById<AppCompatTextView>(R.id.textElapsed)?.text = tick
    }

    @OnClick(R.id.buttonHistory)
    fun buttonHistory() {
        // History replaces android.R.id.content, the activity's root content view, so it covers
        // this screen, and the back-stack entry lets Back return here.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(
                android.R.id.content,
                HistoryFragment.newInstance(),
                HistoryFragment.TAG
            )
            ?.addToBackStack(HistoryFragment.TAG)?.commit()
    }
}
