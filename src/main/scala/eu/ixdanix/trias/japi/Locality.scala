/*
 * Holds a locality's code, its names in several languages, an optional parent reference and the
 * positions outlining its area, all in java.util types.
 */
package eu.ixdanix.trias.japi

import java.util.Optional
import java.util.List

class Locality (
                      val localityCode: String,
                      val localityName: List[InternationalText],
                      val parentRef: Optional[String],
                      val area: List[GeoPosition],
                    ) {
  override def toString =
    s"Locality(localityCode=$localityCode, localityName=$localityName, parentRef=$parentRef, area=$area)"
}
