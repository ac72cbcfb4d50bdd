/*
 * Models the three request kinds as immutable case classes, each pairing a RequestHeader with its
 * own payload type. Each request names through ResponseType the response it expects.
 * API.requestCall reads that type member to demand a matching FromTrias and to type its Future, so
 * request and response kinds stay paired at compile time. Optional parts are Options, and
 * ConvertersTest shows that a None leaves its element out of the XML.
 */
package eu.ixdanix.trias
package api

import java.time.ZonedDateTime

import de.vdv.trias.{AlgorithmTypeEnumeration, PtModeFilterStructure, StopEventTypeEnumeration}

/*
 * Scala model of the requests sent to a TRIAS service. The japi classes are converted into these
 * (ScalaConverters), and TriasRequestConverter turns them into TRIAS XML.
 */

/**
  * A message requesting information from a TRIAS-API; ResponseType is the response it expects.
  */
sealed trait Request {
  /**
   * A new request kind needs this set and a FromTrias for it in implicit scope, or requestCall
   * does not compile for it.
   */
  type ResponseType <: Response
  def header: RequestHeader
  def payload: RequestPayload
}

sealed trait RequestPayload

case class StopEventRequest(header: RequestHeader, payload: StopEventRequestPayload) extends Request {
  override type ResponseType = StopEventResponse
}

case class LocationInformationRequest(header: RequestHeader, payload: LocationInformationRequestPayload) extends Request {
  override type ResponseType = LocationInformationResponse
}

case class TripRequest(header: RequestHeader, payload: TripRequestPayload) extends Request {
  override type ResponseType = TripResponse
}

case class RequestHeader(requestorRef: String)

/**
 * depArrTime is required here, unlike in LocationContext, where None sends no DepArrTime at all.
 */
case class StopEventRequestPayload(location: LocationRef,
                                   depArrTime: ZonedDateTime,
                                   stopEventParams: Option[StopEventParams]) extends RequestPayload

case class LocationInformationRequestPayload(initialInput: Option[String],
                                             locationRef: Option[LocationRef],
                                             restrictions: Option[LocationParams]) extends RequestPayload

case class TripRequestPayload(origin: LocationContext,
                              destination: LocationContext,
                              params: Option[TripParams]) extends RequestPayload

/**
 * Every field is optional, and nothing here enforces that exactly one reference is set.
 * ConvertersTest sets a single one, such as addressRef, and reads it back from the XML.
 */
case class LocationRef(stopPointRef: Option[String],
                       stopPlaceRef: Option[String],
                       geoPosition: Option[GeoPosition],
                       pointOfInterestRef: Option[String],
                       addressRef: Option[String],
                       locationName: Seq[InternationalText])

/**
 * Longitude comes before latitude, as in the japi GeoPosition.
 */
case class GeoPosition(longitude: Double, latitude: Double)

case class InternationalText(text: String, language: String)

case class LocationParams(ptModes: PtModeFilterStructure, numberOfResults: Long, includePtModes: Boolean)

case class StopEventParams(ptModeFilter: PtModeFilterStructure,
                           numberOfResults: Long,
                           stopEventType: StopEventTypeEnumeration)

case class LocationContext(locationRef: LocationRef, depArrTime: Option[ZonedDateTime])

/**
 * The Long counts travel as BigInteger, and ConvertersTest shows an interchangeLimit of 0 kept in
 * the XML rather than dropped.
 */
case class TripParams(ptModeFilter: PtModeFilterStructure,
                      noSingleStep: Boolean,
                      noStairs: Boolean,
                      noEscalator: Boolean,
                      noElevator: Boolean,
                      walkSpeed: Long,
                      numberOfResults: Long,
                      interchangeLimit: Long,
                      algorithmType: AlgorithmTypeEnumeration,
                      includeIntermediateStops: Boolean,
                      includeFares: Boolean)
