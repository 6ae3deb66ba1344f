package bda.common

import org.apache.log4j.Logger

/**
 * Logs through log4j's 1.x API. Serializable with a transient logger, so that the models which
 * mix it in can be saved with io.writeObject.
 */
trait Logging extends Serializable {
  @transient private lazy val logger = Logger.getLogger(getClass.getName.stripSuffix("$"))

  def logInfo(msg: => String): Unit = logger.info(msg)
}
