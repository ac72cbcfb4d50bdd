/*
 * Stand-in for a TRIAS server (a journey planner), for the library's tests and example only: it is
 * not part of the library. It answers LocationInformationRequest, StopEventRequest and TripRequest
 * from a small data file (data.conf beside it), computed from each request, and reads and writes
 * TRIAS XML with the JAXB classes of the schema stand-in (stubs/trias-schema).
 */
package stub.trias

import java.io.{ByteArrayOutputStream, File}
import java.math.{BigInteger, BigDecimal => JBigDecimal}
import java.net.{InetAddress, InetSocketAddress}
import java.time.{Duration, LocalTime, ZonedDateTime}
import java.util.GregorianCalendar

import com.sun.net.httpserver.HttpServer
import com.typesafe.config.{Config, ConfigFactory}
import de.vdv.trias._
import javax.xml.bind.JAXBContext
import javax.xml.datatype.{DatatypeFactory, XMLGregorianCalendar, Duration => XmlDuration}
import uk.org.siri.siri.ParticipantRefStructure

import scala.collection.JavaConverters._

object TriasServer {

  /**
   * Arguments: the port, and the data file (default: stubs/trias-server/data.conf).
   */
  def main(args: Array[String]): Unit = {
    val server = start(args(0).toInt, new File(args.lift(1).getOrElse("stubs/trias-server/data.conf")))
    println(s"Stand-in TRIAS server at http://localhost:${server.getAddress.getPort}/trias")
  }

  /**
   * Serves POST /trias on the loopback address; port 0 takes a free one.
   */
  def start(port: Int, data: File): HttpServer = {
    val planner = new Planner(ConfigFactory.parseFile(data))
    val context = JAXBContext.newInstance(classOf[Trias])
    val server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress, port), 0)
    server.createContext("/trias", exchange => {
      val request = context.createUnmarshaller().unmarshal(exchange.getRequestBody).asInstanceOf[Trias]
      val body = new ByteArrayOutputStream()
      context.createMarshaller().marshal(planner.answer(request.getServiceRequest.getRequestPayload), body)
      exchange.getResponseHeaders.set("Content-Type", "text/xml; charset=utf-8")
      exchange.sendResponseHeaders(200, body.size)
      body.writeTo(exchange.getResponseBody)
      exchange.close()
    })
    server.start()
    server
  }
}

private class Planner(data: Config) {
  private val datatypes = DatatypeFactory.newInstance()
  private val changeTime = Duration.ofMinutes(2)

  private case class Place(kind: String, ref: String, name: String, position: (Double, Double), locality: String, config: Config)
  private case class Line(name: String, mode: String, stops: Seq[Place], minutes: Seq[Int], departures: Seq[LocalTime])

  /** One journey of a line, by the time it leaves the line's first stop. */
  private case class Run(line: Line, start: ZonedDateTime) {
    def at(stop: Int): ZonedDateTime = start.plusMinutes(line.minutes.take(stop).sum)
  }

  private sealed trait Leg {
    def start: ZonedDateTime
    def end: ZonedDateTime
  }
  private case class Ride(run: Run, board: Int, alight: Int) extends Leg {
    def start: ZonedDateTime = run.at(board)
    def end: ZonedDateTime = run.at(alight)
  }
  private case class Change(stop: Place, start: ZonedDateTime) extends Leg {
    def end: ZonedDateTime = start.plus(changeTime)
  }
  private case class Walk(position: (Double, Double), stop: Place, toStop: Boolean, start: ZonedDateTime, end: ZonedDateTime)
    extends Leg

  /** Where a trip starts or ends: a stop, and the position walked from or to if the request gave one. */
  private case class End(stop: Place, position: Option[(Double, Double)])

  private val localities = data.getObject("localities").unwrapped.asScala.mapValues(_.toString)
  private def places(kind: String) = data.getConfigList(kind).asScala.toVector.map(c => Place(kind, c.getString("ref"),
    c.getString("name"), (c.getDouble("longitude"), c.getDouble("latitude")), c.getString("locality"), c))
  private val stops = places("stops")
  private val locations = stops ++ places("points-of-interest") ++ places("addresses")
  private val lines = data.getConfigList("lines").asScala.toVector.map(c => Line(c.getString("name"), c.getString("mode"),
    c.getStringList("stops").asScala.toVector.map(ref => stops.find(_.ref == ref).get),
    c.getIntList("minutes").asScala.toVector.map(_.toInt), c.getStringList("departures").asScala.toVector.map(LocalTime.parse)))

  def answer(request: RequestPayloadStructure): Trias = {
    val payload = new DeliveryPayloadStructure()
    Option(request.getLocationInformationRequest).foreach(r => payload.setLocationInformationResponse(locationInformation(r)))
    Option(request.getStopEventRequest).foreach(r => payload.setStopEventResponse(stopEvents(r)))
    Option(request.getTripRequest).foreach(r => payload.setTripResponse(trips(r)))
    new Trias().withVersion("1.1").withServiceDelivery(new ServiceDeliveryStructure()
      .withResponseTimestamp(xml(ZonedDateTime.now)).withProducerRef(new ParticipantRefStructure().withValue("stand-in"))
      .withStatus(true).withMoreData(false).withLanguage("de").withDeliveryPayload(payload))
  }

  /**
   * By name (contained, ignoring case), else by reference, else all locations.
   */
  private def locationInformation(request: LocationInformationRequestStructure): LocationInformationResponseStructure = {
    // Restrictions are read only for NumberOfResults, and their PtModes are ignored. Probability
    // is the input length over the name length, for example 7/19 for RATHAUS in Musterstadt
    // Rathaus, rather than a match score from a real service.
    val name = Option(request.getInitialInput).flatMap(input => Option(input.getLocationName)).filter(_.nonEmpty)
    val found = name.map(n => locations.filter(_.name.toLowerCase.contains(n.toLowerCase)))
      .orElse(Option(request.getLocationRef).map(ref => locations.filter(place => refs(ref).contains(place.ref))))
      .getOrElse(locations)
      .take(count(Option(request.getRestrictions).flatMap(r => Option(r.getNumberOfResults))))
    val response = new LocationInformationResponseStructure()
    if (found.isEmpty) response.withErrorMessage(error("LOCATION_NORESULTS", "No location found"))
    else response.withLocation(found.map(place => new LocationResultStructure().withLocation(location(place))
      .withComplete(true).withProbability(name.fold(1f)(_.length.toFloat / place.name.length))).asJava)
  }

  private def refs(ref: LocationRefStructure): Seq[String] = Seq(Option(ref.getStopPointRef).map(_.getValue),
    Option(ref.getPointOfInterestRef).map(_.getValue), Option(ref.getAddressRef).map(_.getValue)).flatten

  private def location(place: Place): LocationStructure = {
    val localityRef = new LocalityRefStructure().withValue(place.locality)
    val location = new LocationStructure().withLocationName(text(place.name)).withGeoPosition(geo(place.position))
      .withLocality(new LocalityStructure().withLocalityCode(place.locality).withLocalityName(text(localities(place.locality))))
    place.kind match {
      case "stops" => location.withStopPoint(new StopPointStructure().withStopPointRef(stopRef(place))
        .withStopPointName(text(place.name)).withLocalityRef(localityRef))
      case "points-of-interest" => location.withPointOfInterest(new PointOfInterestStructure()
        .withPointOfInterestCode(place.ref).withPointOfInterestName(text(place.name)).withLocalityRef(localityRef)
        .withPointOfInterestCategory(new PointOfInterestCategoryStructure().withOsmTag(
          place.config.getObject("osm-tags").unwrapped.asScala
            .map { case (tag, value) => new OsmTagStructure().withTag(tag).withValue(value.toString) }.asJavaCollection)))
      case "addresses" => location.withAddress(new AddressStructure().withAddressCode(place.ref)
        .withAddressName(text(place.name)).withStreetName(place.config.getString("street"))
        .withHouseNumber(place.config.getString("house-number")).withPostalCode(place.config.getString("postal-code"))
        .withLocalityName(localities(place.locality)).withLocalityRef(localityRef))
    }
  }

  /**
   * Departures of every line at the stop at or after DepArrTime, earliest first.
   */
  private def stopEvents(request: StopEventRequestStructure): StopEventResponseStructure = {
    // StopEventType is never read, so an ARRIVAL request still gets departures carrying only
    // ServiceDeparture, unlike TRIAS, where it selects arrivals. Only a location given by
    // StopPointRef finds any events.
    val ref = Option(request.getLocation.getLocationRef.getStopPointRef).map(_.getValue)
    val params = Option(request.getParams)
    val calls = for {
      line <- lines if allowed(params.map(_.getPtModeFilter).orNull, line)
      stop <- line.stops.indices.init if ref.contains(line.stops(stop).ref)
      run <- runs(line, stop, time(request.getLocation.getDepArrTime))
    } yield (run, stop)
    new StopEventResponseStructure().withStopEventResult(calls.sortBy { case (run, stop) => run.at(stop).toEpochSecond }
      .take(count(params.flatMap(p => Option(p.getNumberOfResults)))).zipWithIndex.map { case ((run, stop), n) =>
        new StopEventResultStructure().withResultId(s"SE${n + 1}").withStopEvent(new StopEventStructure()
          .withThisCall(new CallAtNearStopStructure().withCallAtStop(new CallAtStopStructure()
            .withStopPointRef(stopRef(run.line.stops(stop))).withStopPointName(text(run.line.stops(stop).name))
            .withServiceDeparture(call(run.at(stop))).withStopSeqNumber(BigInteger.valueOf(stop + 1))))
          .withService(journey(run)))
      }.asJava)
  }

  /**
   * The trips that no other trip beats by leaving later or arriving earlier, earliest first, at
   * most NumberOfResults.
   */
  private def trips(request: TripRequestStructure): TripResponseStructure = {
    // Of TripParams, only PtModeFilter, WalkSpeed, NumberOfResults, InterchangeLimit and
    // IncludeIntermediateStops are read; options such as NoStairs, AlgorithmType or IncludeFares
    // are ignored, although TRIAS defines them for the planner. Only the origin's DepArrTime is
    // used, so an arrival time given on the destination changes nothing.
    val params = Option(request.getParams)
    val speed = params.flatMap(p => Option(p.getWalkSpeed)).fold(100.0)(_.doubleValue)
    def walk(end: End) = end.position.fold(Duration.ZERO)(position =>
      Duration.ofMinutes(math.ceil(meters(position, end.stop.position) / (0.8 * speed)).toLong))
    val found = for {
      origin <- end(request.getOrigin).toSeq
      destination <- end(request.getDestination).toSeq
      (toOrigin, fromDestination) = (walk(origin), walk(destination))
      rides <- connections(origin.stop, destination.stop, time(request.getOrigin.getDepArrTime).plus(toOrigin), params)
    } yield origin.position.map(Walk(_, origin.stop, toStop = true, rides.head.start.minus(toOrigin), rides.head.start)).toSeq ++
      rides ++ destination.position.map(Walk(_, destination.stop, toStop = false, rides.last.end, rides.last.end.plus(fromDestination)))
    def better(a: Seq[Leg], b: Seq[Leg]) = !a.head.start.isBefore(b.head.start) && !a.last.end.isAfter(b.last.end) &&
      (a.head.start.isAfter(b.head.start) || a.last.end.isBefore(b.last.end))
    val best = found.filterNot(trip => found.exists(better(_, trip))).groupBy(trip => (trip.head.start, trip.last.end))
      .values.map(_.head).toSeq.sortBy(_.head.start.toEpochSecond).take(count(params.flatMap(p => Option(p.getNumberOfResults))))
    val intermediates = params.exists(p => java.lang.Boolean.TRUE == p.isIncludeIntermediateStops)
    val response = new TripResponseStructure()
    if (best.isEmpty) response.withErrorMessage(error("TRIP_NOTRIPFOUND", "No trip found"))
    else response.withTripResult(best.zipWithIndex.map { case (legs, n) => new TripResultStructure()
      .withResultId(s"TR${n + 1}").withTrip(new TripStructure().withTripId(s"T${n + 1}")
        .withDuration(xml(Duration.between(legs.head.start, legs.last.end)))
        .withStartTime(xml(legs.head.start)).withEndTime(xml(legs.last.end))
        .withInterchanges(BigInteger.valueOf(legs.count(_.isInstanceOf[Change])))
        .withTripLeg(legs.zipWithIndex.map { case (leg, id) => tripLeg(leg, intermediates).withLegId(s"${id + 1}") }.asJava))
    }.asJava)
  }

  /** A stop given by StopPointRef, or the stop nearest to a GeoPosition. */
  private def end(context: LocationContextStructure): Option[End] = {
    // Only a StopPointRef or a GeoPosition is resolved: a stop place, point of interest or address
    // as origin or destination gives no End and so no trip.
    val ref = context.getLocationRef
    Option(ref.getStopPointRef).map(stop => stops.find(_.ref == stop.getValue).map(End(_, None)))
      .getOrElse(Option(ref.getGeoPosition).map { geo =>
        val position = (geo.getLongitude.doubleValue, geo.getLatitude.doubleValue)
        End(stops.minBy(stop => meters(position, stop.position)), Some(position))
      })
  }

  /** Rides from one stop to another: on one line, or with one change between two lines at a shared stop. */
  private def connections(from: Place, to: Place, after: ZonedDateTime, params: Option[TripParamStructure]): Seq[Seq[Leg]] = {
    val usable = lines.filter(allowed(params.map(_.getPtModeFilter).orNull, _))
    def rides(line: Line, board: Place, alight: Place, after: ZonedDateTime): Seq[Ride] = {
      val (i, j) = (line.stops.indexOf(board), line.stops.indexOf(alight))
      if (i < 0 || j <= i) Nil else runs(line, i, after).map(Ride(_, i, j))
    }
    val direct = usable.flatMap(rides(_, from, to, after)).map(Seq(_))
    // At most one change is planned. A zero InterchangeLimit keeps direct rides only, and any
    // other limit allows one change, never more, whereas in TRIAS the limit may allow several.
    val changing = if (params.flatMap(p => Option(p.getInterchangeLimit)).exists(_.signum == 0)) Nil else for {
      first <- usable
      second <- usable if second != first
      stop <- first.stops if stop != from && stop != to && second.stops.contains(stop)
      ride <- rides(first, from, stop, after)
      next <- rides(second, stop, to, ride.end.plus(changeTime)).headOption
    } yield Seq(ride, Change(stop, ride.end), next)
    direct ++ changing
  }

  /** The runs of a line that call at its stop at or after the given time, earliest first. */
  private def runs(line: Line, stop: Int, after: ZonedDateTime): Seq[Run] =
    (for (day <- -1 to 1; departure <- line.departures)
      yield Run(line, ZonedDateTime.of(after.toLocalDate.plusDays(day), departure, after.getZone)))
      .filterNot(_.at(stop).isBefore(after)).sortBy(_.start.toEpochSecond)

  /** A filter without modes lets every line through; with Exclude its modes are the ones left out. */
  private def allowed(filter: PtModeFilterStructure, line: Line): Boolean =
    filter == null || filter.getPtMode.isEmpty ||
      filter.getPtMode.asScala.exists(_.value == line.mode) != (java.lang.Boolean.TRUE == filter.isExclude)

  private def tripLeg(leg: Leg, intermediates: Boolean): TripLegStructure = leg match {
    case Ride(run, board, alight) =>
      def stop(i: Int) = run.line.stops(i)
      new TripLegStructure().withTimedLeg(new TimedLegStructure()
        .withLegBoard(new LegBoardStructure().withStopPointRef(stopRef(stop(board))).withStopPointName(text(stop(board).name))
          .withServiceDeparture(call(run.at(board))).withStopSeqNumber(BigInteger.valueOf(board + 1)))
        .withLegIntermediates((if (intermediates) board + 1 until alight else Nil).map(i => new LegIntermediateStructure()
          .withStopPointRef(stopRef(stop(i))).withStopPointName(text(stop(i).name)).withServiceArrival(call(run.at(i)))
          .withServiceDeparture(call(run.at(i))).withStopSeqNumber(BigInteger.valueOf(i + 1))).asJava)
        .withLegAlight(new LegAlightStructure().withStopPointRef(stopRef(stop(alight))).withStopPointName(text(stop(alight).name))
          .withServiceArrival(call(run.at(alight))).withStopSeqNumber(BigInteger.valueOf(alight + 1)))
        .withService(journey(run)))
    case Change(stop, start) => new TripLegStructure().withInterchangeLeg(new InterchangeLegStructure()
      .withInterchangeMode(InterchangeModesEnumeration.WALK).withLegStart(ref(stop)).withLegEnd(ref(stop))
      .withTimeWindowStart(xml(start)).withTimeWindowEnd(xml(leg.end)).withDuration(xml(changeTime)))
    case Walk(position, stop, toStop, start, end) =>
      val here = new LocationRefStructure().withGeoPosition(geo(position))
      val (from, to) = if (toStop) (here, ref(stop)) else (ref(stop), here)
      val path = if (toStop) Seq(position, stop.position) else Seq(stop.position, position)
      val length = BigInteger.valueOf(math.round(meters(position, stop.position)))
      val duration = xml(Duration.between(start, end))
      new TripLegStructure().withContinuousLeg(new ContinuousLegStructure().withLegStart(from).withLegEnd(to)
        // DestinationStopPointRef is required: a walk away from a stop names that stop.
        .withService(new ContinuousServiceStructure().withContinuousMode(ContinuousModesEnumeration.WALK)
          .withIndividualMode(IndividualModesEnumeration.WALK)
          .withOperatingDayRef(new OperatingDayRefStructure().withValue(start.toLocalDate.toString))
          .withVehicleRef(new VehicleRefStructure().withValue("walk"))
          .withJourneyRef(new JourneyRefStructure().withValue(s"walk-${start.toLocalTime}"))
          .withDestinationStopPointRef(stopRef(stop)))
        .withTimeWindowStart(xml(start)).withTimeWindowEnd(xml(end)).withDuration(duration)
        .withLength(length).withLegTrack(new LegTrackStructure().withTrackSection(new TrackSectionStructure()
          .withTrackStart(from).withTrackEnd(to).withDuration(duration).withLength(length)
          .withProjection(new ProjectionStructure().withPosition(path.map(geo).asJava)))))
  }

  private def journey(run: Run): DatedJourneyStructure = new DatedJourneyStructure()
    .withOperatingDayRef(new OperatingDayRefStructure().withValue(run.start.toLocalDate.toString))
    .withJourneyRef(new JourneyRefStructure().withValue(s"${run.line.name}-${run.start.toLocalTime}"))
    .withOriginStopPointRef(stopRef(run.line.stops.head)).withOriginText(text(run.line.stops.head.name))
    .withDestinationStopPointRef(stopRef(run.line.stops.last)).withDestinationText(text(run.line.stops.last.name))

  private def count(numberOfResults: Option[BigInteger]): Int = numberOfResults.fold(10)(_.intValue)
  private def time(time: XMLGregorianCalendar): ZonedDateTime =
    Option(time).fold(ZonedDateTime.now)(_.toGregorianCalendar.toZonedDateTime)
  private def meters(a: (Double, Double), b: (Double, Double)): Double =
    math.hypot((b._1 - a._1) * 111320 * math.cos(math.toRadians(a._2)), (b._2 - a._2) * 110540)
  private def xml(time: ZonedDateTime): XMLGregorianCalendar = datatypes.newXMLGregorianCalendar(GregorianCalendar.from(time))
  private def xml(duration: Duration): XmlDuration = datatypes.newDuration(duration.toString)
  private def call(time: ZonedDateTime) = new ServiceCallStructure().withTimetabledTime(xml(time))
  private def text(text: String) = new InternationalTextStructure().withText(text).withLanguage("de")
  private def error(code: String, message: String) = new ErrorMessageStructure().withCode(code).withText(text(message))
  private def stopRef(stop: Place) = new StopPointRefStructure().withValue(stop.ref)
  private def ref(stop: Place) = new LocationRefStructure().withStopPointRef(stopRef(stop)).withLocationName(text(stop.name))
  private def geo(position: (Double, Double)) = new GeoPositionStructure()
    .withLongitude(JBigDecimal.valueOf(position._1)).withLatitude(JBigDecimal.valueOf(position._2))
}
