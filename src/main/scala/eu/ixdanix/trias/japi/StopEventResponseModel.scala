/*
 * Carries one stop-event result: ids, a list of stop-name texts, a zoned departure time, a
 * sequence number and a DatedJourney.
 */
package eu.ixdanix.trias.japi

import java.util

class StopEvent(
    val resultId: String,
    val stopPointRef: String,
    val stopPointName: util.List[InternationalText],
    val serviceDeparture: java.time.ZonedDateTime,
    val stopSeqNumber: Long,
    val service: DatedJourney
) {
  /**
   * The nested list and service print through their own toString, so this output changes with
   * them.
   */
  override def toString(): String =
    s"StopEvent(resultId=$resultId, stopPointRef=$stopPointRef, stopPointName=$stopPointName, serviceDeparture=$serviceDeparture, stopSeqNumber=$stopSeqNumber, service=$service)"
}
