/*
 * Converts request objects from the japi package into their Scala api counterparts through a
 * ScalaConverter type class. The ScalaConverterOps enrichment lets any value that has an implicit
 * instance call .toScala. Request converters delegate to header and payload converters, and those
 * delegate to field converters. The list, Optional and tuple instances are built from their
 * element converters, so nested structures convert by recursion. Identity sits in a parent trait,
 * so instances declared directly in the companion take priority over it.
 */
package eu.ixdanix.trias
package converter

import java.util.Optional
import scala.compat.java8.OptionConverters
import eu.ixdanix.trias.api.{RequestHeader => ScalaRequestHeader, StopEventParams => ScalaStopEventParams}
import eu.ixdanix.trias.japi._

private[trias] object ScalaConverters {
  trait ScalaConverter[A, B] {
    def toScala(value: A): B
  }

  /**
   * Used for the three request types, so each of their instances is tied to a japi Request subtype
   * and a matching api.Request subtype.
   */
  trait RequestConverter[A <: Request, B <: api.Request] extends ScalaConverter[A, B]

  /**
   * B is not given at the call site. It is fixed by whichever implicit ScalaConverter[A, B]
   * resolves for A, so the result type follows from the chosen instance.
   */
  implicit class ScalaConverterOps[A, B](val value: A)(implicit converter: ScalaConverter[A, B]) {
    def toScala: B = converter.toScala(value)
  }

  trait LowPriorityScalaConverter {
    /**
     * Lets .toScala compile on values that already have their target type, for example the
     * elements inside a list or an Optional.
     */
    implicit def identityConverter[A]: ScalaConverter[A, A] = identity[A](_)
  }

  object ScalaConverter extends LowPriorityScalaConverter {
    implicit def listConverter[A, B](implicit converter: ScalaConverter[A, B]): ScalaConverter[java.util.List[A], Seq[B]] =
      // Converts each element with the element converter and keeps the list order. An empty list
      // gives an empty Seq.
      value => value.toSeq.map(converter.toScala)

    implicit def optionConverter[A, B](implicit converter: ScalaConverter[A, B]): ScalaConverter[Optional[A], Option[B]] =
      // An empty Optional becomes None. A present value is unwrapped and then passed to the
      // element converter.
      value => OptionConverters.toScala(value).map(converter.toScala)

    implicit def tupleConverter[I1, O1, I2, O2](implicit
      c1: ScalaConverter[I1, O1],
      c2: ScalaConverter[I2, O2]
    ): ScalaConverter[(I1, I2), (O1, O2)] =
      // Converts the two components independently, each with its own instance.
      value => (c1.toScala(value._1), c2.toScala(value._2))

    implicit val locationParamsConverter: ScalaConverter[LocationParams, api.LocationParams] =
      locationParams => api.LocationParams(
        locationParams.ptModes,
        locationParams.numberOfResults,
        locationParams.includePtModes,
      )

    implicit val locationRefConverter: ScalaConverter[LocationRef, api.LocationRef] =
      // Each field calls .toScala, so its converter is resolved from that field's Java type at
      // compile time.
      locationRef => api.LocationRef(
        locationRef.stopPointRef.toScala,
        locationRef.stopPlaceRef.toScala,
        locationRef.geoPosition.toScala,
        locationRef.pointOfInterestRef.toScala,
        locationRef.addressRef.toScala,
        locationRef.locationName.toScala
      )

    implicit val geoPositionConverter: ScalaConverter[GeoPosition, api.GeoPosition] =
      geoPosition => api.GeoPosition(
        geoPosition.longitude,
        geoPosition.latitude
      )

    implicit val internationalTextConverter: ScalaConverter[InternationalText, api.InternationalText] =
      internationalText => api.InternationalText(
        internationalText.text,
        internationalText.language
      )

    /**
     * Written as a pattern-matching function literal that destructures the request into header and
     * payload, then converts both.
     */
    implicit val stopEventRequestConverter: RequestConverter[StopEventRequest, api.StopEventRequest] = {
      case StopEventRequest(header, payload) => api.StopEventRequest(
        header.toScala,
        payload.toScala
      )
    }

    implicit val locationInformationRequestConverter: RequestConverter[LocationInformationRequest, api.LocationInformationRequest] = {
      case LocationInformationRequest(header, payload) => api.LocationInformationRequest(
        header.toScala,
        payload.toScala
      )
    }

    implicit val tripRequestConverter: RequestConverter[TripRequest, api.TripRequest] = {
      case TripRequest(header, payload) => api.TripRequest(
        header.toScala,
        payload.toScala
      )
    }

    implicit val requestHeaderConverter: ScalaConverter[RequestHeader, api.RequestHeader] =
      // Builds through the ScalaRequestHeader alias because the japi._ wildcard import brings a
      // same-named RequestHeader into scope.
      requestHeader => ScalaRequestHeader(
        requestHeader.requestorRef
      )

    implicit val stopEventRequestPayloadConverter: ScalaConverter[StopEventRequestPayload, api.StopEventRequestPayload] = value => {
      api.StopEventRequestPayload(
        value.location.toScala,
        value.depArrTime,
        value.stopEventParams.toScala
      )
    }

    implicit val locationInformationRequestPayloadConverter: ScalaConverter[LocationInformationRequestPayload, api.LocationInformationRequestPayload] = value => {
      api.LocationInformationRequestPayload(
        value.initialInput.toScala,
        value.locationRef.toScala,
        value.restrictions.toScala
      )
    }

    implicit val tripRequestPayloadConverter: ScalaConverter[TripRequestPayload, api.TripRequestPayload] = value => {
      api.TripRequestPayload(
        value.origin.toScala,
        value.destination.toScala,
        value.params.toScala
      )
    }

    implicit val stopEventParamsConverter: ScalaConverter[StopEventParams, api.StopEventParams] =
      // Uses the ScalaStopEventParams alias for the same reason: japi._ also imports a
      // StopEventParams.
      value => ScalaStopEventParams(
        value.ptModeFilter,
        value.numberOfResults,
        value.stopEventType
      )

    implicit val locationContextConverter: ScalaConverter[LocationContext, api.LocationContext] =
      locationContext => api.LocationContext(
        locationContext.locationRef.toScala,
        locationContext.depArrTime.toScala,
      )

    implicit val tripParamsConverter: ScalaConverter[TripParams, api.TripParams] =
      value => api.TripParams(
        value.ptModeFilter,
        value.noSingleStep,
        value.noStairs,
        value.noEscalator,
        value.noElevator,
        value.walkSpeed,
        value.numberOfResults,
        value.interchangeLimit,
        value.algorithmType,
        value.includeIntermediateStops,
        value.includeFares
      )
  }
}
