package eu.ixdanix.trias
package api

import java.io.IOException
import java.net.URI
import java.net.http.{HttpClient, HttpRequest, HttpResponse}

import com.typesafe.config.ConfigFactory
import eu.ixdanix.trias.converter.TriasRequestConverter.{toTrias, triasToXML}
import eu.ixdanix.trias.converter.TriasResponseConverter.{FromTrias, xmlToTrias}

import scala.compat.java8.FutureConverters._
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
 * Sends requests to the TRIAS server whose URL the setting trias.url gives.
 */
object API {
  private lazy val client = HttpClient.newHttpClient()

  /**
   * The request is converted to TRIAS XML on the calling thread, so a request that cannot be
   * converted throws. A failed POST, an HTTP status other than 2xx and an answer that does not
   * convert fail the returned Future.
   */
  def requestCall[R <: Request](request: R)(implicit fromTrias: FromTrias[R#ResponseType]): Future[R#ResponseType] = {
    val httpRequest = HttpRequest.newBuilder(URI.create(ConfigFactory.load().getString("trias.url")))
      .header("Content-Type", "text/xml; charset=utf-8")
      .POST(HttpRequest.BodyPublishers.ofString(triasToXML(toTrias(request))))
      .build()
    client.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofString()).toScala.map { response =>
      if (response.statusCode / 100 != 2) throw new IOException(s"TRIAS server answered HTTP ${response.statusCode}")
      xmlToTrias(response.body).flatMap(fromTrias.fromTrias).get
    }
  }
}
