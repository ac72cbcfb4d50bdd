package eu.ixdanix.trias

import scala.collection.JavaConverters._

package object converter {

  /**
   * Adds toSeq to Java lists by copying their elements into eu.ixdanix.trias.Seq.
   */
  implicit class ListConversions[A](list: java.util.List[A]) {
    def toSeq: eu.ixdanix.trias.Seq[A] = list.asScala.to[eu.ixdanix.trias.Seq]
  }

}
