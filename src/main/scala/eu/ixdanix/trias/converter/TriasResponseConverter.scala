/*
 * Turns TRIAS XML response text into the typed response classes of the api package in two steps.
 * First, xmlToTrias unmarshals the text into the JAXB Trias tree; then a FromTrias converter for
 * the wanted response type walks that tree. Each converter builds the shared ResponseHeader from
 * the service delivery, then builds the payload for its request kind (stop events, location
 * information or trips) in a separate Try, so a header failure skips the payload. The private
 * helpers at the end map recurring TRIAS structures such as texts, service calls, location refs,
 * positions, durations and leg tracks. Required elements are dereferenced directly, so a missing
 * one throws and the whole result becomes a Failure, while optional ones are wrapped in Option.
 */
package eu.ixdanix.trias.converter

import java.io.StringReader

import javax.xml.bind.JAXBContext
import javax.xml.stream.XMLInputFactory
import scala.collection.JavaConverters._
import eu.ixdanix.trias.api._
import de.vdv.trias.{
  DatedJourneyStructure,
  ErrorMessageStructure,
  GeoPositionStructure,
  InternationalTextStructure,
  LegTrackStructure,
  LocationRefStructure,
  OperatingDaysStructure,
  ServiceCallStructure,
  Trias
}

import java.time.Duration;
import scala.collection.immutable.Seq;
import javax.xml.datatype.{Duration=>XmlDuration}

import scala.util.Try

/**
 * Holds no state of its own and is visible only inside the trias package; every method works
 * solely on the Trias tree or structure it is given.
 */
private[trias] object TriasResponseConverter {
  /**
   * Parses one complete XML document. The result is a Failure when the text is not well-formed,
   * does not fit the bound schema classes, or has a root that does not unmarshal to a Trias.
   */
  def xmlToTrias(xml: String): Try[Trias] = {
    // A new JAXB context is built on every call, before the Try, so an exception while creating
    // the context or the unmarshaller reaches the caller as a throw rather than as a Failure.
    val unmarshaller = JAXBContext.newInstance(classOf[Trias]).createUnmarshaller()
    Try {
      // responses are read without DTDs and external entities
      val inputFactory = XMLInputFactory.newFactory()
      // Both properties have to be set on the factory before the stream reader is created below,
      // because they apply only to readers made by this factory afterwards.
      inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false)
      inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false)
      // The reader wraps the string directly, so the whole response is in memory already. The cast
      // turns any other unmarshalled root type into a ClassCastException, which the Try captures.
      unmarshaller.unmarshal(inputFactory.createXMLStreamReader(new StringReader(xml))).asInstanceOf[Trias]
    }
  }

  /**
   * Any missing required header element, such as the service delivery, its timestamp or the
   * producer ref, raises a NullPointerException that the Try turns into a Failure. The status,
   * more-data and language values are passed on as the JAXB getters return them.
   */
  private def headerFromTrias(trias: Trias): Try[ResponseHeader] = Try {
    val serviceDelivery = trias.getServiceDelivery
    // The timestamp keeps its own offset when it has one. When it carries no zone, the
    // GregorianCalendar step falls back to the JVM default time zone.
    new ResponseHeader(
      serviceDelivery.getResponseTimestamp.toGregorianCalendar.toZonedDateTime,
      serviceDelivery.getProducerRef.getValue,
      serviceDelivery.isStatus,
      serviceDelivery.isMoreData,
      serviceDelivery.getLanguage
    )
  }

  /**
   * Type class for the response kinds. Each implicit object below supplies the conversion for
   * exactly one Response subtype, so code with these implicits in scope can get the right
   * converter from the expected type alone.
   */
  trait FromTrias[T <: Response] {
    /**
     * Expects a Trias tree whose delivery payload holds the element for T. A tree carrying another
     * payload kind yields a Failure, because the absent element is dereferenced.
     */
    def fromTrias(trias: Trias): Try[T]
  }

  /**
   * Maps every stop event result, in document order, into a StopEvent built from the result's own
   * call at the stop (ThisCall) and its service.
   */
  implicit object StopEventsFromTrias extends FromTrias[StopEventResponse]{
    override def fromTrias(trias: Trias): Try[StopEventResponse] = {
      // flatMap runs the payload Try only when the header succeeded. The final map pairs both
      // parts, so a caller gets either the complete response or the first failure.
      headerFromTrias(trias).flatMap {
        header => Try {
          val serviceDelivery = trias.getServiceDelivery
          // asScala wraps the JAXB list and toVector copies it into an immutable Vector. An empty
          // result list gives a payload with no stop events, not a Failure.
          val stopEventResults = serviceDelivery.getDeliveryPayload.getStopEventResponse.getStopEventResult.asScala.toVector
          new StopEventResponsePayload(
            stopEvents = stopEventResults.map {
              stopEventResult =>
                // ThisCall, its CallAtStop, the stop point ref, the timetabled departure and the
                // service are all required here. A result lacking any of them fails the whole
                // response.
                val callAtStop = stopEventResult.getStopEvent.getThisCall.getCallAtStop
                // stopSeqNumber uses longValueExact, which throws ArithmeticException for a value
                // outside the long range, such as 2^63; the surrounding Try captures this as a
                // Failure.
                new StopEvent(
                  resultId = stopEventResult.getResultId,
                  stopPointRef = callAtStop.getStopPointRef.getValue,
                  stopPointName = toInternationalText(callAtStop.getStopPointName),
                  serviceDeparture = callAtStop.getServiceDeparture.getTimetabledTime.toGregorianCalendar.toZonedDateTime,
                  stopSeqNumber = callAtStop.getStopSeqNumber.longValueExact,
                  service = toDatedJourney(stopEventResult.getStopEvent.getService)
                )
            }
          )
        }.map(payload =>  new StopEventResponse(header, payload))
      }
    }
  }
  /**
   * Builds the payload from the response's error messages and every location result. Each result
   * fills only the location kinds present in its XML and leaves the others as None.
   */
  implicit object LocationInformationFromTrias extends FromTrias[LocationInformationResponse]{
    override def fromTrias(trias: Trias): Try[LocationInformationResponse] =
      headerFromTrias(trias).flatMap {
        header => Try {
          // The location information response element itself is required; its error and location
          // lists may be empty, giving empty Seqs.
          val locationInformationResponse = trias.getServiceDelivery.getDeliveryPayload.getLocationInformationResponse
          new LocationInformationResponsePayload(
            locationInformationResponse.getErrorMessage.toSeq.map(error),
            locationInformationResponse.getLocation.toSeq.map{
              // complete and probability are wrapped in Option, so a null value gives None; a
              // present probability is narrowed from its decimal to a Float.
              locationResult =>
                // The inner location is required. locationName and geoPosition are read without an
                // Option guard, so a location lacking a geo position fails the conversion.
                val location = locationResult.getLocation
                new LocationResult(
                  location = new Location(
                    stopPoint = Option(location.getStopPoint).map{
                      // The stop point ref is mandatory, while the parent and locality refs become
                      // None when absent. Bay and suffix texts go through the text helper, and the
                      // accessibility flags are copied as the getters return them.
                      stopPoint =>
                        new StopPoint(
                          stopPointRef =  stopPoint.getStopPointRef.getValue,
                          stopPointName = toInternationalText(stopPoint.getStopPointName),
                          nameSuffix = toInternationalText(stopPoint.getNameSuffix),
                          plannedBay = toInternationalText(stopPoint.getPlannedBay),
                          estimatedBay = toInternationalText(stopPoint.getEstimatedBay),
                          parentRef = Option(stopPoint.getParentRef).map(_.getValue),
                          localityRef = Option(stopPoint.getLocalityRef()).map(_.getValue),
                          wheelchairAccessible = stopPoint.isWheelchairAccessible,
                          lighting = stopPoint.isLighting,
                          covered = stopPoint.isCovered)
                    },
                    stopPlace = Option(location.getStopPlace).map{
                      // Same shape as the stop point mapping, minus the bay texts and the parent
                      // ref; only the stop place ref is mandatory.
                      stopPlace =>
                        new StopPlace(
                          stopPlaceRef = stopPlace.getStopPlaceRef.getValue,
                          stopPlaceName = toInternationalText(stopPlace.getStopPlaceName),
                          nameSuffix = toInternationalText(stopPlace.getNameSuffix),
                          localityRef =  Option(stopPlace.getLocalityRef()).map(_.getValue),
                          wheelchairAccessible = stopPlace.isWheelchairAccessible,
                          lighting = stopPlace.isLighting,
                          covered = stopPlace.isCovered
                        )
                    },
                    locality = Option(location.getLocality).map{
                      locality =>
                        // area becomes an empty Seq when the locality has no area; otherwise it is
                        // the area's points, converted to GeoPosition in document order. The
                        // locality code is passed on as read.
                        new Locality(
                          localityCode = locality.getLocalityCode,
                          localityName = toInternationalText(locality.getLocalityName),
                          parentRef = Option(locality.getParentRef).map(_.getValue),
                          area = Option(locality.getArea).to[Seq].flatMap(_.getPoints.toSeq.map(toGeoPosition))
                        )
                    },
                    pointOfInterest = Option(location.getPointOfInterest).map{
                      // Unlike the other location kinds, the locality ref is read here without an
                      // Option guard, so a point of interest lacking it fails the whole response.
                      poi =>
                        new PointOfInterest(
                          pointOfInterestCode = poi.getPointOfInterestCode,
                          pointOfInterestName = toInternationalText(poi.getPointOfInterestName),
                          nameSuffix = toInternationalText(poi.getNameSuffix),
                          pointOfInterestCategory = poi.getPointOfInterestCategory.toSeq.map{
                            // Each category becomes a Seq of (tag, value) pairs from its OSM tags,
                            // giving one inner Seq per category. For example, two categories with
                            // one tag each give Seq(Seq((t1, v1)), Seq((t2, v2))).
                            category =>
                              category.getOsmTag.toSeq.map{
                                osmTag => (osmTag.getTag, osmTag.getValue)
                              }
                          },
                          localityRef = poi.getLocalityRef.getValue
                        )

                    },
                    address = Option(location.getAddress).map{
                      // Only the code and the name and suffix texts are taken directly. Every
                      // other address field, plain strings included, becomes an Option that is
                      // None when the element is absent.
                      address =>
                        new Address(
                          addressCode = address.getAddressCode,
                          addressName = toInternationalText(address.getAddressName),
                          nameSuffix = toInternationalText(address.getNameSuffix),
                          countryName = Option(address.getCountryName),
                          postalCode = Option(address.getPostalCode),
                          localityName = Option(address.getLocalityName),
                          localityRef = Option(address.getLocalityRef).map(_.getValue),
                          streetName = Option(address.getStreetName),
                          houseNumber = Option(address.getHouseNumber),
                          crossingStreet = Option(address.getCrossingStreet)
                        )
                    },
                    locationName = toInternationalText(location.getLocationName),
                    geoPosition = toGeoPosition(location.getGeoPosition)
                  ),
                  complete = Option(locationResult.isComplete),
                  probability = Option(locationResult.getProbability).map(_.floatValue())
                )
            }

          )
        }.map(payload => new LocationInformationResponse(header, payload))
      }
  }

  /**
   * Converts every trip result into a TripResult that holds exactly one Trip, and keeps both the
   * response-level and the per-result error messages.
   */
  implicit object TripFromTrias extends FromTrias[TripResponse]{
    override def fromTrias(trias: Trias): Try[TripResponse] =
      headerFromTrias(trias).flatMap {
        header => Try {
          val serviceDelivery = trias.getServiceDelivery
          // The trip response element is required; an empty trip result list yields a payload with
          // no results rather than a Failure.
          val tripResponse = serviceDelivery.getDeliveryPayload.getTripResponse
          new TripResponsePayload(
            errors = tripResponse.getErrorMessage.toSeq.map(error),
            tripResults = tripResponse.getTripResult.toSeq.map {
              tripResult =>
                // The trip id, duration, start and end times and the interchange count are
                // required. Distance and operating days are optional, and the interchange count
                // and distance go through longValueExact.
                val trip = tripResult.getTrip
                new TripResult(
                  resultId = tripResult.getResultId,
                  errors = tripResult.getErrorMessage.toSeq.map(error),
                  trips = new Trip(
                    tripId = trip.getTripId,
                    duration = toDuration(trip.getDuration),
                    startTime = trip.getStartTime.toGregorianCalendar.toZonedDateTime,
                    endTime = trip.getEndTime.toGregorianCalendar.toZonedDateTime,
                    interchanges = trip.getInterchanges.longValueExact,
                    distance = Option(trip.getDistance()).map(_.longValueExact()),
                    tripLeg = trip.getTripLeg.toSeq.map{
                      // Each leg kind is checked on its own: a present timed, interchange or
                      // continuous leg becomes Some and each absent one becomes None, so the leg
                      // carries whatever the XML provides.
                      tripLeg => new TripLeg(
                        legId = tripLeg.getLegId,
                        timedLeg = Option(tripLeg.getTimedLeg).map{
                          timedLeg =>
                            // The board, intermediate and alight stops are mapped field by field
                            // in the same layout. Arrival and departure calls are optional per
                            // stop, while the stop point ref and the stop sequence number are
                            // required.
                            new TimedLeg(
                              legBoard = new LegBoard(
                                stopPointRef = timedLeg.getLegBoard.getStopPointRef.getValue,
                                stopPointName = toInternationalText(timedLeg.getLegBoard.getStopPointName),
                                nameSuffix = toInternationalText(timedLeg.getLegBoard.getNameSuffix),
                                plannedBay = toInternationalText(timedLeg.getLegBoard.getPlannedBay),
                                estimatedBay = toInternationalText(timedLeg.getLegBoard.getEstimatedBay),
                                serviceArrival =
                                  Option(timedLeg.getLegBoard.getServiceArrival).map(toServiceCall),
                                serviceDeparture =
                                  Option(timedLeg.getLegBoard.getServiceDeparture).map(toServiceCall),
                                meetsViaRequest = timedLeg.getLegBoard.isMeetsViaRequest,
                                stopSeqNumber = timedLeg.getLegBoard.getStopSeqNumber.longValueExact(),
                                demandStop = timedLeg.getLegBoard.isDemandStop,
                                unplannedStop = timedLeg.getLegBoard.isUnplannedStop,
                                notServicedStop = timedLeg.getLegBoard.isNotServicedStop,
                                noBoardingAtStop = timedLeg.getLegBoard.isNoBoardingAtStop,
                                noAlightingAtStop = timedLeg.getLegBoard.isNoAlightingAtStop
                              ),
                              legIntermediates = timedLeg.getLegIntermediates.toSeq.map{
                                // Intermediates keep their document order; a timed leg with none
                                // gives an empty Seq.
                                legIntermediate =>
                                  new LegIntermediate(
                                    stopPointRef = legIntermediate.getStopPointRef.getValue,
                                    stopPointName = toInternationalText(legIntermediate.getStopPointName),
                                    nameSuffix = toInternationalText(legIntermediate.getNameSuffix),
                                    plannedBay = toInternationalText(legIntermediate.getPlannedBay),
                                    estimatedBay = toInternationalText(legIntermediate.getEstimatedBay),
                                    serviceArrival =
                                      Option(legIntermediate.getServiceArrival).map(toServiceCall),
                                    serviceDeparture =
                                      Option(legIntermediate.getServiceDeparture).map(toServiceCall),
                                    meetsViaRequest = legIntermediate.isMeetsViaRequest,
                                    stopSeqNumber = legIntermediate.getStopSeqNumber.longValueExact(),
                                    demandStop = legIntermediate.isDemandStop,
                                    unplannedStop = legIntermediate.isUnplannedStop,
                                    notServicedStop = legIntermediate.isNotServicedStop,
                                    noBoardingAtStop = legIntermediate.isNoBoardingAtStop,
                                    noAlightingAtStop = legIntermediate.isNoAlightingAtStop
                                  )
                              },
                              legAlight =
                                new LegAlight(
                                  stopPointRef = timedLeg.getLegAlight.getStopPointRef.getValue,
                                  stopPointName = toInternationalText(timedLeg.getLegAlight.getStopPointName),
                                  nameSuffix = toInternationalText(timedLeg.getLegAlight.getNameSuffix),
                                  plannedBay = toInternationalText(timedLeg.getLegAlight.getPlannedBay),
                                  estimatedBay = toInternationalText(timedLeg.getLegAlight.getEstimatedBay),
                                  serviceArrival =
                                    Option(timedLeg.getLegAlight.getServiceArrival).map(toServiceCall),
                                  serviceDeparture =
                                    Option(timedLeg.getLegAlight.getServiceDeparture).map(toServiceCall),
                                  meetsViaRequest = timedLeg.getLegAlight.isMeetsViaRequest,
                                  stopSeqNumber = timedLeg.getLegAlight.getStopSeqNumber.longValueExact(),
                                  demandStop = timedLeg.getLegAlight.isDemandStop,
                                  unplannedStop = timedLeg.getLegAlight.isUnplannedStop,
                                  notServicedStop = timedLeg.getLegAlight.isNotServicedStop,
                                  noBoardingAtStop = timedLeg.getLegAlight.isNoBoardingAtStop,
                                  noAlightingAtStop = timedLeg.getLegAlight.isNoAlightingAtStop
                                ),
                              service = toDatedJourney(timedLeg.getService),
                              operatingDays = Option(timedLeg.getOperatingDays()).map {
                                // Built inline with the same fields as toOperatingDays. Once the
                                // element is present, both from and to are required.
                                operatingDays =>
                                  new OperatingDays(operatingDays.getFrom.toGregorianCalendar.toZonedDateTime,
                                    operatingDays.getTo.toGregorianCalendar.toZonedDateTime,
                                    operatingDays.getPattern)
                              },
                              operatingDaysDescription = toInternationalText(timedLeg.getOperatingDaysDescription),
                              legTrack = toLegTrack(timedLeg.getLegTrack)
                            )
                        },
                        interchangeLeg = Option(tripLeg.getInterchangeLeg).map{
                          interchangeLeg =>
                            // The interchange and continuous modes become Options that are None
                            // when absent. The duration is required and goes through toDuration,
                            // so PT4M becomes a four-minute Duration, while the walk and buffer
                            // durations and the length are optional.
                            new InterchangeLeg(
                              interchangeMode = Option(interchangeLeg.getInterchangeMode),
                              continuousMode = Option(interchangeLeg.getContinuousMode),
                              legStart = toLocationRef(interchangeLeg.getLegStart),
                              legEnd = toLocationRef(interchangeLeg.getLegEnd),
                              timeWindowStart = Option(interchangeLeg.getTimeWindowStart).map(_.toGregorianCalendar.toZonedDateTime),
                              timeWindowEnd = Option(interchangeLeg.getTimeWindowEnd).map(_.toGregorianCalendar.toZonedDateTime),
                              duration = toDuration(interchangeLeg.getDuration),
                              walkDuration = Option(interchangeLeg.getWalkDuration).map(toDuration),
                              bufferTime = Option(interchangeLeg.getBufferTime).map(toDuration),
                              legDescription = toInternationalText(interchangeLeg.getLegDescription),
                              length = Option(interchangeLeg.getLength).map(_.longValueExact())
                            )
                        },
                        continuousLeg = Option(tripLeg.getContinuousLeg).map{
                          continuousLeg =>
                            // The continuous service and its operating day, vehicle, journey and
                            // destination stop point refs are all required, so a missing one fails
                            // the response. The leg track may be absent and then gives an empty
                            // Seq.
                            new ContinuousLeg(
                              legStart = toLocationRef(continuousLeg.getLegStart),
                              legEnd = toLocationRef(continuousLeg.getLegEnd),
                              service = new ContinuousService(
                                continuousMode = continuousLeg.getService.getContinuousMode,
                                individualMode = continuousLeg.getService.getIndividualMode,
                                operatingDayRef = continuousLeg.getService.getOperatingDayRef.getValue,
                                vehicleRef = continuousLeg.getService.getVehicleRef.getValue,
                                journeyRef = continuousLeg.getService.getJourneyRef.getValue,
                                serviceSection = continuousLeg.getService.getServiceSection.toSeq.map{
                                  serviceSection =>
                                    // The from and to sequence numbers are optional and checked
                                    // against the long range. The line and direction refs are
                                    // required, and via points keep their document order.
                                    new ServiceSection(
                                      fromStopSeqNumber = Option(serviceSection.getFromStopSeqNumber).map(_.longValueExact()),
                                      toStopSeqNumber = Option(serviceSection.getToStopSeqNumber).map(_.longValueExact()),
                                      lineRef = serviceSection.getLineRef.getValue,
                                      directionRef = serviceSection.getDirectionRef.getValue,
                                      mode = serviceSection.getMode,
                                      publishedLineName = toInternationalText(serviceSection.getPublishedLineName),
                                      operatorRef = Option(serviceSection.getOperatorRef).map(_.getValue),
                                      routeDescription = toInternationalText(serviceSection.getRouteDescription),
                                      via = serviceSection.getVia.toSeq.map{
                                        via =>
                                          // The display priority is copied without conversion;
                                          // only the stop point ref is required among the via
                                          // point fields.
                                          new  ServiceViaPoint(
                                            stopPointRef = via.getStopPointRef.getValue,
                                            stopPointName = toInternationalText(via.getStopPointName),
                                            nameSuffix = toInternationalText(via.getNameSuffix),
                                            plannedBay = toInternationalText(via.getPlannedBay),
                                            estimatedBay = toInternationalText(via.getEstimatedBay),
                                            displayPriority = via.getDisplayPriority
                                          )
                                      }
                                    )
                                },
                                originText = toInternationalText(continuousLeg.getService.getOriginText),
                                destinationStopPointRef = continuousLeg.getService.getDestinationStopPointRef.getValue,
                                destinationText = toInternationalText(continuousLeg.getService.getDestinationText)
                              ),
                              timeWindowStart = Option(continuousLeg.getTimeWindowStart).map(_.toGregorianCalendar.toZonedDateTime),
                              timeWindowEnd = Option(continuousLeg.getTimeWindowEnd).map(_.toGregorianCalendar.toZonedDateTime),
                              duration = toDuration(continuousLeg.getDuration),
                              legDescription = toInternationalText(continuousLeg.getLegDescription),
                              length = Option(continuousLeg.getLength).map(_.longValueExact()),
                              legTrack = toLegTrack(continuousLeg.getLegTrack)
                            )
                        }
                      )
                    },
                    operatingDays =
                      Option(trip.getOperatingDays).map(toOperatingDays),
                    operatingDaysDescription = toInternationalText(trip.getOperatingDaysDescription)
                  )
                )
            }
          )
        }.map(payload => new TripResponse(header, payload))
      }
  }

  /**
   * Shared by the response-level and result-level error lists. The code is copied as is and the
   * text goes through the text helper.
   */
  private def error(error: ErrorMessageStructure): ErrorMessage = {
    new ErrorMessage(
      code = error.getCode,
      text = toInternationalText(error.getText)
    )
  }

  /**
   * Reads text and language exactly as stored. A null structure throws here, and the caller's Try
   * turns that into a Failure.
   */
  private def toInternationalText(internationalTextStructure: InternationalTextStructure): InternationalText = {
    new InternationalText(
      text = internationalTextStructure.getText,
      language = internationalTextStructure.getLanguage
    )
  }

  /**
   * The overload is chosen by the getter's return type. Elements are mapped in order, and an empty
   * list gives an empty Seq.
   */
  private def toInternationalText(internationalTextStructure: java.util.List[InternationalTextStructure]): Seq[InternationalText] = {
    internationalTextStructure.toSeq.map(toInternationalText)
  }

  /**
   * The timetabled time is required. The recorded and estimated times, including the low and high
   * estimate bounds, are None when absent.
   */
  private def toServiceCall(serviceCallStructure: ServiceCallStructure): ServiceCall = {
    new ServiceCall(
      timetabledTime = serviceCallStructure.getTimetabledTime.toGregorianCalendar.toZonedDateTime,
      recordedAtTime = Option(serviceCallStructure.getRecordedAtTime).map(_.toGregorianCalendar.toZonedDateTime),
      estimatedTime = Option(serviceCallStructure.getEstimatedTime).map(_.toGregorianCalendar.toZonedDateTime),
      estimatedTimeLow = Option(serviceCallStructure.getEstimatedTimeLow).map(_.toGregorianCalendar.toZonedDateTime),
      estimatedTimeHigh = Option(serviceCallStructure.getEstimatedTimeHigh).map(_.toGregorianCalendar.toZonedDateTime)
    )
  }

  /**
   * Every reference kind is optional, so a LocationRef can hold any combination of them, even
   * none. The location name texts are always read.
   */
  private def toLocationRef(locationRefStructure: LocationRefStructure): LocationRef = {
    new LocationRef(
      stopPointRef = Option(locationRefStructure.getStopPointRef).map(_.getValue),
      stopPlaceRef = Option(locationRefStructure.getStopPlaceRef).map(_.getValue),
      geoPosition = Option(locationRefStructure.getGeoPosition).map(toGeoPosition),
      pointOfInterestRef = Option(locationRefStructure.getPointOfInterestRef).map(_.getValue),
      addressRef = Option(locationRefStructure.getAddressRef).map(_.getValue),
      locationName = toInternationalText(locationRefStructure.getLocationName)
    )
  }

  /**
   * Both coordinates are required decimals and are narrowed to Double, which can drop digits
   * beyond double precision.
   */
  private def toGeoPosition(geoPositionStructure: GeoPositionStructure): GeoPosition = {
    new GeoPosition(
      longitude = geoPositionStructure.getLongitude.doubleValue,
      latitude = geoPositionStructure.getLatitude.doubleValue
    )
  }

  /**
   * Relies on the XML duration printing in the ISO-8601 form that Duration.parse reads. For
   * example, PT1H30M parses to 90 minutes and P1DT2H to 26 hours, while Duration.parse rejects a
   * value with year or month parts, such as P1M, with a DateTimeParseException.
   */
  private def toDuration(duration: XmlDuration): Duration = {
    Duration.parse(duration.toString)
  }


  /**
   * The pattern string is copied unchanged; from and to are required and converted like the other
   * timestamps.
   */
  private def toOperatingDays(operatingDaysStructure: OperatingDaysStructure): OperatingDays = {
    new OperatingDays(
      from = operatingDaysStructure.getFrom.toGregorianCalendar.toZonedDateTime,
      to = operatingDaysStructure.getTo.toGregorianCalendar.toZonedDateTime,
      pattern = operatingDaysStructure.getPattern
    )
  }

  /**
   * The operating day and journey refs are required, while the origin and destination stop point
   * refs are optional. Stop events and timed legs both use this mapping.
   */
  private def toDatedJourney(datedJourneyStructure: DatedJourneyStructure): DatedJourney = {
    new DatedJourney(
      operatingDayRef = datedJourneyStructure.getOperatingDayRef.getValue,
          journeyRef = datedJourneyStructure.getJourneyRef.getValue,
          originStopPointRef = Option(datedJourneyStructure.getOriginStopPointRef).map(_.getValue),
          originText = toInternationalText(datedJourneyStructure.getOriginText),
          destinationStopPointRef = Option(datedJourneyStructure.getDestinationStopPointRef).map(_.getValue),
          destinationText = toInternationalText(datedJourneyStructure.getDestinationText)
    )
  }

  private def toLegTrack(legTrackStructure: LegTrackStructure): Seq[TrackSection] = {
    // A missing leg track gives an empty Seq instead of failing; otherwise each track section is
    // mapped in document order.
    Option(legTrackStructure).to[Seq].flatMap(_.getTrackSection.toSeq).map{
      trackSection =>
        // Start, end, road name, duration and length are optional. The projection element is
        // required, even when it lists no positions.
        new TrackSection(
          trackStart = Option(trackSection.getTrackStart).map(toLocationRef),
          trackEnd = Option(trackSection.getTrackEnd).map(toLocationRef),
          projection = trackSection.getProjection.getPosition.toSeq.map(toGeoPosition),
          roadName = Option(trackSection.getRoadName),
          duration = Option(trackSection.getDuration).map(toDuration),
          length = Option(trackSection.getLength).map(_.longValueExact())
        )
    }
  }

}
