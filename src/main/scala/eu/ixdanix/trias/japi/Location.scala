/*
 * Describes a place through optional stop point, stop place, locality, point of interest and
 * address details, plus its names and a required geo position. The constructor does not check
 * which details, or how many, are present.
 */
package eu.ixdanix.trias.japi

import java.util.Optional
import java.util.List

class Location (
                      val stopPoint: Optional[StopPoint],
                      val stopPlace: Optional[StopPlace],
                      val locality: Optional[Locality],
                      val pointOfInterest: Optional[PointOfInterest],
                      val address: Optional[Address],
                      val locationName: List[InternationalText],
                      val geoPosition: GeoPosition,
                    ) {
  override def toString =
    s"Location(stopPoint=$stopPoint, stopPlace=$stopPlace, locality=$locality, pointOfInterest=$pointOfInterest, address=$address, locationName=$locationName, geoPosition=$geoPosition)"
}
