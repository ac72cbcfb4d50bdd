package eu.ixdanix

package object trias {

  /**
   * The Seq of the Scala model and the converters: always the immutable one.
   */
  type Seq[+A] = scala.collection.immutable.Seq[A]
  val Seq = scala.collection.immutable.Seq
}
