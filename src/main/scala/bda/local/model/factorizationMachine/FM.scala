package bda.local.model.factorizationMachine

import bda.common.linalg.mutable.SparseVector

object FM {
  /**
    * train a Factorization model with stochastic gradient descent(SGD) or GD
    * @param train_data the train data contains the label and features of each data
    * @param valid_data the valid data contains the label and features of each data
    * @param is_regression is regression or classification
    * @param learn_rate the learning rate of stochastic gradient descent
    * @param max_iter the maximal number of iteration
    * @param dim : (use_one_way_interaction, factor_len_of_two_way_interaction)
    * @param init_std std for initialization
    * @param reg : regularization coefficients for one-way interaction and two-way
    *            interaction respectively.
    * @param optimizer gradient descent method
    * @param is_detail whether print the train information or not.
    * @return a FMModel
    */
  def train(
             train_data:Seq[(Double, SparseVector[Double])],
             valid_data:Seq[(Double, SparseVector[Double])] = null,
             is_regression:Boolean = true,
             learn_rate:Double = 0.001,
             max_iter:Int = 100,
             dim:(Boolean, Int) = (true, 10),
             reg:(Double, Double) = (0.01, 0.01),
             init_std:Double,
             optimizer:String = "sgd",
             is_detail:Boolean = true
           ) : FMModel = {
    // Only the exact string "gd" picks full-batch gradient descent. Any other value, including a
    // typo, trains with SGD.
    val trainer: FMTrainer = if(optimizer == "gd")
      new FMGDTrainer(is_regression, learn_rate, max_iter, dim, init_std, reg, is_detail)
    else new FMSGDTrainer(is_regression, learn_rate, max_iter, dim, init_std, reg, is_detail)
    // valid_data is only read by the per-iteration evaluation when is_detail is set. init_std has
    // no default, so callers skipping earlier parameters must pass it by name.
    trainer.train(train_data, valid_data)
  }

}
