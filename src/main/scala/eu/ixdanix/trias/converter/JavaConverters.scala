/*
 * Converts values of the Scala API model into the matching Java API classes through a type class
 * whose instances are found by implicit search. A converter for a composite type builds its Java
 * object by calling `.toJava` on each field, so converting one response recursively pulls in the
 * converters for headers, payloads, results, locations, legs and services. Generic instances lift
 * an element converter to sequences (`java.util.List`), Options (`java.util.Optional`) and pairs.
 * A low-priority identity instance lets fields of types with no dedicated converter pass through
 * unchanged. Callers reach it through the `toJava` extension method or `JavaConverter.toJava`,
 * with these instances in scope.
 */
package eu.ixdanix.trias.converter

import java.util.{List => JList, Optional => JOption}
import eu.ixdanix.trias.{Seq => TSeq}
import scala.collection.JavaConverters._
import scala.compat.java8.OptionConverters._
import eu.ixdanix.trias.api._
import eu.ixdanix.trias.japi.{ LocationRef => JLocationRef }

/**
 * Converters from ``eu.ixdanix.trias.api`` to ``eu.ixdanix.trias.japi``.
 */

private[trias] object JavaConverters {

  /**
   * Adds a `toJava` method to any value for which an implicit `JavaConverter[A, B]` can be found;
   * `B` is not given by the caller but inferred from whichever instance the implicit search picks,
   * so the result type follows the converter.
   */
  implicit class JavaConverterOps[A, B](val value: A)(implicit
    converter: JavaConverter[A, B]
  ) {

    /**
     * Delegates to the converter captured when the wrapper was built; the wrapper holds no other
     * state.
     */
    def toJava: B = converter.toJava(value)
  }

  /**
   * Identity is defined in a parent trait so that, by Scala's rule that a definition in a subclass
   * outranks an inherited one, each specific converter in `JavaConverter` wins whenever both could
   * apply.
   */
  trait LowPriorityJavaConverter {

    /**
     * Fallback that returns its input unchanged, e.g. a `String` or `Boolean` field stays as it
     * is, and `Option[String]` becomes `Optional[String]` via `optionConverter` with this as the
     * element converter; `identity` becomes a `JavaConverter` by SAM conversion.
     */
    implicit def identityConverter[A]: JavaConverter[A, A] = identity
  }

  object JavaConverter extends LowPriorityJavaConverter {

    /**
     * Summoner: returns the implicit instance for the requested pair of types, failing at compile
     * time if none is in scope.
     */
    def apply[A, B](implicit converter: JavaConverter[A, B]): JavaConverter[A, B] = converter

    /**
     * Function-call form of the `.toJava` extension, for use without the implicit wrapper.
     */
    def toJava[A, B](value: A)(implicit converter: JavaConverter[A, B]): B = converter.toJava(value)

    /**
     * Lifts an element converter to sequences: each element is converted in order and the mapped
     * result is exposed as a `java.util.List`, so an empty sequence gives an empty list.
     */
    implicit def seqConverter[A, B](implicit
      converter: JavaConverter[A, B]
    ): JavaConverter[TSeq[A], JList[B]] = (value: TSeq[A]) =>
      // The inner lambda parameter shadows the outer `value`; only the element is converted here.
      value.map(value => converter.toJava(value)).asJava

    /**
     * Lifts an element converter to Options: `None` becomes `Optional.empty` and `Some(x)` becomes
     * an `Optional` holding the converted `x`.
     */
    implicit def optionConverter[A, B](implicit
      converter: JavaConverter[A, B]
    ): JavaConverter[Option[A], JOption[B]] = (value: Option[A]) =>
      value.map(value => converter.toJava(value)).asJava

    /**
     * Converts a pair component-wise, each side resolving its own converter independently, e.g.
     * `(A, String)` uses A's converter for the first element and identity for the second.
     */
    implicit def tupleConverter[I1, O1, I2, O2](implicit
      c1: JavaConverter[I1, O1],
      c2: JavaConverter[I2, O2]
    ): JavaConverter[(I1, I2), (O1, O2)] = (value: (I1, I2)) =>
      (c1.toJava(value._1), c2.toJava(value._2))

    /**
     * Every field goes through `.toJava`, so its Java form is whatever converter the field's type
     * resolves to, including identity for plain values.
     */
    implicit val locationRefConverter: JavaConverter[LocationRef, JLocationRef] =
      (locationRef: LocationRef) =>
      new JLocationRef(
        locationRef.stopPointRef.toJava,
        locationRef.stopPlaceRef.toJava,
        locationRef.geoPosition.toJava,
        locationRef.pointOfInterestRef.toJava,
        locationRef.addressRef.toJava,
        locationRef.locationName.toJava
      )

    /**
     * Fields are passed positionally, longitude first and then latitude; swapping the two lines
     * would change which coordinate lands in which parameter.
     */
    implicit val geoPositionConverter: JavaConverter[GeoPosition, eu.ixdanix.trias.japi.GeoPosition] =
    (geoPosition: GeoPosition) =>
    new eu.ixdanix.trias.japi.GeoPosition(
      geoPosition.longitude,
      geoPosition.latitude
    )

    /**
     * Copies text and language unchanged into the Java object.
     */
    implicit val internationalTextConverter: JavaConverter[InternationalText, eu.ixdanix.trias.japi.InternationalText] =
    (internationalText: InternationalText) =>
    new eu.ixdanix.trias.japi.InternationalText(
      internationalText.text,
      internationalText.language
    )

    /**
     * Typed as `ResponseConverter` so the input and output are bounded by the `Response` types;
     * because that trait extends `JavaConverter`, the same instance also serves any search for a
     * `JavaConverter`.
     */
    implicit val stopEventResponseConverter: ResponseConverter[StopEventResponse, eu.ixdanix.trias.japi.StopEventResponse] =
    (response: StopEventResponse) => 
    new eu.ixdanix.trias.japi.StopEventResponse(
      response.header.toJava,
      response.payload.toJava
    )

    /**
     * Same shape as the stop-event response: header and payload are converted separately and
     * recombined.
     */
    implicit val locationInformationResponseConverter
    : ResponseConverter[LocationInformationResponse, eu.ixdanix.trias.japi.LocationInformationResponse] =
      (response: LocationInformationResponse) =>
      new eu.ixdanix.trias.japi.LocationInformationResponse(
        response.header.toJava,
        response.payload.toJava
      )

    /**
     * Same shape again; the payload goes through `tripResponsePayloadConverter`, which in turn
     * converts trip results, trips and legs.
     */
    implicit val tripResponseConverter: ResponseConverter[TripResponse, eu.ixdanix.trias.japi.TripResponse] =
    (response: TripResponse) =>
    new eu.ixdanix.trias.japi.TripResponse(
      response.header.toJava,
      response.payload.toJava
    )

    /**
     * Copies all five header fields as they are, with no nested conversion.
     */
    implicit val responseHeaderConverter: JavaConverter[ResponseHeader, eu.ixdanix.trias.japi.ResponseHeader] = (value: ResponseHeader) => 
      new eu.ixdanix.trias.japi.ResponseHeader(
        value.responseTimestamp,
        value.producerRef,
        value.status,
        value.moreData,
        value.language
      )

    /**
     * Converts the stop-event collection through the generic sequence or option instance,
     * depending on its declared type, applying `stopEventConverter` to each element.
     */
    implicit val stopEventResponsePayloadConverter: JavaConverter[StopEventResponsePayload
    , eu.ixdanix.trias.japi.StopEventResponsePayload] =
      (value: StopEventResponsePayload) =>
      new eu.ixdanix.trias.japi.StopEventResponsePayload(
        value.stopEvents.toJava
      )

    /**
     * Errors and location results are converted independently, each through its own element
     * converter.
     */
    implicit val locationInformationResponsePayloadConverter
    : JavaConverter[LocationInformationResponsePayload, eu.ixdanix.trias.japi.LocationInformationResponsePayload] =
      (value: LocationInformationResponsePayload) =>
      new eu.ixdanix.trias.japi.LocationInformationResponsePayload(
        value.errors.toJava,
        value.locationResults.toJava
      )

    implicit val tripResponsePayloadConverter
    : JavaConverter[TripResponsePayload, eu.ixdanix.trias.japi.TripResponsePayload] = 
      (value: TripResponsePayload) =>
      new eu.ixdanix.trias.japi.TripResponsePayload(
        value.errors.toJava,
        value.tripResults.toJava
      )

    /**
     * Each field is converted into an explicitly typed local first, which fixes the target type
     * the implicit search must produce and keeps the constructor's argument order readable.
     */
    implicit val locationConverter: JavaConverter[Location, eu.ixdanix.trias.japi.Location] =
      (location: Location) => {
        val stopPoint: JOption[eu.ixdanix.trias.japi.StopPoint] = location.stopPoint.toJava
        val stopPlace: JOption[eu.ixdanix.trias.japi.StopPlace] = location.stopPlace.toJava
        val locality: JOption[eu.ixdanix.trias.japi.Locality] = location.locality.toJava
        // Unlike the neighbouring fields, the geo position is converted directly rather than
        // wrapped in `Optional`, so `geoPositionConverter` is used as is.
        val geoPosition: eu.ixdanix.trias.japi.GeoPosition = location.geoPosition.toJava
        val pointOfInterest: JOption[eu.ixdanix.trias.japi.PointOfInterest] = location.pointOfInterest.toJava
        val address: JOption[eu.ixdanix.trias.japi.Address] = location.address.toJava
        val locationName: JList[eu.ixdanix.trias.japi.InternationalText] = location.locationName.toJava
        // The constructor takes the geo position last, although it is read from the source before
        // the point of interest; the named locals keep that reordering explicit.
        new eu.ixdanix.trias.japi.Location(
          stopPoint,
          stopPlace,
          locality,
          pointOfInterest,
          address,
          locationName,
          geoPosition
        )
      }
    
    /**
     * Location, completeness flag and probability are each passed through `.toJava`, so optional
     * ones become `Optional` and plain ones pass through identity.
     */
    implicit val locationResultConverter: JavaConverter[LocationResult, eu.ixdanix.trias.japi.LocationResult] =
    (value: LocationResult) =>
    new eu.ixdanix.trias.japi.LocationResult(
      value.location.toJava,
      value.complete.toJava,
      value.probability.toJava
    )

    /**
     * Reference and the three accessibility flags are passed unchanged; names, bays, parent and
     * locality references go through `.toJava`.
     */
    implicit val stopPointConverter: JavaConverter[StopPoint, eu.ixdanix.trias.japi.StopPoint] = 
      (stopPoint: StopPoint) =>
      new eu.ixdanix.trias.japi.StopPoint(  
        stopPoint.stopPointRef,
        stopPoint.stopPointName.toJava,
        stopPoint.nameSuffix.toJava,
        stopPoint.plannedBay.toJava,
        stopPoint.estimatedBay.toJava,
        stopPoint.parentRef.toJava,
        stopPoint.localityRef.toJava,
        stopPoint.wheelchairAccessible,
        stopPoint.lighting,
        stopPoint.covered
      )
    
    /**
     * Same pattern as `stopPointConverter`, without bays or parent reference.
     */
    implicit val stopPlaceConverter: JavaConverter[StopPlace, eu.ixdanix.trias.japi.StopPlace] =
      (stopPlace: StopPlace) =>
      new eu.ixdanix.trias.japi.StopPlace(
        stopPlace.stopPlaceRef,
        stopPlace.stopPlaceName.toJava,
        stopPlace.nameSuffix.toJava,
        stopPlace.localityRef.toJava,
        stopPlace.wheelchairAccessible,
        stopPlace.lighting,
        stopPlace.covered
      )

    implicit val localityConverter: JavaConverter[Locality, eu.ixdanix.trias.japi.Locality] =
      (locality: Locality) =>
      new eu.ixdanix.trias.japi.Locality(
        locality.localityCode,
        locality.localityName.toJava,
        locality.parentRef.toJava,
        locality.area.toJava
      )

    /**
     * The trailing locality reference is passed without `.toJava`, so its value reaches the Java
     * constructor with its Scala type.
     */
    implicit val pointOfInterestConverter: JavaConverter[PointOfInterest, eu.ixdanix.trias.japi.PointOfInterest] =
      (pointOfInterest: PointOfInterest) =>
      new eu.ixdanix.trias.japi.PointOfInterest(
        pointOfInterest.pointOfInterestCode,
        pointOfInterest.pointOfInterestName.toJava,
        pointOfInterest.nameSuffix.toJava,
        pointOfInterest.pointOfInterestCategory.toJava,
        pointOfInterest.localityRef
      )

    /**
     * All address parts except the code go through `.toJava`, so each optional Scala field becomes
     * an `Optional`.
     */
    implicit val addressConverter: JavaConverter[Address, eu.ixdanix.trias.japi.Address] =
      (address: Address) =>
      new eu.ixdanix.trias.japi.Address(
        address.addressCode,
        address.addressName.toJava,
        address.nameSuffix.toJava,
        address.countryName.toJava,
        address.postalCode.toJava,
        address.localityName.toJava,
        address.localityRef.toJava,
        address.streetName.toJava,
        address.houseNumber.toJava,
        address.crossingStreet.toJava
      )

    implicit val errorMessageConverter: JavaConverter[ErrorMessage, eu.ixdanix.trias.japi.ErrorMessage] =
      (error: ErrorMessage) =>
      new eu.ixdanix.trias.japi.ErrorMessage(
        error.code,
        error.text.toJava
      )

    /**
     * Operating day and journey references are passed as they are; origin and destination
     * references and texts are converted.
     */
    implicit val datedJourneyConverter: JavaConverter[DatedJourney, eu.ixdanix.trias.japi.DatedJourney] =
      (datedJourney: DatedJourney) => 
      new eu.ixdanix.trias.japi.DatedJourney(
      datedJourney.operatingDayRef,
      datedJourney.journeyRef,
      datedJourney.originStopPointRef.toJava,
      datedJourney.originText.toJava,
      datedJourney.destinationStopPointRef.toJava,
      datedJourney.destinationText.toJava
      )

    /**
     * The nested `service` goes through whichever converter its type resolves to; the other plain
     * fields are copied.
     */
    implicit val stopEventConverter: JavaConverter[StopEvent, eu.ixdanix.trias.japi.StopEvent] =
      (stopEvent: StopEvent) => 
      new eu.ixdanix.trias.japi.StopEvent(
        stopEvent.resultId,
        stopEvent.stopPointRef,
        stopEvent.stopPointName.toJava,
        stopEvent.serviceDeparture,
        stopEvent.stopSeqNumber,
        stopEvent.service.toJava
      )

    /**
     * Errors and trips are converted element by element; the result identifier is copied.
     */
    implicit val tripResultConverter: JavaConverter[TripResult, eu.ixdanix.trias.japi.TripResult] =
      (tripResult: TripResult) =>
      new eu.ixdanix.trias.japi.TripResult(
        tripResult.resultId,
        tripResult.errors.toJava,
        tripResult.trips.toJava
      )

    /**
     * Duration, times and interchange count are copied; distance, legs and operating-day data are
     * converted, so each leg goes through `tripLegConverter`.
     */
    implicit val tripConverter: JavaConverter[Trip, eu.ixdanix.trias.japi.Trip] = (trip: Trip) =>
      new eu.ixdanix.trias.japi.Trip(
      trip.tripId,
      trip.duration,
      trip.startTime,
      trip.endTime,
      trip.interchanges,
      trip.distance.toJava,
      trip.tripLeg.toJava,
      trip.operatingDays.toJava,
      trip.operatingDaysDescription.toJava
      )
    
    /**
     * Each leg kind (timed, interchange, continuous) is converted separately through `.toJava`.
     */
    implicit val tripLegConverter: JavaConverter[TripLeg, eu.ixdanix.trias.japi.TripLeg] =
      (tripLeg: TripLeg) =>
      new eu.ixdanix.trias.japi.TripLeg(
        tripLeg.legId,
        tripLeg.timedLeg.toJava,
        tripLeg.interchangeLeg.toJava,
        tripLeg.continuousLeg.toJava
      )

    /**
     * Copies the from, to and pattern values unchanged.
     */
    implicit val operatingDaysConverter: JavaConverter[OperatingDays, eu.ixdanix.trias.japi.OperatingDays] =
      (value: OperatingDays) =>
      new eu.ixdanix.trias.japi.OperatingDays(
        value.from,
        value.to,
        value.pattern
      )

    /**
     * Board, intermediates and alight stops map to `legBoardConverter`, `legIntermediateConverter`
     * and `legAlightConverter`; the track goes through `trackSectionConverter`.
     */
    implicit val timedLegConverter: JavaConverter[TimedLeg, eu.ixdanix.trias.japi.TimedLeg] = (value: TimedLeg) =>
      new eu.ixdanix.trias.japi.TimedLeg(
        value.legBoard.toJava,
        value.legIntermediates.toJava,
        value.legAlight.toJava,
        value.service.toJava,
        value.operatingDays.toJava,
        value.operatingDaysDescription.toJava,
        value.legTrack.toJava
      )

    /**
     * Only `duration` is passed without `.toJava`; every other field, including the walk and
     * buffer times, is converted.
     */
    implicit val interchangeLegConverter: JavaConverter[InterchangeLeg, eu.ixdanix.trias.japi.InterchangeLeg] =
    (value: InterchangeLeg) =>
    new eu.ixdanix.trias.japi.InterchangeLeg(
      value.interchangeMode.toJava,
      value.continuousMode.toJava,
      value.legStart.toJava,
      value.legEnd.toJava,
      value.timeWindowStart.toJava,
      value.timeWindowEnd.toJava,
      value.duration,
      value.walkDuration.toJava,
      value.bufferTime.toJava,
      value.legDescription.toJava,
      value.length.toJava
      )

    /**
     * As with interchange legs, `duration` is the only field copied directly.
     */
    implicit val continuousLegConverter: JavaConverter[ContinuousLeg, eu.ixdanix.trias.japi.ContinuousLeg] =
    (value: ContinuousLeg) =>
    new eu.ixdanix.trias.japi.ContinuousLeg(
      value.legStart.toJava,
      value.legEnd.toJava,
      value.service.toJava,
      value.timeWindowStart.toJava,
      value.timeWindowEnd.toJava,
      value.duration,
      value.legDescription.toJava,
      value.length.toJava,
      value.legTrack.toJava
    )
    /**
     * Board, intermediate and alight converters share the same field list and mapping; a change to
     * one of them usually needs the same change in the other two.
     */
    implicit val legBoardConverter: JavaConverter[LegBoard, eu.ixdanix.trias.japi.LegBoard] =
    (value: LegBoard) =>
    new eu.ixdanix.trias.japi.LegBoard(
      value.stopPointRef,
      value.stopPointName.toJava,
      value.nameSuffix.toJava,
      value.plannedBay.toJava,
      value.estimatedBay.toJava,
      value.serviceArrival.toJava,
      value.serviceDeparture.toJava,
      value.meetsViaRequest,
      value.stopSeqNumber,
      value.demandStop,
      value.unplannedStop,
      value.notServicedStop,
      value.noBoardingAtStop,
      value.noAlightingAtStop
    )
    implicit val legIntermediateConverter: JavaConverter[LegIntermediate, eu.ixdanix.trias.japi.LegIntermediate] =
    (value: LegIntermediate) =>
    new eu.ixdanix.trias.japi.LegIntermediate(
      value.stopPointRef,
      value.stopPointName.toJava,
      value.nameSuffix.toJava,
      value.plannedBay.toJava,
      value.estimatedBay.toJava,
      value.serviceArrival.toJava,
      value.serviceDeparture.toJava,
      value.meetsViaRequest,
      value.stopSeqNumber,
      value.demandStop,
      value.unplannedStop,
      value.notServicedStop,
      value.noBoardingAtStop,
      value.noAlightingAtStop
    )

    implicit val legAlightConverter: JavaConverter[LegAlight, eu.ixdanix.trias.japi.LegAlight] =
    (value: LegAlight) =>
    new eu.ixdanix.trias.japi.LegAlight(
      value.stopPointRef,
      value.stopPointName.toJava,
      value.nameSuffix.toJava,
      value.plannedBay.toJava,
      value.estimatedBay.toJava,
      value.serviceArrival.toJava,
      value.serviceDeparture.toJava,
      value.meetsViaRequest,
      value.stopSeqNumber,
      value.demandStop,
      value.unplannedStop,
      value.notServicedStop,
      value.noBoardingAtStop,
      value.noAlightingAtStop
    )
    /**
     * All six track fields go through `.toJava`, so optional values become `Optional`.
     */
    implicit val trackSectionConverter: JavaConverter[TrackSection, eu.ixdanix.trias.japi.TrackSection] =
    (value: TrackSection) =>
    new eu.ixdanix.trias.japi.TrackSection(
      value.trackStart.toJava,
      value.trackEnd.toJava,
      value.projection.toJava,
      value.roadName.toJava,
      value.duration.toJava,
      value.length.toJava
      )

    /**
     * The first five identifiers and the destination stop point reference are copied; section,
     * origin and destination texts are converted.
     */
    implicit val continuousServiceConverter: JavaConverter[ContinuousService, eu.ixdanix.trias.japi.ContinuousService] =
    (value: ContinuousService) =>
    new eu.ixdanix.trias.japi.ContinuousService(
      value.continuousMode,
      value.individualMode,
      value.operatingDayRef,
      value.vehicleRef,
      value.journeyRef,
      value.serviceSection.toJava,
      value.originText.toJava,
      value.destinationStopPointRef,
      value.destinationText.toJava
    )

    implicit val serviceSectionConverter: JavaConverter[ServiceSection, eu.ixdanix.trias.japi.ServiceSection] =
    (value: ServiceSection) =>
    new eu.ixdanix.trias.japi.ServiceSection(
      value.fromStopSeqNumber.toJava,
      value.toStopSeqNumber.toJava,
      value.lineRef,
      value.directionRef,
      value.mode,
      value.publishedLineName.toJava,
      value.operatorRef.toJava,
      value.routeDescription.toJava,
      value.via.toJava
    )

    /**
     * Timetabled time is copied; the recorded, estimated and estimate-bound times are converted.
     */
    implicit val serviceCallConverter: JavaConverter[ServiceCall, eu.ixdanix.trias.japi.ServiceCall] =
    (value: ServiceCall) =>
    new eu.ixdanix.trias.japi.ServiceCall(
      value.timetabledTime,
      value.recordedAtTime.toJava,
      value.estimatedTime.toJava,
      value.estimatedTimeLow.toJava,
      value.estimatedTimeHigh.toJava
    )

    /**
     * Display priority is copied; names and bays are converted.
     */
    implicit val serviceViaPointConverter: JavaConverter[ServiceViaPoint, eu.ixdanix.trias.japi.ServiceViaPoint] = 
    (value: ServiceViaPoint) =>
    new eu.ixdanix.trias.japi.ServiceViaPoint(
      value.stopPointRef,
      value.stopPointName.toJava,
      value.nameSuffix.toJava,
      value.plannedBay.toJava,
      value.estimatedBay.toJava,
      value.displayPriority
    )
  }
}

/**
 * The type class itself; its single abstract method lets every instance above be written as a
 * lambda through SAM conversion.
 */
private[trias] trait JavaConverter[A, B] {
  def toJava(value: A): B
}

/**
 * Adds no methods; the bounds only restrict instances to `Response` subtypes on both sides.
 */
private[trias] trait ResponseConverter[A <: Response, B <: eu.ixdanix.trias.japi.Response] extends JavaConverter[A, B]
