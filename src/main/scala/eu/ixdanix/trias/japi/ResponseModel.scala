/*
 * Models responses as a header plus a payload. Each of the three concrete responses narrows
 * payload to its own payload class. All of them share the header type and the toString defined on
 * Response. The location information and trip payloads carry error messages next to their results.
 * DatedJourney is a standalone value type.
 */
package eu.ixdanix.trias.japi

import java.time.ZonedDateTime

trait Response {
  def header: ResponseHeader
  def payload: ResponsePayload

  /**
   * Subclasses do not override this, so every response prints as Response(...) rather than under
   * its own class name.
   */
  override def toString =
    s"Response(header=$header, payload=$payload)"
}

class StopEventResponse(override val header: ResponseHeader,
                        override val payload: StopEventResponsePayload)
  extends Response

class LocationInformationResponse(override val header: ResponseHeader,
                                  override val payload: LocationInformationResponsePayload)
  extends Response

class TripResponse(override val header: ResponseHeader,
                   override val payload: TripResponsePayload)
  extends Response

/**
 * responseTimestamp keeps its zone as a ZonedDateTime, while status and moreData are plain
 * booleans with no defaults.
 */
class ResponseHeader(val responseTimestamp: ZonedDateTime, val producerRef: String, val status: Boolean, val moreData: Boolean, val language: String) {
  override def toString =
    s"ResponseHeader(responseTimestamp=$responseTimestamp, producerRef=$producerRef, status=$status, moreData=$moreData, language=$language)"
}

class LocationInformationResponsePayload (val errors: java.util.List[ErrorMessage], val locationResults: java.util.List[LocationResult]) extends ResponsePayload {
  override def toString =
    s"LocationInformationResponsePayload(errors=$errors, locationResults=$locationResults)"
}

class StopEventResponsePayload(val stopEvents: java.util.List[StopEvent]) extends ResponsePayload {
  override def toString =
    s"StopEventResponsePayload(stopEvents=$stopEvents)"
}

class TripResponsePayload(val errors: java.util.List[ErrorMessage], val tripResults: java.util.List[TripResult]) extends ResponsePayload {
  override def toString =
    s"TripResponsePayload(errors=$errors, tripResults=$tripResults)"
}

class ErrorMessage(val code: String, val text: java.util.List[InternationalText]) {
  override def toString =
    s"ErrorMessage(code=$code, text=$text)"
}

/**
 * operatingDayRef and journeyRef are required constructor arguments, while the origin and
 * destination stop point references may be empty.
 */
class DatedJourney (val operatingDayRef: String, val journeyRef: String, val originStopPointRef: java.util.Optional[String], val originText: java.util.List[InternationalText],
                         val destinationStopPointRef: java.util.Optional[String], val destinationText: java.util.List[InternationalText]) {
  override def toString =
    s"DatedJourney(operatingDayRef=$operatingDayRef, journeyRef=$journeyRef, originStopPointRef=$originStopPointRef, originText=$originText, destinationStopPointRef=$destinationStopPointRef, destinationText=$destinationText)"
}

/**
 * Because this trait is sealed, only classes in this file can extend it, and the three payload
 * classes here are its only subtypes.
 */
sealed trait ResponsePayload
