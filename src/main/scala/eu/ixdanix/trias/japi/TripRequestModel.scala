/*
 * Holds the Java-facing inputs for a trip request: a start or end point with an optional time,
 * plus a set of routing options. TripParams is immutable, and each with-method returns a new
 * instance built by a private copy that carries over every field not named. Java callers cannot
 * use Scala default arguments, so they start from the no-argument constructor and chain
 * with-calls.
 */
package eu.ixdanix.trias.japi

import java.time.ZonedDateTime
import java.util.Optional

import de.vdv.trias.{AlgorithmTypeEnumeration, PtModeFilterStructure}

/**
 * depArrTime uses java.util.Optional instead of Option so that Java code can build it, and it is
 * empty when omitted.
 */
case class LocationContext(locationRef: LocationRef, depArrTime: Optional[ZonedDateTime] = Optional.empty[ZonedDateTime])

/**
 * Defaults a fresh PtModeFilterStructure, walk speed 100 and the FASTEST algorithm, with all
 * boolean flags false; numberOfResults and interchangeLimit have no default here.
 */
class TripParams(
  val ptModeFilter: PtModeFilterStructure = new PtModeFilterStructure,
  val noSingleStep: Boolean = false,
  val noStairs: Boolean = false,
  val noEscalator: Boolean = false,
  val noElevator: Boolean = false,
  val walkSpeed: Long = 100l,
  val numberOfResults: Long,
  val interchangeLimit: Long,
  val algorithmType: AlgorithmTypeEnumeration = AlgorithmTypeEnumeration.FASTEST,
  val includeIntermediateStops: Boolean = false,
  val includeFares: Boolean = false
) {
  /**
   * Lets Java build an instance. For example, new TripParams().withNumberOfResults(5) gives 5
   * results, an interchange limit of 10, walk speed 100 and FASTEST.
   */
  def this() = this(numberOfResults = 10l, interchangeLimit = 10l)

  /**
   * Each default reads the current field, so only the named argument changes; the ptModeFilter
   * object is passed on by reference, so copies share it.
   */
  private def copy(
    ptModeFilter: PtModeFilterStructure = ptModeFilter,
    noSingleStep: Boolean = noSingleStep,
    noStairs: Boolean = noStairs,
    noEscalator: Boolean = noEscalator,
    noElevator: Boolean = noElevator,
    walkSpeed: Long = walkSpeed,
    numberOfResults: Long = numberOfResults,
    interchangeLimit: Long = interchangeLimit,
    algorithmType: AlgorithmTypeEnumeration = algorithmType,
    includeIntermediateStops: Boolean = includeIntermediateStops,
    includeFares: Boolean = includeFares
  ): TripParams = new TripParams(
    ptModeFilter = ptModeFilter,
    noSingleStep = noSingleStep,
    noStairs = noStairs,
    noEscalator = noEscalator,
    noElevator = noElevator,
    walkSpeed = walkSpeed,
    numberOfResults = numberOfResults,
    interchangeLimit = interchangeLimit,
    algorithmType = algorithmType,
    includeIntermediateStops = includeIntermediateStops,
    includeFares = includeFares
  )

  def withPtModeFilter(ptModeFilter: PtModeFilterStructure): TripParams = copy(ptModeFilter = ptModeFilter)
  def withNoSingleStep(noSingleStep: Boolean): TripParams = copy(noSingleStep = noSingleStep)
  def withNoStairs(noStairs: Boolean): TripParams = copy(noStairs = noStairs)
  /**
   * Only the noEscalator flag changes; the current instance is left untouched like every other
   * with-method.
   */
  def witNoEscalator(noEscalator: Boolean): TripParams = copy(noEscalator = noEscalator)
  def withNoElevator(noElevator: Boolean): TripParams = copy(noElevator = noElevator)
  def withNumberOfResults(numberOfResults: Long): TripParams = copy(numberOfResults = numberOfResults)
  def withInterchangeLimit(interchangeLimit: Long): TripParams = copy(interchangeLimit = interchangeLimit)
  def withAlgorithmType(algorithmType: AlgorithmTypeEnumeration): TripParams = copy(algorithmType = algorithmType)
  def withIncludeIntermediateStops(includeIntermediateStops: Boolean): TripParams = copy(includeIntermediateStops = includeIntermediateStops)
  def withIncludeFares(includeFares: Boolean): TripParams = copy(includeFares = includeFares)

  /**
   * Lists every field in constructor order, since a plain class has no generated toString.
   */
  override def toString(): String = s"TripParams(ptModeFilter=$ptModeFilter, noSingleStep=$noSingleStep, noStairs=$noStairs, noEscalator=$noEscalator, noElevator=$noElevator, walkSpeed=$walkSpeed, numberOfResults=$numberOfResults, interchangeLimit=$interchangeLimit, algorithmType=$algorithmType, includeIntermediateStops=$includeIntermediateStops, includeFares=$includeFares)"
}
