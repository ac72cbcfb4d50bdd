/*
 * Defines location references and the small value types shared across the model. Only code inside
 * the trias package or the companion factories can create a LocationRef, and each factory fills
 * exactly one reference field. withLocationName then returns a new instance through the private
 * copy and leaves the original unchanged.
 */
package eu.ixdanix.trias.japi

import java.util.{List, Optional}

/**
 * Every field defaults to empty. The locationName default is a fresh ArrayList for each
 * construction, so instances built without names never share one list.
 */
class LocationRef private[trias](
                              val stopPointRef: Optional[String] = Optional.empty(),
                              val stopPlaceRef: Optional[String] = Optional.empty(),
                              val geoPosition: Optional[GeoPosition] = Optional.empty(),
                              val pointOfInterestRef: Optional[String] = Optional.empty(),
                              val addressRef: Optional[String] = Optional.empty(),
                              val locationName: List[InternationalText] = new java.util.ArrayList()
                            ) {
  /**
   * For example, LocationRef.withStopPointRef(id).withLocationName(names) keeps stopPointRef as
   * Optional.of(id) and the other references empty, and replaces only the names.
   */
  def withLocationName(locationName: List[InternationalText]) = copy(locationName = locationName)

  private def copy(stopPointRef: Optional[String] = this.stopPointRef,
                   stopPlaceRef: Optional[String] = this.stopPlaceRef,
                   geoPosition: Optional[GeoPosition] = this.geoPosition,
                   pointOfInterestRef: Optional[String] = this.pointOfInterestRef,
                   addressRef: Optional[String] = this.addressRef,
                   locationName: List[InternationalText] = this.locationName): LocationRef =
    new LocationRef(stopPointRef, stopPlaceRef, geoPosition, pointOfInterestRef, addressRef, locationName)

  override def toString =
    s"LocationRef(stopPointRef=$stopPointRef, stopPlaceRef=$stopPlaceRef, geoPosition=$geoPosition, pointOfInterestRef=$pointOfInterestRef, addressRef=$addressRef, locationName=$locationName)"
}

object LocationRef {
  /**
   * Optional.of rejects null, so passing null to any of these factories throws a
   * NullPointerException instead of producing an empty reference.
   */
  def withStopPointRef(stopPointRef: String): LocationRef = new LocationRef(stopPointRef = Optional.of(stopPointRef))
  def withStopPlaceRef(stopPlaceRef: String): LocationRef = new LocationRef(stopPlaceRef = Optional.of(stopPlaceRef))
  def withGeoPosition(geoPosition: GeoPosition): LocationRef = new LocationRef(geoPosition = Optional.of(geoPosition))
  def withPointOfInterestRef(pointOfInterestRef: String): LocationRef = new LocationRef(pointOfInterestRef = Optional.of(pointOfInterestRef))
  def withAddressRef(addressRef: String): LocationRef = new LocationRef(addressRef = Optional.of(addressRef))
}

/**
 * Longitude comes before latitude in the constructor.
 */
class GeoPosition(val longitude: Double, val latitude: Double) {
  override def toString =
    s"GeoPosition(longitude=$longitude, latitude=$latitude)"
}

class InternationalText(val text: String, val language: String) {
  override def toString =
    s"InternationalText(text=$text, language=$language)"
}
