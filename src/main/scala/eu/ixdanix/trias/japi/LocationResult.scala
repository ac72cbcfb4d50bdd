/*
 * Wraps a required Location with an optional completeness flag and an optional probability, either
 * of which may be Optional.empty.
 */
package eu.ixdanix.trias.japi

import java.util.Optional

class LocationResult (
                            val location: Location,
                            val complete: Optional[Boolean],
                            val probability: Optional[Float],
                          ) {
  override def toString =
    s"LocationResult(location=$location, complete=$complete, probability=$probability)"
}
