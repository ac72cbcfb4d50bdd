/*
 * Holds a point of interest's code, names, name suffixes and the locality it belongs to, along
 * with its categories. Each category is a list of string pairs.
 */
package eu.ixdanix.trias.japi

import java.util.List

class PointOfInterest (
                             val pointOfInterestCode: String,
                             val pointOfInterestName: List[InternationalText],
                             val nameSuffix: List[InternationalText],
                             val pointOfInterestCategory: List[List[(String,String)]],
                             val localityRef: String,
                           ) {
  override def toString =
    s"PointOfInterest(pointOfInterestCode=$pointOfInterestCode, pointOfInterestName=$pointOfInterestName, nameSuffix=$nameSuffix, pointOfInterestCategory=$pointOfInterestCategory, localityRef=$localityRef)"
}
