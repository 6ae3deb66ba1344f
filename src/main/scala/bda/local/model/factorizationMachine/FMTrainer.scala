package bda.local.model.factorizationMachine

import scala.collection.mutable.ArrayBuffer
import scala.math._
import bda.common.Logging
import bda.common.linalg._
import bda.common.util.Msg
import bda.common.linalg.mutable.SparseVector
import bda.local.evaluate.Classification._
import bda.local.evaluate.Regression._

/**
  * @param is_regression is regression or classification
  * @param learn_rate the learning rate of stochastic gradient descent
  * @param max_iter the maximal number of iteration
  * @param dim : (use_one_way_interaction, factor_len_of_two_way_interaction)
  * @param init_std initial standard deviation for normal distribution
  * @param reg : regularization coefficients for one-way interaction and two-way
  *            interaction respectively.
  * @param is_detail whether print the train information or not.
  */
private[factorizationMachine] abstract class FMTrainer(
                                          val is_regression:Boolean,
                                          val learn_rate:Double,
                                          val max_iter:Int,
                                          val dim:(Boolean, Int),
                                          val init_std:Double,
                                          val reg:(Double, Double),
                                          val is_detail:Boolean) extends Logging{
  /**
   * Weight layout: factor f of feature i sits at i*k2+f. When k1 is set, the linear weight of
   * feature i follows at num_features*k2+i.
   */
  private val k1: Boolean = dim._1
  private val k2: Int = dim._2
  private val r1: Double = reg._1
  private val r2: Double = reg._2
  private var num_features: Int = -1
  private var bias: Double = 0
  private var min_label: Double = Double.MinValue
  private var max_label: Double = Double.MaxValue

  /**
    * initialize factorization machine model
    * @return initial model weights
    */
  protected def initWeight(): Array[Double] = {
    require(num_features > 0)
    val weight =
      // Factors start random with std init_std and linear weights start at zero. Length is
      // num_features*(k2+1) with k1, else num_features*k2.
      if (k1) Array.fill[Double](num_features * k2)(util.Random.nextGaussian()*init_std) ++ Array.fill[Double](num_features)(0)
      else Array.fill[Double](num_features * k2)(util.Random.nextGaussian()*init_std)
    weight
  }

  /**
    * convert weight vector to FM Model
    * @param weight the weight vector
    * @return a FM Model
    */
  protected def toModel(weight: Array[Double]): FMModel = {
    val t: ArrayBuffer[Array[Double]] = new ArrayBuffer[Array[Double]]()
    // Transposes the feature-major layout into k2 rows of num_features columns. With k2=2, row 1
    // reads indices 1, 3, 5 and so on.
    for (i <- 0 until k2) {
      val temp: ArrayBuffer[Double] = new ArrayBuffer
      for (j <- 0 until num_features) {
        temp.append(weight(j * k2 + i))
      }
      t.append(temp.toArray)
    }
    val v: DenseMatrix[Double] = new DenseMatrix[Double](t.toArray)
    // Without k1 this slice starts at the array end and yields an empty array, which is then
    // dropped.
    val w1 = new DenseVector[Double](weight.slice(num_features * k2, num_features * k2 + num_features))
    val w = if(k1) Some(w1) else None
    new FMModel(is_regression, v, w, bias, min_label, max_label)
  }

  /**
    * initialize parameters depend on train data
    * @param train_data input train data contained information about label and features
    */
  protected def initialize(train_data:Seq[(Double, SparseVector[Double])]): Unit ={
    // Every vector is taken to have the size of the first one. An empty sequence throws here.
    num_features = train_data.head._2.size
    require(num_features > 0)
    // Regression bias starts at the mean label.
    if(is_regression) bias = train_data.map(_._1).sum * 1.0 / train_data.length
    else {
      // Classification bias is 2p-1 for a positive fraction p, so 30 positives out of 100 gives
      // -0.4.
      bias = 2.0 * train_data.filter(_._1 > 0).length / train_data.length - 1
    }

    if(is_regression) {
      // The training label range later bounds regression predictions. Classification keeps the
      // widest bounds.
      val (min_t, max_t) = train_data.map(_._1)
        .aggregate((Double.MaxValue, Double.MinValue))(
          (x0, x1) => (math.min(x0._1, x1), math.max(x0._2, x1)),
          (x0, x1) => (math.min(x0._1, x1._1), math.max(x0._2, x1._2))
        )
      min_label = min_t
      max_label = max_t
    }
  }

  /**
    * update the weights
    * @param weight old weight
    * @param gradient weight's gradient get by getGradient() fuction
    * @param iter iter number used to update learning rate
    * @return updated weight
    */
  protected def updateWeight(weight:Array[Double], gradient:Array[Double], iter:Int = 1): Array[Double] = {
    // Step decays as learn_rate/sqrt(iter), so learn_rate 0.001 gives 0.001 at iter 1 and 0.0005
    // at iter 4.
    val this_step_size = learn_rate / sqrt(iter)
    val len = weight.size
    val new_weight = Array.fill[Double](len)(0)
    if(k1) {
      for (i <- num_features*k2 until  num_features*k2 + num_features)
        // Every weight shrinks by a factor of (1 - step*r) on each call, including features that
        // have a zero gradient.
        new_weight(i) = weight(i) * (1 - (this_step_size * r1)) - this_step_size * gradient(i)
    }
    for (i <- 0 until num_features * k2) {
      new_weight(i) = weight(i) * (1 - (this_step_size * r2)) - this_step_size * gradient(i)
    }
    new_weight
  }

  /**
    * get gradient of weight
    * @param data input data
    * @param weights FM Model's weights
    * @param label labels
    * @return gradient vector
    */
  protected def getGradient(data:SparseVector[Double], weights:Array[Double], label:Double): Array[Double] = {
    val (pred, sum) = predict(data, weights)
    // Logistic loss derivative, which expects labels of +1 or -1.
    val mult = if (is_regression) pred - label
      else -label / (1.0 + exp(label * pred))
    val grad = Array.fill[Double](weights.size)(0)

    if(k1) {
      val pos = num_features * k2
      data.foreachActive((i,v) => {
        grad(pos + i) = v * mult
      })
    }
    data.foreachActive((i,v) => {
      val pos = i * k2
      for (f <- 0 until k2) {
        // The derivative of the pair term with respect to v(i,f) is v*sum(f) - v(i,f)*v*v.
        // Inactive features keep a zero gradient.
        grad(pos + f) = (sum(f) * v - weights(pos + f) * v * v) * mult
      }
    })
    grad
  }

  /**
    * calculate FM's predict rating
    * @param data input feature vector
    * @param weight FM's weights
    * @return predict rating and the per-factor sums of weighted features
    */
  private def predict(data:SparseVector[Double], weight: Array[Double]) = {
    var pred = bias
    if(k1) {
      val pos = num_features * k2
      data.foreachActive((i,v) => pred = pred + weight(pos + i) * v)
    }
    val sum = Array.fill[Double](k2)(0)
    for (f <- 0 until k2) {
      var sum_sqr = 0.0
      data.foreachActive((i,v) => {
        val d = weight(i * k2 + f) * v
        sum(f) = sum(f) + d
        sum_sqr = sum_sqr + d * d
      })
      // This is the pairwise sum in O(k2*nnz): half of (sum of d)^2 minus the sum of d^2. With d
      // values 1 and 2 this gives (9-5)/2 = 2, which equals 1*2.
      pred = pred + (sum(f) * sum(f) - sum_sqr) / 2
    }
    // Regression output is clamped to the label range seen in training.
    if (is_regression) pred = math.min(math.max(pred, min_label), max_label)
    else if (pred >= 0) 1.0 else -1.0

    (pred, sum)
  }

  /**
    * evaluate model's performance
    * @param train_data train data
    * @param test_data test data
    * @param model FM model
    * @return performance message
    */
  protected def evaluateModel(train_data: Seq[(Double, SparseVector[Double])], test_data:Seq[(Double, SparseVector[Double])], model:FMModel): Msg = {
    if(is_regression) {
      val train_rmse = RMSE(model.predict(train_data))
      val msg = Msg(s"Train_RMSE " -> train_rmse)
      if (test_data != null) msg.append(s"Test_RMSE ", RMSE(model.predict(test_data)))
      msg
    }
    else {
      val train_pre = model.predict(train_data)
      val train_acc = accuracy(train_pre)
      val train_precision = precision(train_pre)
      val train_recall = recall(train_pre)
      val msg = Msg(s"Train_accuracy" -> train_acc,
        "Train_precision " -> train_precision,
        s"Train_recall " -> train_recall)
      if (test_data != null) {
        val test_pre = model.predict(test_data)
        msg.append(s"Test_accuracy", accuracy(test_pre))
        msg.append(s"Test_precision ", precision(test_pre))
        msg.append(s"Test_recall ", recall(test_pre))
      }
      msg
    }
  }

  /**
    * train model
    * @param train_data train data
    * @param test_data test data
    * @return FM model
    */
  def train(train_data:Seq[(Double, SparseVector[Double])], test_data:Seq[(Double, SparseVector[Double])]): FMModel
}
