/*
 * Checks the conversions without a server. sent runs a japi request through ScalaConverter,
 * toTrias and triasToXML, then parses that XML back with xmlToTrias to inspect the JAXB
 * ServiceRequest. delivery wraps a hand-written payload in a complete ServiceDelivery, which a
 * FromTrias instance and JavaConverter turn into japi. Each test thus fixes the XML on one side
 * and checks fields on the other.
 */
package eu.ixdanix.trias.converter

import java.math.BigInteger
import java.time.{ZoneOffset, ZonedDateTime}
import java.util.Optional

import de.vdv.trias.{ServiceRequestStructure, StopEventTypeEnumeration}
import eu.ixdanix.trias.converter.JavaConverters.JavaConverter
import eu.ixdanix.trias.converter.ScalaConverters.ScalaConverter
import eu.ixdanix.trias.converter.TriasRequestConverter.{toTrias, triasToXML}
import eu.ixdanix.trias.converter.TriasResponseConverter.{LocationInformationFromTrias, StopEventsFromTrias, xmlToTrias}
import eu.ixdanix.trias.japi._
import org.junit.Assert._
import org.junit.Test

/**
 * The conversion rules the calls rest on: japi to TRIAS XML, and TRIAS XML back to japi.
 */
class ConvertersTest {
  /**
   * The root element carries the TRIAS default namespace and the siri prefix used by the header
   * fields; delivery and the failure test both reuse it.
   */
  private val trias = """<Trias version="1.1" xmlns="http://www.vdv.de/trias" xmlns:siri="http://www.siri.org.uk/siri">"""
  /**
   * Supplies every header field ResponseHeader needs, so a test writes only what goes inside
   * DeliveryPayload; the producerRef p is checked later.
   */
  private def delivery(payload: String) = s"""$trias<ServiceDelivery>
    <siri:ResponseTimestamp>2026-12-14T07:00:00+01:00</siri:ResponseTimestamp><siri:ProducerRef>p</siri:ProducerRef>
    <siri:Status>true</siri:Status><MoreData>false</MoreData><Language>de</Language>
    <DeliveryPayload>$payload</DeliveryPayload></ServiceDelivery></Trias>"""
  /**
   * The match picks the converter instance for each japi request type; a request of any other type
   * throws MatchError.
   */
  private def sent(request: Request): ServiceRequestStructure = {
    val scala = request match {
      case r: LocationInformationRequest => ScalaConverter.locationInformationRequestConverter.toScala(r)
      case r: StopEventRequest => ScalaConverter.stopEventRequestConverter.toScala(r)
      case r: TripRequest => ScalaConverter.tripRequestConverter.toScala(r)
    }
    xmlToTrias(triasToXML(toTrias(scala))).get.getServiceRequest
  }

  @Test def requestXmlCarriesRefsAndParams(): Unit = {
    val header = new RequestHeader("me")
    val lookup = sent(LocationInformationRequest(header, new LocationInformationRequestPayload(LocationRef.withAddressRef("a1"))))
    assertEquals("me", lookup.getRequestorRef.getValue)
    assertEquals("a1", lookup.getRequestPayload.getLocationInformationRequest.getLocationRef.getAddressRef.getValue)
    // An absent initialInput leaves InitialInput out, so JAXB reads it back as null.
    assertNull(lookup.getRequestPayload.getLocationInformationRequest.getInitialInput)

    val time = ZonedDateTime.of(2026, 12, 14, 7, 0, 0, 0, ZoneOffset.ofHours(1))
    val stopEvent = sent(StopEventRequest(header, StopEventRequestPayload(LocationRef.withStopPointRef("s1"), time,
      Optional.of(new StopEventParams(numberOfResults = 4, stopEventType = StopEventTypeEnumeration.ARRIVAL)))))
      .getRequestPayload.getStopEventRequest
    assertEquals("s1", stopEvent.getLocation.getLocationRef.getStopPointRef.getValue)
    // Compared through GregorianCalendar and Instant, since the XML keeps the offset but not the
    // zone.
    assertEquals(time.toInstant, stopEvent.getLocation.getDepArrTime.toGregorianCalendar.toZonedDateTime.toInstant)
    assertEquals(BigInteger.valueOf(4), stopEvent.getParams.getNumberOfResults)
    assertEquals(StopEventTypeEnumeration.ARRIVAL, stopEvent.getParams.getStopEventType)

    val trip = sent(TripRequest(header, new TripRequestPayload(LocationContext(LocationRef.withGeoPosition(new GeoPosition(8.5, 50.25))),
      LocationContext(LocationRef.withStopPointRef("s2")), new TripParams().withInterchangeLimit(0))))
      .getRequestPayload.getTripRequest
    // 8.5 and 50.25 are exact in binary, so a delta of 0 holds after the decimal round trip.
    assertEquals(8.5, trip.getOrigin.getLocationRef.getGeoPosition.getLongitude.doubleValue, 0)
    assertEquals(50.25, trip.getOrigin.getLocationRef.getGeoPosition.getLatitude.doubleValue, 0)
    assertNull(trip.getOrigin.getDepArrTime)
    // A limit of zero is sent as 0 rather than left out.
    assertEquals(BigInteger.ZERO, trip.getParams.getInterchangeLimit)
  }

  @Test def locationResponseBecomesJapi(): Unit = {
    val xml = delivery("""<LocationInformationResponse><Location><Location><StopPoint><StopPointRef>s1</StopPointRef>
      <WheelchairAccessible>true</WheelchairAccessible></StopPoint>
      <LocationName><Text>Halt</Text><Language>de</Language></LocationName>
      <GeoPosition><Longitude>8.5</Longitude><Latitude>50.25</Latitude></GeoPosition>
      </Location><Complete>true</Complete></Location></LocationInformationResponse>""")
    val response = JavaConverter.locationInformationResponseConverter
      .toJava(xmlToTrias(xml).flatMap(LocationInformationFromTrias.fromTrias).get)
    assertEquals("p", response.header.producerRef)
    val result = response.payload.locationResults.get(0)
    assertEquals(Optional.of(true), result.complete)
    assertFalse(result.probability.isPresent)
    val stopPoint = result.location.stopPoint.get
    assertTrue(stopPoint.wheelchairAccessible)
    assertFalse(stopPoint.lighting) // absent flags read as false
    assertEquals(8.5, result.location.geoPosition.longitude, 0)
    assertEquals(50.25, result.location.geoPosition.latitude, 0)
  }

  @Test def responsesWithoutRequiredPartsFail(): Unit = {
    // Parsing fails for a root element other than Trias.
    assertTrue(xmlToTrias("<Other/>").isFailure)
    // A Trias holding a ServiceRequest parses, but FromTrias fails because it needs a
    // ServiceDelivery.
    assertTrue(xmlToTrias(s"$trias<ServiceRequest/></Trias>").flatMap(StopEventsFromTrias.fromTrias).isFailure)
    val noCall = delivery("""<StopEventResponse><StopEventResult><ResultId>1</ResultId><StopEvent>
      <Service><OperatingDayRef>d</OperatingDayRef><JourneyRef>j</JourneyRef></Service>
      </StopEvent></StopEventResult></StopEventResponse>""")
    // The StopEvent lacks ThisCall, so the required serviceDeparture is missing and the whole
    // response fails.
    assertTrue(xmlToTrias(noCall).flatMap(StopEventsFromTrias.fromTrias).isFailure)
  }
}
