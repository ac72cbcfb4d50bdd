/*
 * Holds one address as fields fixed at construction, using Java's Optional and List types. The
 * constructor stores the values as given and does not check them for null or emptiness. It is a
 * plain class, not a case class, so equality stays identity-based.
 */
package eu.ixdanix.trias.japi

import java.util.Optional
import java.util.List

/**
 * Only addressCode and the two name lists are required; every other component may be empty.
 */
class Address (
                     val addressCode: String,
                     val addressName: List[InternationalText],
                     val nameSuffix: List[InternationalText],
                     val countryName: Optional[String],
                     val postalCode: Optional[String],
                     val localityName: Optional[String],
                     val localityRef: Optional[String],
                     val streetName: Optional[String],
                     val houseNumber: Optional[String],
                     val crossingStreet: Optional[String],
                   ) {
  /**
   * Lists every field by name in constructor order. An empty component prints as "Optional.empty"
   * and a present one as, for example, "Optional[Main St]".
   */
  override def toString =
    s"Address(addressCode=$addressCode, addressName=$addressName, nameSuffix=$nameSuffix, countryName=$countryName, postalCode=$postalCode, localityName=$localityName, localityRef=$localityRef, streetName=$streetName, houseNumber=$houseNumber, crossingStreet=$crossingStreet)"
}
