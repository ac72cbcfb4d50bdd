/*
 * Holds location-request settings: a PtModeFilterStructure filter, a result count, and an
 * includePtModes flag that defaults to false.
 */
package eu.ixdanix.trias.japi

import de.vdv.trias._

class LocationParams(
    val ptModes: PtModeFilterStructure,
    val numberOfResults: Long,
    val includePtModes: Boolean = false
) {
  override def toString(): String =
    s"LocationParams(ptModes=$ptModes, numberOfResults=$numberOfResults, includePtModes=$includePtModes)"
}
