/*
 * Immutable holders model a trip-planning answer as plain objects: a TripResult carries one Trip,
 * whose ordered java.util.List of TripLeg values each wrap a timed, interchange or continuous leg.
 * Those legs are built from stop calls, track sections and service descriptions that use the
 * de.vdv.trias enumerations. Because of the imports, every List here is java.util.List and every
 * optional value is java.util.Optional, so Java callers read fields without Scala collection
 * types. Each constructor only stores its arguments, with no checks or derived values, and each
 * toString prints all fields. None is a case class, so equality and hashing are by reference.
 */
package eu.ixdanix.trias.japi

import java.time.{Duration, ZonedDateTime}
import java.util.List
import java.util.Optional

import de.vdv.trias.{ContinuousModesEnumeration, IndividualModesEnumeration, InterchangeModesEnumeration, ModeStructure}

/**
 * The trips field holds a single Trip, not a collection. The errors list is stored as passed, with
 * no copy made in this class.
 */
class TripResult(val resultId: String,
                 val errors: List[ErrorMessage],
                 val trips: Trip) {
  /**
   * Interpolation calls each nested object's own toString, so printing a TripResult renders the
   * whole trip tree. A null field prints as the text null instead of throwing.
   */
  override def toString(): String = s"TripResult(resultId=$resultId, errors=$errors, trips=$trips)"
}

/**
 * The duration, startTime and endTime values are stored independently. For example, a 08:00 to
 * 08:45 trip agrees with a 45-minute Duration only if the caller built it that way.
 */
class Trip(val tripId: String,
           val duration: Duration,
           val startTime: ZonedDateTime,
           val endTime: ZonedDateTime,
           val interchanges: Long,
           val distance: Optional[Long],
           val tripLeg: List[TripLeg],
           val operatingDays: Optional[OperatingDays],
           val operatingDaysDescription: List[InternationalText]) {
  override def toString(): String = s"Trip(tripId=$tripId, duration=$duration, startTime=$startTime, " +
    s"endTime=$endTime, interchanges=$interchanges, distance=$distance, tripLeg=$tripLeg, " +
    s"operatingDays=$operatingDays, operatingDaysDescription=$operatingDaysDescription)"
}

/**
 * Each variant field is a separate Optional, and this class does not decide which of them is
 * present. Consumers must test all three with isPresent instead of assuming that exactly one is
 * filled.
 */
class TripLeg(val legId: String,
              val timedLeg: Optional[TimedLeg],
              val interchangeLeg: Optional[InterchangeLeg],
              val continuousLeg: Optional[ContinuousLeg]) {
  override def toString(): String = s"TripLeg(legId=$legId, timedLeg=$timedLeg, " +
    s"interchangeLeg=$interchangeLeg, continuousLeg=$continuousLeg)"
}

/**
 * The pattern is kept as the raw string given, and nothing here parses it or relates it to the
 * from and to bounds.
 */
class OperatingDays(val from: ZonedDateTime,
                    val to: ZonedDateTime,
                    val pattern: String) {
  override def toString(): String = s"OperatingDays(from=$from, to=$to, pattern=$pattern)"
}

/**
 * The ride runs from legBoard through the legIntermediates list to legAlight, each carrying a
 * stopSeqNumber. The intermediates list can be empty when the service stops nowhere between
 * boarding and alighting.
 */
class TimedLeg(val legBoard: LegBoard,
               val legIntermediates: List[LegIntermediate],
               val legAlight: LegAlight,
               val service: DatedJourney,
               val operatingDays: Optional[OperatingDays],
               val operatingDaysDescription: List[InternationalText],
               val legTrack: List[TrackSection]) {
  override def toString(): String = s"TimedLeg(legBoard=$legBoard, legIntermediates=$legIntermediates, " +
    s"legAlight=$legAlight, service=$service, operatingDays=$operatingDays, " +
    s"operatingDaysDescription=$operatingDaysDescription, legTrack=$legTrack)"
}

/**
 * Both mode fields are optional, while duration is required. The walkDuration and bufferTime parts
 * are separate optionals with no rule tying them to duration. For example, a 5-minute duration
 * with a 3-minute walk and a 2-minute buffer adds up only by the caller's choice.
 */
class InterchangeLeg(val interchangeMode: Optional[InterchangeModesEnumeration],
                     val continuousMode: Optional[ContinuousModesEnumeration],
                     val legStart: LocationRef,
                     val legEnd: LocationRef,
                     val timeWindowStart: Optional[ZonedDateTime],
                     val timeWindowEnd: Optional[ZonedDateTime],
                     val duration: Duration,
                     val walkDuration: Optional[Duration],
                     val bufferTime: Optional[Duration],
                     val legDescription: List[InternationalText],
                     val length: Optional[Long]) {
  override def toString(): String = s"InterchangeLeg(interchangeMode=$interchangeMode, " +
    s"continuousMode=$continuousMode, legStart=$legStart, legEnd=$legEnd, timeWindowStart=$timeWindowStart, " +
    s"timeWindowEnd=$timeWindowEnd, duration=$duration, walkDuration=$walkDuration, bufferTime=$bufferTime, " +
    s"legDescription=$legDescription, length=$length)"
}

/**
 * This class has no mode fields of its own; the mode is read from the required ContinuousService.
 * Track geometry is a list that may be empty, and length is optional.
 */
class ContinuousLeg(val legStart: LocationRef,
                    val legEnd: LocationRef,
                    val service: ContinuousService,
                    val timeWindowStart: Optional[ZonedDateTime],
                    val timeWindowEnd: Optional[ZonedDateTime],
                    val duration: Duration,
                    val legDescription: List[InternationalText],
                    val length: Optional[Long],
                    val legTrack: List[TrackSection]) {
  override def toString(): String = s"ContinuousLeg(legStart=$legStart, legEnd=$legEnd, service=$service, " +
    s"timeWindowStart=$timeWindowStart, timeWindowEnd=$timeWindowEnd, duration=$duration, " +
    s"legDescription=$legDescription, length=$length, legTrack=$legTrack)"
}

/**
 * LegBoard, LegIntermediate and LegAlight declare identical fields but share no supertype. Code
 * that handles all three stop kinds must treat each class separately.
 */
class LegBoard(val stopPointRef: String,
               val stopPointName: List[InternationalText],
               val nameSuffix: List[InternationalText],
               val plannedBay: List[InternationalText],
               val estimatedBay: List[InternationalText],
               val serviceArrival: Optional[ServiceCall],
               val serviceDeparture: Optional[ServiceCall],
               val meetsViaRequest: Boolean = false,
               val stopSeqNumber: Long,
               val demandStop: Boolean,
               val unplannedStop: Boolean,
               val notServicedStop: Boolean,
               val noBoardingAtStop: Boolean,
               val noAlightingAtStop: Boolean) {
  override def toString(): String = s"LegBoard(stopPointRef=$stopPointRef, stopPointName=$stopPointName, " +
    s"nameSuffix=$nameSuffix, plannedBay=$plannedBay, estimatedBay=$estimatedBay, " +
    s"serviceArrival=$serviceArrival, serviceDeparture=$serviceDeparture, meetsViaRequest=$meetsViaRequest, " +
    s"stopSeqNumber=$stopSeqNumber, demandStop=$demandStop, unplannedStop=$unplannedStop, " +
    s"notServicedStop=$notServicedStop, noBoardingAtStop=$noBoardingAtStop, noAlightingAtStop=$noAlightingAtStop)"
}

class LegIntermediate(val stopPointRef: String,
                      val stopPointName: List[InternationalText],
                      val nameSuffix: List[InternationalText],
                      val plannedBay: List[InternationalText],
                      val estimatedBay: List[InternationalText],
                      val serviceArrival: Optional[ServiceCall],
                      val serviceDeparture: Optional[ServiceCall],
                      val meetsViaRequest: Boolean = false,
                      val stopSeqNumber: Long,
                      val demandStop: Boolean,
                      val unplannedStop: Boolean,
                      val notServicedStop: Boolean,
                      val noBoardingAtStop: Boolean,
                      val noAlightingAtStop: Boolean) {
  override def toString(): String = s"LegIntermediate(stopPointRef=$stopPointRef, stopPointName=$stopPointName, " +
    s"nameSuffix=$nameSuffix, plannedBay=$plannedBay, estimatedBay=$estimatedBay, " +
    s"serviceArrival=$serviceArrival, serviceDeparture=$serviceDeparture, meetsViaRequest=$meetsViaRequest, " +
    s"stopSeqNumber=$stopSeqNumber, demandStop=$demandStop, unplannedStop=$unplannedStop, " +
    s"notServicedStop=$notServicedStop, noBoardingAtStop=$noBoardingAtStop, noAlightingAtStop=$noAlightingAtStop)"
}

class LegAlight(val stopPointRef: String,
                val stopPointName: List[InternationalText],
                val nameSuffix: List[InternationalText],
                val plannedBay: List[InternationalText],
                val estimatedBay: List[InternationalText],
                val serviceArrival: Optional[ServiceCall],
                val serviceDeparture: Optional[ServiceCall],
                val meetsViaRequest: Boolean = false,
                val stopSeqNumber: Long,
                val demandStop: Boolean,
                val unplannedStop: Boolean,
                val notServicedStop: Boolean,
                val noBoardingAtStop: Boolean,
                val noAlightingAtStop: Boolean) {
  override def toString(): String = s"LegAlight(stopPointRef=$stopPointRef, stopPointName=$stopPointName, " +
    s"nameSuffix=$nameSuffix, plannedBay=$plannedBay, estimatedBay=$estimatedBay, " +
    s"serviceArrival=$serviceArrival, serviceDeparture=$serviceDeparture, meetsViaRequest=$meetsViaRequest, " +
    s"stopSeqNumber=$stopSeqNumber, demandStop=$demandStop, unplannedStop=$unplannedStop, " +
    s"notServicedStop=$notServicedStop, noBoardingAtStop=$noBoardingAtStop, noAlightingAtStop=$noAlightingAtStop)"
}

/**
 * Everything except projection is optional, so a section may carry coordinates alone. An empty
 * projection list means no points were given.
 */
class TrackSection(val trackStart: Optional[LocationRef],
                   val trackEnd: Optional[LocationRef],
                   val projection: List[GeoPosition],
                   val roadName: Optional[String],
                   val duration: Optional[Duration],
                   val length: Optional[Long]) {
  override def toString(): String = s"TrackSection(trackStart=$trackStart, trackEnd=$trackEnd, " +
    s"projection=$projection, roadName=$roadName, duration=$duration, length=$length)"
}

/**
 * Unlike InterchangeLeg, both mode enumerations are required values here, not Optional, so they
 * cannot be absent through Optional.empty.
 */
class ContinuousService(val continuousMode: ContinuousModesEnumeration,
                        val individualMode: IndividualModesEnumeration,
                        val operatingDayRef: String,
                        val vehicleRef: String,
                        val journeyRef: String,
                        val serviceSection: List[ServiceSection],
                        val originText: List[InternationalText],
                        val destinationStopPointRef: String,
                        val destinationText: List[InternationalText]) {
  override def toString(): String = s"ContinuousService(continuousMode=$continuousMode, " +
    s"individualMode=$individualMode, operatingDayRef=$operatingDayRef, vehicleRef=$vehicleRef, " +
    s"journeyRef=$journeyRef, serviceSection=$serviceSection, originText=$originText, " +
    s"destinationStopPointRef=$destinationStopPointRef, destinationText=$destinationText)"
}

/**
 * The from and to stop sequence numbers are optional Longs. When present, they can be matched
 * against the stopSeqNumber stored on board, intermediate and alight stops.
 */
class ServiceSection(val fromStopSeqNumber: Optional[Long],
                     val toStopSeqNumber: Optional[Long],
                     val lineRef: String,
                     val directionRef: String,
                     val mode: ModeStructure,
                     val publishedLineName: List[InternationalText],
                     val operatorRef: Optional[String],
                     val routeDescription: List[InternationalText],
                     val via: List[ServiceViaPoint]) {
  override def toString(): String = s"ServiceSection(fromStopSeqNumber=$fromStopSeqNumber, " +
    s"toStopSeqNumber=$toStopSeqNumber, lineRef=$lineRef, directionRef=$directionRef, mode=$mode, " +
    s"publishedLineName=$publishedLineName, operatorRef=$operatorRef, routeDescription=$routeDescription, " +
    s"via=$via)"
}

/**
 * Only timetabledTime is required. The estimate, its low and high bounds, and recordedAtTime are
 * independent optionals, and no ordering among them is enforced here.
 */
class ServiceCall(val timetabledTime: ZonedDateTime,
                  val recordedAtTime: Optional[ZonedDateTime],
                  val estimatedTime: Optional[ZonedDateTime],
                  val estimatedTimeLow: Optional[ZonedDateTime],
                  val estimatedTimeHigh: Optional[ZonedDateTime]) {
  override def toString(): String = s"ServiceCall(timetabledTime=$timetabledTime, " +
    s"recordedAtTime=$recordedAtTime, estimatedTime=$estimatedTime, estimatedTimeLow=$estimatedTimeLow, " +
    s"estimatedTimeHigh=$estimatedTimeHigh)"
}

class ServiceViaPoint(val stopPointRef: String,
                      val stopPointName: List[InternationalText],
                      val nameSuffix: List[InternationalText],
                      val plannedBay: List[InternationalText],
                      val estimatedBay: List[InternationalText],
                      val displayPriority: Integer) {
  override def toString(): String = s"ServiceViaPoint(stopPointRef=$stopPointRef, stopPointName=$stopPointName, " +
    s"nameSuffix=$nameSuffix, plannedBay=$plannedBay, estimatedBay=$estimatedBay, " +
    s"displayPriority=$displayPriority)"
}
