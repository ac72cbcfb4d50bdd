/*
 * Holds stop-event request settings: a mode filter, a result count and a StopEventTypeEnumeration.
 */
package eu.ixdanix.trias.japi

import de.vdv.trias._

/**
 * The defaulted ptModeFilter comes before required parameters, so callers need named arguments to
 * use its default.
 */
class StopEventParams(
    val ptModeFilter: PtModeFilterStructure = new PtModeFilterStructure,
    val numberOfResults: Long,
    val stopEventType: StopEventTypeEnumeration
) {
  override def toString(): String =
    s"StopEventParams(ptModeFilter=$ptModeFilter, numberOfResults=$numberOfResults, stopEventType=$stopEventType)"
}
