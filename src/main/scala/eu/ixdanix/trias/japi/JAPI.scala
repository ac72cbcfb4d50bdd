/*
 * Exposes three asynchronous TRIAS calls (location information, trip and stop event) to Java
 * callers. Each public method wraps the caller's payload together with a header read from
 * configuration. It then hands the request to a private helper along with three converters passed
 * explicitly: one turns the request into its eu.ixdanix.trias.api counterpart and one turns the
 * Scala result back. The helper runs API.requestCall, maps its result on the global execution
 * context and converts the Scala Future into a Java CompletionStage.
 */
package eu.ixdanix.trias.japi

import java.util.concurrent._

import eu.ixdanix.trias.converter.ResponseConverter
import eu.ixdanix.trias.converter.JavaConverters.JavaConverter
import eu.ixdanix.trias.converter.ScalaConverters.ScalaConverter
import eu.ixdanix.trias.converter.TriasResponseConverter.{FromTrias, LocationInformationFromTrias, StopEventsFromTrias, TripFromTrias}

// config
import com.typesafe.config.ConfigFactory

import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.compat.java8.FutureConverters._

object JAPI {

  /**
   * Configuration and request conversion both run before any future exists, so a failure there is
   * thrown to the caller instead of completing the returned stage exceptionally.
   */
  def locationInformationRequest(request: LocationInformationRequestPayload ): CompletionStage[LocationInformationResponse] = {
    val req = new LocationInformationRequest(headerFromConfig(), request)
    // The type arguments pair the wrapper request with its API request type, and the converter
    // list is passed by hand rather than found implicitly; the three converters must agree on T
    // and U or this will not compile.
    requestCallToJava[LocationInformationRequest, eu.ixdanix.trias.api.LocationInformationRequest](req)(
      ScalaConverter.locationInformationRequestConverter,
      JavaConverter.locationInformationResponseConverter,
      LocationInformationFromTrias)
  }

  /**
   * Follows the same path as locationInformationRequest, using the trip converters and
   * TripFromTrias.
   */
  def tripRequest(request: TripRequestPayload): CompletionStage[TripResponse] = {
    val req = new TripRequest(headerFromConfig(), request)
    requestCallToJava[TripRequest, eu.ixdanix.trias.api.TripRequest](req)(
      ScalaConverter.tripRequestConverter,
      JavaConverter.tripResponseConverter,
      TripFromTrias)
  }

  /**
   * Follows the same path as locationInformationRequest, using the stop event converters and
   * StopEventsFromTrias.
   */
  def stopEventRequest(request: StopEventRequestPayload): CompletionStage[StopEventResponse] = {
    val req = new StopEventRequest(headerFromConfig(), request)
    requestCallToJava[StopEventRequest, eu.ixdanix.trias.api.StopEventRequest](req)(
      ScalaConverter.stopEventRequestConverter,
      JavaConverter.stopEventResponseConverter,
      StopEventsFromTrias)
  }

  /**
   * Runs once for every request, so each call reads trias.requestor-ref from configuration again.
   */
  private def headerFromConfig(): RequestHeader = {
    val conf = ConfigFactory.load()
    // Throws a ConfigException if the loaded configuration lacks a path that the reference
    // configuration defines, or holds it with a different type.
    conf.checkValid(ConfigFactory.defaultReference())

    // Throws if trias.requestor-ref is missing, which fails the whole request synchronously.
    val requestorRef = conf.getString("trias.requestor-ref")

    new RequestHeader(
      requestorRef = requestorRef
    )
  }

  /**
    * Calls TRIAS-Server for Scala- and JAPI
    *
    * @param request Request
    * @return Future with Response
    */
  private def requestCallToJava[T <: Request, U <: eu.ixdanix.trias.api.Request](request: T)
                                     (implicit // <- implizite Parameter müssen nicht durch "normale" aufgerufen werden
                                      // Converters Transform into Parameter the right Scala-Classes
                                      requestConverter: eu.ixdanix.trias.converter.ScalaConverters.RequestConverter[T, U],
                                      responseConverter: ResponseConverter[U#ResponseType, T#ResponseType],
                                      fromTrias: FromTrias[U#ResponseType])
  : CompletionStage[T#ResponseType] = {

    //Convert Request into Scala Request Classes
    val scalaRequest: U = requestConverter.toScala(request)

    //Call TRIAS-Request
    val response: Future[T#ResponseType] = eu.ixdanix.trias.api.API.requestCall(scalaRequest)(fromTrias)
            .map(scalaResponse => responseConverter.toJava(scalaResponse))

    //Return CompletionStage
    toJava(response)
  }

}
