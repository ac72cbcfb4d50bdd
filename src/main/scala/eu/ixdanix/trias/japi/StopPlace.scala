/*
 * Immutable stop place record with java.util List and Optional fields; its facility flags default
 * to false when omitted.
 */
package eu.ixdanix.trias.japi

class StopPlace(
  val stopPlaceRef: String,
  val stopPlaceName: java.util.List[InternationalText],
  val nameSuffix: java.util.List[InternationalText],
  val localityRef: java.util.Optional[String],
  // Facilities
  val wheelchairAccessible: Boolean = false,
  val lighting: Boolean = false,
  val covered: Boolean = false
) {
  /**
   * Renders every field as text; as a plain class, equality stays by reference.
   */
  override def toString(): String =
    s"StopPlace(stopPlaceRef=$stopPlaceRef, stopPlaceName=$stopPlaceName, nameSuffix=$nameSuffix, localityRef=$localityRef, wheelchairAccessible=$wheelchairAccessible, lighting=$lighting, covered=$covered)"
}
