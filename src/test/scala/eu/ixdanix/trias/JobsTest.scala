/*
 * Runs each public call end to end against a TriasServer that is started once for the class on a
 * free loopback port and answers from stubs/trias-server/data.conf. useUrl points the trias.url
 * setting at that server. Each test gives its request times through at, which yields fixed local
 * times in Europe/Berlin. Times are compared as Instants. Failures reach the test as the
 * ExecutionException that CompletableFuture.get wraps them in.
 */
package eu.ixdanix.trias

import java.io.File
import java.time.{Duration, ZoneId, ZonedDateTime}
import java.util.Optional
import java.util.concurrent.ExecutionException

import com.sun.net.httpserver.HttpServer
import com.typesafe.config.ConfigFactory
import de.vdv.trias.StopEventTypeEnumeration
import eu.ixdanix.trias.japi._
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import stub.trias.TriasServer

import scala.collection.JavaConverters._
import scala.concurrent.Await
import scala.concurrent.duration._

/**
 * One test per call of the library, as a caller makes it, over HTTP against the stand-in TRIAS
 * server (stubs/trias-server).
 */
class JobsTest {
  import JobsTest._

  /**
   * Both helpers block on the CompletableFuture, so a failed call throws here instead of
   * returning.
   */
  private def locations(payload: LocationInformationRequestPayload) =
    JAPI.locationInformationRequest(payload).toCompletableFuture.get.payload
  private def trips(payload: TripRequestPayload) =
    JAPI.tripRequest(payload).toCompletableFuture.get.payload.tripResults.asScala.map(_.trips)

  @Test def searchesLocationsByName(): Unit = {
    val found = locations(new LocationInformationRequestPayload("RATHAUS")).locationResults.asScala.map(_.location)
    // Both names contain rathaus when case is ignored, and the results keep the order in which the
    // data file lists them.
    assertEquals(Seq("Musterstadt Rathaus", "Rathausplatz 1"), found.map(_.locationName.get(0).text))
    assertEquals("ms:rathaus", found.head.stopPoint.get.stopPointRef)
    assertEquals("12345", found(1).address.get.postalCode.get)
  }

  @Test def nameThatMatchesNothingGivesAnError(): Unit = {
    val payload = locations(new LocationInformationRequestPayload("Nirgendwo"))
    assertEquals("LOCATION_NORESULTS", payload.errors.get(0).code)
    assertTrue(payload.locationResults.isEmpty)
  }

  @Test def looksUpLocationByReference(): Unit = {
    val found = locations(new LocationInformationRequestPayload(LocationRef.withPointOfInterestRef("poi:tierpark")))
      .locationResults.asScala.map(_.location)
    assertEquals(Seq("poi:tierpark"), found.map(_.pointOfInterest.get.pointOfInterestCode))
    assertEquals(Seq(("tourism", "zoo")).asJava, found.head.pointOfInterest.get.pointOfInterestCategory.get(0))
  }

  @Test def listsDepartures(): Unit = {
    val events = JAPI.stopEventRequest(StopEventRequestPayload(LocationRef.withStopPointRef("ms:rathaus"), at(7, 5),
      Optional.of(new StopEventParams(numberOfResults = 3, stopEventType = StopEventTypeEnumeration.DEPARTURE))))
      .toCompletableFuture.get.payload.stopEvents.asScala
    // Compared as Instants because ZonedDateTime equality also compares the zone, which the
    // converted answer need not share with at.
    assertEquals(Seq(at(7, 16), at(7, 34), at(7, 46)).map(_.toInstant), events.map(_.serviceDeparture.toInstant))
    assertEquals(Seq("Bus42-07:10", "Tram1-07:30", "Bus42-07:40"), events.map(_.service.journeyRef))
    assertEquals(Seq("ms:rathaus"), events.map(_.stopPointRef).distinct)
  }

  @Test def plansTripWithChange(): Unit = {
    val found = trips(new TripRequestPayload(LocationContext(LocationRef.withStopPointRef("ms:hbf"), Optional.of(at(6, 55))),
      LocationContext(LocationRef.withStopPointRef("ms:uni")), new TripParams().withNumberOfResults(2)))
    // Asked from 06:55 for two results, the trips start at 07:00 and 07:30; the 23 minutes checked
    // below run from 07:00 to 07:23.
    assertEquals(Seq(at(7, 0), at(7, 30)).map(_.toInstant), found.map(_.startTime.toInstant))
    val trip = found.head
    assertEquals(Duration.ofMinutes(23), trip.duration)
    assertEquals(1L, trip.interchanges)
    val legs = trip.tripLeg.asScala
    // Ride, interchange, ride: the change leg sits between the two timed legs and starts where the
    // first one alights.
    assertEquals(Seq(true, false, true), legs.map(_.timedLeg.isPresent))
    assertEquals("ms:rathaus", legs(1).interchangeLeg.get.legStart.stopPointRef.get)
    assertEquals("ms:uni", legs(2).timedLeg.get.legAlight.stopPointRef)
  }

  @Test def plansTripFromGeoPosition(): Unit = {
    val from = LocationRef.withGeoPosition(new GeoPosition(8.6640, 50.1075))
    val legs = trips(new TripRequestPayload(LocationContext(from, Optional.of(at(6, 50))),
      LocationContext(LocationRef.withStopPointRef("ms:zoo")), new TripParams().withIncludeIntermediateStops(true)))
      .head.tripLeg.asScala
    val walk = legs.head.continuousLeg.get
    assertEquals(8.6640, walk.legStart.geoPosition.get.longitude, 0)
    assertEquals("ms:hbf", walk.legEnd.stopPointRef.get)
    // The walk ends when the ride from ms:hbf leaves, so its window is set by the timetable rather
    // than by the 06:50 start.
    assertEquals(at(7, 0).toInstant, walk.timeWindowEnd.get.toInstant)
    assertEquals(2, walk.legTrack.get(0).projection.size)
    // Intermediate stops appear only because includeIntermediateStops was set above.
    assertEquals(Seq("ms:rathaus", "ms:markt"), legs(1).timedLeg.get.legIntermediates.asScala.map(_.stopPointRef))
  }

  @Test def scalaApiRequestCall(): Unit = {
    // The Scala API skips the japi layer and returns Scala Seqs; Await bounds the wait at ten
    // seconds.
    val response = Await.result(api.API.requestCall(api.LocationInformationRequest(api.RequestHeader("test"),
      api.LocationInformationRequestPayload(Some("park"), None, None))), 10.seconds)
    assertEquals(Seq("Musterstadt Westpark", "Tierpark Musterstadt"),
      response.payload.locationResults.map(_.location.locationName.head.text))
  }

  /**
   * The 404 at /nothing makes requestCall fail its Future with an IOException, which get rethrows
   * wrapped in ExecutionException. The finally block restores the URL so that later tests, run in
   * any order, reach /trias again.
   */
  @Test(expected = classOf[ExecutionException])
  def httpErrorFailsTheCall(): Unit = {
    useUrl("nothing") // the stand-in answers 404 there
    try locations(new LocationInformationRequestPayload("Zoo"))
    finally useUrl("trias")
  }
}

object JobsTest {
  private var server: HttpServer = _

  /**
   * invalidateCaches is needed because ConfigFactory.load caches system properties; without it,
   * API would keep posting to the previous URL.
   */
  private def useUrl(path: String): Unit = {
    System.setProperty("trias.url", s"http://localhost:${server.getAddress.getPort}/$path")
    ConfigFactory.invalidateCaches()
  }

  private def at(hour: Int, minute: Int) = ZonedDateTime.of(2026, 12, 14, hour, minute, 0, 0, ZoneId.of("Europe/Berlin"))

  @BeforeClass def startServer(): Unit = {
    // Port 0 lets the server take a free port, which useUrl reads back from its address.
    server = TriasServer.start(0, new File("stubs/trias-server/data.conf"))
    useUrl("trias")
  }

  @AfterClass def stopServer(): Unit = server.stop(0)
}
