/*
 * Example of the library's Java-facing API (japi.JAPI), outside the library's jar: searches a
 * location by the first name given, shows the departures from the first stop it finds, and plans a
 * trip from that stop to the first location found for the second name. See README.md to run it.
 */
package example

import java.time.ZonedDateTime
import java.util.Optional

import eu.ixdanix.trias.japi._

import scala.collection.JavaConverters._

object Example {
  def main(args: Array[String]): Unit = {
    val Array(from, to) = args
    val origins = JAPI.locationInformationRequest(new LocationInformationRequestPayload(from)).toCompletableFuture.get
    println(origins)
    val stop = origins.payload.locationResults.asScala.map(_.location.stopPoint).find(_.isPresent)
      .getOrElse(sys.error(s"No stop found for $from")).get
    val origin = LocationRef.withStopPointRef(stop.stopPointRef)
    println(JAPI.stopEventRequest(new StopEventRequestPayload(origin)).toCompletableFuture.get)

    val destinations = JAPI.locationInformationRequest(new LocationInformationRequestPayload(to)).toCompletableFuture.get
    println(destinations)
    val destination = destinations.payload.locationResults.asScala.headOption.map(_.location)
      .getOrElse(sys.error(s"No location found for $to"))
    val destinationRef =
      if (destination.stopPoint.isPresent) LocationRef.withStopPointRef(destination.stopPoint.get.stopPointRef)
      else LocationRef.withGeoPosition(destination.geoPosition)
    println(JAPI.tripRequest(new TripRequestPayload(LocationContext(origin, Optional.of(ZonedDateTime.now)),
      LocationContext(destinationRef))).toCompletableFuture.get)
  }
}
