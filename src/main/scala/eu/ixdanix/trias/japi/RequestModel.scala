package eu.ixdanix.trias.japi

import java.time.ZonedDateTime
import java.util.Optional

/*
 * Java API (japi) for the data model that is exchanged with TRIAS services.
 *
 * General semantics should be clear from looking at TRIAS documentation and inherits from that.
 *
 * All classes expose their constructor parameters as read-only accessors.
 */

/**
  * A message requesting information from a TRIAS-API.
  */
sealed trait Request {
    /**
     * Each request case class binds this to its own response type, so the expected response type
     * is known from the request type alone.
     */
    type ResponseType <: Response
    def header: RequestHeader
    def payload: RequestPayload
}

/**
  * Payload of a TRIAS request.
  */
sealed trait RequestPayload

/**
  * A request to provide information about departures from a stop or stops in a certain area.
  */
case class StopEventRequest(header: RequestHeader, payload: StopEventRequestPayload) extends Request {
    /**
     * Binds the response type expected for stop event requests.
     */
    override type ResponseType = StopEventResponse
}

/**
  * A request to provide information about a location.
  */
case class LocationInformationRequest(header: RequestHeader, payload: LocationInformationRequestPayload) extends Request {
    override type ResponseType = LocationInformationResponse
}

/**
  * A request to plan trips between an origin and a destination.
  */
case class TripRequest(header: RequestHeader, payload: TripRequestPayload) extends Request {
    override type ResponseType = TripResponse
}

/**
  * Payload for location information requests.
  *
  * Specify either:
  *
  * - `initialInput`: The location search input directly, a user has entered (user input)
  * - `locationRef`: This is useful to lookup information for a particular location. This accounts for the
  *                  fact, that `locationName` from a previous `LocationInformationResponse` often cannot
  *                  be found in a new `LocationInformationResponse`, if `initialInput` = `locationName` is used.
  * - `restrictions`: Restrict type and result of a `LocationInformationRequest`.
  */
case class LocationInformationRequestPayload private[trias](
    initialInput: Optional[String],
    locationRef: Optional[LocationRef],
    restrictions: Optional[LocationParams]) extends RequestPayload {

    /**
     * The primary constructor is private to the trias package, so callers outside it can only use
     * these constructors, each of which sets exactly one of the three fields. Optional.of throws a
     * NullPointerException on a null argument.
     */
    def this(initialInput: String) {
        this(
            initialInput = Optional.of(initialInput),
            locationRef = Optional.empty[LocationRef],
            restrictions = Optional.empty[LocationParams])
    }

    /**
     * Sets only locationRef, so a known location can be looked up without matching on a previous
     * locationName.
     */
    def this(locationRef: LocationRef) {
        this(
            initialInput = Optional.empty[String],
            locationRef = Optional.of(locationRef),
            restrictions = Optional.empty[LocationParams])
    }

    /**
     * Sets only restrictions; initialInput and locationRef stay empty.
     */
    def this(restrictions: LocationParams) {
        this(
            initialInput = Optional.empty[String],
            locationRef = Optional.empty[LocationRef],
            restrictions = Optional.of(restrictions))
    }
}

/**
  * Request payload for `TripRequest`.
  *
  * @param origin locations where the trip(s) start
  * @param destination locations where the trip(s) end
  * @param params additional optional parameters to configure the operation
  */
case class TripRequestPayload(
      origin: LocationContext,
      destination: LocationContext,
      params: Optional[TripParams]) extends RequestPayload {
    /**
      * Calls `this` with `params = Optional.empty`.
      */
    def this(origin: LocationContext,
             destination: LocationContext) = {
        this(origin, destination, Optional.empty[TripParams])
    }

    def this(origin: LocationContext,
             destination: LocationContext,
             params: TripParams) = {
        // Optional.of rejects null, so callers without params should use the two-argument
        // constructor.
        this(origin, destination, Optional.of(params))
    }

}

/**
  * Request payload for `StopEventRequest`.
  *
  * @param location Location for which the events are requested.
  * @param depArrTime Time of departure.
  * @param stopEventParams additional optional parameters to configure the operation.
  */
case class StopEventRequestPayload(
    location: LocationRef,
    depArrTime: ZonedDateTime = ZonedDateTime.now,
    stopEventParams: Optional[StopEventParams] = Optional.empty[StopEventParams]) extends RequestPayload {

    /**
      * Calls `this` with `stopEventParams = Optional.empty`.
      */
    def this(location: LocationRef, depArrTime: ZonedDateTime) = this(location, depArrTime, Optional.empty[StopEventParams])

    /**
      * Calls `this` with depArrTime = ZonedDateTime.now and `stopEventParams = Optional.empty`.
      */
    def this(location: LocationRef) = this(location, ZonedDateTime.now)
}

/**
  * TRIAS request header.
  *
  * @param requestorRef Unique identification of the requestor/ the system initiating the request.
  */
class RequestHeader(val requestorRef: String) {
    /**
     * This is a plain class rather than a case class, so equality stays by reference; only
     * toString is overridden to show requestorRef.
     */
    override def toString: String = s"RequestHeader(requestorRef=$requestorRef)"
}
