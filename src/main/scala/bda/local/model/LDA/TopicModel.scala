/*
 * Abstract base for serializable topic models built on a K-by-W matrix pwz; subclasses score,
 * predict and save documents.
 */
package bda.local.model.LDA

import bda.common.linalg.{DenseMatrix, DenseVector}
import bda.common.obj.Doc

@SerialVersionUID(1L)
abstract class TopicModel(val pwz: DenseMatrix[Double]) extends Serializable {

  val K = pwz.rowNum()
  val W = pwz.colNum()

  def logLikelihood(doc: Doc): Double

  def predict(doc: Doc): DenseVector[Double]

  def save(model_pt: String): Unit
}
