/*
 * Declares the Retrofit endpoints the tracker calls, each returning an RxJava Observable that
 * emits the parsed reply; Start, Track and Stop post request bodies, while LogIn and GetLiveData
 * send none.
 */
package sylatro.ua.tgotracker.network

import sylatro.ua.tgotracker.network.request.StartTracker
import sylatro.ua.tgotracker.network.request.StopTracker
import sylatro.ua.tgotracker.network.request.Track
import sylatro.ua.tgotracker.network.response.Base
import sylatro.ua.tgotracker.network.response.Tracker
import sylatro.ua.tgotracker.network.response.User

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import rx.Observable

interface Api {

    /**
     * Paths are relative, so they resolve against the base URL set when Retrofit is built.
     */
    @GET("GetLiveData")
    fun liveDataAsync(): Observable<Base>


    @GET("LogIn")
    fun login(): Observable<User>

    @POST("Start")
    fun startTracker(@Body startTracker: StartTracker): Observable<Tracker>

    /**
     * Track and Stop replies are declared as Any, so no response model is bound.
     */
    @POST("Track")
    fun track(@Body track: Track): Observable<Any>

    @POST("Stop")
    fun stopTracker(@Body stopTracker: StopTracker): Observable<Any>
}
