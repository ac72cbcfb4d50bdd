/*
 * Builds TRIAS service requests from the library's api request objects and serialises them as XML.
 * toTrias stamps the request with version "1.1", the current time and the header's requestorRef,
 * then hands the payload to requestPayloadToTrias, which picks the stop event, trip or location
 * information builder. The builders share helpers for location references, texts, timestamps and
 * trip parameters, turning each absent Option into a null field so JAXB leaves that element out.
 * triasToXML then marshals the finished Trias tree, so callers run toTrias first and triasToXML
 * second.
 */
package eu.ixdanix.trias.converter

import de.vdv.trias.{AddressRefStructure, GeoPositionStructure, InitialLocationInputStructure, InternationalTextStructure, LocationContextStructure, LocationInformationRequestStructure, LocationParamStructure, LocationRefStructure, PointOfInterestRefStructure, RequestPayloadStructure, ServiceRequestStructure, StopEventParamStructure, StopEventRequestStructure, StopPlaceRefStructure, StopPointRefStructure, Trias, TripParamStructure, TripRequestStructure}
import eu.ixdanix.trias.api
import eu.ixdanix.trias.api.{InternationalText, TripParams}
import java.io.StringWriter
import java.time.ZonedDateTime
import java.util.GregorianCalendar
import javax.xml.bind.{JAXBContext, Marshaller}
import javax.xml.datatype.DatatypeFactory
import javax.xml.datatype.XMLGregorianCalendar
import scala.collection.JavaConverters._
import uk.org.siri.siri.ParticipantRefStructure

private[trias] object TriasRequestConverter {
  /**
   * A new JAXBContext and marshaller are created on every call, and nothing is cached between
   * calls.
   */
  def triasToXML(trias: Trias): String = {
    val marshaller = JAXBContext
      .newInstance(classOf[Trias])
      .createMarshaller()

    // Without this property the XML would come out as a single unindented line.
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true)
    val writer: java.io.StringWriter = new StringWriter()
    // The whole document is written into the in-memory writer, whose text is returned below.
    marshaller.marshal(trias, writer)
    writer.toString
  }

  /**
   * The match covers these three payload types only; a payload of any other type throws a
   * MatchError.
   */
  def requestPayloadToTrias(payload: api.RequestPayload): RequestPayloadStructure = payload match {
    case stopEventRequest: api.StopEventRequestPayload => stopEventToTrias(stopEventRequest)
    case tripRequest: api.TripRequestPayload => tripRequestToTrias(tripRequest)
    case locationInformationRequest: api.LocationInformationRequestPayload => locationInformationRequestToTrias(locationInformationRequest)
  }

  /**
   * GregorianCalendar.from keeps the ZonedDateTime's zone, so a time at offset +02:00 is written
   * with +02:00 rather than converted to another offset.
   */
  private def zonedDateTimeToXML(zonedDateTime: ZonedDateTime): XMLGregorianCalendar =
    DatatypeFactory
      .newInstance()
      .newXMLGregorianCalendar(GregorianCalendar.from(zonedDateTime))

  /**
   * Location and departure/arrival time are always set, while Params is null and left out when
   * stopEventParams is None; numberOfResults is widened to BigInteger as the schema type needs.
   */
  private def stopEventToTrias(stopEventRequest: api.StopEventRequestPayload): RequestPayloadStructure = {
    (new RequestPayloadStructure)
      .withStopEventRequest((new StopEventRequestStructure)
        .withLocation((new LocationContextStructure)
          .withLocationRef(locationRefToTrias(stopEventRequest.location))
          .withDepArrTime(zonedDateTimeToXML(stopEventRequest.depArrTime)))
        .withParams(stopEventRequest.stopEventParams.map {params => ((new StopEventParamStructure)
          .withStopEventType(params.stopEventType)
          .withNumberOfResults(java.math.BigInteger.valueOf(params.numberOfResults))
          .withPtModeFilter(params.ptModeFilter))
        }.orNull))
  }

  /**
   * includePtModes is mapped to java.lang.Boolean because orNull needs a nullable type. Without
   * restrictions, all three restriction fields stay null. Without initialInput, the InitialInput
   * element is left out, so a lookup by locationRef sends the reference alone.
   */
  private def locationInformationRequestToTrias(locationInformationRequest: api.LocationInformationRequestPayload): RequestPayloadStructure = {
    (new RequestPayloadStructure)
      .withLocationInformationRequest((new LocationInformationRequestStructure)
        .withInitialInput(locationInformationRequest.initialInput.map(name => (new InitialLocationInputStructure)
          .withLocationName(name)).orNull)
        .withLocationRef(locationInformationRequest.locationRef.map(locationRefToTrias).orNull)
        .withRestrictions((new LocationParamStructure)
          .withPtModes(locationInformationRequest.restrictions.map(_.ptModes).orNull)
          .withIncludePtModes(locationInformationRequest.restrictions.map[java.lang.Boolean](params => params.includePtModes).orNull)
          .withNumberOfResults(locationInformationRequest.restrictions.map(params => java.math.BigInteger.valueOf(params.numberOfResults)).orNull))
      )
  }

  /**
   * Both endpoints must carry a locationRef, but each side's depArrTime is optional, so a request
   * can give only a departure time or only an arrival time.
   */
  private def tripRequestToTrias(payload: api.TripRequestPayload): RequestPayloadStructure = {
    (new RequestPayloadStructure)
      .withTripRequest((new TripRequestStructure)
        // Origin
        .withOrigin((new LocationContextStructure)
          .withLocationRef(locationRefToTrias(payload.origin.locationRef))
          .withDepArrTime(payload.origin.depArrTime.map(zonedDateTimeToXML).orNull))
        // Destination
        .withDestination((new LocationContextStructure)
          .withLocationRef(locationRefToTrias(payload.destination.locationRef))
          .withDepArrTime(payload.destination.depArrTime.map(zonedDateTimeToXML).orNull))
        // Trip params
        .withParams(payload.params.map(params => tripParams(params)).orNull))
  }

  /**
   * Each optional reference is wrapped in its own structure or left null. Coordinates go through
   * BigDecimal.valueOf, which uses the double's decimal string, so 8.5 stays 8.5. locationName is
   * mapped element by element into a Java list, so an empty collection gives an empty list rather
   * than null.
   */
  private def locationRefToTrias(locationRef: api.LocationRef): de.vdv.trias.LocationRefStructure = {
    // TODO: Handle trias extension
    (new LocationRefStructure)
      .withStopPointRef(locationRef.stopPointRef.map(ref => (new StopPointRefStructure).withValue(ref)).orNull)
      .withStopPlaceRef(locationRef.stopPlaceRef.map(ref => (new StopPlaceRefStructure).withValue(ref)).orNull)
      .withGeoPosition(locationRef.geoPosition.map(geoPosition => ((new GeoPositionStructure)
          .withLongitude(java.math.BigDecimal.valueOf(geoPosition.longitude))
          .withLatitude(java.math.BigDecimal.valueOf(geoPosition.latitude)))
        ).orNull)
      .withPointOfInterestRef(locationRef.pointOfInterestRef.map(ref => (new PointOfInterestRefStructure).withValue(ref)).orNull)
      .withAddressRef(locationRef.addressRef.map(ref => (new AddressRefStructure).withValue(ref)).orNull)
      .withLocationName(locationRef.locationName.map(internationalText).asJava)
  }

  /**
   * Text and language are copied unchanged, with no check on the language value.
   */
  private def internationalText(internationalText: InternationalText): InternationalTextStructure = {
    // TODO: Check language strings
    (new InternationalTextStructure)
      .withText(internationalText.text)
      .withLanguage(internationalText.language)
  }

  /**
   * Every field is copied. The three counts become BigInteger, and the flags and filter pass
   * through as they are.
   */
  private def tripParams(params: TripParams): TripParamStructure = {
    // TODO: Handle trias extension
    (new TripParamStructure)
      .withPtModeFilter(params.ptModeFilter)
      .withNoSingleStep(params.noSingleStep)
      .withNoStairs(params.noStairs)
      .withNoEscalator(params.noEscalator)
      .withNoElevator(params.noElevator)
      .withWalkSpeed(java.math.BigInteger.valueOf(params.walkSpeed))
      .withNumberOfResults(java.math.BigInteger.valueOf(params.numberOfResults))
      .withInterchangeLimit(java.math.BigInteger.valueOf(params.interchangeLimit))
      .withAlgorithmType(params.algorithmType)
      .withIncludeIntermediateStops(params.includeIntermediateStops)
      .withIncludeFares(params.includeFares)
  }

  /**
   * The timestamp is taken from a fresh GregorianCalendar, so it is the time of this call in the
   * JVM's default zone, not a time given by the caller.
   */
  def toTrias[T <: api.Request](triasRequest: T): Trias = {
    (new Trias)
      .withVersion("1.1")
      .withServiceRequest((new ServiceRequestStructure)
        // RequestTimeStamp & RequestorRef
        .withRequestTimestamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()))
        .withRequestorRef((new ParticipantRefStructure).withValue(triasRequest.header.requestorRef))
        // Request Payload
        .withRequestPayload(requestPayloadToTrias(triasRequest.payload)))
  }
}
