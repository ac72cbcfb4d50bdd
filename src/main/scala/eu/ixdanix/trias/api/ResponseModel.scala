/*
 * Models the three response kinds as immutable case classes. Each Response pairs a ResponseHeader
 * with a payload whose result lists nest down to single stops, calls and positions. Parts the
 * TRIAS XML may leave out are Options or empty Seqs, while required parts are plain values.
 * ConvertersTest therefore shows a StopEvent without its required call failing the whole
 * conversion instead of giving a partial result. Seq is the immutable one from the package object,
 * and GeoPosition, InternationalText and LocationRef are shared with the request model.
 */
package eu.ixdanix.trias
package api

import java.time.{Duration, ZonedDateTime}

import de.vdv.trias.{ContinuousModesEnumeration, IndividualModesEnumeration, InterchangeModesEnumeration, ModeStructure}

/*
 * Scala model of the responses of a TRIAS service. TriasResponseConverter builds these from TRIAS
 * XML, and JavaConverters turns them into the japi classes of the same names and fields.
 */

sealed trait Response {
  def header: ResponseHeader
  def payload: ResponsePayload
}

sealed trait ResponsePayload

case class StopEventResponse(header: ResponseHeader, payload: StopEventResponsePayload) extends Response

case class LocationInformationResponse(header: ResponseHeader, payload: LocationInformationResponsePayload) extends Response

case class TripResponse(header: ResponseHeader, payload: TripResponsePayload) extends Response

/**
 * Filled from the ResponseTimestamp, ProducerRef, Status, MoreData and Language of the
 * ServiceDelivery, laid out as in the XML of ConvertersTest.
 */
case class ResponseHeader(responseTimestamp: ZonedDateTime, producerRef: String, status: Boolean, moreData: Boolean,
                          language: String)

/**
 * Unlike the other two payloads it has no errors field, so this model keeps no error message for
 * stop events.
 */
case class StopEventResponsePayload(stopEvents: Seq[StopEvent]) extends ResponsePayload

/**
 * JobsTest shows a name that matches nothing giving the code LOCATION_NORESULTS in errors together
 * with an empty locationResults, so callers check both lists.
 */
case class LocationInformationResponsePayload(errors: Seq[ErrorMessage], locationResults: Seq[LocationResult])
  extends ResponsePayload

case class TripResponsePayload(errors: Seq[ErrorMessage], tripResults: Seq[TripResult]) extends ResponsePayload

case class ErrorMessage(code: String, text: Seq[InternationalText])

/**
 * serviceDeparture is required: ConvertersTest shows that a StopEvent without its call fails to
 * convert rather than yielding an event without a time.
 */
case class StopEvent(resultId: String,
                     stopPointRef: String,
                     stopPointName: Seq[InternationalText],
                     serviceDeparture: ZonedDateTime,
                     stopSeqNumber: Long,
                     service: DatedJourney)

/**
 * In JobsTest, journeyRef joins the line name and the run's first-stop time, such as Bus42-07:10,
 * and tells runs of the same line apart.
 */
case class DatedJourney(operatingDayRef: String,
                        journeyRef: String,
                        originStopPointRef: Option[String],
                        originText: Seq[InternationalText],
                        destinationStopPointRef: Option[String],
                        destinationText: Seq[InternationalText])

/**
 * complete and probability stay empty when the XML omits them, as ConvertersTest checks for
 * Probability.
 */
case class LocationResult(location: Location, complete: Option[Boolean], probability: Option[Float])

/**
 * geoPosition is required while the kind-specific parts are Options, so Example falls back to the
 * position when stopPoint is empty.
 */
case class Location(stopPoint: Option[StopPoint],
                    stopPlace: Option[StopPlace],
                    locality: Option[Locality],
                    pointOfInterest: Option[PointOfInterest],
                    address: Option[Address],
                    locationName: Seq[InternationalText],
                    geoPosition: GeoPosition)

/**
 * The three flags are plain Booleans, so an absent flag and false look the same; ConvertersTest
 * reads a missing Lighting as false.
 */
case class StopPoint(stopPointRef: String,
                     stopPointName: Seq[InternationalText],
                     nameSuffix: Seq[InternationalText],
                     plannedBay: Seq[InternationalText],
                     estimatedBay: Seq[InternationalText],
                     parentRef: Option[String],
                     localityRef: Option[String],
                     wheelchairAccessible: Boolean,
                     lighting: Boolean,
                     covered: Boolean)

case class StopPlace(stopPlaceRef: String,
                     stopPlaceName: Seq[InternationalText],
                     nameSuffix: Seq[InternationalText],
                     localityRef: Option[String],
                     wheelchairAccessible: Boolean,
                     lighting: Boolean,
                     covered: Boolean)

case class Locality(localityCode: String,
                    localityName: Seq[InternationalText],
                    parentRef: Option[String],
                    area: Seq[GeoPosition])

/**
 * pointOfInterestCategory holds one Seq of (tag, value) pairs per category, such as
 * Seq(("tourism", "zoo")) in JobsTest. localityRef is a required String here, unlike the Option in
 * the other location kinds.
 */
case class PointOfInterest(pointOfInterestCode: String,
                           pointOfInterestName: Seq[InternationalText],
                           nameSuffix: Seq[InternationalText],
                           pointOfInterestCategory: Seq[Seq[(String, String)]],
                           localityRef: String)

case class Address(addressCode: String,
                   addressName: Seq[InternationalText],
                   nameSuffix: Seq[InternationalText],
                   countryName: Option[String],
                   postalCode: Option[String],
                   localityName: Option[String],
                   localityRef: Option[String],
                   streetName: Option[String],
                   houseNumber: Option[String],
                   crossingStreet: Option[String])

/**
 * trips holds a single Trip per result, despite its plural name.
 */
case class TripResult(resultId: String, errors: Seq[ErrorMessage], trips: Trip)

/**
 * duration spans startTime to endTime: in JobsTest, a trip from 07:00 to 07:23 has 23 minutes and
 * interchanges 1. There, tripLeg lists the legs in travel order.
 */
case class Trip(tripId: String,
                duration: Duration,
                startTime: ZonedDateTime,
                endTime: ZonedDateTime,
                interchanges: Long,
                distance: Option[Long],
                tripLeg: Seq[TripLeg],
                operatingDays: Option[OperatingDays],
                operatingDaysDescription: Seq[InternationalText])

/**
 * Nothing here makes exactly one of the three leg kinds present, so callers test each Option, as
 * JobsTest does with timedLeg.
 */
case class TripLeg(legId: String,
                   timedLeg: Option[TimedLeg],
                   interchangeLeg: Option[InterchangeLeg],
                   continuousLeg: Option[ContinuousLeg])

case class OperatingDays(from: ZonedDateTime, to: ZonedDateTime, pattern: String)

case class TimedLeg(legBoard: LegBoard,
                    legIntermediates: Seq[LegIntermediate],
                    legAlight: LegAlight,
                    service: DatedJourney,
                    operatingDays: Option[OperatingDays],
                    operatingDaysDescription: Seq[InternationalText],
                    legTrack: Seq[TrackSection])

/**
 * legStart and legEnd are request-model LocationRefs. duration is required, while walkDuration and
 * bufferTime may be absent.
 */
case class InterchangeLeg(interchangeMode: Option[InterchangeModesEnumeration],
                          continuousMode: Option[ContinuousModesEnumeration],
                          legStart: LocationRef,
                          legEnd: LocationRef,
                          timeWindowStart: Option[ZonedDateTime],
                          timeWindowEnd: Option[ZonedDateTime],
                          duration: Duration,
                          walkDuration: Option[Duration],
                          bufferTime: Option[Duration],
                          legDescription: Seq[InternationalText],
                          length: Option[Long])

/**
 * In JobsTest a walk arrives as a ContinuousLeg whose legStart is a bare GeoPosition. Its legTrack
 * holds a projection of two positions.
 */
case class ContinuousLeg(legStart: LocationRef,
                         legEnd: LocationRef,
                         service: ContinuousService,
                         timeWindowStart: Option[ZonedDateTime],
                         timeWindowEnd: Option[ZonedDateTime],
                         duration: Duration,
                         legDescription: Seq[InternationalText],
                         length: Option[Long],
                         legTrack: Seq[TrackSection])

/**
 * LegBoard, LegIntermediate and LegAlight share the same fields; keeping three types makes a
 * stop's place within a TimedLeg part of its type.
 */
case class LegBoard(stopPointRef: String,
                    stopPointName: Seq[InternationalText],
                    nameSuffix: Seq[InternationalText],
                    plannedBay: Seq[InternationalText],
                    estimatedBay: Seq[InternationalText],
                    serviceArrival: Option[ServiceCall],
                    serviceDeparture: Option[ServiceCall],
                    meetsViaRequest: Boolean,
                    stopSeqNumber: Long,
                    demandStop: Boolean,
                    unplannedStop: Boolean,
                    notServicedStop: Boolean,
                    noBoardingAtStop: Boolean,
                    noAlightingAtStop: Boolean)

/**
 * legIntermediates can be empty: JobsTest only receives them after setting
 * includeIntermediateStops.
 */
case class LegIntermediate(stopPointRef: String,
                           stopPointName: Seq[InternationalText],
                           nameSuffix: Seq[InternationalText],
                           plannedBay: Seq[InternationalText],
                           estimatedBay: Seq[InternationalText],
                           serviceArrival: Option[ServiceCall],
                           serviceDeparture: Option[ServiceCall],
                           meetsViaRequest: Boolean,
                           stopSeqNumber: Long,
                           demandStop: Boolean,
                           unplannedStop: Boolean,
                           notServicedStop: Boolean,
                           noBoardingAtStop: Boolean,
                           noAlightingAtStop: Boolean)

case class LegAlight(stopPointRef: String,
                     stopPointName: Seq[InternationalText],
                     nameSuffix: Seq[InternationalText],
                     plannedBay: Seq[InternationalText],
                     estimatedBay: Seq[InternationalText],
                     serviceArrival: Option[ServiceCall],
                     serviceDeparture: Option[ServiceCall],
                     meetsViaRequest: Boolean,
                     stopSeqNumber: Long,
                     demandStop: Boolean,
                     unplannedStop: Boolean,
                     notServicedStop: Boolean,
                     noBoardingAtStop: Boolean,
                     noAlightingAtStop: Boolean)

/**
 * projection is a list of GeoPositions along the section. The ends, duration and length may all be
 * absent.
 */
case class TrackSection(trackStart: Option[LocationRef],
                        trackEnd: Option[LocationRef],
                        projection: Seq[GeoPosition],
                        roadName: Option[String],
                        duration: Option[Duration],
                        length: Option[Long])

/**
 * destinationStopPointRef is a required String here, so a continuous service must name a stop even
 * for a walk away from one.
 */
case class ContinuousService(continuousMode: ContinuousModesEnumeration,
                             individualMode: IndividualModesEnumeration,
                             operatingDayRef: String,
                             vehicleRef: String,
                             journeyRef: String,
                             serviceSection: Seq[ServiceSection],
                             originText: Seq[InternationalText],
                             destinationStopPointRef: String,
                             destinationText: Seq[InternationalText])

/**
 * mode keeps the schema's ModeStructure as it is rather than mapping it to a Scala type.
 */
case class ServiceSection(fromStopSeqNumber: Option[Long],
                          toStopSeqNumber: Option[Long],
                          lineRef: String,
                          directionRef: String,
                          mode: ModeStructure,
                          publishedLineName: Seq[InternationalText],
                          operatorRef: Option[String],
                          routeDescription: Seq[InternationalText],
                          via: Seq[ServiceViaPoint])

/**
 * Only timetabledTime is required; the recorded and estimated times are Options and stay empty
 * when the XML leaves them out.
 */
case class ServiceCall(timetabledTime: ZonedDateTime,
                       recordedAtTime: Option[ZonedDateTime],
                       estimatedTime: Option[ZonedDateTime],
                       estimatedTimeLow: Option[ZonedDateTime],
                       estimatedTimeHigh: Option[ZonedDateTime])

/**
 * displayPriority is a java.lang.Integer, not a Scala Int or Option like the other fields.
 */
case class ServiceViaPoint(stopPointRef: String,
                           stopPointName: Seq[InternationalText],
                           nameSuffix: Seq[InternationalText],
                           plannedBay: Seq[InternationalText],
                           estimatedBay: Seq[InternationalText],
                           displayPriority: Integer)
