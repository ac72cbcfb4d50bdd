/*
 * Immutable stop point record with localized name, suffix and bay lists, optional parent and
 * locality references, and facility flags that default to false.
 */
package eu.ixdanix.trias.japi

class StopPoint(
  val stopPointRef: String,
  val stopPointName: java.util.List[InternationalText],
  val nameSuffix: java.util.List[InternationalText],
  val plannedBay: java.util.List[InternationalText],
  val estimatedBay: java.util.List[InternationalText],
  val parentRef: java.util.Optional[String],
  val localityRef: java.util.Optional[String],
  // Facilities
  val wheelchairAccessible: Boolean = false,
  val lighting: Boolean = false,
  val covered: Boolean = false
) {
  /**
   * Renders every field as text; as a plain class, equality and hashing stay by reference.
   */
  override def toString(): String =
    s"StopPoint(stopPointRef=$stopPointRef, stopPointName=$stopPointName, nameSuffix=$nameSuffix, plannedBay=$plannedBay, estimatedBay=$estimatedBay, parentRef=$parentRef, localityRef=$localityRef, wheelchairAccessible=$wheelchairAccessible, lighting=$lighting, covered=$covered)"
}
